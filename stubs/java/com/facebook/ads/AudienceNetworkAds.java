// Stand-in for Facebook Audience Network: initialising does nothing (no ad is ever served).
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
