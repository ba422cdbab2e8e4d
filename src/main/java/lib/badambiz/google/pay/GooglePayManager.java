package lib.badambiz.google.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorrelix.commonutils.CommonUtils;
import com.lorrelix.commonutils.TinyCommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 1. isConnect + startConnection --> BillingClientStateListener.onBillingSetupFinished
 * 2. querySkuDetailsAsync --> SkuDetailsResponseListener.onSkuDetailsResponse{得到skuDetails,执行launchBillingFlow}
 * 3. launchBillingFlow --> PurchasesUpdatedListener.onPurchasesUpdated{得到purchases}
 * 4. acknowledgePurchase --> AcknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse
 * 5. consumeAsync --> ConsumeResponseListener.onConsumeResponse
 */
public class GooglePayManager implements BillingClientStateListener, PurchasesUpdatedListener, PurchasesResponseListener {
    private final static String TAG = "BADAM_GOOGLE_PAY";
    /**
     * Global product-details cache keyed by SKU. Every details response fills it, and
     * readSkuDetails, readSkusDetails and continueBillingFlow read it, so repeated lookups skip
     * the network query.
     */
    private final static Map<String, SkuDetails> skus2detailsMap = new HashMap<>();
    private final static Map<String, Purchase> order2purchaseMap = new HashMap<>();
    /**
     * Outcome per order id: OK when a purchase arrives, -1 when the flow fails. checkBillingResult
     * removes each entry as it reads it.
     */
    private final static Map<String, Integer> order2resultMap = new HashMap<>();
    /**
     * Response-code names, filled by the constructor; getRspDesc falls back to UNKNOWN_ERROR for
     * codes not listed here.
     */
    private final static Map<Integer, String> code2nameMap = new HashMap<>();

    /**
     * Null until initialize runs, and null again after destroy.
     */
    private BillingClient billingClient;

    public interface SkusDetailsMessage {
        /**
         * The map holds only the SKUs answered for this request, not the whole cache.
         */
        void onMessage(int rspCode, String rspDesc, Map<String, SkuDetails> skus2details);
    }

    public interface AcknowledgeMessage {
        void onMessage(int rspCode, String rspDesc);
    }

    public interface ConfirmMessage {
        void onMessage(int rspCode, String rspDesc, String purchaseToken);
    }

    public interface SkuDetailsMessage {
        void onMessage(int rspCode, String rspDesc, SkuDetails skuDetails);
    }

    /**
     * Static debug flag. It gates log output and decides whether Ignorable and Cancellation
     * failures are also reported to the script side.
     */
    private static boolean isDebug = false;

    public void setDebug(boolean isDebug) {
        GooglePayManager.isDebug = isDebug;
    }

    /**
     * Creates the single instance on the first call; the constructor fills code2nameMap at that
     * point.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * Adapts a details response into a SkusDetailsMessage and stores every returned detail in the
     * global cache.
     */
    private static class SkuDetailsListener implements SkuDetailsResponseListener {
        private SkusDetailsMessage message;

        public SkuDetailsListener(SkusDetailsMessage message) {
            this.message = message;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            String errDesc = getRspDesc(responseCode);
            log("onSkuDetailsResponse:" + errDesc);

            // A null list is treated as empty, so the callback still fires, with an empty map.
            List<SkuDetails> list = skuDetailsList == null ? new ArrayList<>() : skuDetailsList;

            Map<String, SkuDetails> skus2details = new HashMap<>();
            for (SkuDetails skuDetails : list) {
                // Each detail goes into the global cache as well as this response's map, so
                // continueBillingFlow and later lookups can find it there.
                skus2detailsMap.put(skuDetails.getSku(), skuDetails);
                skus2details.put(skuDetails.getSku(), skuDetails);
            }
            if (message != null) {
                // rspDesc is the getRspDesc prefix directly followed by the library's debug
                // message.
                message.onMessage(responseCode, errDesc + debugMessage, skus2details);
            }
        }
    }

