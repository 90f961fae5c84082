/*
 * Gives a TextWatcher empty afterTextChanged and beforeTextChanged defaults, each forwarding to a
 * do-nothing helper in DefaultImpls, so an implementer writes only onTextChanged.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

public interface DefaultTextWatcher extends TextWatcher {
   /**
    * Unlike the animation helpers, these make no null check.
    */
   public final class DefaultImpls {
      public static void afterTextChanged(DefaultTextWatcher $this, Editable editable) {
      }

      public static void beforeTextChanged(DefaultTextWatcher $this, CharSequence text, int start, int count, int after) {
      }
   }

   @Override
   default void afterTextChanged(Editable editable) {
      DefaultImpls.afterTextChanged(this, editable);
   }

   @Override
   default void beforeTextChanged(CharSequence text, int start, int count, int after) {
      DefaultImpls.beforeTextChanged(this, text, start, count, after);
   }
}
