/*
 * Checks whether Google Play services can be used on the device and runs the Play in-app review
 * flow. getGoogleAvailabilityCode asks GoogleApiAvailability for a status code and can optionally
 * show the platform's resolution dialog. isShowReviewSupported reuses that check without a dialog.
 * tryShowReviewWindow chains requestReviewFlow and then launchReviewFlow, and reports each outcome
 * to the script side through CommonUtils.callLocalScriptFunction under the caller's callbackId.
 */
package lib.badambiz.google.play;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorrelix.commonutils.CommonUtils;
import com.lorrelix.commonutils.TinyCommonTools;

public class GooglePlayHelper {
    /**
     * 检测google play是否可用
     *
     * @param activity        Activity
     * @param isAlertNotAvail true:如果不可用，弹框提示用户
     * @return 返回的状态码，见 {@link ConnectionResult}，{@link ConnectionResult#SUCCESS} 表示可用；出现异常时返回 -1
     */
    public static int getGoogleAvailabilityCode(final Activity activity,
                                                boolean isAlertNotAvail) {
        try {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            // The dialog is shown only when the caller asks for it, the code is not SUCCESS, and
            // Play reports the error as user-resolvable; in every other case the code is just
            // returned.
            if (isAlertNotAvail && resultCode != ConnectionResult.SUCCESS
                    && googleApiAvailability.isUserResolvableError(resultCode)) {
                // The dialog is posted to the UI thread, so this method can be called from any
                // thread, and the code is returned without waiting for the dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 1024 is passed as the request code for the dialog's resolution activity.
                        Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, 1024);
                        dialog.show();
                    }
                });
            }
            return resultCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; -1 is not SUCCESS, so isShowReviewSupported reports
        // false in this case.
        return -1;
    }

    /**
     * 是否支持显示系统评价窗口。
     *
     */
    public static boolean isShowReviewSupported(Activity activity) {
        // Passing false means this check never pops up a dialog.
        final int response = getGoogleAvailabilityCode(activity, false);
        return response == ConnectionResult.SUCCESS;
    }

    /**
     * 尝试显示系统评价窗口，结果通过 callbackId 回调给脚本。
     *
     */
    public static void tryShowReviewWindow(Activity activity, int callbackId) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // If the ReviewInfo request fails, the script gets false plus the throwable's message,
            // and no launch is attempted.
            request.addOnFailureListener(e ->
                    CommonUtils.callLocalScriptFunction(callbackId, false, TinyCommonTools.getMessageFromThrowable(e)));
            request.addOnSuccessListener(info -> {
                // The review window can only be launched with the ReviewInfo returned by the
                // successful request.
                Task<Void> flow = manager.launchReviewFlow(activity, info);
                flow.addOnFailureListener(e ->
                        CommonUtils.callLocalScriptFunction(callbackId, false, TinyCommonTools.getMessageFromThrowable(e)));
                // The flow has finished; report success to the script.
                flow.addOnSuccessListener(o -> CommonUtils.callLocalScriptFunction(callbackId, true));
            });
        } catch (Exception e) {
            // Synchronous failures, such as creating the manager, are reported the same way as
            // task failures.
            CommonUtils.callLocalScriptFunction(callbackId, false, TinyCommonTools.getMessageFromThrowable(e));
        }
    }
}
