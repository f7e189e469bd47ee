// Stand-in for Fast Android Networking (com.androidnetworking): the app only initialises it; it keeps no state.
package com.androidnetworking;

import android.content.Context;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
    }
}
