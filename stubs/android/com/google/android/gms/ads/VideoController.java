// Stand-in for Google Mobile Ads (play-services-ads), which can't be had here: the video of a
// native ad. Stand-in ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    private boolean muted;

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public void play() {
    }

    public void mute(boolean mute) {
        muted = mute;
    }
}
