// Stand-in for Firebase Cloud Messaging's RemoteMessage, which can't be had here: a push message
// holding its data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The message's key/value payload. */
    public Map<String, String> getData() {
        return data;
    }
}
