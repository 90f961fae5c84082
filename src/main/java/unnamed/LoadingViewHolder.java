/*
 * Shows the loader row at the bottom of a list: a rotating spinner with a status line.
 * PollAdapter's onBindViewHolder calls showLoading, showDone or showFailed on each bind, depending
 * on the loader's state. Each of these sets the spinner animation, its visibility and the text
 * together, so nothing is left over from an earlier bind of a recycled holder.
 */
package unnamed;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingViewHolder extends SizedViewHolder {
    private final TextView loadingText;
    /**
     * String resource shown once loading is done. PollAdapter passes its own loadingTextRes, which
     * defaults to R.string.no_more_content.
     */
    private final int loadingTextRes;
    private final ImageView spinner;

    public LoadingViewHolder(View view, int width, int loadingTextRes) {
        super(view, width);
        Intrinsics.checkNotNullParameter(view, "view");
        this.loadingTextRes = loadingTextRes;
        View spinnerView = view.findViewById(R.id.loading_spinner);
        Intrinsics.checkNotNullExpressionValue(spinnerView, "view.findViewById(R.id.loading_spinner)");
        this.spinner = (ImageView) spinnerView;
        View textView = view.findViewById(R.id.loading_text);
        Intrinsics.checkNotNullExpressionValue(textView, "view.findViewById(R.id.loading_text)");
        this.loadingText = (TextView) textView;
    }

    public final void showLoading() {
        this.spinner.startAnimation(AnimationUtils.loadAnimation(getItemView().getContext(), R.anim.rotation));
        // 0 is View.VISIBLE; showDone and showFailed stop the rotation and set 8, View.GONE.
        this.spinner.setVisibility(0);
        TextView textView = this.loadingText;
        String string = getItemView().getContext().getString(R.string.loading);
        textView.setText(string);
    }

    public final void showDone() {
        this.spinner.clearAnimation();
        this.spinner.setVisibility(8);
        TextView textView = this.loadingText;
        String string = getItemView().getContext().getString(this.loadingTextRes);
        textView.setText(string);
    }

    public final void showFailed() {
        this.spinner.clearAnimation();
        this.spinner.setVisibility(8);
        TextView textView = this.loadingText;
        String string = getItemView().getContext().getString(R.string.load_failed);
        textView.setText(string);
    }
}
