/*
 * Checks under Robolectric how the application class starts up and wires its services: the store
 * user property and purchase manager for Google Play or Amazon builds, the ad setup, remote config
 * fetching, the GDPR status lookup and the push services. Nested ExampleApplication subclasses
 * each change a few hooks, and tests select them with @Config. Before each test the test instance
 * registers on the application's event bus, and it unregisters after, so EmptyHolder and
 * RemoteConfigFetchedEvent posts are collected in a list that tests inspect. GDPR tests start a
 * loopback HttpServer and publish its port in a system property, which the static URL handler
 * reads to route https requests there.
 */
package net.zalneza.commonlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.zalneza.commonlib.helpers.AdManager;
import net.zalneza.commonlib.helpers.PrivacyHelper;
import net.zalneza.commonlib.notifications.LRFirebaseInstanceIDService;
import net.zalneza.commonlib.notifications.LRFirebaseMessagingService;
import net.zalneza.commonlib.purchases.AmazonPurchaseManager;
import net.zalneza.commonlib.purchases.GooglePlayPurchaseManager;
import net.zalneza.commonlib.purchases.ProductProvider;
import net.zalneza.commonlib.resources.EmptyHolder;
import net.zalneza.commonlib.resources.RemoteConfigFetchedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zalneza.games.ego.example.ExampleApplication;
import zalneza.games.ego.example.ExampleScreen;

@RunWith(RobolectricTestRunner.class)
public class AppFrameworkTest {

    /**
     * A debug Amazon build whose hook records whether the purchase manager was still null when
     * willInitializePurchaseManager ran, so a test can assert that the hook runs before the
     * manager is created.
     */
    public static class AmazonDebugApp extends ExampleApplication {
        boolean managerMissingAtHook;
        @Override public boolean isDebug() { return true; }
        @Override public boolean isAmazonBuild() { return true; }
        @Override protected void willInitializePurchaseManager() { managerMissingAtHook = getPurchaseManager() == null; }
    }

    /**
     * Returning null for both the ad options and the product provider leaves the app with no admob
     * flag, no usable admob helper and no purchase manager.
     */
    public static class BareApp extends ExampleApplication {
        @Override protected AdManager.Options getAdmobOptions() { return null; }
        @Override protected ProductProvider getProductProvider() { return null; }
    }

    /**
     * Forces personalized ads off, so banner requests are tagged even when the GDPR server answers
     * that the user is outside the EEA.
     */
    public static class NoPersonalizedAdsApp extends ExampleApplication {
        @Override protected boolean getGDPR_AlwaysDisallowPersonalizedAds() { return true; }
    }

    // The privacy server can't be had: its https URL is served by a loopback server of the test's.
    static {
        try {
            // Returning null for any protocol but https keeps the JVM's default handlers for them.
            // An https URL is reopened as plain http on the same host and path, at the port in
            // gdpr.port, read on every connection so each test's fresh server is found, falling
            // back to 9 when the property is unset. The JVM accepts a factory only once and throws
            // Error on a second call, which is caught below.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), Integer.getInteger("gdpr.port", 9), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this class
        }
    }

    /**
     * A new test instance is made for each test, so this list starts empty; entries keep the order
     * in which they were posted.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Counts requests to the loopback GDPR server, so a test can show that a later refresh made no
     * request.
     */
    private int hits;

    @Subscribe public void onEvent(EmptyHolder event) { events.add(event); }
    @Subscribe public void onEvent(RemoteConfigFetchedEvent event) { events.add(event); }

    @Before public void subscribe() { BaseApplication.getEventBus().register(this); }
    /**
     * Without this the finished test instance would stay subscribed and collect posts meant for
     * later tests.
     */
    @After public void unsubscribe() { BaseApplication.getEventBus().unregister(this); }

