package com.cocos.game;

import android.app.Application;

import com.lorrelix.commonutils.CommonUtils;

/**
 * Push messages and alarms can arrive with no activity, so the helpers and SDKs start with the process.
 * CommonUtils.init clears every callback, so it runs before the SDK inits register theirs.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
        Init.init();
    }
}
