/*
 * Application object that wraps its base context with LocaleHelper using "en". After the
 * application is created, it builds an AppContainer that holds the billing data source for three
 * donation products.
 */
package com.mivelix.user.gbd;

import android.app.Application;
import android.content.Context;

import com.mivelix.user.gbd.billing.BillingDataSource;

public class MyApplication extends Application {

    public AppContainer appContainer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, after the base context is attached, because AppContainer's field
        // initializers call getString.
        appContainer = new AppContainer();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    public class AppContainer {
        /**
         * Product ids come from the pais resource, lowercased with spaces removed: "Some Land"
         * gives "someland_donation_8", "_20" and "_50". Field initializers run before the
         * constructor, so tmplist is filled when it is passed to getInstance.
         */
        String pais = (getString(R.string.pais).toLowerCase()).replace(" ", "");
        String tmp = pais + "_donation_";
        String SKU_PREMIUM = tmp + "8";
        String SKU_PREMIUM2 = tmp + "20";
        String SKU_PREMIUM3 = tmp + "50";
        String [] tmplist = {SKU_PREMIUM, SKU_PREMIUM2, SKU_PREMIUM3};

        final BillingDataSource billingDataSource;

        public AppContainer() {
            billingDataSource = BillingDataSource.getInstance(MyApplication.this,
                    tmplist, null, null);
        }
    }
}
