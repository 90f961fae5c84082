/*
 * Ignores taps; set on loading loader rows to replace any earlier retry listener.
 */
package unnamed;

import android.view.View;

final class NoOpTapListener implements View.OnClickListener {
    public static final NoOpTapListener INSTANCE = new NoOpTapListener();

    NoOpTapListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
