/*
 * Decides whether a context may still take a new request: an activity, or a ContextWrapper whose
 * base is an activity, fails once that activity is destroyed or finishing, and every other context
 * passes.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        // A destroyed or finishing activity can't take new requests.

        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            final ContextWrapper contextWrapper = (ContextWrapper) context;
            // Only one wrapper level is unwrapped, so a wrapper around another wrapper falls
            // through to true.
            if (contextWrapper.getBaseContext() instanceof Activity) {
                return !isDestroy((Activity) contextWrapper.getBaseContext());
            }
        }

        return true;
    }

    private static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }

        if (activity.isDestroyed()) {
            return true;
        }

        if (activity.isFinishing()) {
            return true;
        }
        return false;
    }
}
