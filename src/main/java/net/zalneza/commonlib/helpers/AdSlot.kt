package net.zalneza.commonlib.helpers

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * One screen's banner and interstitial. While ads are disabled, no banner is loaded and no
 * interstitial is loaded or shown.
 */
class AdSlot internal constructor(private val manager: AdManager, private val bannerId: String?, private val interstitialId: String?) {

    private var banner: AdView? = null
    private var interstitial: InterstitialAd? = null

    /**
     * Puts a banner into the container and loads it, once: not again while one is there.
     */
    fun loadBanner(activity: Activity, container: ViewGroup, size: AdSize) {
        if (manager.disabled || banner != null) return
        val adView = AdView(activity)
        adView.setAdSize(size)
        adView.setAdUnitId(bannerId)
        container.addView(adView)
        adView.loadAd(manager.newRequest())
        banner = adView
    }

    fun resumeBanner() {
        banner?.resume()
    }

    fun pauseBanner() {
        banner?.pause()
    }

    /**
     * Destroys the banner and takes it out of its container.
     */
    fun destroyBanner() {
        val adView = banner ?: return
        (adView.parent as ViewGroup?)?.removeView(adView)
        adView.destroy()
        banner = null
    }

    fun loadInterstitial() {
        if (manager.disabled) return
        val ad = interstitial ?: InterstitialAd(manager.context).also {
            it.setAdUnitId(interstitialId)
            interstitial = it
        }
        ad.loadAd(manager.newRequest())
    }

    /**
     * True when an ad was ready and shown.
     */
    fun showInterstitial(): Boolean {
        val ad = interstitial
        if (manager.disabled || ad == null || !ad.isLoaded) return false
        ad.show()
        return true
    }
}
