package com.zentenix.sdk.common.network;

/**
 * Results of LDNetDiagnoService, delivered on the main thread.
 */
public interface LDNetDiagnoListener {

    void OnNetDiagnoFinished(String log);

    void OnNetDealyUpdated(String netDealy);

    void OnRouterDealyUpdated(String routerDelay);

    void OnNetDiagnoUpdated(String log);
}
