package com.quarolio.savergram.common;

import android.app.Application;

import io.realm.Realm;

/**
 * The earliest start: Realm is opened from activities, the clipboard service and download threads,
 * so it is initialised here.
 */
public class SavergramApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
