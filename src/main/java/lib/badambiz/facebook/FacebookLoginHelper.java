/*
 * Keeps the outcome of the last Facebook login attempt as a JSON string. One lazily created
 * instance registers itself with the shared CallbackManager, so the SDK's success, cancel and
 * error callbacks all pass through setLoginResult, which also serves getLoginInfo and the
 * cached-token path. startLoginProcess and startLogoutProcess clear the stored result, so a null
 * from getLoginResult means no outcome yet.
 */
package lib.badambiz.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

import org.json.JSONObject;

public class FacebookLoginHelper implements FacebookCallback<LoginResult> {
    private static String TAG = "FACEBOOK_LOGIN";
    private static FacebookLoginHelper facebookLoginHelper = null;
    private String facebookLoginResult = null;

    private FacebookLoginHelper() {
        // Registering on the shared CallbackManager lets forwarded activity results reach
        // onSuccess, onCancel and onError.
        LoginManager.getInstance().registerCallback(FacebookTools.getCallbackManager(), this);
    }

    public static FacebookLoginHelper getInstance() {
        if (facebookLoginHelper == null) {
            facebookLoginHelper = new FacebookLoginHelper();
        }
        return facebookLoginHelper;
    }

    public void destroyLoginHelper() {
        // Called from the activity-destroy hook, so the SDK session is logged out when the
        // activity goes away.
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds the result JSON and stores it. JSONObject.put drops a key whose value is null, so
     * with no token the output is just {"isSuccess":false,"message":"cancel"}, while with a token
     * it also carries token, userId and applicationId. If building fails, the stored result
     * becomes {}.
     */
    private String setLoginResult(AccessToken accessToken, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", accessToken != null);
            jsonObject.put("token", accessToken != null ? accessToken.getToken() : null);
            jsonObject.put("userId", accessToken != null ? accessToken.getUserId() : null);
            jsonObject.put("applicationId", accessToken != null ? accessToken.getApplicationId() : null);
            jsonObject.put("message", message);
            facebookLoginResult = jsonObject.toString();
        } catch (Exception e) {
            facebookLoginResult = "{}";
            e.printStackTrace();
        }
        // The result holds the access token, so only the message is logged
        Log.d(TAG, "login result: " + message);
        return facebookLoginResult;
    }

    public String getLoginResult() {
        return facebookLoginResult;
    }

    public String getLoginInfo() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out and yields a "failure" result.
        boolean isLoggedIn = (accessToken != null) && !accessToken.isExpired();
        if (isLoggedIn) {
            return setLoginResult(accessToken, "old");
        }
        return setLoginResult(null, "failure");
    }

    public boolean startLoginProcess(Activity activity, boolean useCache, List<String> permissions) {
        facebookLoginResult = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null) && !accessToken.isExpired();
        // The login dialog runs unless a cached, unexpired token may be reused; in the reuse case
        // an "old" result is stored immediately.
        if (!useCache || !isLoggedIn) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        } else {
            setLoginResult(accessToken, "old");
        }
        return true;
    }

    public boolean startLogoutProcess() {
        LoginManager.getInstance().logOut();
        facebookLoginResult = null;
        return true;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        setLoginResult(loginResult.getAccessToken(), "succecss");
    }

    @Override
    public void onCancel() {
        setLoginResult(null, "cancel");
    }

    @Override
    public void onError(FacebookException exception) {
        setLoginResult(null, "error:" + exception.getMessage());
    }

}
