/*
 * Singleton over two preference entries: whether the user is GDPR-free and the consent string. The
 * getters always read Prefs, with defaults true and null. The setters write the static field and
 * then Prefs, so each field only mirrors the last write and is never read back.
 */
package unnamed;

public final class ConsentStore {
   private static boolean gdprFree = true;
   private static String gdprConsent;
   public static final ConsentStore INSTANCE;

   public final boolean isGdprFree() {
      return Prefs.getBoolean("gdpr_free", true);
   }

   public final void setGdprFree(boolean free) {
      gdprFree = free;
      Prefs.putBoolean("gdpr_free", gdprFree);
   }

   public final String getGdprConsent() {
      return Prefs.getString("gdpr_consent", (String)null);
   }

   public final void setGdprConsent(String consent) {
      gdprConsent = consent;
      Prefs.putString("gdpr_consent", (String)gdprConsent);
   }

   private ConsentStore() {
   }

   static {
      ConsentStore instance = new ConsentStore();
      INSTANCE = instance;
      gdprFree = true;
   }
}
