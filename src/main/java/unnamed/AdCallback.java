/*
 * Abstract RelativeLayout base for an ad's layout: subclasses supply the views to fill (media,
 * headline, body, call to action, icon), the call-to-action typeface and a way to hide the icon
 * holder, and they may override populate to fill them.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;

public abstract class AdCallback extends RelativeLayout {
   public abstract MediaView getMediaView();

   public abstract TextView getHeadlineView();

   public abstract TextView getBodyView();

   public abstract TextView getCallToActionView();

   public abstract ImageView getIconView();

   public abstract void hideIconHolder();

   public abstract Typeface getCallToActionTypeface();

   /** Fills the views; the layouts in use are filled by NativeAdView, so this does nothing. */
   public void populate() {
   }

   public AdCallback(Context context) {
      super(context);
      Intrinsics.checkNotNullParameter(context, "context");
   }
}
