package unnamed;

/**
 * No-op default used when success is left out; it returns Unit.
 */
final class FacebookLoginCallback$1 extends Lambda implements Function0 {
   public static final FacebookLoginCallback$1 INSTANCE = new FacebookLoginCallback$1();

   @Override
   public Object invoke() {
      this.noOp();
      return Unit.INSTANCE;
   }

   public final void noOp() {
   }

   FacebookLoginCallback$1() {
      super(0);
   }
}
