// Stand-in for the AdMost SDK: init reports completion on the main looper. No ad is ever served
// (see AdMostInterstitial and AdMostView).
package admost.sdk.base;

import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostInitListener;

public final class AdMost {

    private static final AdMost INSTANCE = new AdMost();

    private AdMost() {
    }

    public static AdMost getInstance() {
        return INSTANCE;
    }

    public void init(AdMostConfiguration configuration, AdMostInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitCompleted);
    }
}
