// Stand-in for the Google Play Billing Library (the Play Store is not on this device): the Play Store as it is here,
// a store that sells nothing and takes no payment. Setting up connects (answers OK on the main thread), product
// queries answer ITEM_UNAVAILABLE with no details, nothing is owned, consume and acknowledge answer ITEM_NOT_OWNED and
// a billing flow cannot start for an unknown product. Every call before setup or after endConnection answers
// SERVICE_DISCONNECTED. Answers arrive on the main thread, as the library delivers them. Since nothing is ever
// bought, its purchases listener is never called.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

final class UnpaidPlayStore extends BillingClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    @Override
    public boolean isReady() {
        return state == CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        if (state == CONNECTED) {
            main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        if (state == CONNECTING) {
            main.post(() -> listener.onBillingSetupFinished(
                    result(BillingResponseCode.DEVELOPER_ERROR, "Client is already connecting")));
            return;
        }
        state = CONNECTING;
        main.post(() -> {
            state = CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void endConnection() {
        state = DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? result(BillingResponseCode.OK, "") : disconnected();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult answer = isReady() ? result(BillingResponseCode.ITEM_UNAVAILABLE,
                "No " + params.getSkuType() + " product on sale: " + params.getSkusList()) : disconnected();
        main.post(() -> listener.onSkuDetailsResponse(answer, new ArrayList<>()));
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult answer = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> listener.onQueryPurchasesResponse(answer, new ArrayList<>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        return result(BillingResponseCode.ITEM_UNAVAILABLE,
                "Product " + params.getSkuDetails().getSku() + " is not on sale");
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult answer = isReady() ? notOwned(params.getPurchaseToken()) : disconnected();
        main.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = isReady() ? notOwned(params.getPurchaseToken()) : disconnected();
        main.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static BillingResult notOwned(String purchaseToken) {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with token " + purchaseToken);
    }
}
