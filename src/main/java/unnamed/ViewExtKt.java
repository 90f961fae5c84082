/*
 * Supplies extension-style helpers, called statically with the receiver first, for views, images,
 * files and strings. The visibility helpers set the standard View constants. fadeIn, fadeOut and
 * popup drive a ViewPropertyAnimator and call a completion function when it ends, and each has a
 * synthetic overload that fills in 360 ms and a no-op singleton from mask bits. The other helpers
 * run code after the next layout pass or on the UI thread, render a view into a bitmap, load an
 * image file through Glide without caching, lower-case text locale-independently and copy one file
 * into another.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivelor.zodiac.R;
import com.mivelor.zodiac.ZodiacApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ViewExtKt {

    // 8, 4 and 0 are View.GONE, View.INVISIBLE and View.VISIBLE: hide also frees the view's layout
    // space, while invisible keeps it.
    public static final void hide(final View $this$hide) {
        Intrinsics.checkNotNullParameter($this$hide, "$this$hide");
        $this$hide.setVisibility(8);
    }


    public static final void invisible(final View $this$invisible) {
        Intrinsics.checkNotNullParameter($this$invisible, "$this$invisible");
        $this$invisible.setVisibility(4);
    }


    public static final void show(final View $this$show) {
        Intrinsics.checkNotNullParameter($this$show, "$this$show");
        $this$show.setVisibility(0);
    }

    // Fills in the defaults for the arguments flagged in mask.
    public static /* synthetic */ void setSize(View view, int width, int height, int mask, Object marker) {
        // Bit 1 defaults width and bit 2 defaults height to 0; the marker is never read.
        setSize((View) view, ((mask & 1) != 0) ? 0 : width, ((mask & 2) != 0) ? 0 : height);
    }


    public static final void setSize(final View $this$size, final int width, final int height) {
        Intrinsics.checkNotNullParameter($this$size, "$this$size");
        AppUtils.INSTANCE.setSize($this$size, width, height);
    }

    public static final void setSize(final View $this$size, final Size size) {
        Intrinsics.checkNotNullParameter($this$size, "$this$size");
        Intrinsics.checkNotNullParameter(size, "size");
        AppUtils.INSTANCE.setSize($this$size, size.getWidth(), size.getHeight());
    }

    // Fills in the defaults for the arguments flagged in mask.
    public static /* synthetic */ void fadeIn(View view, float alpha, long duration, Function0 complete, int mask, Object marker) {
        // Bit 1 selects alpha 1, bit 2 a 360 ms duration and bit 4 the NoOpFadeIn completion.
        fadeIn((View) view, ((mask & 1) != 0) ? 1.0F : alpha, ((mask & 2) != 0) ? 360L : duration, ((mask & 4) != 0) ? (Function0) NoOpFadeIn.INSTANCE : complete);
    }


    public static final void fadeIn(final View $this$fadeIn, final float alpha, final long duration, final Function0<Unit> complete) {
        Intrinsics.checkNotNullParameter($this$fadeIn, "$this$fadeIn");
        Intrinsics.checkNotNullParameter(complete, "complete");
        // Alpha is set to 0 before the view is shown so it cannot flash at its old opacity; the
        // fade always starts from transparent, even when the view was already visible.
        $this$fadeIn.setAlpha(0.0F);
        show($this$fadeIn);
        final ViewPropertyAnimator animate = $this$fadeIn.animate();
        animate.alpha(alpha);
        Intrinsics.checkNotNullExpressionValue(animate, "this");
        animate.setDuration(duration);
        // The end action is the only hook for complete, and ViewPropertyAnimator skips it when the
        // animation is cancelled rather than ending normally, e.g. by a new animation of the same
        // property.
        animate.withEndAction(new Runnable() {
            @Override
            public final void run() {
                complete.invoke();
            }
        });
        animate.start();
    }


    // Fills in the defaults for the arguments flagged in mask.
    public static /* synthetic */ void fadeOut(View view, long duration, Function0 complete, int mask, Object marker) {
        // Bit 1 selects a 360 ms duration and bit 2 the NoOpFadeOut completion.
        fadeOut((View) view, ((mask & 1) != 0) ? 360L : duration, ((mask & 2) != 0) ? (Function0) NoOpFadeOut.INSTANCE : complete);
    }


    // Animates from the current alpha down to 0 but leaves visibility at VISIBLE, so the view
    // keeps its layout space; call hide in complete if it should go.
    public static final void fadeOut(final View $this$fadeOut, final long duration, final Function0<Unit> complete) {
        Intrinsics.checkNotNullParameter($this$fadeOut, "$this$fadeOut");
        Intrinsics.checkNotNullParameter(complete, "complete");
        final ViewPropertyAnimator animate = $this$fadeOut.animate();
        animate.alpha(0.0F);
        Intrinsics.checkNotNullExpressionValue(animate, "this");
        animate.setDuration(duration);
        animate.withEndAction(new Runnable() {
            @Override
            public final void run() {
                complete.invoke();
            }
        });
        animate.start();
    }

    // Fills in the defaults for the arguments flagged in mask.
    public static /* synthetic */ void popup(View view, long duration, Function0 complete, int mask, Object marker) {
        // Bit 1 selects a 360 ms duration and bit 2 the NoOpPopup completion.
        popup((View) view, ((mask & 1) != 0) ? 360L : duration, ((mask & 2) != 0) ? (Function0) NoOpPopup.INSTANCE : complete);
    }


    // Scales both axes from 0 to 1 around the view's pivot, the centre by default;
    // OvershootInterpolator carries the scale briefly past 1 before it settles.
    public static final void popup(final View $this$popup, final long duration, final Function0<Unit> complete) {
        Intrinsics.checkNotNullParameter($this$popup, "$this$popup");
        Intrinsics.checkNotNullParameter(complete, "complete");
        $this$popup.setScaleX(0.0F);
        $this$popup.setScaleY(0.0F);
        show($this$popup);
        final ViewPropertyAnimator animate = $this$popup.animate();
        animate.scaleX(1.0F);
        animate.scaleY(1.0F);
        Intrinsics.checkNotNullExpressionValue(animate, "this");
        animate.setDuration(duration);
        animate.setInterpolator(new OvershootInterpolator());
        animate.withEndAction(new Runnable() {
            @Override
            public final void run() {
                complete.invoke();
            }
        });
        animate.start();
    }

    // The slide_in_up view animation starts only after the view is made visible; there is no
    // completion callback, and the animation moves only the drawing, not the view's layout
    // position.
    public static final void slideIn(final View $this$slideIn) {
        Intrinsics.checkNotNullParameter($this$slideIn, "$this$slideIn");
        show($this$slideIn);
        $this$slideIn.startAnimation(AnimationUtils.loadAnimation($this$slideIn.getContext(), R.anim.slide_in_up));
    }


    // One-shot: the listener removes itself on the first layout pass and only then calls callback,
    // so layout passes that the callback triggers do not run it again.
    public static final void runOnNextLayout(final View $this$setRenderCallback, final Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter($this$setRenderCallback, "$this$setRenderCallback");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The observer is fetched again when the listener is removed, because a view's
        // ViewTreeObserver can be replaced when the view attaches to a window, and a stale one no
        // longer removes listeners.
        final class ViewTreeObserverProvider extends Lambda implements Function0 {
            public final ViewTreeObserver getObserver() {
                return $this$setRenderCallback.getViewTreeObserver();
            }

            ViewTreeObserverProvider() {
                super(0);
            }

            @Override
            public Object invoke() {
                return getObserver();
            }
        }

        final ViewTreeObserverProvider provider = new ViewTreeObserverProvider();
        provider.getObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                provider.getObserver().removeOnGlobalLayoutListener(this);
                callback.invoke();
            }
        });
    }

    public static final Bitmap toBitmap(final View $this$convertToBitmap) {
        Intrinsics.checkNotNullParameter($this$convertToBitmap, "$this$convertToBitmap");
        // Uses the view's current size, so an unmeasured view with width or height 0 makes
        // createBitmap throw IllegalArgumentException; the caller owns the bitmap and must recycle
        // it.
        final Bitmap bitmap = Bitmap.createBitmap($this$convertToBitmap.getWidth(), $this$convertToBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        $this$convertToBitmap.draw(canvas);
        Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
        return bitmap;
    }

    public static final ImageView appendImageView(final ViewGroup $this$appendImageView) {
        Intrinsics.checkNotNullParameter($this$appendImageView, "$this$appendImageView");
        final ImageView imageView = new ImageView($this$appendImageView.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Existing children are removed first, so the container ends with exactly this one
        // ImageView.
        $this$appendImageView.removeAllViews();
        $this$appendImageView.addView((View) imageView);
        // Layout params exist only after addView; they take the container's current size where it
        // is positive and otherwise stay at the defaults that addView assigned.
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if ($this$appendImageView.getWidth() > 0) {
            layoutParams.width = $this$appendImageView.getWidth();
        }

        if ($this$appendImageView.getHeight() > 0) {
            layoutParams.height = $this$appendImageView.getHeight();
        }

        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public static final void setImageFromFile(final ImageView $this$setImageFromFile, final File file) {
        Intrinsics.checkNotNullParameter($this$setImageFromFile, "$this$setImageFromFile");
        Intrinsics.checkNotNullParameter(file, "file");

        // Both caches are bypassed, so a file rewritten at the same path shows its new content;
        // Glide loads asynchronously, so only exceptions thrown while building the request hide
        // the view.
        try {
            ((RequestBuilder) ((RequestBuilder) Glide.with((View) $this$setImageFromFile).load(file).skipMemoryCache(true)).diskCacheStrategy(DiskCacheStrategy.NONE)).into($this$setImageFromFile);
        } catch (final Exception exception) {
            hide((View) $this$setImageFromFile);
            Analytics.INSTANCE.logException((Throwable) exception);
        }
    }

    // Prefers the fragment's activity, which runs the action at once when already on the UI thread
    // and posts it otherwise; a fragment without an activity hands the action to
    // ZodiacApp.Companion.getMainThread() instead of dropping it.
    public static final void runOnUiThread(final BaseFragment $this$runOnUiThread, final Function0<Unit> action) {
        Intrinsics.checkNotNullParameter($this$runOnUiThread, "$this$runOnUiThread");
        Intrinsics.checkNotNullParameter(action, "action");
        Activity activity = $this$runOnUiThread.getActivity();
        if (activity != null) {
            activity.runOnUiThread((Runnable) new InvokeRunnable(action));
        } else {
            final class ActionWrapper extends Lambda implements Function0 {
                public final void performAction() {
                    action.invoke();
                }

                ActionWrapper() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    performAction();
                    return Unit.INSTANCE;
                }
            }

            ZodiacApp.Companion.getMainThread().post(new ActionWrapper());
        }
    }

    public static final String toLower(String $this$lower) {
        Intrinsics.checkNotNullParameter($this$lower, "$this$lower");
        // Locale.ROOT keeps the result independent of the device locale; under Turkish rules, for
        // example, 'I' would become a dotless i.
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "Locale.ROOT");
        String result = $this$lower.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue((Object) result, "(this as java.lang.String).toLowerCase(locale)");
        return result;
    }

    // Copies this file's bytes into file, replacing its contents; a missing source does nothing.
    // Exceptions are logged rather than rethrown, and a failure midway can leave file partly
    // written.
    public static final void copyTo(final File $this$copyTo, final File file) {
        Intrinsics.checkNotNullParameter($this$copyTo, "$this$copyTo");
        Intrinsics.checkNotNullParameter(file, "file");
        if (!$this$copyTo.exists()) {
            return;
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // closeFinally closes each stream even when copying fails and adds any close error as
            // suppressed to the copy error rather than hiding it, as try-with-resources does.
            Closeable input = (Closeable) new FileInputStream($this$copyTo);
            Throwable inputError = (Throwable) null;

            try {
                FileInputStream inputStream = (FileInputStream) input;
                Closeable output = (Closeable) new FileOutputStream(file);
                Throwable outputError = (Throwable) null;

                try {
                    FileOutputStream outputStream = (FileOutputStream) output;
                    ByteStreamsKt.copyTo((InputStream) inputStream, (OutputStream) outputStream, 8192);
                } catch (Throwable e) {
                    outputError = e;
                    throw e;
                } finally {
                    CloseableKt.closeFinally(output, outputError);
                }
            } catch (Throwable e) {
                inputError = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(input, inputError);
            }
        } catch (Exception e) {
            Analytics.INSTANCE.logException((Throwable) e);
        }
    }
}
