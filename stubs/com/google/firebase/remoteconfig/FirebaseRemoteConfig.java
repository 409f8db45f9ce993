// Stand-in for Firebase Remote Config, which no package registry serves, and whose server can't be
// had. It keeps the defaults and settings it is given. A fetch asks the stand-in's server, which
// here is a map of values (or an error) handed in through serve(); the fetch returns a real Task of
// play-services-tasks, and activateFetched makes the fetched values the active ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
    private Map<String, Object> fetched;
    private Map<String, Object> served = new HashMap<>();
    private Exception serverError;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastCacheExpirationSeconds = -1;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getInfoSettings() {
        return settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** What the stand-in's server answers to the next fetches: values, or an error when error is set. */
    public void serve(Map<String, Object> values, Exception error) {
        served = values;
        serverError = error;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        lastCacheExpirationSeconds = cacheExpirationSeconds;
        if (serverError != null) {
            return Tasks.forException(serverError);
        }
        fetched = new HashMap<>(served);
        return Tasks.forResult(null);
    }

    public long getLastCacheExpirationSeconds() {
        return lastCacheExpirationSeconds;
    }

    /** Returns false when nothing was fetched since the last activation. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
