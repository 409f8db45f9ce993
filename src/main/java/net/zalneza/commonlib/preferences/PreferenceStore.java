package net.zalneza.commonlib.preferences;

import android.content.SharedPreferences;

/**
 * The library's own preferences file, kept by BaseApplication.
 */
public final class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
