// Stand-in for Firebase Cloud Messaging (push service, not reachable here): issues one registration token per
// install (kept in the app's preferences) as a completed Task, and hands a newly issued token to the app's
// FirebaseMessagingService (the service answering com.google.firebase.MESSAGING_EVENT) as Firebase does.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.List;

public final class FirebaseMessaging {
    public static final String TAG = "FirebaseMessaging";

    private static FirebaseMessaging sInstance;

    private final Application mApp;

    private FirebaseMessaging(Application app) {
        mApp = app;
    }

    /** One instance per application (the SDK starts with the app). */
    public static synchronized FirebaseMessaging getInstance() {
        Application app = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new FirebaseMessaging(app);
        }
        return sInstance;
    }

    /**
     * The token of this install: "installation id:secret", both random and URL-safe Base64. The first call makes
     * it, keeps it and sends it to the app's messaging service (onNewToken); later calls give the same token.
     */
    public Task<String> getToken() {
        SharedPreferences prefs = mApp.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = randomId(16) + ":" + randomId(96);
            prefs.edit().putString("token", token).apply();
            Log.i(TAG, "new token " + token);
            deliverNewToken(token);
        }
        return Tasks.forResult(token);
    }

    private static String randomId(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private void deliverNewToken(String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(mApp.getPackageName());
        List<ResolveInfo> services = mApp.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) return;
        ServiceInfo service = services.get(0).serviceInfo;
        mApp.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(service.packageName, service.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token));
    }
}
