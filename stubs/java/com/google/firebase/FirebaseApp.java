// Stand-in for Firebase's FirebaseApp: holds the application context for the other Firebase stand-ins.
// The real SDK gets it from its own start-up provider; here FirebaseAnalytics.getInstance(Context), which
// App.onCreate calls, hands it over (each call replaces it, so a new Application under test wins).
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
