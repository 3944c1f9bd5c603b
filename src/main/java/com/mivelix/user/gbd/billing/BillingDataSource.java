/*
 * Tracks which known in-app SKUs the user owns and starts purchase flows. The constructor builds
 * the store client and connects. When setup finishes, owned purchases are queried and each known
 * SKU's LiveData gets true or false. Later purchase flows report through onPurchasesUpdated, which
 * only ever sets true. A lost connection reconnects through the same listener, which queries owned
 * purchases again.
 */
package com.mivelix.user.gbd.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's one link to the store: a LiveData per known in-app SKU that says whether the user owns
 * it, following the owned purchases asked for at start and the purchases that flows deliver.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Kept between calls, so every caller of getInstance with the same Application shares one
     * client.
     */
    private static BillingDataSource sInstance;

    private final Application application;
    private final BillingClient billingClient;
    /**
     * Its keys are fixed to the known SKUs at construction and nothing adds to them later.
     */
    private final Map<String, MutableLiveData<Boolean>> purchased = new HashMap<>();

    private BillingDataSource(Application application, String[] knownInappSKUs) {
        this.application = application;
        for (String sku : knownInappSKUs) {
            // Each LiveData starts with no value, so observers see nothing until the
            // owned-purchases query answers.
            purchased.put(sku, new MutableLiveData<Boolean>());
        }
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The connection is asynchronous; its outcome arrives in onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    /** One instance for the application; subscriptions and consumable SKUs are not sold. */
    public static synchronized BillingDataSource getInstance(Application application, String[] knownInappSKUs,
                                                             String[] knownSubscriptionSKUs, String[] autoConsumeSKUs) {
        // A different Application builds a new instance in place of the held one.
        if (sInstance == null || sInstance.application != application) {
            sInstance = new BillingDataSource(application, knownInappSKUs);
        }
        return sInstance;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        // Returns null for a SKU that was not passed at construction.
        return purchased.get(sku);
    }

    public void launchBillingFlow(Activity activity, String sku) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // After a failed setup no query runs and the LiveData values stay unset.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> owned) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Set<String> skus = ownedSkus(owned);
                    for (Map.Entry<String, MutableLiveData<Boolean>> entry : purchased.entrySet()) {
                        // postValue is used because the callback may arrive off the main thread.
                        // For example, with known SKUs A and B and only B owned, A gets false and
                        // B gets true.
                        entry.getValue().postValue(skus.contains(entry.getKey()));
                    }
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnecting runs onBillingSetupFinished again, which refreshes ownership from the
        // store.
        billingClient.startConnection(this);
    }

    /** The store's answer to a purchase flow. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, changes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (String sku : ownedSkus(purchases)) {
            MutableLiveData<Boolean> data = purchased.get(sku);
            // Bought SKUs that were not known at construction are ignored, and this path never
            // posts false.
            if (data != null) {
                data.postValue(true);
            }
        }
    }

    private static Set<String> ownedSkus(List<Purchase> purchases) {
        Set<String> skus = new HashSet<>();
        for (Purchase purchase : purchases) {
            // Pending purchases are not counted as owned; a purchase can carry several SKUs, and
            // all of them are added.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                skus.addAll(purchase.getSkus());
            }
        }
        return skus;
    }
}
