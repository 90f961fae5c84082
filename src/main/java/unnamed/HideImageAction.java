/*
 * Kotlin zero-argument callback holding one ImageView; invoking it sets that view's visibility to
 * 8, which is View.GONE, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.widget.ImageView;

final class HideImageAction extends Lambda implements Function0 {
   final ImageView imageView;

   public Object invoke() {
      this.hide();
      return Unit.INSTANCE;
   }

   public final void hide() {
      this.imageView.setVisibility(8);
   }

   HideImageAction(ImageView imageView) {
      super(0);
      this.imageView = imageView;
   }
}
