/*
 * Stand-in for the store's billing library, which no registry here serves (see README). It
 * answers unpaid: no purchase is owned, and a launched flow ends without one.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
