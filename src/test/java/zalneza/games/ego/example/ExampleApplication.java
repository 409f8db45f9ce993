package zalneza.games.ego.example;

import java.util.Map;

import net.zalneza.commonlib.BaseApplication;
import net.zalneza.commonlib.helpers.AdManager;
import net.zalneza.commonlib.purchases.ProductProvider;

/**
 * The README's example: an app's Application on BaseApplication. The tests run it as their
 * application (robolectric.properties).
 */
public class ExampleApplication extends BaseApplication {

    @Override public boolean isDebug() {
        return false;
    }

    @Override public boolean isAmazonBuild() {
        return false;
    }

    // The base64 public key from the Play Console; a placeholder verifies no purchase.
    @Override protected String getGoogleIabKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    @Override protected AdManager.Options getAdmobOptions() {
        return new AdManager.Options("ca-app-pub-0000000000000000~0000000000");
    }

    @Override protected ProductProvider getProductProvider() {
        return productId -> productId.equals("premium_upgrade") || productId.equals("premium_plus");
    }

    @Override protected void initRemoteConfigDefaults(Map<String, Object> defaults) {
        defaults.put("welcome_text", "Welcome");
    }
}
