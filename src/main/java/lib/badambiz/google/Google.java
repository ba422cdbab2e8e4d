/*
 * Static facade the app calls for Google sign-in, Play billing, Play services availability and
 * in-app review, delegating each call to GoogleLoginHelper, GooglePayHelper or GooglePlayHelper.
 * init registers callbacks under activity lifecycle names. On creation, login and billing are set
 * up; on destruction, the billing helper is destroyed. Activity results are offered to both
 * helpers, and methods needing an Activity take it from CommonUtils.activity().
 */
package lib.badambiz.google;

import android.app.Activity;
import android.content.Intent;

import com.lorrelix.commonutils.CommonUtils;

import lib.badambiz.google.login.GoogleLoginHelper;
import lib.badambiz.google.pay.GooglePayHelper;
import lib.badambiz.google.play.GooglePlayHelper;

public class Google {
    public static void init() {
        CommonUtils.addLogicAppCallback("AppActivity-onCreate", (CommonUtils.P1Callback<Activity>) (activity) -> {
            // Both helpers get CommonUtils.activity() rather than the callback's own activity
            // argument.
            GoogleLoginHelper.initGoogleLogin(CommonUtils.activity());
            GooglePayHelper.getInstance().initialize(CommonUtils.activity());
        });

        CommonUtils.addLogicAppCallback("AppActivity-onDestroy", (CommonUtils.EmptyCallback) () -> GooglePayHelper.getInstance().destroy());

        CommonUtils.addLogicAppCallback("AppActivity-onActivityResult", (CommonUtils.P3Callback<Integer, Integer, Intent>) (requestCode, resultCode, intent) -> {
            GoogleLoginHelper.handleGoogleSignInResult(requestCode, intent);
            // Every result goes to both helpers; the login helper receives only requestCode and
            // the intent, not resultCode.
            GooglePayHelper.getInstance().handleBuyResult(requestCode, resultCode, intent);
        });
    }

    /**
     * Connection state and reconnection are static on GooglePayHelper, unlike the instance methods
     * used for paying and subscribing.
     */
    public static boolean isConnectionReady() { return GooglePayHelper.isConnectionReady(); }

    public static void tryConnectService() { GooglePayHelper.tryConnectService(); }

    //登录
    public static String getLoginResult() { return GoogleLoginHelper.getGoogleLoginResult(); }
    public static boolean login() {
        return GoogleLoginHelper.startGoogleLogin(CommonUtils.activity());
    }
    public static boolean logout() {
        return GoogleLoginHelper.startGoogleLogout(CommonUtils.activity());
    }

    //支付
    public static void pay(String orderId, String productId) {
        GooglePayHelper.getInstance().startPurchaseProcess(orderId, productId);
    }
    public static void subscribe(String orderId, String productId, String offerId) {
        GooglePayHelper.getInstance().startSubscribeProcess(orderId, productId, offerId);
    }
    public static boolean canSubscribe() {
        return GooglePayHelper.getInstance().isSubscribeSupported();
    }
    public static int checkOrderResult(String orderId) {
        return GooglePayHelper.getInstance().checkOBuyResult(orderId);
    }
    public static boolean requestInventory() {
        return GooglePayHelper.getInstance().requestInventoryRefresh();
    }
    public static void consumePurchaseByOrderId(String orderId, int callbackCode) {
        GooglePayHelper.getInstance().consumePurchaseByOrderId(orderId, callbackCode);
    }

    public static int getGoogleAvailabilityCode(boolean auto) {
        return GooglePlayHelper.getGoogleAvailabilityCode(CommonUtils.activity(), auto);
    }

    //评价
    public static boolean isShowReviewSupported() { return GooglePlayHelper.isShowReviewSupported(CommonUtils.activity()); }
    public static void tryShowReviewWindow(int callbackCode) { GooglePlayHelper.tryShowReviewWindow(CommonUtils.activity(), callbackCode); }

    public static void getProductsInfo(boolean isSubs, String productIds, int callbackCode) {
        GooglePayHelper.getProductsInfo(isSubs, productIds, callbackCode);
    }
}
