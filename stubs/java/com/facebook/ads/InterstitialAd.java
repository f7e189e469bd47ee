// Stand-in for Facebook Audience Network: an interstitial that never fills. The app gives it no
// listener, so a load just ends with nothing loaded.
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
    }

    public static final class InterstitialLoadAdConfig {
        private InterstitialLoadAdConfig() {
        }
    }

    public static final class InterstitialAdLoadConfigBuilder {

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }
}
