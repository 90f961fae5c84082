package unnamed;

import android.view.animation.Animation;

/**
 * Static do-nothing bodies that implementers delegate to, so unused start and end callbacks stay
 * empty.
 */
public interface AnimationCallbacks extends Animation.AnimationListener {
   public final class DefaultImpls {
      public static void onAnimationStart(AnimationCallbacks $this, Animation animation) {
         Intrinsics.b(animation, "animation");
      }

      public static void onAnimationEnd(AnimationCallbacks $this, Animation animation) {
         Intrinsics.b(animation, "animation");
      }
   }
}
