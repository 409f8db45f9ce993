package net.zalneza.commonlib.purchases;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;

import java.util.Set;

/**
 * Amazon's purchase manager: the store reports the owned SKUs to its listener, after each query
 * and after each purchase.
 */
public class AmazonPurchaseManager extends PurchaseManager {

    private final Context _context;
    private final ProductProvider _productProvider;

    public AmazonPurchaseManager(Context context, ProductProvider productProvider) {
        _context = context;
        _productProvider = productProvider;
    }

    @Override
    public void initialize() {
        PurchasingService.registerListener(_context, new PurchasingService.PurchasingListener() {
            @Override
            public void onPurchaseUpdates(Set<String> ownedSkus) {
                boolean owned = false;
                for (String sku : ownedSkus) {
                    if (_productProvider.isPremiumUpgradeOrGreater(sku)) {
                        owned = true;
                    }
                }
                setPremiumUpgradeOrGreaterOwned(owned);
            }
        });
        PurchasingService.getPurchaseUpdates(_context);
    }

    @Override
    public void queryIfNecessary() {
        if (!isPremiumUpgradeOrGreaterOwned()) {
            PurchasingService.getPurchaseUpdates(_context);
        }
    }

    /**
     * Amazon answers through the listener, not through an activity result: requestCode is unused.
     */
    @Override
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode) {
        PurchasingService.purchase(activity, productId);
    }
}
