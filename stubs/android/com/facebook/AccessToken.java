// Stand-in for the Facebook SDK's AccessToken, which can't be had here. There is no Facebook
// sign-in on this machine: the current token is null unless a test signs in with
// setCurrentAccessToken.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    private final Set<String> declinedPermissions;
    private final Date expires;

    public AccessToken(Set<String> declinedPermissions, Date expires) {
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Signs in (a token) or out (null). */
    public static void setCurrentAccessToken(AccessToken token) {
        // Unlike the SDK, nothing is persisted: the token lasts only while the process does.
        current = token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
