/*
 * Binds the comment-list header that shows and changes the sort order. The icon and label follow
 * the stored sort preference. The header item's loading flag picks one of two states: accent
 * colours with a sort popup attached, or grey colours with a toast asking the user to wait. The
 * popup's action clears the flag, rebinds this holder and then runs the caller's callback.
 */
package unnamed;

import com.mivelor.zodiac.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HeaderViewHolder extends BaseViewHolder {

    public HeaderViewHolder(View view) {
        super(view);
    }

    public final void bind(ProgressItem header, Function0<Unit> callback) {
        
        final View button = this.findView(R.id.comment_sort_layout);
        final ImageView icon = this.findView(R.id.comment_sort_icon);
        final TextView label = this.findView(R.id.comment_sort_text);
        CommentSort sort = UserPrefs.INSTANCE.getCommentOrderBy();
        // Only TIME and LIKES set the icon and label; any other value leaves them as the recycled
        // view had them.
        switch (sort) {
            case TIME:
                icon.setImageResource(R.drawable.ic_sort_time_24dp);
                label.setText((CharSequence)this.getView().getContext()
                        .getString(R.string.comment_sort_time));
                break;
            case LIKES:
                icon.setImageResource(R.drawable.ic_sort_fire_24dp);
                label.setText((CharSequence)this.getView().getContext()
                        .getString(R.string.comment_sort_likes));
                break;
        }

        final int active = this.getView().getContext().getColor(R.color.accent);
        int inactive = this.getView().getContext().getColor(R.color.grey_text);
        if (header.getLoading()) {
            label.setTextColor(active);
            icon.setColorFilter(active);
            // Drops the toast listener that a recycled holder may carry from a bind in the other
            // state.
            button.setOnClickListener((View.OnClickListener) null);


            // Captures header and callback; the rebind runs before the callback, so the header
            // already shows its grey state when the callback runs.
            final class ToggleAction extends Lambda implements Function0 {
                ToggleAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.toggle();
                    return Unit.INSTANCE;
                }

                public final void toggle() {
                    header.setLoading(false);
                    HeaderViewHolder.this.bind(header, callback);
                    callback.invoke();
                }
            }

            new PopupSortMenu(button, new ToggleAction());
        } else {
            label.setTextColor(inactive);
            icon.setColorFilter(inactive);
            button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {

                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(HeaderViewHolder.this.getView().getContext(), (CharSequence)HeaderViewHolder.this.getView().getContext().getString(R.string.comment_sort_wait), 0).show();
                }
            }));
        }

    }

}
