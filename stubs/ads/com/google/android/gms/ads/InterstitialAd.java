/*
 * Stand-in for the ads library's full-screen ad (com.google.android.gms.ads), which is not served
 * here. No ad is ever available: loadAd ends in onAdFailedToLoad, and show shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The listener is read when the posted failure runs, so it may be set after this call. */
    public void loadAd(AdRequest request) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdRequest.fail(listener);
            }
        });
    }

    public void show() {
    }
}
