package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Base listener with empty hooks; subclasses override onResourceReady and onLoadFailed.
 */
public class DrawableRequestListener implements aeq<Drawable>{
   @Override
   public boolean a(yv glideException, Object model, afd<Drawable> target, boolean isFirstResource) {
      this.onLoadFailed();
      // True marks the failure as handled, so the target's error handling is skipped.
      return true;
   }

   @Override
   public boolean a(Drawable resource, Object model, afd<Drawable> target, xa dataSource, boolean isFirstResource) {
      this.onResourceReady();
      // False lets the target show the resource as usual.
      return false;
   }

   public void onResourceReady(){}

   public void onLoadFailed(){}
}
