package net.zalneza.commonlib.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import net.zalneza.commonlib.Logger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Google Play's purchase manager. A purchase counts only when its signature verifies against the
 * app's IAB key (base64 X.509 RSA public key). The premium status is not kept in the preferences,
 * so no stored setting can stand in for a verified purchase.
 */
public class GooglePlayPurchaseManager extends PurchaseManager {

    private static final String TAG = "LRGPPM";

    private final Context _context;
    private final String _iabKey;
    private final ProductProvider _productProvider;
    private final PurchaseHelper _purchaseHelper = new PurchaseHelper();

    public GooglePlayPurchaseManager(Context context, SharedPreferences prefs, String iabKey, ProductProvider productProvider) {
        _context = context;
        _iabKey = iabKey;
        _productProvider = productProvider;
    }

    public PurchaseHelper getPurchaseHelper() {
        return _purchaseHelper;
    }

    @Override
    public void initialize() {
        query();
    }

    @Override
    public void queryIfNecessary() {
        if (!isPremiumUpgradeOrGreaterOwned()) {
            query();
        }
    }

    /**
     * The store's buy screen answers through the activity's onActivityResult, which hands it to
     * getPurchaseHelper().handleActivityResult.
     */
    @Override
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode) {
        _purchaseHelper._requestCode = requestCode;
        activity.startActivityForResult(InAppBillingService.getBuyIntent(activity, productId), requestCode);
    }

    private void query() {
        boolean owned = false;
        for (InAppBillingService.Purchase purchase : InAppBillingService.getOwnedPurchases(_context)) {
            if (isVerifiedPremium(purchase.data, purchase.signature)) {
                owned = true;
            }
        }
        setPremiumUpgradeOrGreaterOwned(owned);
    }

    /**
     * SHA1withRSA over the purchase data; any failure (bad key, signature or data) means no.
     */
    private boolean isVerifiedPremium(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(_iabKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Logger.log(TAG, "Purchase signature does not verify");
                return false;
            }
            return _productProvider.isPremiumUpgradeOrGreater(new JSONObject(data).getString("productId"));
        } catch (Exception e) {
            Logger.log(TAG, "Purchase not verified: " + e);
            return false;
        }
    }

    public final class PurchaseHelper {

        private int _requestCode = -1;

        /**
         * Takes the result of the purchase flow launched with requestCode: the store is asked again
         * for the owned purchases, each checked as above. False for any other request.
         */
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != _requestCode) {
                return false;
            }
            _requestCode = -1;
            query();
            return true;
        }
    }
}
