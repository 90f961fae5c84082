// Stand-in for Firebase Instance ID's result, which can't be had here: the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
