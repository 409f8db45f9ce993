/*
 * Base activity that wires toolbar setup, banner and interstitial ads, and purchase handling into
 * the activity lifecycle. onCreate creates the ad slot, and setContentView finds the toolbar and
 * the optional banner container before calling updateAds. Between onStart and onStop the activity
 * listens on the event bus, so purchase-status events can turn ads on or off. An interstitial's
 * follow-up action is stored and runs at once if no ad is shown, or on the next onResumeFragments
 * once the ad's screen returns control.
 */
package net.zalneza.commonlib.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.android.gms.ads.AdSize

import net.zalneza.commonlib.BaseApplication
import net.zalneza.commonlib.R
import net.zalneza.commonlib.purchases.GooglePlayPurchaseManager
import net.zalneza.commonlib.helpers.AdSlot
import net.zalneza.commonlib.resources.PremiumStatusEvent
import net.zalneza.commonlib.resources.PurchaseRequestEvent
import net.zalneza.commonlib.resources.ResourceMessage
import net.zalneza.commonlib.views.DrawShadowFrameLayout

import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code passed to launchPurchaseFlow and matched again in onActivityResult, so only
         * purchase results reach the purchase helper.
         */
        const val RC_PURCHASE_FLOW = 799
    }

    protected var admobScreenHelper: AdSlot? = null
        private set
    /**
     * Pending action for after an interstitial; it is cleared after running, so it runs at most
     * once.
     */
    private var _interstitialOnFinished: Runnable? = null
    private var _admobBannerAdContainer: ViewGroup? = null

    @JvmField
    protected var toolbar: Toolbar? = null

    protected open fun admobBannerId(): String? = null

    protected open fun admobInterstitialId(): String? = null

    protected open fun noAdsIfPurchaseCompleted(): Boolean = false

    /**
     * Display a shadow underneath the Action Bar. Only functional on Android 5 and above.
     */
    protected open fun showToolbarShadow_Api21(): Boolean = true

    protected open fun showBackIcon(): Boolean = true

    protected open fun initializeAdmobScreenHelper() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The slot is null when BaseApplication reports no AdMob, and the later calls guard with
        // ?. against that case.
        admobScreenHelper = if (BaseApplication.getHasAdmob()) BaseApplication.getAdmobHelper().createSlot(admobBannerId(), admobInterstitialId()) else null
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // Set Toolbar with its shadow overlay (for API 21 or higher):
        toolbar = findViewById(R.id.toolbar) as Toolbar?
        if (toolbar != null) {
            setSupportActionBar(toolbar)

            // The shadow is shown only on Android 5 (API 21) or newer, and only when the subclass
            // keeps showToolbarShadow_Api21 true.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && showToolbarShadow_Api21()) {
                // Init shadow overlay
                val frame = findViewById<View>(R.id.toolbar_shadow_overlay)
                if (frame is DrawShadowFrameLayout) {
                    // The overlay starts without a shadow: show it under the toolbar.
                    frame.setShadowVisible(true, false)
                }
            }
        }

        if (showBackIcon()) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Layouts without this container skip banner handling, because updateAds does nothing
        // while it is null.
        _admobBannerAdContainer = findViewById(R.id.admob_banner_ad_container) as ViewGroup?

        initializeAdmobScreenHelper()
        updateAds()
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means the onEvent handlers run only while
        // the activity is started.
        BaseApplication.getEventBus().register(this)

        // Refreshing purchase state here can lead to a PremiumStatusEvent, which calls updateAds
        // again.
        BaseApplication.getPurchaseManager().queryIfNecessary()

        updateAds()
    }

    override fun onResume() {
        super.onResume()
        admobScreenHelper?.resumeBanner()
    }

    override fun onPause() {
        super.onPause()
        admobScreenHelper?.pauseBanner()
    }

    override fun onStop() {
        super.onStop()
        BaseApplication.getEventBus().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        admobScreenHelper?.destroyBanner()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        tryCallInterstitialOnFinished()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button finishes this activity rather than navigating to a declared parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass a result of purchase-flow to PurchaseHelper:
        if (requestCode == RC_PURCHASE_FLOW && BaseApplication.instance().isGooglePlayBuild) {
            (BaseApplication.getPurchaseManager() as GooglePlayPurchaseManager).purchaseHelper.handleActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun loadInterstitial() {
        admobScreenHelper!!.loadInterstitial()
    }

    fun showInterstitialIfReady(intentOnFinished: Intent) {
        showInterstitialIfReady(Runnable { startActivity(intentOnFinished) })
    }

    fun showInterstitialIfReady(interstitialOnFinished: Runnable) {
        _interstitialOnFinished = interstitialOnFinished

        // When an ad is displayed, the stored action waits until onResumeFragments runs after the
        // ad; otherwise it runs right away.
        if (admobScreenHelper!!.showInterstitial()) {
            loadInterstitial() // Load a new ad if ad was displayed
        } else {
            tryCallInterstitialOnFinished()
        }
    }

    private fun tryCallInterstitialOnFinished() {
        _interstitialOnFinished?.run()
        _interstitialOnFinished = null
    }

    private fun updateAds() {
        if (_admobBannerAdContainer != null) {
            // Owning the premium upgrade or higher disables ads app-wide through setAdsDisabled,
            // and also destroys and hides this screen's banner.
            val noAds = BaseApplication.getPurchaseManager().isPremiumUpgradeOrGreaterOwned

            BaseApplication.getAdmobHelper().setAdsDisabled(noAds)

            if (noAds) {
                admobScreenHelper!!.destroyBanner()
                _admobBannerAdContainer!!.visibility = View.GONE
            } else {
                // A visible container gets a smart banner loaded into it; hidden ones are set back
                // to VISIBLE here.
                admobScreenHelper!!.loadBanner(this, _admobBannerAdContainer!!, AdSize.SMART_BANNER)
                _admobBannerAdContainer!!.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe
    fun onEvent(event: ResourceMessage) {
        Toast.makeText(this, event.getMessage(this), Toast.LENGTH_SHORT).show()
    }

    @Subscribe
    fun onEvent(event: PurchaseRequestEvent) {
        // The result of this flow returns through onActivityResult under RC_PURCHASE_FLOW.
        BaseApplication.getPurchaseManager().launchPurchaseFlow(this, event.productId, RC_PURCHASE_FLOW)
    }

    @Subscribe
    fun onEvent(event: PremiumStatusEvent) {
        // A change in premium status re-runs updateAds, so banners appear or disappear without
        // restarting the activity.
        updateAds()
    }
}
