package unnamed;

/**
 * No-op default used when cancel is left out; it returns Unit.
 */
final class FacebookLoginCallback$2 extends Lambda implements Function0 {
   public static final FacebookLoginCallback$2 INSTANCE = new FacebookLoginCallback$2();

   @Override
   public Object invoke() {
      this.noOp();
      return Unit.INSTANCE;
   }

   public final void noOp() {
   }

   FacebookLoginCallback$2() {
      super(0);
   }
}
