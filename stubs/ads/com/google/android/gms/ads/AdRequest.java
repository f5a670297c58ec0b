/*
 * Stand-in for the ads library's request (com.google.android.gms.ads), which is not served here.
 * It carries nothing: no ad is ever available.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code the listener gets: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Posts onAdFailedToLoad to the main looper, as a real failed request answers later. */
    static void fail(final AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
