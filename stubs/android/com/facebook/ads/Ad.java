// Stand-in for Facebook Audience Network (audience-network-sdk), which can't be had here: an ad.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
