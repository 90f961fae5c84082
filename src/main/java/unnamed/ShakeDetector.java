/*
 * Turns accelerometer readings into numbered shake events for one listener. Each reading is
 * converted to g-force, and one above SHAKE_THRESHOLD counts unless it arrives within 500 ms of
 * the last counted shake. The count restarts at 1 once more than 3 s have passed since the last
 * shake. Nothing is counted while no listener is set.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class ShakeDetector implements SensorEventListener {
   private int shakeCount;
   private long lastShakeTime;
   private ShakeDetector.OnShakeListener listener;
   private static final float SHAKE_THRESHOLD = 3.6F;
   private static final int SHAKE_MAX_TIME = 500;
   private static final int SHAKE_RESET_TIME = 3000;
   public static final ShakeDetector.Companion Companion = new ShakeDetector.Companion((DefaultConstructorMarker)null);

   public final void setOnShakeListener(ShakeDetector.OnShakeListener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      this.listener = listener;
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      if(this.listener != null) {
         float x = event.values[0];
         float y = event.values[1];
         float z = event.values[2];
         float gX = x / 9.80665F;
         float gY = y / 9.80665F;
         float gZ = z / 9.80665F;
         // Example: a reading of (0, 0, 39.2) m/s² gives about 4.0 g, which is above 3.6; a phone
         // at rest reads about 1 g.
         double gForce = Math.sqrt((double)(gX * gX + gY * gY + gZ * gZ));
         if(gForce > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // Readings inside this window do not move lastShakeTime, so steady strong motion
            // counts at most once per 500 ms.
            if(SHAKE_MAX_TIME + this.lastShakeTime > now) {
               return;
            }

            if(this.lastShakeTime + (long)SHAKE_RESET_TIME < now) {
               this.shakeCount = 0;
            }

            this.lastShakeTime = now;
            ++this.shakeCount;
            OnShakeListener shakeListener = this.listener;
            if(shakeListener == null) {
               Intrinsics.throwNpe();
            }

            shakeListener.onShake(this.shakeCount);
         }
      }

   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
      Intrinsics.checkNotNullParameter(sensor, "sensor");
   }

   public interface OnShakeListener {
      void onShake(int count);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
