// Stand-in for Google Mobile Ads (play-services-ads), which can't be had here: the
// stand-in's ad server, which has no ads: every request is answered "no fill" on the main looper.
// Each request is recorded so a test can see which ad units were asked for.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdRequests {
    private static final List<String> requested = new ArrayList<>();

    private AdRequests() {
    }

    /** Records the request and posts the "no fill" answer. */
    public static void noFill(String adUnitId, final Runnable failed) {
        synchronized (requested) {
            requested.add(adUnitId);
        }
        new Handler(Looper.getMainLooper()).post(failed);
    }

    /** The ad unit ids requested so far, in order. */
    public static List<String> requestedUnits() {
        synchronized (requested) {
            return new ArrayList<>(requested);
        }
    }

    public static void clear() {
        synchronized (requested) {
            requested.clear();
        }
    }
}
