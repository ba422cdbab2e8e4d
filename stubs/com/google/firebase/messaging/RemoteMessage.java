// Stand-in for Firebase Cloud Messaging (push service, not reachable here): one push message, read from the extras
// Firebase delivers: "from" is the sender, "gcm.notification.title" / "gcm.notification.body" the notification, and
// every other string extra not starting with "google." or "gcm." (nor collapse_key, message_type) is the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null when the message carries no notification part (a data message). */
    public Notification getNotification() {
        if (!mBundle.containsKey(KEY_TITLE) && !mBundle.containsKey(KEY_BODY)) {
            return null;
        }
        return new Notification(mBundle.getString(KEY_TITLE), mBundle.getString(KEY_BODY));
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
