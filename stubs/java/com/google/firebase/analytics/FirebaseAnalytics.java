// Stand-in for Firebase Analytics: logEvent ignores each event and sends
// nothing. getInstance also hands the application context to FirebaseApp (see there).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }
}
