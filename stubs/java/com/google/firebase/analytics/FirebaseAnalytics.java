// Stand-in for Firebase Analytics: logEvent records each event in memory (loggedEvents) and sends
// nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** The events logged so far, oldest first: name and a copy of the parameters (null when none). */
    public final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }
}
