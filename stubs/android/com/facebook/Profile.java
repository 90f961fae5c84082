// Stand-in for the Facebook SDK's Profile, which can't be had here: the signed-in user's id and
// name. It is null unless a test signs in with setCurrentProfile; started ProfileTrackers are told
// of each change.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        // Trackers run at once, even if unchanged, unlike the SDK.
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
