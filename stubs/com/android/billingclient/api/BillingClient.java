// Stand-in for the Google Play Billing Library (the Play Store is not on this device): the client the app builds
// with newBuilder(context).setListener(..).enablePendingPurchases().build(). What it builds is the Play Store here,
// which sells nothing (UnpaidPlayStore); only a test may put a client of its own in place (setTestFactory).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.VisibleForTesting;

public abstract class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Builds a client for the app's context and its purchases listener. */
    public interface Factory {
        BillingClient create(Context context, PurchasesUpdatedListener listener);
    }

    private static Factory testFactory;

    /** For tests only: builders build through factory from now on (null restores the Play Store here). */
    @VisibleForTesting
    public static void setTestFactory(Factory factory) {
        testFactory = factory;
    }

    protected BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            Factory factory = testFactory;
            return factory != null ? factory.create(context, listener) : new UnpaidPlayStore();
        }
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
}
