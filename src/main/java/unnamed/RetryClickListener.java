/*
 * Retries loading on tap: the captured row object is cast to ScrollWatcher, and its triggerRetry
 * runs.
 */
package unnamed;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final Object $this_with;

    RetryClickListener(Object obj) {
        this.$this_with = obj;
    }

    @Override
    public final void onClick(View view) {
        ((ScrollWatcher) this.$this_with).triggerRetry();
    }
}
