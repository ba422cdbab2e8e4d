/*
 * Runs the game in a Cocos activity and passes each lifecycle event, with its own arguments, to
 * the callbacks CommonUtils keeps under the matching key, so the helpers need no subclass of their
 * own. Events go out after the framework's own handling, except destroy.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.lorrelix.commonutils.CommonUtils;

/**
 * Hosts the game and hands each lifecycle event on to the helpers under its "AppActivity-" key.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.triggerLogicAppCallbacks("AppActivity-onCreate", (Activity) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.triggerLogicAppCallbacks("AppActivity-onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as reads of launch extras, see
        // the newest intent and not the first launch.
        setIntent(intent);
        CommonUtils.triggerLogicAppCallbacks("AppActivity-onNewIntent", intent);
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the helpers can still use the activity while they release what they
        // hold.
        CommonUtils.triggerLogicAppCallbacks("AppActivity-onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.triggerLogicAppCallbacks("AppActivity-onActivityResult", requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtils.triggerLogicAppCallbacks("AppActivity-onRequestPermissionsResult", requestCode, permissions, grantResults);
    }
}
