// Stand-in for Google Mobile Ads (pre-v20 API): how every load ends here, with no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    /** AdRequest.ERROR_CODE_NO_FILL in the real SDK. */
    static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    /** Reports the failure through both onAdFailedToLoad forms, on the main looper; reads the listener then. */
    static void report(final ListenerSource source, final Runnable before) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (before != null) before.run();
            AdListener listener = source.listener();
            if (listener == null) return;
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            listener.onAdFailedToLoad(new LoadAdError("No fill."));
        });
    }

    interface ListenerSource {
        AdListener listener();
    }
}
