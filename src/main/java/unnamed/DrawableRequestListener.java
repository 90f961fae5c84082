/*
 * Glide load listener for drawables that passes each outcome to an empty no-argument hook for
 * subclasses to override.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DrawableRequestListener implements RequestListener<Drawable>{
   @Override
   public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
      this.onLoadFailed();
      // Returning true marks the failure as handled, so Glide does not call the target's
      // onLoadFailed.
      return true;
   }

   @Override
   public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
      this.onResourceReady();
      // Returning false lets Glide hand the drawable to the target as usual.
      return false;
   }

   public void onResourceReady(){}

   public void onLoadFailed(){}
}
