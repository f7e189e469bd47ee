// Stand-in for Google Mobile Ads (pre-v20 API): an ad request; it carries nothing here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
