/*
 * Wraps Google Sign-In in static methods that share one lazily built client and one stored result
 * string. startGoogleLogin clears the old result, builds the client if needed and opens the
 * sign-in screen under request code 0x4000. The host activity must pass its activity result to
 * handleGoogleSignInResult, which turns the account or ApiException into JSON that callers then
 * poll with getGoogleLoginResult. startGoogleLogout checks Play services availability first, then
 * signs out and clears the stored result.
 */
package lib.badambiz.google.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorrelix.commonutils.CommonUtils;

import lib.badambiz.google.play.GooglePlayHelper;

import org.json.JSONObject;

public class  GoogleLoginHelper {

    /**
     * Built once by initGoogleLogin and reused; while it is null, handleGoogleSignInResult ignores
     * every result.
     */
    private static GoogleSignInClient googleSignInClient;
    /**
     * Null while a login is pending or after logout, so a null read means there is no answer yet.
     */
    private static String googleLoginResult;
    /**
     * handleGoogleSignInResult drops any result whose request code is not this value (16384).
     */
    private static int GOOGLE_SIGNIN_CODE = 0x4000;



    public static boolean initGoogleLogin(Activity activity) {


        if (googleSignInClient == null) {
            String serverClientId = "";
            try {
                // If the "server_client_id" string resource is missing, getIdentifier returns 0
                // and getString throws; the catch then leaves serverClientId empty.
                int server_client_id_resource = activity.getResources().getIdentifier("server_client_id", "string", activity.getPackageName());
                serverClientId = activity.getResources().getString(server_client_id_resource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Requesting an ID token for the server client id is what lets setGoogleLoginResult
            // read account.getIdToken().
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(serverClientId)
                    .build();

            googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

        }
        // Returns true on every call; once the client exists, the call does nothing else.
        return true;
    }


    public static void handleGoogleSignInResult(int requestCode, Intent data) {
        if (googleSignInClient == null) return;
        if (requestCode != GOOGLE_SIGNIN_CODE) return;
        // A null intent leaves the result as startGoogleLogin left it (null), so a poller keeps
        // seeing no answer.
        if (data != null) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // A failed sign-in is rethrown here as ApiException, whose status code goes into
                // the failure message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                setGoogleLoginResult(account, "success");
            } catch (ApiException e) {
                String message = "failure, error_code:" + e.getStatusCode() + ", error_msg:" + e.toString();
                setGoogleLoginResult(null, message);
            }
        }
    }

    /**
     * On success this gives {"isSuccess":true,"token":…,"userId":…,"message":"success"}; on
     * failure, org.json's put with a null value drops the key, so token and userId are absent.
     */
    public static String setGoogleLoginResult(GoogleSignInAccount account, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("isSuccess", (account != null));
            json.put("token", account != null ? account.getIdToken() : null);
            json.put("userId", account != null ? account.getId() : null);
            json.put("message", message);
            googleLoginResult = json.toString();
        } catch (Exception e) {
            googleLoginResult = "{}";
            e.printStackTrace();
        }
        // the result holds the ID token, so only the outcome is logged
        Log.e("---> google-result", "isSuccess:" + (account != null) + ", message:" + message);
        return googleLoginResult;
    }

    public static String getGoogleLoginResult() {
        return googleLoginResult;
    }


    public static boolean startGoogleLogin(Activity activity) {
        // Cleared first so that a result from an earlier login cannot be read as the answer to
        // this one.
        googleLoginResult = null;
        initGoogleLogin(activity);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_SIGNIN_CODE);
        return true;
    }

    public static boolean startGoogleLogout(Activity activity) {
        try {
            int status = GooglePlayHelper.getGoogleAvailabilityCode(activity, false);
            if (status != ConnectionResult.SUCCESS) {
                return false;
            }
            initGoogleLogin(activity);
            // The Task returned by signOut is not awaited, so the result is cleared before
            // sign-out completes.
            googleSignInClient.signOut();
            googleLoginResult = null;
        } catch (Exception e) {
            // Any exception is reported to the script side and turns into a false return.
            CommonUtils.notifyJavaExceptionToScript(e);
            return false;
        }
        return true;
    }
}
