// Stand-in for the Facebook SDK (sign-in and share service): sends a post through Messenger, the share screen
// opened for result; nothing listens to its outcome.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    public static final int REQUEST_CODE = 0xface + 2;

    public static void show(Activity activity, ShareContent<?, ?> content) {
        try {
            activity.startActivityForResult(FacebookShareActivity.request(activity, content), REQUEST_CODE);
        } catch (FacebookException e) {
            Log.w("MessageDialog", "not sent: " + e.getMessage());
        }
    }
}
