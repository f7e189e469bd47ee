// Stand-in for Google Mobile Ads (pre-v20 API): the status handed to OnInitializationCompleteListener;
// it carries nothing here (no adapters).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
