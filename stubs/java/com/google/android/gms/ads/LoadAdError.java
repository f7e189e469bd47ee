// Stand-in for Google Mobile Ads (pre-v20 API): the error handed to AdListener.onAdFailedToLoad.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
