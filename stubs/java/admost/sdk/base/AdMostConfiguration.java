// Stand-in for the AdMost SDK: the init configuration; nothing in it is used (no ad is ever served).
package admost.sdk.base;

import android.app.Activity;

public final class AdMostConfiguration {

    private AdMostConfiguration() {
    }

    public static final class Builder {

        public Builder(Activity activity, String appId) {
        }

        public Builder showUIWarningsForDebuggableBuild(boolean show) {
            return this;
        }

        public AdMostConfiguration build() {
            return new AdMostConfiguration();
        }
    }
}
