// Stand-in for Firebase Remote Config, which can't be had here: one fetched value, as text.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }

    public long asLong() {
        // Throws when unset; Firebase gives 0.
        return Long.parseLong(value);
    }

    public double asDouble() {
        return Double.parseDouble(value);
    }

    public String asString() {
        return value;
    }
}
