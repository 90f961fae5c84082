/*
 * Wraps a Kotlin no-argument function as a click listener that invokes it on each click and
 * ignores the clicked view.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class ArticleClickListener implements View.OnClickListener {
   final Function0 click;

   ArticleClickListener( Function0 click) {
      this.click = click;
   }

   @Override
   public final void onClick(View it) {
      click.invoke();
   }
}
