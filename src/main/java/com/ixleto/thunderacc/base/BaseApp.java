/*
 * Process-wide holders: onCreate records the Application and creates the shared TrojanDataHolder,
 * and the static accessors hand both out to code that has no Context.
 */
package com.ixleto.thunderacc.base;

import android.app.Application;

import com.ixleto.thunderacc.cache.TrojanDataHolder;

/**
 * The application: keeps the instance for the caches and the one TrojanDataHolder that carries the
 * login reply from the start to every screen.
 */
public class BaseApp extends Application {

    private static BaseApp instance;
    private static TrojanDataHolder trojanDataHolder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        trojanDataHolder = new TrojanDataHolder();
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Created on demand if asked for before onCreate runs. onCreate afterwards replaces that
     * holder with a fresh one.
     */
    public static TrojanDataHolder trojanDataHolder() {
        if (trojanDataHolder == null) {
            trojanDataHolder = new TrojanDataHolder();
        }
        return trojanDataHolder;
    }
}
