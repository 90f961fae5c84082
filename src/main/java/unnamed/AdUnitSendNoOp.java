/*
 * Shared default for AdQueue's send callback, chosen by mask bit 32 in its constructor; a
 * zero-argument function that does nothing and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdUnitSendNoOp extends Lambda implements Function0 {
   public static final AdUnitSendNoOp INSTANCE = new AdUnitSendNoOp();

   @Override
   public Object invoke() {
      this.doNothing();
      return Unit.INSTANCE;
   }

   public final void doNothing() {
   }

   AdUnitSendNoOp() {
      super(0);
   }
}
