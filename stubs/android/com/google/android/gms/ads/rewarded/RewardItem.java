// Stand-in for Google Mobile Ads (play-services-ads), which can't be had here: the reward a
// rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
