// Stand-in for the Facebook SDK (sign-in and share service): turns the result a login or share screen returns
// (ok, cancel, or an error extra) into the FacebookCallback registered for that screen's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Extra a screen sets on its result when the service refused. */
    public static final String EXTRA_ERROR = "com.facebook.error";

    /** Reads the value an ok result carries; throws FacebookException when the result lacks it. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, ResultReader<RESULT> reader,
                                          FacebookCallback<RESULT> callback) {
        registrations.put(requestCode, new Registration<>(reader, callback));
    }

    /** Returns false when no callback waits for this request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static final class Registration<RESULT> {
        private final ResultReader<RESULT> reader;
        private final FacebookCallback<RESULT> callback;

        Registration(ResultReader<RESULT> reader, FacebookCallback<RESULT> callback) {
            this.reader = reader;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            if (error != null) {
                callback.onError(new FacebookException(error));
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            RESULT result;
            try {
                result = reader.read(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
