// Stand-in for Google Mobile Ads (play-services-ads), which can't be had here: base of native
// ads, with the image type of their assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
