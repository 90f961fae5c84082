// Stand-in for Google Mobile Ads (play-services-ads), which can't be had here: the SDK
// entry point. Initialising only records that it ran; no ad is ever served (see AdLoader).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    /** The app id given to initialize, or null before it ran. */
    public static String getInitializedAppId() {
        return appId;
    }
}
