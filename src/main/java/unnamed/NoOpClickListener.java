/*
 * Click listener that ignores taps; PollAdapter sets it on finished loader rows.
 */
package unnamed;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
