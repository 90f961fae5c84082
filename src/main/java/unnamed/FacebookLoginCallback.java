package unnamed;

/**
 * Routes a login outcome to the success, cancel or failure callback; any callback left out of the
 * constructor becomes a no-op.
 */
public final class FacebookLoginCallback implements ajm<com.facebook.login.o> {
   private akf accessTokenTracker;
   private final Function0<Unit> success;
   private final Function0<Unit> cancel;
   private final Function0<Unit> failure;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   protected final akf getAccessTokenTracker() {
      return this.accessTokenTracker;
   }

   @Override
   public void a(com.facebook.login.o result) {
      // A null result is logged as an exception and then reported as failure.
      if(result == null) {
         Analytics.INSTANCE.logException(new IllegalStateException("facebook logged in but result is null"));
         this.failure.invoke();
      } else {
         akc profile = akc.a();
         // The token handling below runs at once, so loginWithFacebook may start before
         // handleProfile has stored the id and name.
         if(profile == null) {
            // no profile yet: wait for it to be loaded, then stop tracking
            this.accessTokenTracker = new akf() {
               @Override
               protected void a(akc oldProfile, akc newProfile) {
                  if(newProfile != null) {
                     FacebookLoginCallback.this.handleProfile(newProfile);
                  }

                  akf currentTracker = FacebookLoginCallback.this.getAccessTokenTracker();
                  if(currentTracker != null) {
                     currentTracker.b();
                  }

               }
            };
            akf tracker = this.accessTokenTracker;
            if(tracker != null) {
               tracker.a();
            }
         } else {
            this.handleProfile(profile);
         }

         ajg token = result.a();
         // A null token, or one where o() is true, counts as failure. The gender and birthday
         // events are only logged; login goes ahead either way.
         if(token != null && !token.o()) {
            if(token.i().contains("user_gender")) {
               Analytics.INSTANCE.logEvent("action_fb_login_decline_gender");
            }

            if(token.i().contains("user_birthday")) {
               Analytics.INSTANCE.logEvent("action_fb_login_decline_birthday");
            }

            ImageLoader.INSTANCE.loginWithFacebook(token, this.success, this.failure);
         } else {
            this.failure.invoke();
         }
      }

   }

   /**
    * Stores the profile's id and name and switches the avatar to FACEBOOK. It runs either at once
    * or when the tracker sees a non-null profile.
    */
   protected final void handleProfile(akc profile) {
      Intrinsics.b(profile, "profile");
      ImageLoader.INSTANCE.setFacebookId(profile.c());
      ImageLoader.INSTANCE.setUserName(profile.d());
      // Mask 2 makes the default-argument helper use the default for the second parameter instead
      // of the null passed.
      ImageLoader.setAvatar$default(ImageLoader.INSTANCE, ImageLoader.AvatarType.FACEBOOK, null, 2, null);
   }

   @Override
   public void a() {
      this.cancel.invoke();
   }

   @Override
   public void a(ajo err) {
      // A null error is not logged but is still reported as failure.
      if(err != null) {
         Analytics.INSTANCE.logException(err);
      }

      this.failure.invoke();
   }

   public FacebookLoginCallback(Function0<Unit> success, Function0<Unit> cancel, Function0<Unit> failure) {
      Intrinsics.b(success, "success");
      Intrinsics.b(cancel, "cancel");
      Intrinsics.b(failure, "failure");
      this.success = success;
      this.cancel = cancel;
      this.failure = failure;
   }

   /**
    * Mask bits 1, 2 and 4 pick the no-op default for success, cancel and failure; 7 replaces all
    * three.
    */
   public FacebookLoginCallback(Function0 success, Function0 cancel, Function0 failure, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? (Function0)FacebookLoginCallback$1.INSTANCE : success,
            (mask & 2) != 0 ? (Function0)FacebookLoginCallback$2.INSTANCE : cancel,
            (mask & 4) != 0 ? (Function0)FacebookLoginCallback$3.INSTANCE : failure);
   }

   public FacebookLoginCallback() {
      this((Function0)null, (Function0)null, (Function0)null, 7, (DefaultConstructorMarker)null);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
