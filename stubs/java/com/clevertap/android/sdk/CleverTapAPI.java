// Stand-in for the CleverTap SDK: profile updates and events are kept in memory (profile, events) and
// sent nowhere; push tokens and notification-viewed events are ignored.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CleverTapAPI {

    private static CleverTapAPI instance;

    /** The profile as pushed so far (onUserLogin starts a new one). */
    public final Map<String, Object> profile = new HashMap<>();
    /** The events pushed so far, oldest first: name and a copy of the properties. */
    public final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();

    private final String cleverTapId = "__" + UUID.randomUUID().toString().replace("-", "");

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) instance = new CleverTapAPI();
        return instance;
    }

    public void onUserLogin(Map<String, Object> profile) {
        this.profile.clear();
        pushProfile(profile);
    }

    public void pushProfile(Map<String, Object> profile) {
        if (profile != null) this.profile.putAll(profile);
    }

    public void pushEvent(String eventName, Map<String, Object> properties) {
        events.add(Pair.create(eventName, properties == null ? null : new HashMap<>(properties)));
    }

    public String getCleverTapID() {
        return cleverTapId;
    }

    public void pushFcmRegistrationId(String token, boolean register) {
    }

    public void pushNotificationViewedEvent(Bundle extras) {
    }

    /** CleverTap marks its own pushes with the "wzrk_pn" key. */
    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey("wzrk_pn"));
    }

    public static final class NotificationInfo {

        public final boolean fromCleverTap;

        private NotificationInfo(boolean fromCleverTap) {
            this.fromCleverTap = fromCleverTap;
        }
    }
}
