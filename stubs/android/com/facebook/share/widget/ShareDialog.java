// Stand-in for the Facebook SDK's ShareDialog, which can't be had here. There is no Facebook app
// or page on this machine to share to: showing the dialog reports an error unless a test has
// signed in (AccessToken.setCurrentAccessToken). The result is posted to the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        NATIVE, WEB
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null && !token.isExpired()) {
                // The post id is the link's text, "null" without one, not a real post id.
                target.onSuccess(new Sharer.Result(String.valueOf(content.getContentUrl())));
            } else {
                target.onError(new FacebookException("Facebook sharing is not available"));
            }
        });
    }
}
