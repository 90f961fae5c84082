/*
 * Runs the given no-argument function whenever the view it is set on is clicked; LoaderViewHolder
 * sets it on the retry row.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class LoadClickListener implements View.OnClickListener {
   final Function0 callback;

   LoadClickListener( Function0 callback) {
      this.callback = callback;
   }

   @Override
   public final void onClick(View it) {
      callback.invoke();
   }
}
