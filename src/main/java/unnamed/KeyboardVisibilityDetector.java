/*
 * Watches layout passes on a view to tell whether the soft keyboard is showing, and reports only
 * changes through onKeyboardVisibilityChanged. The current state lives in keyboardOpen, which the
 * layout listener reads and writes through the static access helpers. Repeated layouts with an
 * unchanged state therefore produce no callback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class KeyboardVisibilityDetector {
   private boolean keyboardOpen;

   public static final void access$setKeyboardOpen$p(KeyboardVisibilityDetector detector, boolean keyboardOpen) {
      detector.keyboardOpen = keyboardOpen;
   }

   public static final boolean access$getKeyboardOpen$p(KeyboardVisibilityDetector detector) {
      return detector.keyboardOpen;
   }

   /**
    * Each call adds another global layout listener, and all of them share this detector's
    * keyboardOpen.
    */
   public final void observeKeyboard(final View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public final void onGlobalLayout() {
            Rect visibleFrame = new Rect();
            view.getWindowVisibleDisplayFrame(visibleFrame);
            View rootView = view.getRootView();
            Intrinsics.checkNotNullExpressionValue(rootView, "view.rootView");
            // Example: with a root height of 2000 and a visible bottom of 1200, 800 is hidden,
            // above the 300 limit, so the keyboard is open. A bottom of 1800 hides only 200, which
            // counts as closed.
            int height = rootView.getHeight();
            // the keyboard counts as open when it hides more than 15% of the root view
            if(height - visibleFrame.bottom > height * 0.15) {
               if(!KeyboardVisibilityDetector.access$getKeyboardOpen$p(KeyboardVisibilityDetector.this)) {
                  KeyboardVisibilityDetector.access$setKeyboardOpen$p(KeyboardVisibilityDetector.this, true);
                  KeyboardVisibilityDetector.this.onKeyboardVisibilityChanged(true);
               }
            } else if(KeyboardVisibilityDetector.access$getKeyboardOpen$p(KeyboardVisibilityDetector.this)) {
               KeyboardVisibilityDetector.access$setKeyboardOpen$p(KeyboardVisibilityDetector.this, false);
               KeyboardVisibilityDetector.this.onKeyboardVisibilityChanged(false);
            }
         }
      });
   }

   public abstract void onKeyboardVisibilityChanged(boolean isOpen);
}
