// Stand-in for AdMob's MobileAds (com.google.android.gms.ads; no registry serves it): the SDK's
// start with the app's AdMob app id. It starts nothing: this stand-in loads no real ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
