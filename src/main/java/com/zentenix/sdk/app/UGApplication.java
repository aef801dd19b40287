package com.zentenix.sdk.app;

import android.app.Application;

import com.zentenix.sdk.plugin.UGPlugins;

public class UGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setCurrApplication(this);
        GlobalConfig.getInstance().loadLocalParams(this);
        UGPlugins.getInstance().initPlugins(this);
    }
}
