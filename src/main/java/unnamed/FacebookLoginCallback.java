/*
 * Handles the outcome of a Facebook login and reduces it to one of three no-argument callbacks:
 * success, cancel or failure. On success it records the profile id and name in ImageLoader and
 * sets the avatar type to FACEBOOK. This happens at once, or later through a ProfileTracker if the
 * profile has not loaded yet. It then checks the access token and hands success and failure to
 * ImageLoader.fetchProfile. Cancel runs cancel; an error or a null result is logged through
 * Analytics and runs failure, and callbacks omitted at construction become no-op objects.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
   /**
    * Set only when the profile was not yet available. The field still holds the tracker after it
    * stops tracking.
    */
   private ProfileTracker accessTokenTracker;
   private final Function0<Unit> success;
   private final Function0<Unit> cancel;
   private final Function0<Unit> failure;
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   protected final ProfileTracker getAccessTokenTracker() {
      return this.accessTokenTracker;
   }

   @Override
   public void onSuccess(LoginResult result) {
      if(result == null) {
         Analytics.INSTANCE.logException(new IllegalStateException("facebook logged in but result is null"));
         this.failure.invoke();
      } else {
         Profile profile = Profile.getCurrentProfile();
         if(profile == null) {
            // no profile yet: wait for it to be loaded, then stop tracking
            this.accessTokenTracker = new ProfileTracker() {
               @Override
               protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                  if(newProfile != null) {
                     FacebookLoginCallback.this.handleProfile(newProfile);
                  }

                  // Tracking stops after the first change, even one with a null newProfile. A null
                  // change therefore ends the wait without recording a profile.
                  ProfileTracker currentTracker = FacebookLoginCallback.this.getAccessTokenTracker();
                  if(currentTracker != null) {
                     currentTracker.stopTracking();
                  }

               }
            };
            ProfileTracker tracker = this.accessTokenTracker;
            if(tracker != null) {
               tracker.startTracking();
            }
         } else {
            this.handleProfile(profile);
         }

         // The token check does not wait for the profile tracker, so failure can run while the
         // tracker is still waiting.
         AccessToken token = result.getAccessToken();
         // A null or expired token counts as failure. The gender and birthday
         // events are only logged; login goes ahead either way.
         if(token != null && !token.isExpired()) {
            if(token.getDeclinedPermissions().contains("user_gender")) {
               Analytics.INSTANCE.logEvent("action_fb_login_decline_gender");
            }

            if(token.getDeclinedPermissions().contains("user_birthday")) {
               Analytics.INSTANCE.logEvent("action_fb_login_decline_birthday");
            }

            // This method never invokes success itself; success is only passed on through this
            // call.
            ImageLoader.INSTANCE.fetchProfile(token, this.success, this.failure);
         } else {
            this.failure.invoke();
         }
      }

   }

   protected final void handleProfile(Profile profile) {
      Intrinsics.checkNotNullParameter(profile, "profile");
      ImageLoader.INSTANCE.setFacebookId(profile.getId());
      ImageLoader.INSTANCE.setUserName(profile.getName());
      // The custom URL is left at its default, null.
      ImageLoader.INSTANCE.setAvatar(ImageLoader.AvatarType.FACEBOOK, null);
   }

   @Override
   public void onCancel() {
      this.cancel.invoke();
   }

   @Override
   public void onError(FacebookException err) {
      if(err != null) {
         Analytics.INSTANCE.logException(err);
      }

      this.failure.invoke();
   }

   public FacebookLoginCallback(Function0<Unit> success, Function0<Unit> cancel, Function0<Unit> failure) {
      Intrinsics.checkNotNullParameter(success, "success");
      Intrinsics.checkNotNullParameter(cancel, "cancel");
      Intrinsics.checkNotNullParameter(failure, "failure");
      this.success = success;
      this.cancel = cancel;
      this.failure = failure;
   }

   /**
    * Default-argument constructor. Bits 1, 2 and 4 of mask replace success, cancel and failure
    * with their no-op objects; for example, mask 5 keeps only the given cancel.
    */
   public FacebookLoginCallback(Function0 success, Function0 cancel, Function0 failure, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? (Function0)FacebookLoginSuccessNoOp.INSTANCE : success,
            (mask & 2) != 0 ? (Function0)FacebookLoginCancelNoOp.INSTANCE : cancel,
            (mask & 4) != 0 ? (Function0)FacebookLoginFailureNoOp.INSTANCE : failure);
   }

   public FacebookLoginCallback() {
      // Mask 7 sets all three bits, so every callback is a no-op.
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
