/*
 * Stand-in for the ads library's listener (com.google.android.gms.ads), which is not served here.
 * No ad is ever available: loadAd always ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
