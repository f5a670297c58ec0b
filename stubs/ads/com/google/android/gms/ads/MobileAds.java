/*
 * Stand-in for the ads library's entry point (com.google.android.gms.ads), which is not served
 * here. There is nothing to initialize: no ad is ever available.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
