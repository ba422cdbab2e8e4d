/*
 * Drives the Google Play payment path under Robolectric, with billing answered by PaidStore, a
 * BillingClient subclass that setTestFactory hands to the code each time it builds a client. Each
 * test begins in start(), which clears helper state, installs the factory and restarts the script
 * host. It then calls the script-facing entry points on Google and GooglePayHelper and reads what
 * reached the script through Script.last() and Script.messages(). startUnpaid drops the factory so
 * a test sees the stock Play Store, and stop() undoes the factory, helper state and debug flag so
 * no test leaks into the next.
 */
package lib.badambiz.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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
import com.cocos.game.Script;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.badambiz.google.Google;

/** Billing paths that need a store which sells: a paid Play Store of the test's own, put in place only here. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Description the code builds for response code 0, in the form ERR_CODE:n,ERR_NAME:NAME|=|
     * that getRspDesc produces; acknowledge and consume replies carry it as their third element.
     */
    private static final String OK = "ERR_CODE:0,ERR_NAME:OK|=|";

    /** Sells every product asked for; a purchase is paid at once and answered with purchaseCode. */
    static class PaidStore extends BillingClient {
        /**
         * Every listener reply is posted through this main-looper handler, so a listener never
         * runs inside the call that triggered it.
         */
        final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Listener given by the factory when the client is built; purchase results go to it, not
         * to any per-call listener.
         */
        final PurchasesUpdatedListener buyer;
        /**
         * Purchases bought and not yet consumed: consumeAsync removes by token and
         * acknowledgePurchase only checks membership, so acknowledging first still lets one
         * consume succeed.
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Code reported by the next launchBillingFlow; anything but OK sends a null purchase list
         * and adds nothing to owned.
         */
        int purchaseCode = BillingResponseCode.OK;
        /**
         * Answers isFeatureSupported for every feature name: OK when true, FEATURE_NOT_SUPPORTED
         * when false.
         */
        boolean subscriptions = true;
        boolean ready;
        /**
         * Counts details queries, so a test can prove a later details read was served without
         * asking the store.
         */
        int detailQueries;

        PaidStore(PurchasesUpdatedListener buyer) {
            this.buyer = buyer;
        }

        /**
         * Builds a BillingResult with only the response code set, used for every answer this store
         * gives.
         */
        static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        @Override public boolean isReady() { return ready; }
        @Override public void endConnection() { ready = false; }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // ready turns true before the setup callback is posted, so isReady() already holds if
            // the code checks it before that callback runs.
            ready = true;
            main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(subscriptions ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            // Every sku asked for is on sale: each gets a SkuDetails whose JSON holds only
            // productId and the query's sku type, e.g. [gem_100] of type inapp gives one detail
            // with getSku() gem_100.
            detailQueries++;
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                details.add(json(() -> new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.getSkuType()).toString())));
            }
            main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            // No purchase is ever outstanding on query, so nothing from an earlier session is
            // restored.
            main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            List<Purchase> bought = null;
            if (purchaseCode == BillingResponseCode.OK) {
                Purchase purchase = json(() -> new Purchase(new JSONObject()
                        .put("productId", params.getSkuDetails().getSku())
                        .put("purchaseToken", "token-" + params.getObfuscatedAccountId())
                        .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                        .put("obfuscatedProfileId", params.getObfuscatedProfileId()).toString(), "signed"));
                owned.add(purchase);
                bought = Collections.singletonList(purchase);
            }
            // Copies bought into a local the lambda may capture, since bought is assigned twice.
            List<Purchase> update = bought;
            main.post(() -> buyer.onPurchasesUpdated(result(purchaseCode), update));
            // The launch itself always reports OK; failures come only through the buyer's
            // purchases update.
            return result(BillingResponseCode.OK);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // removeIf both removes and reports whether the token was owned, so a second consume
            // of the same token answers ITEM_NOT_OWNED.
            boolean had = owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            int code = had ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            main.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            boolean has = owned.stream().anyMatch(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            main.post(() -> listener.onAcknowledgePurchaseResponse(
                    result(has ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
        }
    }

    /**
     * Lets a lambda throw the checked JSONException of the org.json builders.
     */
    interface Json<T> {
        T make() throws Exception;
    }

    /**
     * Rethrows any failure unchecked, so a malformed JSON build fails the test at once.
     */
    static <T> T json(Json<T> make) {
        try {
            return make.make();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Set by the factory lambda whenever the code builds a client;
     * failedPurchasesEndInBillingFailed writes to it right after start(), so that client is built
     * during Script.start().
     */
    private PaidStore store;

    @Before
    public void start() {
        // Clears helper state left by any earlier test before the new factory is installed.
        GooglePayHelper.destroy();
        // The factory must be in place before Script.start(), because that is when the client is
        // built.
        BillingClient.setTestFactory((context, listener) -> store = new PaidStore(listener));
        Script.start();
    }

    @After
    public void stop() {
        // Null restores the stock client for whatever runs next.
        BillingClient.setTestFactory(null);
        GooglePayHelper.destroy();
        // Resets debug mode, which failedPurchasesEndInBillingFailed turns on.
        GooglePayHelper.setDebug(false);
    }

    /**
     * Searches every message sent, not just the last, since one call can emit several script
     * messages.
     */
    private static boolean sent(String prefix) {
        return Script.messages().stream().anyMatch(m -> m.startsWith(prefix));
    }

    @Test
    public void paidPurchaseReachesTheScriptThenIsConsumedOnce() throws Exception {
        Google.pay("order-9", "gem_100");
        String success = Script.last();
        // A paid purchase calls androidOnGooglePaySuccess with the order id and, as third element,
        // the order as a JSON string.
        assertTrue(success, success.startsWith("call_script [\"androidOnGooglePaySuccess\",\"order-9\","));
        // Strips the "call_script " prefix and parses the rest as a JSON array; element 2 is that
        // order JSON.
        JSONObject paid = new JSONObject(new JSONArray(success.substring("call_script ".length())).getString(2));
        assertEquals("order-9", paid.getString("orderId"));
        assertEquals("inapp", paid.getString("type"));
        assertFalse(paid.getBoolean("isSubscribe"));
        assertEquals("signed", paid.getString("sign"));
        assertEquals("gem_100", new JSONObject(paid.getString("data")).getString("productId"));
        // The first check of a paid order answers 0 and a repeat answers -1000.
        assertEquals(0, Google.checkOrderResult("order-9"));
        assertEquals(-1000, Google.checkOrderResult("order-9"));

        // Details are cached: answered at once, without asking the store again.
        int queries = store.detailQueries;
        Google.getProductsInfo(false, "[\"gem_100\"]", 3);
        // Local replies have the form [callback, code, description, data]; here the data is a JSON
        // map keyed by product id.
        assertTrue(Script.last().startsWith("call_local_script [3,0,\"OK\",\"{\\\"gem_100\\\":"));
        GooglePayHelper.readSkuDetails(true, "gem_100", 4);
        assertTrue(Script.last().startsWith("call_local_script [4,0,\"OK\","));
        assertEquals(queries, store.detailQueries);

        // Acknowledging by order id replies OK with the purchase token as data.
        GooglePayHelper.acknowledgePurchaseByOrderId("order-9", 7);
        assertEquals("call_local_script [7,0,\"" + OK + "\",\"token-order-9\"]", Script.last());
        Google.consumePurchaseByOrderId("order-9", 8);
        assertEquals("call_local_script [8,0,\"" + OK + "\",\"token-order-9\"]", Script.last());
        // Once consumed, the order no longer resolves: code 6, INVALID_STATUS:true and an empty
        // token, with no store call needed to show it.
        Google.consumePurchaseByOrderId("order-9", 9);
        assertEquals("call_local_script [9,6,\"INVALID_STATUS:true\",\"\"]", Script.last());
        // By token the store is asked directly and answers ITEM_NOT_OWNED, code 8, since the first
        // consume emptied owned.
        GooglePayHelper.consumePurchaseByToken("token-order-9", 10);
        assertEquals("call_local_script [10,8,\"ERR_CODE:8,ERR_NAME:ITEM_NOT_OWNED|=|\",\"token-order-9\"]",
                Script.last());
    }

    @Test
    public void onlyOneOrderIsInFlight() {
        Google.pay("order-a", "gem_a");
        Google.pay("order-b", "gem_b");
        // A second pay while order-a is in flight is refused with PROCESSING_ORDER_FOUND, both as
        // a billing failure and as a native error.
        assertTrue(sent("call_script [\"google_pay_billing_failed\",\"PROCESSING_ORDER_FOUND"));
        assertTrue(sent("call_script [\"on_native_error\",\"java exception\",\"PROCESSING_ORDER_FOUND"));
        // The refused order checks as -1, while order-a still completes and checks as 0.
        assertEquals(-1, Google.checkOrderResult("order-b"));
        assertTrue(sent("call_script [\"androidOnGooglePaySuccess\",\"order-a\""));
        assertEquals(0, Google.checkOrderResult("order-a"));
        Google.pay("order-c", "gem_c");
        // Idling runs the posted store replies, which lets order-c finish once order-a has.
        Script.idle();
        assertEquals(0, Google.checkOrderResult("order-c"));
    }

    @Test
    public void failedPurchasesEndInBillingFailed() {
        store.purchaseCode = BillingClient.BillingResponseCode.USER_CANCELED;
        Google.pay("order-x", "gem_x");
        // A store failure reaches the script as google_pay_billing_failed carrying the response
        // description, and unlike a refused order sends no native error.
        assertTrue(sent("call_script [\"google_pay_billing_failed\",\"ERR_CODE:1,ERR_NAME:USER_CANCELED|=|"));
        assertFalse(sent("call_script [\"on_native_error\""));
        assertEquals(-1, Google.checkOrderResult("order-x"));

        store.subscriptions = false;
        // canSubscribe follows isFeatureSupported, which now answers FEATURE_NOT_SUPPORTED.
        assertFalse(Google.canSubscribe());
        GooglePayHelper.setDebug(true);
        Google.subscribe("order-s", "vip_s", "offer");
        // A subscription without support is refused with SUBSCRIBE_NOT_SUPPORTED as both billing
        // failure and native error, and the order checks as -1.
        assertTrue(sent("call_script [\"google_pay_billing_failed\",\"SUBSCRIBE_NOT_SUPPORTED"));
        assertTrue(sent("call_script [\"on_native_error\",\"java exception\",\"SUBSCRIBE_NOT_SUPPORTED"));
        assertEquals(-1, Google.checkOrderResult("order-s"));
    }

    /** Starts again with the Play Store as it is here, which sells nothing. */
    private static void startUnpaid() {
        // The factory is cleared before destroy, so the next client comes from the stock builder.
        BillingClient.setTestFactory(null);
        GooglePayHelper.destroy();
        Script.start();
    }

    @Test
    public void unsoldProductIsAnsweredWithAnEmptyProduct() {
        startUnpaid();
        GooglePayHelper.readSkuDetails(false, "s_gem_50", 29);
        // A product the store does not sell answers code 4, ITEM_UNAVAILABLE with the requested
        // skus listed, and an empty map as data.
        assertEquals("call_local_script [29,4,\"ERR_CODE:4,ERR_NAME:ITEM_UNAVAILABLE|=|"
                + "No inapp product on sale: [s_gem_50]\",\"{}\"]", Script.last());
    }

    @Test
    public void failedProductsQueryIsAnsweredWithNoProducts() {
        startUnpaid();
        // "[oops" is not a JSON array, so the reply is code 6 with description ERROR and an empty
        // map.
        Google.getProductsInfo(false, "[oops", 30);
        assertEquals("call_local_script [30,6,\"ERROR\",\"{}\"]", Script.last());
    }

    @Test
    public void responseDescriptionsAndOrderJson() {
        assertEquals("ERR_CODE:1,ERR_NAME:USER_CANCELED|=|", GooglePayManager.getRspDesc(1));
        // A code with no known name, such as 42, is described as UNKNOWN_ERROR.
        assertEquals("ERR_CODE:42,ERR_NAME:UNKNOWN_ERROR|=|", GooglePayManager.getRspDesc(42));

        // Round trip through toJSONString keeps the subscription flag, product id and order id.
        GooglePayOrder order = GooglePayOrder.fromJSONString(new GooglePayOrder(true, "vip", "o-1").toJSONString());
        assertTrue(order.isSubscribe);
        assertEquals("vip", order.productId);
        assertEquals("o-1", order.orderId);
        // A record without isSubscribe reads as not a subscription, while one without
        // googleProductId throws.
        assertFalse(GooglePayOrder.fromJSONString("{\"googleProductId\":\"p\",\"orderId\":\"o\"}").isSubscribe);
        assertThrows(RuntimeException.class, () -> GooglePayOrder.fromJSONString("{\"orderId\":\"o\"}"));
    }
}
