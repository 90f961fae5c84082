/*
 * Gives the AdCallback base class concrete views for a native ad's icon, headline, body, media and
 * call-to-action by looking up fixed ids under the layout a subclass returns from getRootLayout.
 * Each getter looks its id up again on every call, so the subclass's layout must already hold
 * those ids before any getter runs. Intrinsics then throws if findViewById returns null, and the
 * cast throws if the view has another type.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;

public abstract class AdViewBase extends AdCallback {

   public AdViewBase(Context context) {
      super(context);
      Intrinsics.checkNotNullParameter(context, "context");
   }

   @Override
   public ImageView getIconView() {
      View view = this.getRootLayout().findViewById(R.id.ad_icon);
      Intrinsics.checkNotNullExpressionValue(view, "getRootLayout().findViewById(R.id.ad_icon)");
      return (ImageView)view;
   }

   @Override
   public TextView getHeadlineView() {
      View view = this.getRootLayout().findViewById(R.id.ad_headline);
      Intrinsics.checkNotNullExpressionValue(view, "getRootLayout().findViewById(R.id.ad_headline)");
      return (TextView)view;
   }

   @Override
   public TextView getBodyView() {
      View view = this.getRootLayout().findViewById(R.id.ad_body);
      Intrinsics.checkNotNullExpressionValue(view, "getRootLayout().findViewById(R.id.ad_body)");
      return (TextView)view;
   }

   @Override
   public MediaView getMediaView() {
      View view = this.getRootLayout().findViewById(R.id.ad_media);
      Intrinsics.checkNotNullExpressionValue(view, "getRootLayout().findViewById(R.id.ad_media)");
      return (MediaView)view;
   }

   @Override
   public TextView getCallToActionView() {
      View view = this.getRootLayout().findViewById(R.id.ad_call_to_action);
      Intrinsics.checkNotNullExpressionValue(view, "getRootLayout().findView…d(R.id.ad_call_to_action)");
      return (TextView)view;
   }

   @Override
   public void hideIconHolder() {
      View view = this.getRootLayout().findViewById(R.id.ad_icon_holder);
      Intrinsics.checkNotNullExpressionValue(view, "getRootLayout().findView…iew>(R.id.ad_icon_holder)");
      // 8 is View.GONE, so the icon holder also stops taking layout space, not just drawing.
      view.setVisibility(8);
   }

   @Override
   public Typeface getCallToActionTypeface() {
      return FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM);
   }

   /**
    * Must return the inflated ad layout; every getter and hideIconHolder search under it.
    */
   public abstract RelativeLayout getRootLayout();
}
