package com.zentenix.sdk.app;

import android.app.Application;

public class ApplicationHolder {

    private static Application currApplication;

    public static Application getCurrApplication() {
        return currApplication;
    }

    public static void setCurrApplication(Application application) {
        currApplication = application;
    }
}
