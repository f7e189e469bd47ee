// Stand-in for the AdMost SDK: an interstitial that never fills. refreshAd reports onFail on the main
// looper, isLoaded() stays false and show() does nothing.
package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostAdListener;

public final class AdMostInterstitial {

    /** The error code reported for every load: no fill. */
    private static final int NO_FILL = 400;

    private AdMostAdListener listener;

    public AdMostInterstitial(Activity activity, String zoneId, AdMostAdListener listener) {
        this.listener = listener;
    }

    public void setListener(AdMostAdListener listener) {
        this.listener = listener;
    }

    public void refreshAd(boolean force) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFail(NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(String tag) {
    }
}
