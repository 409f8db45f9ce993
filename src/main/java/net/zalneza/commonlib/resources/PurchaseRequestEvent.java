package net.zalneza.commonlib.resources;

/**
 * Asks the started screen to launch the store's purchase flow for a product.
 */
public final class PurchaseRequestEvent {

    private final String _productId;

    public PurchaseRequestEvent(String productId) {
        _productId = productId;
    }

    public String getProductId() {
        return _productId;
    }
}
