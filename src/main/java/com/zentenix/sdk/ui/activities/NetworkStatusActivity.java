/*
 * Runs a network diagnosis when created and streams its log into a text view. The listener's
 * updates are posted with runOnUiThread before they touch the view. When the run finishes, the
 * full log replaces the text and is saved through UserStore with the network type, device model
 * and the logged-in user's uid. Leaving the screen cancels the diagnosis.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.network.LDNetDiagnoListener;
import com.zentenix.sdk.common.network.LDNetDiagnoService;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.LDNetUtil;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;

// 网络诊断界面：运行诊断并显示日志
public class NetworkStatusActivity extends Activity {
    private LDNetDiagnoService netDiagnoService;
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_network_status"));
        logView = (TextView) ResourceUtils.getView(this, "R.id.ug_network_status_log");
        ResourceUtils.getView(this, "R.id.ug_network_status_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        netDiagnoService = new LDNetDiagnoService(this, "samplestudio", "samplestudio",
                "1.0.0", "samplestudio", "deviceID(option)",
                "www.samplestudio.example", "carriname", "ISOCountyCode",
                "MobilCountryCode", "MobileNetCode",
                new LDNetDiagnoListener() {
                    @Override
                    public void OnNetDiagnoFinished(final String log) {
                        // The uid is read straight from SDKManager's logged-in user, so a user
                        // must be logged in by the time the run finishes.
                        Log.d("UGSDK", "network diagnosis finished");
                        // sent to the server with the next submit or online heartbeat
                        UserStore.getInstance().saveTracerouteLog(log, LDNetUtil.getNetWorkType(NetworkStatusActivity.this),
                                DeviceUtils.getModel(NetworkStatusActivity.this), SDKManager.getInstance().getLoginedUser().getUid(), "");
                        // The final log replaces the text built up from the incremental updates.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logView.setText(log);
                            }
                        });
                    }

                    // Delay updates are not shown.
                    @Override
                    public void OnNetDealyUpdated(String netDealy) {
                    }

                    @Override
                    public void OnRouterDealyUpdated(String routerDelay) {
                    }

                    @Override
                    public void OnNetDiagnoUpdated(final String log) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends each chunk as it arrives, until the finished log
                                // replaces the whole text.
                                logView.append(log);
                            }
                        });
                    }
                });
        netDiagnoService.setIfUseJNICTrace(false);
        netDiagnoService.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops a diagnosis still running before the activity is torn down.
        netDiagnoService.cancel(true);
        super.onDestroy();
    }
}
