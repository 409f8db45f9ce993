/*
 * Sets up the app's shared services once when the process starts and hands them out through static
 * accessors that read one stored instance. onCreate runs a fixed order of steps: store the
 * instance, draw a per-session random number, register an event subscriber, refresh privacy
 * status, start Firebase analytics, open the preference store, build the optional ad manager,
 * apply privacy settings, call the subclass hook, build the optional store-specific purchase
 * manager, and set remote config defaults. Posting an EmptyHolder on the event bus applies the
 * privacy settings again. A remote config fetch is a separate step started with fetchRemoteConfig,
 * and FetchCompleteListener handles its result.
 */
package net.zalneza.commonlib;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.zalneza.commonlib.purchases.AmazonPurchaseManager;
import net.zalneza.commonlib.purchases.GooglePlayPurchaseManager;
import net.zalneza.commonlib.purchases.ProductProvider;
import net.zalneza.commonlib.purchases.PurchaseManager;
import net.zalneza.commonlib.helpers.AdManager;
import net.zalneza.commonlib.helpers.PrivacyHelper;
import net.zalneza.commonlib.preferences.PreferenceStore;
import net.zalneza.commonlib.resources.EmptyHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Application class.
 */
public abstract class BaseApplication extends Application {

    /**
     * Constants
     */
    private static final String TAG = "LRApp";
    /**
     * Each component gets its own private SharedPreferences file, so one component's keys stay
     * apart from another's.
     */
    private static final String PREFS_NAME_GPLAY_PURCHASE_MANAGER = "_gppm";
    private static final String PREFS_NAME_ADMOB_HELPER = "_admhlp";
    private static final String PREFS_NAME_PRIVACY_HELPER = "_prvhlp";
    private static final String PREFS_NAME_LRAPPSLIB = "_lrlib";

    // Must be defined in derived subclass
    public abstract boolean isDebug();
    /**
     * Picks the purchase backend in onCreate and sets the "app_store" analytics property; any
     * build that is not Amazon counts as Google Play.
     */
    public abstract boolean isAmazonBuild();

    public final boolean isGooglePlayBuild(){ return !isAmazonBuild(); }

    // Optional overrides
    protected int getRemoteConfigCacheExpirationSeconds() {
        // 12*60*60 = 43200 seconds, so by default a fetch reuses cached values for 12 hours;
        // fetchConfig ignores this in debug builds.
        return 12*60*60;
    }
    /**
     * onCreate passes an empty map here and then hands its contents to remote config as defaults.
     */
    protected void initRemoteConfigDefaults(Map<String,Object> defaults) {
        // Can be overridden in subclass
    }
    /**
     * Called only for Google Play builds whose product provider is not null, to build
     * GooglePlayPurchaseManager.
     */
    protected abstract String getGoogleIabKey();

    /**
     * Every static accessor reads the instance stored at the start of onCreate; before that point
     * they have no instance to read.
     */
    public static BaseApplication instance() { return Companion.getApp(); }

    public static final void fetchRemoteConfig() { Companion.fetchConfig(); }

    /**
     * Throws NullPointerException when getAdmobOptions returned null, so check getHasAdmob first.
     */
    public static final AdManager getAdmobHelper() { return Companion.getAdmobHelper(); }

    public static final EventBus getEventBus() { return Companion.getEventBus(); }

    public static final boolean getHasAdmob() { return Companion.getHasAdmob(); }

    public static final PreferenceStore getLRDataManager() { return Companion.getLRDataManager(); }

    public static final PurchaseManager getPurchaseManager() { return Companion.getPurchaseManager(); }

    public static final FirebaseRemoteConfig getRemoteConfig() { return Companion.getRemoteConfig(); }

    /**
     * A value drawn once per process from Random.nextDouble, so it lies in [0, 1) and stays the
     * same for the whole session.
     */
    public static final double getSessionRandomValue() { return Companion.getSessionRandomValue(); }

    // Must be implemented in derived subclass
    protected abstract AdManager.Options getAdmobOptions();
    /**
     * Returning null skips purchase manager creation, and getPurchaseManager then returns null.
     */
    protected abstract ProductProvider getProductProvider();

