package unnamed;

/**
 * No-op default used when failure is left out; it returns Unit.
 */
final class FacebookLoginCallback$3 extends Lambda implements Function0 {
   public static final FacebookLoginCallback$3 INSTANCE = new FacebookLoginCallback$3();

   @Override
   public Object invoke() {
      this.noOp();
      return Unit.INSTANCE;
   }

   public final void noOp() {
   }

   FacebookLoginCallback$3() {
      super(0);
   }
}