    /**
     * The plain ExampleApplication is a non-debug Google Play build with admob, a Google Play
     * purchase manager, remote config defaults and developer mode off.
     */
    @Test public void startSetsUpGooglePlayBuild() {
        BaseApplication app = BaseApplication.instance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(EventBus.getDefault(), BaseApplication.getEventBus());
        assertNotNull(BaseApplication.getLRDataManager());
        assertEquals("google_play", FirebaseAnalytics.getInstance(app).getUserProperty("app_store"));
        assertTrue(BaseApplication.getHasAdmob());
        assertTrue(BaseApplication.getPurchaseManager() instanceof GooglePlayPurchaseManager);
        assertEquals("Welcome", BaseApplication.getRemoteConfig().getString("welcome_text"));
        assertFalse(BaseApplication.getRemoteConfig().getInfoSettings().isDeveloperModeEnabled());
    }

    @Test @Config(application = AmazonDebugApp.class)
    public void startOnAmazonDebugBuild() {
        AmazonDebugApp app = (AmazonDebugApp) BaseApplication.instance();
        assertEquals("amazon", FirebaseAnalytics.getInstance(app).getUserProperty("app_store"));
        // True means the hook ran before the purchase manager was created.
        assertTrue(app.managerMissingAtHook);
        assertTrue(BaseApplication.getPurchaseManager() instanceof AmazonPurchaseManager);
        assertTrue(BaseApplication.getRemoteConfig().getInfoSettings().isDeveloperModeEnabled());
    }

    @Test @Config(application = BareApp.class)
    public void startWithoutAdsOrProducts() {
        assertFalse(BaseApplication.getHasAdmob());
        // With no ad options, getAdmobHelper throws NullPointerException instead of returning
        // null.
        assertThrows(NullPointerException.class, BaseApplication::getAdmobHelper);
        assertNull(BaseApplication.getPurchaseManager());
    }

