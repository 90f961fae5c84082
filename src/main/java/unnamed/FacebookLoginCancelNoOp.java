/*
 * A no-argument Kotlin callback that does nothing: invoke() runs the empty noOp() and returns
 * Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FacebookLoginCancelNoOp extends Lambda implements Function0 {
   public static final FacebookLoginCancelNoOp INSTANCE = new FacebookLoginCancelNoOp();

   @Override
   public Object invoke() {
      this.noOp();
      return Unit.INSTANCE;
   }

   public final void noOp() {
   }

   FacebookLoginCancelNoOp() {
      // super(0) sets the Lambda arity to zero, matching Function0.
      super(0);
   }
}
