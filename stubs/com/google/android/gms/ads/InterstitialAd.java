// Stand-in for AdMob's InterstitialAd (com.google.android.gms.ads; no registry serves it). It loads
// no real ad: after loadAd it is "loaded" with a blank placeholder, and show() uses that up.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean _loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        _loaded = true;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public void show() {
        _loaded = false;
    }
}
