// Stand-in for Firebase Cloud Messaging's message: a data message made from a map (as a test hands one
// to the app's service). It has no sender and no notification part.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    public static final class Notification {

        private Notification() {
        }

        public String getBody() {
            return null;
        }
    }
}
