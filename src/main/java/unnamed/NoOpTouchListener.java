/*
 * Shared touch listener that handles nothing: onTouch always returns false, leaving each event
 * unconsumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
    public static final NoOpTouchListener instance = new NoOpTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
