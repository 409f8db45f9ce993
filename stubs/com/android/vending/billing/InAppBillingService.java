// Stand-in for the Google Play Store's in-app billing service (no registry serves it): the owned
// purchases query and the buy flow, as GooglePlayPurchaseManager calls them. It answers unpaid:
// nothing is owned, and its buy screen ends cancelled. Only a test's own markOwned call makes a
// purchase owned, with purchase data and a signature the test supplies; the app still checks
// that signature against its own key.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class InAppBillingService {

    public static final String EXTRA_PRODUCT_ID = "productId";

    /**
     * An owned purchase as the store reports it: the purchase data (JSON) and its base64 signature.
     */
    public static final class Purchase {
        public final String data;
        public final String signature;

        Purchase(String data, String signature) {
            this.data = data;
            this.signature = signature;
        }
    }

    /**
     * The store's buy screen: it ends cancelled, with no purchase.
     */
    public static final class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    // Per app (each test has its own application instance).
    private static final Map<Context, List<Purchase>> _owned = new WeakHashMap<>();

    private InAppBillingService() {
    }

    public static List<Purchase> getOwnedPurchases(Context context) {
        return new ArrayList<>(owned(context));
    }

    public static Intent getBuyIntent(Context context, String productId) {
        return new Intent(context, BuyActivity.class).putExtra(EXTRA_PRODUCT_ID, productId);
    }

    /**
     * A test's own call: the store reports this purchase owned from now on.
     */
    public static void markOwned(Context context, String purchaseData, String signature) {
        owned(context).add(new Purchase(purchaseData, signature));
    }

    private static List<Purchase> owned(Context context) {
        return _owned.computeIfAbsent(context.getApplicationContext(), c -> new ArrayList<>());
    }
}
