// Stand-in for AdMob's banner AdView (com.google.android.gms.ads; no registry serves it). It loads
// no real ad: the view is a plain grey placeholder of a banner's height, and keeps the last request
// and its paused state.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private String _adUnitId;
    private AdRequest _request;
    private boolean _paused;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
        setMinimumHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return _adUnitId;
    }

    public void loadAd(AdRequest request) {
        _request = request;
    }

    public AdRequest getRequest() {
        return _request;
    }

    public void pause() {
        _paused = true;
    }

    public void resume() {
        _paused = false;
    }

    public boolean isPaused() {
        return _paused;
    }

    public void destroy() {
    }
}
