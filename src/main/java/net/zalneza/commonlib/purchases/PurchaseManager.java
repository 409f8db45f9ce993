package net.zalneza.commonlib.purchases;

import android.app.Activity;

import net.zalneza.commonlib.BaseApplication;
import net.zalneza.commonlib.resources.PremiumStatusEvent;

/**
 * Asks a store which products the user owns. Premium is owned only while the store reports owned a
 * product that the app's ProductProvider counts as premium upgrade or greater.
 */
public abstract class PurchaseManager {

    private boolean _premiumUpgradeOrGreaterOwned;

    public abstract void initialize();

    /**
     * Asks the store again, unless premium is already owned.
     */
    public abstract void queryIfNecessary();

    public abstract void launchPurchaseFlow(Activity activity, String productId, int requestCode);

    public boolean isPremiumUpgradeOrGreaterOwned() {
        return _premiumUpgradeOrGreaterOwned;
    }

    /**
     * Posts a PremiumStatusEvent when the status changed.
     */
    protected final void setPremiumUpgradeOrGreaterOwned(boolean owned) {
        if (owned != _premiumUpgradeOrGreaterOwned) {
            _premiumUpgradeOrGreaterOwned = owned;
            BaseApplication.getEventBus().post(new PremiumStatusEvent());
        }
    }
}
