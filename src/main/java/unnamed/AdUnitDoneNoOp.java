/*
 * Shared default for AdQueue's done callback, chosen by mask bit 128: it unboxes its argument as a
 * Number's long value, ignores it and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AdUnitDoneNoOp extends Lambda implements Function1 {
   public static final AdUnitDoneNoOp INSTANCE = new AdUnitDoneNoOp();

   @Override
   public Object invoke(Object value) {
      this.onDone(((Number)value).longValue());
      return Unit.INSTANCE;
   }

   public final void onDone(long it) {
   }

   AdUnitDoneNoOp() {
      super(1);
   }
}