    // Implementation
    @Override
    public void onCreate() {

        // Accessors
        super.onCreate();
        // Stored first so that anything later in onCreate that goes through the static accessors
        // finds this instance.
        Companion.setInstance(this);

        // Init session random value
        _sessionRandomValue = new Random().nextDouble();

        // EventBus
        _eventBus = EventBus.getDefault();
        // From here on, each EmptyHolder posted on the default bus runs updatePrivacy on the main
        // thread.
        _eventBus.register(new MainThreadSubscriber());

        // Privacy
        _privacyHelper = new PrivacyHelper(this, getSharedPreferences(PREFS_NAME_PRIVACY_HELPER, MODE_PRIVATE));
        // Status is refreshed before updatePrivacy reads isConsentNeeded further down.
        _privacyHelper.refreshStatus();

        // Firebase analytics
        try {
            FirebaseApp.initializeApp(this);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setUserProperty("app_store", isGooglePlayBuild() ? "google_play" : "amazon");
        } catch (Exception e) {
            e.printStackTrace();
            // A Firebase failure is reported, and startup goes on without the user property.
            CrashReporter.report(e);
        }

        // Preferences
        _lrDataManager = new PreferenceStore(getSharedPreferences(PREFS_NAME_LRAPPSLIB, MODE_PRIVATE));

        // Admob
        AdManager.Options admobOptions = getAdmobOptions();
        // With null options, _admobHelper stays null and updatePrivacy skips the ad step.
        if (admobOptions != null) {
            _admobHelper = new AdManager(this, admobOptions, getSharedPreferences(PREFS_NAME_ADMOB_HELPER, MODE_PRIVATE));
        }
        // Runs after the ad manager exists, so the ad setting reaches it.
        updatePrivacy();

        // Derived classes get the opportunity to prepare before the purchase manager is created.
        willInitializePurchaseManager();

        // Purchase manager
        ProductProvider productProvider = getProductProvider();
        if (productProvider != null) {
            if (isGooglePlayBuild()) {
                _purchaseManager = new GooglePlayPurchaseManager(this, getSharedPreferences(PREFS_NAME_GPLAY_PURCHASE_MANAGER, MODE_PRIVATE), getGoogleIabKey(), productProvider);
            } else {
                _purchaseManager = new AmazonPurchaseManager(this, productProvider);
            }
            // Called once, straight after the chosen manager is built.
            _purchaseManager.initialize();
        }

        // Remote config
        try {

            // Set defaults
            HashMap<String, Object> remoteConfigDefaults = new HashMap<>();
            // The subclass fills the map before it reaches setDefaults.
            initRemoteConfigDefaults(remoteConfigDefaults);

            // Get
            _remoteConfig = FirebaseRemoteConfig.getInstance();

            // Config settings
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(isDebug())
                    .build();
            // Developer mode follows isDebug.
            _remoteConfig.setConfigSettings(configSettings);
            _remoteConfig.setDefaults(remoteConfigDefaults);

        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    /**
     * When consent is needed, analytics collection is turned off and the ad flag is set true; the
     * ad flag is also true when getGDPR_AlwaysDisallowPersonalizedAds says so. Each part has its
     * own try so one failure does not skip the other.
     */
    private void updatePrivacy() {
        // GDPR
        boolean GDPR_personalizedOff = _privacyHelper.isConsentNeeded();
        // Example: no consent needed, but the getter returns true, gives analytics on and the ad
        // flag true.
        boolean adsPersonalizedOff = GDPR_personalizedOff || getGDPR_AlwaysDisallowPersonalizedAds();

        Logger.log(TAG, "** Updating privacy settings (GDPR applies: " + GDPR_personalizedOff + ")**");

        // Admob
        try {
            if (_admobHelper != null) {
                _admobHelper.setTagForChildren(adsPersonalizedOff);
            }
            Logger.log(TAG, "Admob: Disable personalized ads = " + adsPersonalizedOff);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }

        // Firebase analytics
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(!GDPR_personalizedOff);
            Logger.log(TAG, "Firebase Analytics: Enabled = " + !GDPR_personalizedOff);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    // Called in `onCreate` before the PurchaseManager is created,
    // so subclasses can prepare things before use
    protected void willInitializePurchaseManager() {}

    private EventBus _eventBus;
    private PreferenceStore _lrDataManager;
    private PurchaseManager _purchaseManager;
    private AdManager _admobHelper;
    private PrivacyHelper _privacyHelper;
    private double _sessionRandomValue;
    private FirebaseRemoteConfig _remoteConfig;
    private boolean GDPR_AlwaysDisallowPersonalizedAds;

    /**
     * Subclasses can override this to force the ad flag on whatever the consent status is.
     */
    protected boolean getGDPR_AlwaysDisallowPersonalizedAds() {
        return GDPR_AlwaysDisallowPersonalizedAds;
    }

    @SuppressWarnings("unused")
    public final class MainThreadSubscriber {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public final void onEvent(EmptyHolder event) {
            // Lets other code apply privacy again after consent changes, by posting an
            // EmptyHolder.
            updatePrivacy();
        }

    }

    /**
     * One shared instance, Companion, backs all the static accessors; its private constructor
     * stops other instances.
     */
    public static final class Accessors {

        private Accessors() {
        }

        private void setInstance(BaseApplication app) {
            _instance = app;
        }

        public void fetchConfig() {
            FirebaseRemoteConfig remoteConfig = getRemoteConfig();
            // Debug builds pass a 1-second cache expiration, so almost every call fetches again;
            // the shared FetchCompleteListener handles the result.
            remoteConfig.fetch(getApp().isDebug() ? 1 : getApp().getRemoteConfigCacheExpirationSeconds())
                    .addOnCompleteListener(FetchCompleteListener.instance);
        }

        private BaseApplication getInstance() {
            return _instance;
        }

        @SuppressWarnings("WeakerAccess")
        public BaseApplication getApp() {
            return getInstance();
        }

        @SuppressWarnings("WeakerAccess")
        public boolean getHasAdmob() {
            return getInstance()._admobHelper != null;
        }

        public AdManager getAdmobHelper() {
            AdManager admobHelper = getInstance()._admobHelper;
            if (admobHelper == null) {
                // Fails fast when no ad manager was created, instead of returning null.
                throw new NullPointerException();
            }
            return admobHelper;
        }

        public FirebaseRemoteConfig getRemoteConfig() {
            return getInstance()._remoteConfig;
        }

        public PreferenceStore getLRDataManager() {
            return getInstance()._lrDataManager;
        }

        public PurchaseManager getPurchaseManager() {
            return getInstance()._purchaseManager;
        }

        public EventBus getEventBus() {
            return getInstance()._eventBus;
        }

        @SuppressWarnings("unused")
        public double getSessionRandomValue() {
            return getInstance()._sessionRandomValue;
        }

    }

    /**
     * Set only by setInstance, which onCreate calls.
     */
    private static BaseApplication _instance;

    public static final Accessors Companion = new Accessors();

}
