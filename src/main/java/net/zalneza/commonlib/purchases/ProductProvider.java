package net.zalneza.commonlib.purchases;

/**
 * Implemented by the app: which of its products count as premium upgrade or greater.
 */
public interface ProductProvider {

    boolean isPremiumUpgradeOrGreater(String productId);
}
