// Stand-in for the Google Play Billing Library (the Play Store is not on this device): outcome of startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
