/*
 * Gives an Animator listener defaults for all four callbacks, so an implementer overrides only the
 * ones it cares about. Each default forwards to its static twin in DefaultImpls. The twin's only
 * work is to throw when the animator passed in is null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.animation.Animator;

public interface AnimatorCallbacks extends Animator.AnimatorListener {
   /**
    * Each helper ignores $this. An override can call one to keep the null check without repeating
    * it.
    */
   public final class DefaultImpls {
      public static void onAnimationStart(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }

      public static void onAnimationEnd(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }

      public static void onAnimationCancel(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }

      public static void onAnimationRepeat(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }
   }

   @Override
   default void onAnimationStart(Animator animation) {
      DefaultImpls.onAnimationStart(this, animation);
   }

   @Override
   default void onAnimationEnd(Animator animation) {
      DefaultImpls.onAnimationEnd(this, animation);
   }

   @Override
   default void onAnimationCancel(Animator animation) {
      DefaultImpls.onAnimationCancel(this, animation);
   }

   @Override
   default void onAnimationRepeat(Animator animation) {
      DefaultImpls.onAnimationRepeat(this, animation);
   }
}
