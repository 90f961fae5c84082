package unnamed;

import com.mivelor.zodiac.ZodiacApp;

/**
 * Glide listener that posts the failure callback to the main thread. It returns false so Glide
 * still runs its own error handling.
 */
public final class FailureListener implements ImageRequestListener<GifDrawable> {

    final Function0<Unit> failure;

    FailureListener(Function0<Unit> failure) {
        this.failure = failure;
    }

    @Override
    public boolean onLoadFailed(GlideException error, Object model, ImageTarget<GifDrawable> target, boolean isFinal) {
        ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                failure.invoke();
                return Unit.a;
            }
        });
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable drawable, Object model, ImageTarget<GifDrawable> target, DataSource dataSource, boolean isFinal) {
        return false;
    }
}
