/*
 * Lets an animation listener override only the callbacks it needs. Start and end forward to
 * helpers in DefaultImpls, which do nothing except throw when given a null animation, and repeat
 * does nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.view.animation.Animation;

public interface AnimationCallbacks extends Animation.AnimationListener {
   public final class DefaultImpls {
      public static void onAnimationStart(AnimationCallbacks $this, Animation animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }

      public static void onAnimationEnd(AnimationCallbacks $this, Animation animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }
   }

   @Override
   default void onAnimationStart(Animation animation) {
      DefaultImpls.onAnimationStart(this, animation);
   }

   @Override
   default void onAnimationEnd(Animation animation) {
      DefaultImpls.onAnimationEnd(this, animation);
   }

   /**
    * Repeat has no helper and no null check, so a null animation passes silently.
    */
   @Override
   default void onAnimationRepeat(Animation animation) {
   }
}
