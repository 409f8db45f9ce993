// Stand-in for Amazon's in-app purchasing service (no registry serves it): purchase updates and
// purchase, as AmazonPurchaseManager calls them. It answers unpaid: nothing is owned, and a
// purchase ends unpaid. Only a test's own markOwned call makes a SKU owned. Answers come at once,
// on the caller's thread.
package com.amazon.device.iap;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class PurchasingService {

    /**
     * Hears the SKUs the user owns, after getPurchaseUpdates and after each purchase.
     */
    public interface PurchasingListener {
        void onPurchaseUpdates(Set<String> ownedSkus);
    }

    private static PurchasingListener _listener;
    // Per app (each test has its own application instance).
    private static final Map<Context, Set<String>> _owned = new WeakHashMap<>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        _listener = listener;
    }

    public static void getPurchaseUpdates(Context context) {
        _listener.onPurchaseUpdates(new HashSet<>(owned(context)));
    }

    /**
     * The purchase ends unpaid: the listener hears the owned SKUs as they were.
     */
    public static void purchase(Context context, String sku) {
        getPurchaseUpdates(context);
    }

    /**
     * A test's own call: the store reports this SKU owned from now on.
     */
    public static void markOwned(Context context, String sku) {
        owned(context).add(sku);
    }

    private static Set<String> owned(Context context) {
        return _owned.computeIfAbsent(context.getApplicationContext(), c -> new HashSet<>());
    }
}
