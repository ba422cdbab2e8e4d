// Stand-in for Play In-App Review (the Play Store app is not on this device): a review manager that asks the Play
// Store as installed here. The request fails when com.android.vending is not installed; the launch completes on the
// main thread once the flow is over, and fails when the activity is gone.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
                main.post(() -> {
                    try {
                        app.getPackageManager().getPackageInfo("com.android.vending", 0);
                        source.setResult(new ReviewInfo());
                    } catch (PackageManager.NameNotFoundException e) {
                        source.setException(new IllegalStateException("PLAY_STORE_NOT_FOUND: the Play Store app is not installed"));
                    }
                });
                return source.getTask();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                main.post(() -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        source.setException(new IllegalStateException("activity is gone"));
                    } else {
                        source.setResult(null);
                    }
                });
                return source.getTask();
            }
        };
    }
}
