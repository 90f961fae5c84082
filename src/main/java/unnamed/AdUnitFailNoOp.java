/*
 * Shared default for AdQueue's fail callback, chosen by mask bit 64 in its constructor; a
 * zero-argument function that does nothing and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdUnitFailNoOp extends Lambda implements Function0 {
   public static final AdUnitFailNoOp INSTANCE = new AdUnitFailNoOp();

   @Override
   public Object invoke() {
      this.doNothing();
      return Unit.INSTANCE;
   }

   public final void doNothing() {
   }

   AdUnitFailNoOp() {
      super(0);
   }
}
