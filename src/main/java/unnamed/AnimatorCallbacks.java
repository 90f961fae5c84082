package unnamed;

import android.animation.Animator;

/**
 * Static do-nothing bodies for all four animator callbacks; implementers delegate to these and
 * override only the events they actually handle.
 */
public interface AnimatorCallbacks extends Animator.AnimatorListener {
   public final class DefaultImpls {
      public static void onAnimationStart(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.b(animation, "animation");
      }

      public static void onAnimationEnd(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.b(animation, "animation");
      }

      public static void onAnimationCancel(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.b(animation, "animation");
      }

      public static void onAnimationRepeat(AnimatorCallbacks $this, Animator animation) {
         Intrinsics.b(animation, "animation");
      }
   }
}
