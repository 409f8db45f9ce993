// Stand-in for AdMob's AdSize (com.google.android.gms.ads; no registry serves it): the banner size
// that BaseActivity asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
