package com.eltavik.dailyscreen;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The application: keeps itself in a static so that helpers without a Context can reach one.
 */
public class DemoApplication extends Application {

    public static DemoApplication sharedApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedApplication = this;
        LitePal.initialize(this);
    }

    public static Context getContext() {
        return sharedApplication;
    }

    public static DemoApplication getSharedApplication() {
        return sharedApplication;
    }
}
