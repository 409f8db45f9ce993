package net.zalneza.commonlib.helpers

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

/**
 * The app's AdMob set-up. Every ad request carries the tag-for-children flag. The ads-disabled
 * flag is kept in prefs, so a premium owner sees no interstitial after a restart either, even
 * before a screen with a banner container has set it.
 */
class AdManager(internal val context: Context, options: Options, private val prefs: SharedPreferences) {

    /**
     * What an app passes: its AdMob app id.
     */
    class Options(val appId: String)

    private var tagForChildren = false

    internal var disabled = prefs.getBoolean("ads_disabled", false)
        private set

    init {
        MobileAds.initialize(context, options.appId)
    }

    fun setTagForChildren(value: Boolean) {
        tagForChildren = value
    }

    fun setAdsDisabled(disabled: Boolean) {
        this.disabled = disabled
        prefs.edit().putBoolean("ads_disabled", disabled).apply()
    }

    fun createSlot(bannerId: String?, interstitialId: String?): AdSlot = AdSlot(this, bannerId, interstitialId)

    internal fun newRequest(): AdRequest = AdRequest.Builder().tagForChildDirectedTreatment(tagForChildren).build()
}
