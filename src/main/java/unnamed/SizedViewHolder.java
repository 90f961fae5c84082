/*
 * Base holder for list rows. It keeps the inflated row view, the parent width measured when the
 * holder was created, and the R.id.holder_container group that every row layout must contain.
 * Subclasses and PollAdapter use the container for backgrounds and click listeners, and the small
 * helpers set View visibility constants.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;

public class SizedViewHolder extends RecyclerView.ViewHolder {
    private final ViewGroup container;
    private final View view;
    private final int width;

    public SizedViewHolder(View view, int width) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        this.view = view;
        this.width = width;
        // A layout without holder_container fails here, because the Kotlin null check throws.
        View containerView = this.view.findViewById(R.id.holder_container);
        Intrinsics.checkNotNullExpressionValue(containerView, "view.findViewById(R.id.holder_container)");
        this.container = (ViewGroup) containerView;
    }

    public final View getItemView() {
        return this.view;
    }

    public final int getWidth() {
        return this.width;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }

    public void applyBackground(int color) {
        this.container.setBackgroundColor(AppUtils.INSTANCE.getColor(color));
    }

    public final void hideView(View target) {
        Intrinsics.checkNotNullParameter(target, "$this$hide");
        target.setVisibility(8);
    }

    public final void makeInvisibleView(View target) {
        Intrinsics.checkNotNullParameter(target, "$this$invisible");
        // 4 is View.INVISIBLE, which keeps the view's layout space, unlike the 8 (View.GONE) used
        // by hideView.
        target.setVisibility(4);
    }

    public final void showView(View target) {
        Intrinsics.checkNotNullParameter(target, "$this$show");
        target.setVisibility(0);
    }
}
