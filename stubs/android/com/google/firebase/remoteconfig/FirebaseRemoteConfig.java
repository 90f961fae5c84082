// Stand-in for Firebase Remote Config, which can't be had here: there is no config service to fetch
// from, so a fetch fails and the app keeps its defaults; nothing is ever activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettings(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(null, new IllegalStateException("no remote config service"));
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        // A key never set gives null here; Firebase gives a static default.
        return new FirebaseRemoteConfigValue(active.get(key));
    }
}
