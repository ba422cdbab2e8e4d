/*
 * Static helpers that read platform state (SDK level, legacy external-storage mode, the Android
 * ID) and install diagnostic hooks: StrictMode VM and thread policies, and an app-ops noted
 * callback. Each hook prints or logs what it detects and forwards it to the script layer through
 * CommonUtils.notifyErrorToScript, and getAndroidId does the same when its lookup fails. The
 * StrictMode setters act only on API 28 and above, and only when CommonUtils.getAppActivity()
 * returns an activity. checkPrivateData acts only on API 30 and above.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.AsyncNotedAppOp;
import android.app.SyncNotedAppOp;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.strictmode.UntaggedSocketViolation;
import android.os.strictmode.Violation;
import android.provider.Settings;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SupportHelper {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The level check runs first and short-circuits, so Environment.isExternalStorageLegacy, which
     * exists only from API 29, is never called on older devices, and those devices get false.
     */
    public static boolean isStorageLegacy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy();
    }

    /**
     * Returns null in two cases: when no app activity exists yet, and when the settings lookup
     * throws. In the second case the failure text also goes to the script layer under this
     * method's tag.
     */
    public static String getAndroidId() {
        Activity ac = CommonUtils.getAppActivity();
        if (ac == null) {
            return null;
        }
        String ret = null;
        try {
            ret = Settings.Secure.getString(ac.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            CommonUtils.notifyErrorToScript("SupportHelper.getAndroidId", TinyCommonTools.getMessageFromThrowable(e));
        }

        return ret;
    }

    /**
     * Each call builds a new VM policy with every detection enabled, logging plus a listener. The
     * listener runs on a new single-thread executor, so violations are reported off the thread
     * that caused them. The activity is fetched only to check that one exists; without it the
     * policy is left unchanged.
     */
    public static void setVmStrict() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity ac = CommonUtils.getAppActivity();
            if (ac == null) {
                return;
            }
            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
            vmBuilder.detectAll();
            vmBuilder.penaltyLog();

            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            vmBuilder.penaltyListener(executorService, new StrictMode.OnVmViolationListener() {
                @Override
                public void onVmViolation(Violation violation) {
                    if (violation instanceof UntaggedSocketViolation) {
                        // untagged socket violations are not reported
                        return;
                    }
                    // Every violation other than an untagged socket is printed and then sent to
                    // the script with its message and full stack trace.
                    violation.printStackTrace();
                    CommonUtils.notifyErrorToScript("SupportHelper.penaltyListener", TinyCommonTools.getMessageFromThrowable(violation));
                }
            });
            StrictMode.setVmPolicy(vmBuilder.build());
        }
    }

    /**
     * StrictMode.setThreadPolicy applies only to the calling thread. The policy therefore covers
     * whichever thread runs this method, usually the one that must not do disk or network work.
     */
    public static void setThreadStrict() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity ac = CommonUtils.getAppActivity();
            if (ac == null) {
                return;
            }
            StrictMode.ThreadPolicy.Builder threadBuilder = new StrictMode.ThreadPolicy.Builder();
            threadBuilder.detectAll();
            threadBuilder.penaltyLog();

            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            threadBuilder.penaltyListener(executorService, new StrictMode.OnThreadViolationListener() {
                @Override
                public void onThreadViolation(Violation violation) {
                    violation.printStackTrace();
                    CommonUtils.notifyErrorToScript("SupportHelper.setThreadStrict", TinyCommonTools.getMessageFromThrowable(violation));
                }
            });
            StrictMode.setThreadPolicy(threadBuilder.build());
        }
    }

    /**
     * Registers one callback that reports each app-op noted for this app to the script, tagged
     * with the op name. Synchronous notes carry the stack of the thread at the moment of the note.
     * Asynchronous notes carry the message the platform supplies. Callbacks run on the context's
     * main executor.
     */
    public static void checkPrivateData(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            AppOpsManager.OnOpNotedCallback noteCallback = new AppOpsManager.OnOpNotedCallback() {
                private void logPrivateDataAccess(String op, String accessor) {
                    CommonUtils.notifyErrorToScript("SupportHelper.checkPrivateData", op, accessor);
                }

                @Override
                public void onNoted(SyncNotedAppOp syncNotedAppOp) {
                    // A fresh Throwable captures the current call stack, so the report shows which
                    // code path touched the guarded data.
                    logPrivateDataAccess(syncNotedAppOp.getOp(),Arrays.toString(new Throwable().getStackTrace()));
                }

                @Override
                public void onSelfNoted(SyncNotedAppOp syncNotedAppOp) {
                    logPrivateDataAccess(syncNotedAppOp.getOp(),Arrays.toString(new Throwable().getStackTrace()));
                }

                @Override
                public void onAsyncNoted(AsyncNotedAppOp asyncNotedAppOp) {
                    logPrivateDataAccess(asyncNotedAppOp.getOp(), asyncNotedAppOp.getMessage());
                }
            };
            // If the service lookup gives null, the method returns without registering anything
            // and no accesses are reported.
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            if (appOpsManager == null) {
                return;
            }
            appOpsManager.setOnOpNotedCallback(context.getMainExecutor(), noteCallback);
        }
    }

}
