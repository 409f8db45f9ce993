/*
 * Drives ExampleScreen and a bannerless PlainScreen under Robolectric to check how purchases and
 * premium status affect ads: Amazon and Google Play purchase flows, signature checks, the banner's
 * lifecycle and interstitial follow-ups. Each test opens one screen through start, which keeps its
 * controller so closeScreen can close it after the test. The followUp runnable counts its runs, so
 * a test can tell whether showInterstitialIfReady ran it at once, after the ad closed, or not yet.
 */
package net.zalneza.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;

import net.zalneza.commonlib.activities.BaseActivity;
import net.zalneza.commonlib.purchases.GooglePlayPurchaseManager;
import net.zalneza.commonlib.resources.PurchaseRequestEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import zalneza.games.ego.example.ExampleApplication;
import zalneza.games.ego.example.ExampleScreen;

@RunWith(RobolectricTestRunner.class)
public class PurchasesAndAdsTest {

    /**
     * Also used by ScreensTest for the Amazon about screen.
     */
    public static class AmazonApp extends ExampleApplication {
        @Override public boolean isAmazonBuild() {
            return true;
        }
    }

    /** A screen whose layout has no banner container. */
    public static class PlainScreen extends BaseActivity {
        /**
         * The AppCompat theme is set before super.onCreate, because a theme must be in place
         * before the activity builds its views.
         */
        @Override protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.screen_about);
        }

        /**
         * An interstitial unit of its own lets this screen load and show interstitials even though
         * its layout has no banner.
         */
        @Override protected String admobInterstitialId() {
            return "ca-app-pub-0000000000000000/2222222222";
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends BaseActivity> controller;
    /**
     * A one-element array lets the lambda change the count, since a lambda can only capture
     * effectively final variables.
     */
    private final int[] followUps = {0};
    private final Runnable followUp = () -> followUps[0]++;

    /**
     * setup runs create, start and resume. Every test must call this, because closeScreen uses the
     * stored controller.
     */
    private <T extends BaseActivity> T start(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        controller = c;
        return c.get();
    }

    @After public void closeScreen() {
        controller.close(); // off the event bus
    }

    private static boolean premium() {
        return BaseApplication.getPurchaseManager().isPremiumUpgradeOrGreaterOwned();
    }

    private static ViewGroup bannerBox(Activity screen) {
        return screen.findViewById(R.id.admob_banner_ad_container);
    }

    /**
     * A premium_upgrade request on Amazon ends unpaid and coins do not count as premium, so the
     * banner stays. Owning premium_plus counts as upgrade-or-greater: the banner is hidden and
     * emptied, and with ads off the interstitial follow-up runs at once.
     */
    @Test @Config(application = AmazonApp.class)
    public void amazonPremiumStatusFollowsOwnedPremiumProducts() {
        ExampleScreen screen = start(ExampleScreen.class);
        BaseApplication.getEventBus().post(new PurchaseRequestEvent("premium_upgrade"));
        PurchasingService.markOwned(app, "coins");
        BaseApplication.getPurchaseManager().queryIfNecessary();
        assertFalse(premium()); // the purchase ended unpaid; coins are no premium
        assertEquals(View.VISIBLE, bannerBox(screen).getVisibility());
        assertEquals(1, bannerBox(screen).getChildCount());

        PurchasingService.markOwned(app, "premium_plus");
        BaseApplication.getPurchaseManager().queryIfNecessary(); // PremiumStatusEvent reaches the started screen
        assertTrue(premium());
        assertEquals(View.GONE, bannerBox(screen).getVisibility());
        assertEquals(0, bannerBox(screen).getChildCount());
        screen.loadInterstitial();
        screen.showInterstitialIfReady(followUp); // ads disabled: at once
        assertEquals(1, followUps[0]);
    }

    /**
     * The product is marked owned before the screen starts, so the startup query sees it. Its
     * signature fails the check, so it is not premium and the banner stays visible.
     */
    @Test
    public void googlePlayPurchaseWithFailingSignatureDoesNotCount() {
        InAppBillingService.markOwned(app, "{\"productId\":\"premium_upgrade\"}", "c2lnbmF0dXJl");
        ExampleScreen screen = start(ExampleScreen.class);
        assertFalse(premium());
        assertEquals(View.VISIBLE, bannerBox(screen).getVisibility());
    }

    /**
     * The purchase request makes the screen start the buy activity for result, with
     * RC_PURCHASE_FLOW and the product id.
     */
    @Test
    public void googlePlayPurchaseFlowEndsUnpaidThroughTheScreen() {
        ExampleScreen screen = start(ExampleScreen.class);
        BaseApplication.getEventBus().post(new PurchaseRequestEvent("premium_upgrade"));
        ShadowActivity.IntentForResult flow = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BaseActivity.RC_PURCHASE_FLOW, flow.requestCode);
        assertEquals("premium_upgrade", flow.intent.getStringExtra(InAppBillingService.EXTRA_PRODUCT_ID));

        // Creating the buy activity sets its result code and data, which are fed back to the
        // screen as if the flow had returned.
        Activity store = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, flow.intent).create().get();
        shadowOf(screen).receiveResult(flow.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertFalse(premium());
        // The screen handed the result on: the helper has no purchase flow left to take.
        assertFalse(((GooglePlayPurchaseManager) BaseApplication.getPurchaseManager()).getPurchaseHelper()
                .handleActivityResult(BaseActivity.RC_PURCHASE_FLOW, Activity.RESULT_CANCELED, null));
    }

    /**
     * The banner uses the screen's ad unit and is tagged. Pausing the screen pauses the ad; stop,
     * start and resume unpause it without adding a second banner; destroy removes it.
     */
    @Test
    public void bannerFollowsTheScreen() {
        ViewGroup box = bannerBox(start(ExampleScreen.class));
        AdView banner = (AdView) box.getChildAt(0);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("ca-app-pub-0000000000000000/1111111111", banner.getAdUnitId());
        // Consent counts as needed until the GDPR server says otherwise: the request is tagged.
        assertTrue(banner.getRequest().isTagForChildDirectedTreatment());

        controller.pause();
        assertTrue(banner.isPaused());
        controller.stop().start().resume();
        assertFalse(banner.isPaused());
        assertEquals(1, box.getChildCount()); // not loaded again
        controller.pause().stop().destroy();
        assertEquals(0, box.getChildCount());
    }

    /**
     * With no interstitial ready, the Intent overload starts the activity directly. A shown
     * interstitial pauses and resumes the screen: the follow-up runs once after the ad closes and
     * not again on a later resume. The next ad loads after the shown one, so showing it defers the
     * follow-up once more.
     */
    @Test
    public void interstitialFollowUpRunsAtOnceOrOnceAfterTheAdClosed() {
        ExampleScreen screen = start(ExampleScreen.class);
        screen.showInterstitialIfReady(new Intent(screen, PlainScreen.class)); // none ready
        assertEquals(PlainScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.loadInterstitial();
        screen.showInterstitialIfReady(followUp); // shown: the follow-up waits
        assertEquals(0, followUps[0]);
        controller.pause().resume(); // the ad closed
        controller.pause().resume();
        assertEquals(1, followUps[0]);
        screen.showInterstitialIfReady(followUp); // a new ad was loaded after the shown one
        assertEquals(1, followUps[0]);
    }

    /**
     * A count of 0 means an ad was shown and the follow-up is waiting, even though the screen has
     * no banner container.
     */
    @Test
    public void screenWithoutBannerContainerStillShowsInterstitials() {
        PlainScreen screen = start(PlainScreen.class);
        assertNull(bannerBox(screen));
        screen.loadInterstitial();
        screen.showInterstitialIfReady(followUp);
        assertEquals(0, followUps[0]);
    }
}
