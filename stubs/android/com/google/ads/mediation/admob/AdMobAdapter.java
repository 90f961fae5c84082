// Stand-in for Google Mobile Ads (play-services-ads), which can't be had here: the AdMob
// mediation adapter; only its class names the network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
