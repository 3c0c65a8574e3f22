package com.apps.svcl.svclconnect.app.util;

import android.app.Application;
import android.content.Context;

/**
 * The Application: keeps the application context for code that has no activity at hand,
 * such as Utility's staff cache.
 */
public class GlobalContext extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
