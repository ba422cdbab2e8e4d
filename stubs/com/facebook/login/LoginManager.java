// Stand-in for the Facebook SDK (sign-in and share service): starts FacebookLoginActivity for result; its ok
// result becomes the current AccessToken and a LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Ignored in this stub, unlike the Facebook SDK, which keeps the behavior to choose how login
     * runs.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, data -> {
            String token = data != null ? data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN) : null;
            if (token == null) {
                throw new FacebookException("Login returned no access token");
            }
            AccessToken accessToken = new AccessToken(token,
                    data.getStringExtra(FacebookLoginActivity.EXTRA_APPLICATION_ID),
                    data.getStringExtra(FacebookLoginActivity.EXTRA_USER_ID),
                    data.getLongExtra(FacebookLoginActivity.EXTRA_EXPIRES, 0));
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        }, callback);
    }

    /**
     * Permissions are ignored here, unlike the Facebook SDK, which requests them at login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class)
                .putExtra(FacebookLoginActivity.EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