    /**
     * Port 0 lets the system pick a free loopback port. Every request to the GDPR status path
     * counts in hits and gets the given code and body.
     */
    private HttpServer serve(int code, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/privacy/gdpr-status", exchange -> {
            hits++;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange there is no body; 0 would start a chunked body
            // instead.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Read by the https handler each time a connection opens.
        System.setProperty("gdpr.port", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /**
     * AsyncTask work runs inline on the calling thread, and idling the main looper delivers what
     * it posted. The stored gdpr_status is returned, or "?" when nothing was stored; for example,
     * a server answer of is_in_eea_or_unknown false gives "no".
     */
    private String refresh(SharedPreferences prefs) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new PrivacyHelper(BaseApplication.instance(), prefs).refreshStatus();
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.getString("gdpr_status", "?");
    }

    // The tag-for-children flag of a banner's ad request.
    private static boolean adsTagged() {
        // setup runs create, start and resume, so the banner is built and its request made; the
        // banner is the container's first child.
        ActivityController<ExampleScreen> screen = Robolectric.buildActivity(ExampleScreen.class).setup();
        ViewGroup box = screen.get().findViewById(R.id.admob_banner_ad_container);
        boolean tagged = ((AdView) box.getChildAt(0)).getRequest().isTagForChildDirectedTreatment();
        screen.close(); // off the event bus
        return tagged;
    }

    /**
     * The first refresh asks the server, stores "no", posts EmptyHolder, enables analytics and
     * leaves banners untagged. The second refresh makes no request and posts nothing, because the
     * stored status is used.
     */
    @Test public void gdprStatusIsAskedOnceAndReapplied() throws IOException {
        HttpServer server = serve(200, "{\"is_in_eea_or_unknown\": false}");
        SharedPreferences prefs = BaseApplication.instance().getSharedPreferences("_prvhlp", 0);
        assertEquals("no", refresh(prefs));
        assertTrue(events.get(0) instanceof EmptyHolder);
        assertTrue(FirebaseAnalytics.getInstance(BaseApplication.instance()).isAnalyticsCollectionEnabled());
        assertFalse(adsTagged());
        events.clear();
        int asked = hits;
        assertEquals("no", refresh(prefs));
        assertEquals(asked, hits);
        assertTrue(events.isEmpty());
        server.stop(0);
    }

    @Test @Config(application = NoPersonalizedAdsApp.class)
    public void alwaysDisallowPersonalizedAdsTagsAdsWhateverTheGdprStatus() throws IOException {
        HttpServer server = serve(200, "{\"is_in_eea_or_unknown\": false}");
        assertEquals("no", refresh(BaseApplication.instance().getSharedPreferences("_prvhlp", 0)));
        assertTrue(FirebaseAnalytics.getInstance(BaseApplication.instance()).isAnalyticsCollectionEnabled());
        assertTrue(adsTagged());
        server.stop(0);
    }

    /**
     * A 500 with no body reaches the server but stores nothing, so "?" comes back, no event is
     * posted and analytics stays off.
     */
    @Test public void gdprServerErrorLeavesStatusUnknown() throws IOException {
        HttpServer server = serve(500, "");
        assertEquals("?", refresh(BaseApplication.instance().getSharedPreferences("_prvhlp", 0)));
        assertTrue(hits > 0);
        assertTrue(events.isEmpty());
        assertFalse(FirebaseAnalytics.getInstance(BaseApplication.instance()).isAnalyticsCollectionEnabled());
        server.stop(0);
    }

    /**
     * serve sets what the next fetch returns. A non-debug build asks for a cache expiration of
     * 43200 seconds, and the fetched value can be read once the event is posted.
     */
    @Test public void remoteConfigFetchActivatesThenPosts() {
        FirebaseRemoteConfig config = BaseApplication.getRemoteConfig();
        config.serve(Collections.singletonMap("news", "Hello"), null);
        BaseApplication.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(43200, config.getLastCacheExpirationSeconds());
        assertEquals("Hello", config.getString("news"));
        assertTrue(events.get(0) instanceof RemoteConfigFetchedEvent);
    }

    /**
     * The debug build uses an expiration of 1 second. A failed fetch activates nothing, so the key
     * reads as the empty default, and no event is posted.
     */
    @Test @Config(application = AmazonDebugApp.class)
    public void failedFetchOnDebugBuildPostsNothing() {
        FirebaseRemoteConfig config = BaseApplication.getRemoteConfig();
        config.serve(Collections.singletonMap("tip", "Hello"), new IOException("offline"));
        BaseApplication.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, config.getLastCacheExpirationSeconds());
        assertEquals("", config.getString("tip"));
        assertTrue(events.isEmpty());
    }

    @Test public void pushServicesAreRegisteredAndLogWhatTheyGet() {
        BaseApplication app = BaseApplication.instance();
        // Each Firebase action must resolve to exactly one service of this package in the
        // manifest.
        for (String action : new String[] {"com.google.firebase.INSTANCE_ID_EVENT", "com.google.firebase.MESSAGING_EVENT"}) {
            assertEquals(1, app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0).size());
        }
        LRFirebaseInstanceIDService ids = Robolectric.setupService(LRFirebaseInstanceIDService.class);
        FirebaseInstanceId.getInstance().setToken(null);
        // With no token, onTokenRefresh throws NullPointerException; once the token is set it logs
        // it.
        assertThrows(NullPointerException.class, ids::onTokenRefresh);
        FirebaseInstanceId.getInstance().setToken("tok-1");
        ids.onTokenRefresh();
        Bundle push = new Bundle();
        push.putString("from", "sender-1");
        push.putString("level", "3");
        push.putString("gcm.notification.body", "Your move");
        Robolectric.setupService(LRFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        String log = ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.joining("\n"));
        assertTrue(log.contains("Refreshed token: tok-1"));
        assertTrue(log.contains("From: sender-1"));
        // Of the three bundle entries, only level appears in the data payload; the sender and the
        // notification body are logged on their own lines.
        assertTrue(log.contains("Message data payload: {level=3}"));
        assertTrue(log.contains("Message Notification Body: Your move"));
    }
}
