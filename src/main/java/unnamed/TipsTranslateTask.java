/*
 * ImageTipsFragment posts one instance holding the image size and the tip view. run recomputes the
 * card height and moves the tip up from its current translation, so every run shifts it further.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.mivelor.zodiac.ZodiacApp;

// Shifts the tips view by half the scaled image height, less the tip size and a 60dp margin
final class TipsTranslateTask implements Runnable {
    final int imageHeight;
    final int imageWidth;
    final View tips;

    @Override
    public final void run() {
        int vh = (AppUtils.INSTANCE.getScreenWidth() * this.imageHeight) / this.imageWidth;
        int padding = AppUtils.INSTANCE.dpToPx(60.0f);
        float radius = ZodiacApp.Companion.getInstance().getResources().getDimension(R.dimen.content_gap);
        // Example: with vh 810, dpToPx(60) returning 180 and content_gap 24, d = 405 - 12 - 180 =
        // 213 and d2 = 189, so the tip rises 189 px. vh/2 uses integer division.
        float d = ((vh / 2) - (radius / 2.0f)) - padding;
        float d2 = d - radius;
        View view = this.tips;
        Intrinsics.checkNotNullExpressionValue(view, "tips");
        View view2 = this.tips;
        Intrinsics.checkNotNullExpressionValue(view2, "tips");
        view.setTranslationY(view2.getTranslationY() - d2);
    }

    TipsTranslateTask(int imageHeight, int imageWidth, View tips) {
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.tips = tips;
    }
}
