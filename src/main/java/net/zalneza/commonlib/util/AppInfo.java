package net.zalneza.commonlib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.zalneza.commonlib.BaseApplication;

/**
 * Facts about the running app: its version, and its page on the store this build is for.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * Returns null when the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getStoreUrl(String packageName) {
        return BaseApplication.instance().isAmazonBuild()
                ? "https://www.amazon.com/gp/mas/dl/android?p=" + packageName
                : "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * The utm parameters travel as the store's referrer, encoded as one query value.
     */
    public static String getStoreUrl(String packageName, String utmParams) {
        String referrer = BaseApplication.instance().isAmazonBuild() ? "&ref=" : "&referrer=";
        return getStoreUrl(packageName) + referrer + Uri.encode(utmParams);
    }
}
