/*
 * Holds the single CallbackManager shared by the login and share helpers and by the
 * activity-result forwarding in Facebook.init, and also exposes SDK details. The manager is
 * created on first request, and every later caller gets the same instance.
 */
package lib.badambiz.facebook;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.lorrelix.commonutils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTools {
    private  static CallbackManager callbackManager = null;

    public static CallbackManager getCallbackManager() {
        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Returns the SDK version, Graph API version and application id as JSON. On a JSONException
     * the error is passed to the script side, and the fields already written are still returned.
     */
    public static String getFacebookInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkVersion", FacebookSdk.getSdkVersion());
            jsonObject.put("graphVersion", FacebookSdk.getGraphApiVersion());
            jsonObject.put("applicationId", FacebookSdk.getApplicationId());
        } catch (JSONException e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
        return jsonObject.toString();
    }

    /**
     * Passes the version string straight to FacebookSdk without any validation here.
     */
    public static void setGraphVersion(String graphVersion){
        FacebookSdk.setGraphApiVersion(graphVersion);
    }

}
