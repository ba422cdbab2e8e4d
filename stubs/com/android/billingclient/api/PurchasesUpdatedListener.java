// Stand-in for the Google Play Billing Library (the Play Store is not on this device): purchases made through launchBillingFlow (purchases may be null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
