/*
 * Static entry points for Facebook login and sharing, each delegating to the login or share helper
 * singleton. init wires two app callbacks: activity results go to the shared CallbackManager,
 * which is how login and share outcomes reach the helpers, and activity destruction logs the user
 * out and drops the share helper. Start and share calls return at once, and their outcomes are
 * read later through getLoginResult or getShareResult, which stay null until a callback arrives.
 */
package lib.badambiz.facebook;

import android.content.Intent;

import com.lorrelix.commonutils.CommonUtils;

import java.util.Arrays;

public class Facebook {

    public static void init() {
        CommonUtils.addLogicAppCallback("AppActivity-onActivityResult",
                (CommonUtils.P3Callback<Integer, Integer, Intent>) (requestCode, resultCode, data) -> {
                    FacebookTools.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                });
        CommonUtils.addLogicAppCallback("AppActivity-onDestroy", (CommonUtils.EmptyCallback) () -> {
            FacebookLoginHelper.getInstance().destroyLoginHelper();
            FacebookShareHelper.getInstance(CommonUtils.activity()).destroyShareHelper();
        });
    }

    public static String getLoginResult() {
        return FacebookLoginHelper.getInstance().getLoginResult();
    }

    public static String getLoginInfo() {
        return FacebookLoginHelper.getInstance().getLoginInfo();
    }

    public static boolean startLogin() {
        // Requests only public_profile and allows a still-valid token to be reused, in which case
        // the result is set at once without a dialog.
        return FacebookLoginHelper.getInstance().startLoginProcess(CommonUtils.activity(), true, Arrays.asList("public_profile"));
    }

    public static boolean logout() {
        return FacebookLoginHelper.getInstance().startLogoutProcess();
    }

    public static String getShareResult() {
        return FacebookShareHelper.getInstance(CommonUtils.activity()).getShareResult();
    }

    /**
     * The argument goes to shareLink, which expects a JSON object string with a CONTENT_URL key
     * rather than a bare address.
     */
    public static boolean shareUrl(String url) {
        return FacebookShareHelper.getInstance(CommonUtils.activity()).shareLink(url);
    }

    public static boolean shareImage(String file) {
        return FacebookShareHelper.getInstance(CommonUtils.activity()).sharePhoto(file);
    }

    public static boolean shareVideo(String video) {
        return FacebookShareHelper.getInstance(CommonUtils.activity()).shareVideo(video);
    }

    public static boolean shareMedia(String media) {
        return FacebookShareHelper.getInstance(CommonUtils.activity()).shareMedia(media);
    }

}
