// Stand-in for the Facebook SDK, which can't be had here. No Facebook screen is ever started, so no
// activity result belongs to it: onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
