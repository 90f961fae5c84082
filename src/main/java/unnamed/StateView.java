/*
 * Contract for a view that can be shown or hidden, put in a loading state, given content, and
 * cleared.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public interface StateView {
   void setVisible(boolean visible);

   void setLoading(boolean loading);

   void setContent(Object content);

   void clear();

   /**
    * Apart from rejecting null content, these helpers do nothing.
    */
   public final class DefaultImpls {
      public static void setVisible(StateView $this, boolean value) {
      }

      public static void setContent(StateView $this, Object content) {
         Intrinsics.checkNotNullParameter(content, "content");
      }

      public static void clear(StateView $this) {
      }
   }
}
