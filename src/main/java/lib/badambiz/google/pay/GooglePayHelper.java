/*
 * Static bridge between a script layer and the GooglePayManager singleton. Script calls for
 * purchases, subscriptions, product lookups, consume and acknowledge are passed on to the manager.
 * Replies to these calls go back through numbered local script callbacks, each receiving a code, a
 * message and a string payload. The protected on* hooks are where the manager reports events,
 * which they forward to named script functions. Received purchases are packed as JSON together
 * with the last signed-in Google account's id and email.
 */
package lib.badambiz.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorrelix.commonutils.CommonUtils;

import org.json.JSONObject;

public class GooglePayHelper {
    private static GooglePayHelper googlePayHelper;

    public static GooglePayHelper getInstance() {
        if (googlePayHelper == null) {
            googlePayHelper = new GooglePayHelper();
        }
        return googlePayHelper;
    }

    public static void initialize(Activity activity) {
        GooglePayManager.getInstance().initialize(activity);
    }

    public static boolean isConnectionReady() {
        return GooglePayManager.getInstance().isConnected();
    }
    public static void tryConnectService() {
        GooglePayManager.getInstance().startConnection();
    }

    public static void startPurchaseProcess(String orderId, String productId) {
        GooglePayManager.getInstance().launchBillingFlow(
                new GooglePayOrder(false, productId, orderId));
    }

    public static boolean handleBuyResult(int requestCode, int resultCode, Intent intent) {
        // Always returns false, so no activity result is handled here.
        return false;
    }

    public static void startSubscribeProcess(String orderId, String productId, String offerToken) {
        GooglePayManager.getInstance().launchBillingFlow(
                new GooglePayOrder(true, productId, orderId));
    }

    public static boolean isFeatureSupported(String feature) {
        return GooglePayManager.getInstance().isFeatureSupported(feature);
    }
    public static boolean isSubscribeSupported() {
        return isFeatureSupported(FeatureType.SUBSCRIPTIONS);
    }


    public static int checkOBuyResult(String orderId) {
        return GooglePayManager.getInstance().checkBillingResult(orderId);
    }

    public static boolean requestInventoryRefresh() {
        // Both owned-purchase queries are only started; true is returned at once without waiting
        // for either.
        GooglePayManager.getInstance().queryOwnedPurchases(true);
        GooglePayManager.getInstance().queryOwnedPurchases(false);
        return true;
    }

    public static void getProductsInfo(boolean isConsume, String productIds, int callback) {
        // isConsume is inverted before it reaches the manager, here and in readSkuDetails.
        GooglePayManager.getInstance().readSkusDetails(!isConsume, productIds, (code, msg, skuDetailsMap) ->{
            JSONObject object = new JSONObject();
            // Each product's original JSON is stored under its product id. An empty map, or the null
            // one a failed query hands on, gives the callback "{}".
            if (skuDetailsMap != null)
                for (String sku : skuDetailsMap.keySet()) {
                    SkuDetails skuDetails = skuDetailsMap.get(sku);
                    // tryLogic wraps put, whose JSONException is checked; each value is the raw
                    // JSON text stored as a string, not a nested object.
                    CommonUtils.tryLogic(() -> object.put(sku, skuDetails.getOriginalJson()));
                }
            // Example: a map holding only coin_100 gives {"coin_100":"{…escaped original json…}"}.
            CommonUtils.callLocalScriptFunction(callback, code, msg, object.toString());
        });
    }

    public static void readSkuDetails(boolean isConsume, String productId, int callback) {
        // Missing details give "{}" rather than null.
        GooglePayManager.getInstance().readSkuDetails(!isConsume, productId, (code, msg, skuDetails) ->
                CommonUtils.callLocalScriptFunction(callback, code, msg, skuDetails == null ? "{}" : skuDetails.getOriginalJson()));
    }
    public static void consumePurchaseByOrderId(String orderId, int callback) {
        // The consume and acknowledge methods forward the manager's code, message and string
        // result unchanged to the numbered callback.
        GooglePayManager.getInstance().consumePurchaseByOrderId(orderId, (code, msg, token) ->
                CommonUtils.callLocalScriptFunction(callback, code, msg, token));
    }
    public static void consumePurchaseByToken(String consumeToken, int callback) {
        GooglePayManager.getInstance().consumePurchaseByToken(consumeToken, (code, msg, result) ->
                CommonUtils.callLocalScriptFunction(callback, code, msg, result));
    }
    public static void acknowledgePurchaseByOrderId(String orderId, int callback) {
        GooglePayManager.getInstance().acknowledgePurchaseByOrderId(orderId, (code, msg, token) ->
                CommonUtils.callLocalScriptFunction(callback, code, msg, token));
    }
    public static void acknowledgePurchaseByToken(String acknowledgeToken, int callback) {
        GooglePayManager.getInstance().acknowledgePurchaseByToken(acknowledgeToken, (code, msg, result) ->
                CommonUtils.callLocalScriptFunction(callback, code, msg, result));
    }

    public static void destroy() {
        GooglePayManager.getInstance().destroy();
    }

    public static void setDebug(boolean debug) {
        GooglePayManager.getInstance().setDebug(debug);
    }

    protected static void onServiceDisconnected() {
        // Script function names in these hooks are fixed strings that the script side must define.
        CommonUtils.callScriptFunction("google_pay_service_disconnected");
    }

    protected static void onSetupFinished(int code, String msg) {
        CommonUtils.callScriptFunction("google_pay_setup_finished", code, msg);
    }

    protected static void onBillingFailed(GooglePayOrder order, String msg) {
        // isSubscribe, productId and orderId come from the order that was passed to
        // launchBillingFlow.
        CommonUtils.callScriptFunction("google_pay_billing_failed", msg,
                order.isSubscribe, order.productId, order.orderId);
    }

    protected static void onReceivePurchase(String uniqueId, String skuType, Purchase purchase) {
        // With no signed-in account, google_id and google_email are sent as empty strings.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(CommonUtils.activity());
        final JSONObject purchaseObj = new JSONObject();
        CommonUtils.tryLogic(() -> {
            purchaseObj.put("google_id", account != null ? account.getId() : "");
            purchaseObj.put("google_email", account != null ? account.getEmail() : "");
            purchaseObj.put("data", purchase.getOriginalJson());
            purchaseObj.put("sign", purchase.getSignature());
            purchaseObj.put("type", skuType);
            // type 为 subs 时视为订阅
            purchaseObj.put("isSubscribe", BillingClient.SkuType.SUBS.equalsIgnoreCase(skuType));
            purchaseObj.put("orderId", uniqueId);
            // Fixed "v4" marker sent with every purchase object.
            purchaseObj.put("versionCode", "v4");
        });
        // uniqueId goes both as the first argument and inside the JSON as orderId.
        CommonUtils.callScriptFunction("androidOnGooglePaySuccess", uniqueId, purchaseObj.toString());


    }
}
