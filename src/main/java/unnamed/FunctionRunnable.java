/*
 * Runs a Kotlin no-argument function as a Runnable and throws if the function returns null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

final class FunctionRunnable implements Runnable {
   private final Function0 function;

   FunctionRunnable(Function0 function){
      this.function = function;
   }

   public final void run() {
      Intrinsics.checkNotNullExpressionValue(this.function.invoke(), "invoke(...)");
   }
}
