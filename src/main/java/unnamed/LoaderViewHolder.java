/*
 * Drives the footer row at the end of a comment list from a loader's state. Each state shows
 * either the send group or the load group and sets the status text and spinner. Each state also
 * replaces the whole row's click listener, so a tap starts a load, starts sending, or does
 * nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivelor.zodiac.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoaderViewHolder extends BaseViewHolder {
   private final View sendGroup;
   private final View loadGroup;
   private final ImageView statusIcon;
   private final TextView statusText;

   public LoaderViewHolder( View view) {
      super(view);
      // Child views are looked up once here and reused by every bind.
      sendGroup = findView(R.id.comment_end_first);
      loadGroup = findView(R.id.comment_end_load);
      statusIcon = (ImageView)findView(R.id.comment_end_load_icon);
      statusText = (TextView)findView(R.id.comment_end_load_text);
   }

   /**
    * IDLE and FAIL both offer a retry through load, and EMPTY offers send; a state outside these
    * five leaves the row unchanged.
    */
   public final void bind( CommentLoader loader,  Function0<Unit> load,  Function0<Unit> send) {
      CommentLoader.State state = loader.getState();
      switch (state) {
         case IDLE:
            this.showRetry(load);
            break;
         case LOAD:
            this.showLoading();
            break;
         case END:
            this.showEnd();
            break;
         case FAIL:
            this.showRetry(load);
            break;
         case EMPTY:
            this.showSend(send);
      }

   }

   private final void showSend( Function0<Unit> callback) {
      ViewUtilsKt.hide(this.loadGroup);
      ViewUtilsKt.show(this.sendGroup);
      // The listener goes on the whole item view, not on a button, so a tap anywhere on the row
      // fires it.
      this.getView().setOnClickListener((View.OnClickListener)(new SendClickListener(callback)));
   }

   private final void showRetry( Function0<Unit> callback) {
      ViewUtilsKt.hide(this.sendGroup);
      ViewUtilsKt.show(this.loadGroup);
      // Stops the spinner that a recycled row may still be running from a LOAD bind, before hiding
      // it.
      this.statusIcon.clearAnimation();
      ViewUtilsKt.hide((View)this.statusIcon);
      this.statusText.setText((CharSequence)this.getView().getContext().getString(R.string.comment_load_more));
      this.getView().setOnClickListener((View.OnClickListener)(new LoadClickListener(callback)));
   }

   private final void showLoading() {
      ViewUtilsKt.hide(this.sendGroup);
      ViewUtilsKt.show(this.loadGroup);
      this.statusIcon.startAnimation(AnimationUtils.loadAnimation(this.getView().getContext(), R.anim.rotation));
      ViewUtilsKt.show((View)this.statusIcon);
      this.statusText.setText((CharSequence)this.getView().getContext().getString(R.string.comment_loading));
      // Cleared so that taps while loading do nothing.
      this.getView().setOnClickListener((View.OnClickListener)null);
   }

   /**
    * Same layout as retry but with no listener, so the end of the list cannot be tapped.
    */
   private final void showEnd() {
      ViewUtilsKt.hide(this.sendGroup);
      ViewUtilsKt.show(this.loadGroup);
      this.statusIcon.clearAnimation();
      ViewUtilsKt.hide((View)this.statusIcon);
      this.statusText.setText((CharSequence)this.getView().getContext().getString(R.string.comment_end));
      this.getView().setOnClickListener((View.OnClickListener)null);
   }
}
