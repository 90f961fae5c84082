// Stand-in for Facebook Audience Network (audience-network-sdk), which can't be had here: the AdChoices
// view of an ad (an empty LinearLayout).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }
}
