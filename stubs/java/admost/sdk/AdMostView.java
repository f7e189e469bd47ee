// Stand-in for the AdMost SDK: a banner/native ad that never fills. load reports onFail on the main
// looper; onReady is never called.
package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostViewListener;

public final class AdMostView {

    /** The error code reported for every load: no fill. */
    private static final int NO_FILL = 400;

    private final AdMostViewListener listener;
    private boolean destroyed;

    public AdMostView(Activity activity, String zoneId, AdMostViewListener listener, AdMostViewBinder binder) {
        this.listener = listener;
    }

    public void load(String tag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onFail(NO_FILL);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
