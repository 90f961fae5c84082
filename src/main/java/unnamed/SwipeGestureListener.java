/*
 * Turns a fling into one of four swipe directions and passes it to onSwipe, whose return value
 * becomes onFling's. The direction comes from the angle of the line from the first touch to the
 * last. The angle is measured with screen y flipped so that up is 90 degrees, then split into four
 * 90-degree sectors by Side.Companion.fromAngle.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
   // angle of the swipe in degrees, 0..360, counter-clockwise from the positive x axis
   private final double getAngle(float x1, float y1, float x2, float y2) {
      // The added pi and 180 degrees make one full turn, so mod 360 only moves the atan2 angle
      // into 0..360. Example: from (0,100) to (0,0), atan2(100,0) is 90 degrees and the result is
      // 90.
      double angle = Math.atan2((double)(y1 - y2), (double)(x2 - x1)) + 3.141592653589793D;
      double halfTurn = 180;
      return (angle * halfTurn / 3.141592653589793D + halfTurn) % 360;
   }

   private final Side getDirection(float x1, float y1, float x2, float y2) {
      double angle = this.getAngle(x1, y1, x2, y2);
      return Side.Companion.fromAngle(angle);
   }

   public abstract boolean onSwipe(Side side);

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      Intrinsics.checkNotNullParameter(e1, "e1");
      Intrinsics.checkNotNullParameter(e2, "e2");
      return this.onSwipe(this.getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
   }

   public static enum Side {
      UP,
      DOWN,
      LEFT,
      RIGHT;

      public static final SwipeGestureListener.Side.Companion Companion = new SwipeGestureListener.Side.Companion((DefaultConstructorMarker)null);

      public static final class Companion {
         private Companion() {
         }

         public final SwipeGestureListener.Side fromAngle(double angle) {
            SwipeGestureListener.Side side;
            // Sectors are half-open [from, to): 45 is UP and 225 is DOWN. Both 0 and 315 are
            // RIGHT. Anything unmatched, including 135 up to 225, is LEFT.
            if(this.isInRange(angle, 45.0F, 135.0F)) {
               side = UP;
            } else if(!this.isInRange(angle, 0.0F, 45.0F) && !this.isInRange(angle, 315.0F, 360.0F)) {
               if(this.isInRange(angle, 225.0F, 315.0F)) {
                  side = DOWN;
               } else {
                  side = LEFT;
               }
            } else {
               side = RIGHT;
            }

            return side;
         }

         private final boolean isInRange(double $this$isInRange, float from, float to) {
            return $this$isInRange >= (double)from && $this$isInRange < (double)to;
         }

         public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
         }
      }
   }
}
