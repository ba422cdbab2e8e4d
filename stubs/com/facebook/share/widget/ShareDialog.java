// Stand-in for the Facebook SDK (sign-in and share service): checks a post and opens FacebookShareActivity for
// result; a post the service would refuse is reported to the callback at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** True when the share screen is installed (declared in the app's manifest); it takes every kind of post. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        return new Intent(context, FacebookShareActivity.class).resolveActivity(context.getPackageManager()) != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, data -> new Sharer.Result(), callback);
    }

    public void show(ShareContent<?, ?> content) {
        Intent request;
        try {
            request = FacebookShareActivity.request(activity, content);
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        activity.startActivityForResult(request, REQUEST_CODE);
    }
}
