/*
 * Glide listener for GIF loads that passes a failed load to a callback on the main thread and
 * otherwise leaves Glide's handling as it is.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivelor.zodiac.ZodiacApp;

public final class FailureListener implements RequestListener<GifDrawable> {

    final Function0<Unit> failure;

    FailureListener(Function0<Unit> failure) {
        this.failure = failure;
    }

    @Override
    public boolean onLoadFailed(GlideException error, Object model, Target<GifDrawable> target, boolean isFinal) {
        ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                failure.invoke();
                return Unit.INSTANCE;
            }
        });
        // Returning false lets Glide still pass the failure on to the target, so an error
        // placeholder is shown as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable drawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFinal) {
        // False lets Glide put the drawable into the target itself.
        return false;
    }
}