    private GooglePayManager() {
        Map<Integer, String> map = code2nameMap;
        map.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
        map.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
        map.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        map.put(BillingClient.BillingResponseCode.OK, "OK");
        map.put(BillingClient.BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        map.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        map.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        map.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        map.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        map.put(BillingClient.BillingResponseCode.ERROR, "ERROR");
        map.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        map.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
    }

    private static GooglePayManager instance;

    public void initialize(Activity activity) {
        log("initialize");
        // A second call is a no-op while a client exists, so the listener and the pending-purchase
        // setting are applied once.
        if (billingClient != null) {
            return;
        }
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    public void destroy() {
        log("destroy");
        if (billingClient == null) {
            return;
        }
        billingClient.endConnection();
        // Clearing the field lets a later initialize build a fresh client.
        billingClient = null;
    }

    public void startConnection() {
        log("startConnection");
        // Skips the call when there is no client or it is already connected; the setup result
        // arrives at onBillingSetupFinished.
        if (billingClient == null || billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(this);
    }

    public boolean isConnected() {
        if (billingClient == null) return false;
        return billingClient.isReady();
    }

    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected");
        // Only forwards the disconnect to GooglePayHelper; this class does not call
        // startConnection again on its own.
        GooglePayHelper.onServiceDisconnected();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String errDesc = getRspDesc(responseCode);
        log("onBillingSetupFinished:" + errDesc);

        GooglePayHelper.onSetupFinished(responseCode, errDesc + debugMessage);
    }

    /**
     * Scans the cached purchases linearly and returns the one whose token matches, or null when
     * none does.
     */
    public Purchase getPurchaseByPurchaseToken(String purchaseToken) {
        for (Map.Entry<String, Purchase> item : order2purchaseMap.entrySet()) {
            Purchase purchase = item.getValue();
            if (purchaseToken.equals(purchase.getPurchaseToken())) {
                return purchase;
            }
        }
        return null;
    }

    public void consumePurchaseByToken(String purchaseToken, ConfirmMessage message) {
        log("comsumePurchaseByToken:" + purchaseToken);

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The callback receives the consumed token s and looks up the cached purchase, so it knows
        // which order entry to drop.
        ConsumeResponseListener listener = (billingResult, s) -> {
            log("onConsumeResponse");
            Purchase purchase = getPurchaseByPurchaseToken(s);

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            String errDesc = getRspDesc(responseCode);

            if (purchase != null && responseCode == BillingClient.BillingResponseCode.OK) {
                order2purchaseMap.remove(purchase.getAccountIdentifiers().getObfuscatedAccountId());
            }

            message.onMessage(responseCode, errDesc + debugMessage, s);
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    public void consumePurchaseByOrderId(String orderId, ConfirmMessage message) {
        log("consumePurchaseByOrderId:" + orderId);
        // A null callback is replaced by a no-op, so both the error path and the consume callback
        // can call it unconditionally.
        if (message == null) message = new ConfirmMessage() {
            @Override
            public void onMessage(int rspCode, String rspDesc, String purchaseToken) {
            }
        };

        Purchase purchase = order2purchaseMap.get(orderId);
        // An unknown order id or a missing connection reports ERROR with an empty token; the
        // description carries the connection flag, for example "INVALID_STATUS:false" when
        // disconnected.
        if (!isConnected() || purchase == null) {
            message.onMessage(BillingClient.BillingResponseCode.ERROR,
                    "INVALID_STATUS:" + isConnected(), "");
            return;
        }

        consumePurchaseByToken(purchase.getPurchaseToken(), message);
    }

    public void acknowledgePurchaseByToken(String purchaseToken, ConfirmMessage message) {
        log("acknowledgePurchaseByToken:" + purchaseToken);

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        AcknowledgePurchaseResponseListener listener = billingResult -> {

            log("onAcknowledgePurchaseResponse");

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            // Acknowledging leaves the purchase in order2purchaseMap, so it can still be consumed
            // later by order id.
            if (message == null) {
                return;
            }

            message.onMessage(responseCode, getRspDesc(responseCode) + debugMessage, purchaseToken);

        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);

    }

    public void acknowledgePurchaseByOrderId(String orderId, ConfirmMessage message) {
        log("acknowledgePurchaseByOrderId:" + orderId);
        // Same null-callback handling and status check as consumePurchaseByOrderId, but the
        // purchase is acknowledged instead of consumed.
        if (message == null) message = new ConfirmMessage() {
            @Override
            public void onMessage(int rspCode, String rspDesc, String purchaseToken) {
            }
        };

        Purchase purchase = order2purchaseMap.get(orderId);
        if (!isConnected() || purchase == null) {
            message.onMessage(BillingClient.BillingResponseCode.ERROR,
                    "INVALID_STATUS:" + isConnected(), "");
            return;
        }
        acknowledgePurchaseByToken(purchase.getPurchaseToken(), message);
    }

    /**
     * Parses skusJson as a JSON array of SKU strings. When every SKU is already cached, it answers
     * at once with OK; otherwise the answer comes later through SkuDetailsListener.
     */
    public void readSkusDetails(boolean isInApp, String skusJson, SkusDetailsMessage message) {
        log("querySkuDetails:" + isInApp + "," + skusJson);
        try {
            JSONArray array = new JSONArray(skusJson);
            List<String> skus = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                skus.add(array.getString(i));
            }
            boolean hasUnknownSku = false;

            Map<String, SkuDetails> skusMap = new HashMap<>();

            for (String sku : skus) {
                if (skus2detailsMap.containsKey(sku)) {
                    skusMap.put(sku, skus2detailsMap.get(sku));
                    continue;
                }

                // A single uncached SKU makes the query cover every requested SKU, not just the
                // missing ones. For example, with "a" cached, ["a","b"] queries both.
                hasUnknownSku = true;
            }

            // An empty array never sets the flag, so it is answered at once with OK and an empty
            // map.
            if (!hasUnknownSku) {
                message.onMessage(BillingClient.BillingResponseCode.OK,
                        code2nameMap.get(BillingClient.BillingResponseCode.OK), skusMap);
                return;
            }

            String skuType = isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;

            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(skuType)
                    .setSkusList(skus)
                    .build();

            SkuDetailsResponseListener listener = new SkuDetailsListener(message);

            billingClient.querySkuDetailsAsync(params, listener);

        } catch (Throwable e) {
            CommonUtils.notifyJavaExceptionToScript(e);
            message.onMessage(BillingClient.BillingResponseCode.ERROR,
                    code2nameMap.get(BillingClient.BillingResponseCode.ERROR), null);
        }
    }

    /**
     * Answers at once from the cache when possible. Otherwise it wraps the SKU in a one-element
     * JSON array and picks that SKU's entry out of the result, which is null if it was not
     * returned.
     */
    public void readSkuDetails(boolean isInApp, String sku, SkuDetailsMessage message) {
        if (skus2detailsMap.containsKey(sku)) {
            if (message == null) return;
            message.onMessage(BillingClient.BillingResponseCode.OK,
                    code2nameMap.get(BillingClient.BillingResponseCode.OK), skus2detailsMap.get(sku));
            return;
        }

        // For example, sku p1 becomes the JSON text ["p1"].
        String skuJson = "[\"" + sku + "\"]";

        SkusDetailsMessage tempMessage = (rspCode, rspDesc, skus2details) -> {
            if (message == null) return;
            message.onMessage(rspCode, rspDesc, skus2details.get(sku));
        };

        readSkusDetails(isInApp, skuJson, tempMessage);
    }

    /**
     * Results arrive at onQueryPurchasesResponse and go through onReceivePurchase like live
     * updates.
     */
    public void queryOwnedPurchases(boolean isInApp) {
        log("queryOwnedPurchases:" + isInApp);
        if (!isConnected()) {
            return;
        }
        String skuType = isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        billingClient.queryPurchasesAsync(skuType, this);
    }

    /**
     * Returns -1000 when no result is recorded for the order. Otherwise it returns the result and
     * removes it, so a purchase yields OK once and -1000 on the next call.
     */
    public int checkBillingResult(String orderId) {
        if (!order2resultMap.containsKey(orderId)) {
            return -1000;
        }
        synchronized (order2resultMap) {
            int result = order2resultMap.get(orderId);
            order2resultMap.remove(orderId);
            return result;
        }
    }

    private void setBillingResult(String orderId, int result) {
        log("setBillingResult:" + orderId + "," + result + "," + (currentOrder == null));
        synchronized (order2resultMap) {
            order2resultMap.put(orderId, result);
        }
        // Finishing the in-flight order frees currentOrder, which lets the next launchBillingFlow
        // proceed.
        if (currentOrder != null && orderId.equals(currentOrder.orderId)) {
            currentOrder = null;
        }
    }

    /**
     * The single in-flight order: launchBillingFlow sets it, and setBillingResult clears it when
     * that order's result is recorded.
     */
    private static GooglePayOrder currentOrder = null;

    /**
     * Claims currentOrder and loads the product's details; continueBillingFlow runs from the
     * details callback, immediately when the details are cached. isSubscribe is negated because
     * readSkuDetails takes an in-app flag.
     */
    public void launchBillingFlow(GooglePayOrder order) {
        try {
            log("launchBillingFlow:" + order.isSubscribe + "," + order.productId + "," + order.orderId);
            if (currentOrder != null) {
                // This is a plain Exception, not Ignorable, so it is always reported. The -1
                // recorded below belongs to the rejected order, and the in-flight order stays set.
                throw new Exception("PROCESSING_ORDER_FOUND");
            }
            currentOrder = order;
            SkuDetailsMessage message = (rspCode, rspDesc, skuDetails) -> {
                continueBillingFlow(rspCode, rspDesc);
            };
            readSkuDetails(!order.isSubscribe, order.productId, message);
        } catch (Throwable e) {
            // Ignorable failures are expected outcomes and are reported to the script only in
            // debug mode.
            if (!(e instanceof Ignorable) || isDebug) {
                CommonUtils.notifyJavaExceptionToScript(e);
            }
            GooglePayHelper.onBillingFailed(order,
                    TinyCommonTools.getMessageFromThrowable(e));
            // fixBillingIssue runs before setBillingResult, so currentOrder is still set and its
            // product details get refreshed.
            fixBillingIssue();
            setBillingResult(order.orderId, -1);
        }
    }

    /**
     * Ignores the callback's details and reads them from the cache; code and msg appear only in
     * the not-found message.
     */
    private void continueBillingFlow(int code, String msg) {
        try {
            SkuDetails skuDetails = skus2detailsMap.get(currentOrder.productId);
            if (skuDetails == null) {
                throw new Ignorable("DETAILS_NOT_FOUND,code:" + code + ",msg:" + msg);
            }
            if (!isConnected()) {
                throw new Ignorable("CONNECTION_IS_INVALID");
            }
            boolean isFeatureSupported = isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (currentOrder.isSubscribe && !isFeatureSupported) {
                throw new Ignorable("SUBSCRIBE_NOT_SUPPORTED");
            }
            final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

            builder.setObfuscatedAccountId(currentOrder.orderId);

            // The profile id carries the SKU type string so the purchase receiver can tell in-app
            // from subscription.
            builder.setObfuscatedProfileId(currentOrder.isSubscribe ? BillingClient.SkuType.SUBS
                    : BillingClient.SkuType.INAPP);

            // An OK result only means the purchase screen was shown; the purchase itself arrives
            // later at onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(CommonUtils.activity(), builder.build());

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                throw new Ignorable(getRspDesc(responseCode) + debugMessage);
            }

        } catch (Throwable e) {
            if (!(e instanceof Ignorable) || isDebug) {
                CommonUtils.notifyJavaExceptionToScript(e);
            }
            GooglePayHelper.onBillingFailed(currentOrder,
                    TinyCommonTools.getMessageFromThrowable(e));
            fixBillingIssue();
            setBillingResult(currentOrder.orderId, -1);
        }
    }

    /**
     * Re-queries owned purchases of both types, which can record OK for orders whose payment went
     * through despite an error. It then refreshes the current product's details under both types
     * and ignores the answers.
     */
    public void fixBillingIssue() {
        queryOwnedPurchases(true);
        queryOwnedPurchases(false);
        if (currentOrder == null) return;
        readSkuDetails(true, currentOrder.productId, null);
        readSkuDetails(false, currentOrder.productId, null);
    }

    /**
     * active only marks, in the log, whether purchases came from a live update or an
     * owned-purchase query.
     */
    private void onReceivePurchase(boolean active, BillingResult billingResult, List<Purchase> purchases) {
        try {
            log("onReceivePurchase:" + active);
            List<Purchase> list = purchases == null ? new ArrayList<>() : purchases;
            for (Purchase purchase : list) {
                log("onReceivePurchase-item:" + purchase.getSkus());
                String orderId = purchase.getAccountIdentifiers()
                        .getObfuscatedAccountId();
                String type = purchase.getAccountIdentifiers()
                        .getObfuscatedProfileId();
                String productId = purchase.getSkus().get(0);

                // Each purchase is cached and marked OK before the response code is checked, so
                // purchases delivered with a non-OK code are still recorded.
                order2purchaseMap.put(orderId, purchase);
                setBillingResult(orderId, BillingClient.BillingResponseCode.OK);

                GooglePayHelper.onReceivePurchase(orderId, type, purchase);
            }
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            // USER_CANCELED becomes Cancellation and any other non-OK code becomes Ignorable. A
            // non-OK owned-purchase query also fails the in-flight order.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                throw new Cancellation(getRspDesc(responseCode) + debugMessage);
            } else if (responseCode != BillingClient.BillingResponseCode.OK) {
                throw new Ignorable(getRspDesc(responseCode) + debugMessage);
            }
        } catch (Throwable e) {
            // Parsed as (neither Ignorable nor Cancellation) or debug, so expected failures are
            // reported only in debug mode.
            if (!(e instanceof Ignorable) && !(e instanceof Cancellation) || isDebug) {
                CommonUtils.notifyJavaExceptionToScript(e);
            }
            if (currentOrder != null) {
                GooglePayHelper.onBillingFailed(currentOrder,
                        TinyCommonTools.getMessageFromThrowable(e));
                fixBillingIssue();
                setBillingResult(currentOrder.orderId, -1);
            }
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        onReceivePurchase(true, billingResult, purchases);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        onReceivePurchase(false, billingResult, purchases);
    }

    /**
     * Builds a description prefix. For example, code 42 becomes
     * "ERR_CODE:42,ERR_NAME:UNKNOWN_ERROR|=|", and callers append the debug message after "|=|".
     */
    public static String getRspDesc(int responseCode) {
        String errName = code2nameMap.containsKey(responseCode)
                ? code2nameMap.get(responseCode) : "UNKNOWN_ERROR";
        return "ERR_CODE:" + responseCode + ","
                + "ERR_NAME:" + errName + "|=|";
    }

    /**
     * Returns false for any non-OK code, and also when the call throws, in which case the
     * exception is reported.
     */
    public boolean isFeatureSupported(String feature) {
        try {
            BillingResult result = billingClient.isFeatureSupported(feature);
            return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        } catch (Throwable e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
        return false;
    }

    /**
     * Marks a user cancel in onReceivePurchase, reported to the script only in debug mode.
     */
    private class Cancellation extends Exception {
        public Cancellation(String message) {
            super(message);
        }
    }

    /**
     * Marks an expected billing failure, reported to the script only in debug mode.
     */
    private class Ignorable extends Exception {
        public Ignorable(String message) {
            super(message);
        }
    }

    private static void log(String message) {
        if (!isDebug) return;
        // Debug output is written at error level, in the form "LOG:=:message:=:END".
        Log.e(TAG, "LOG:=:" + message + ":=:" + "END");
    }
}
