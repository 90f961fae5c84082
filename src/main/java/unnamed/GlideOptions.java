/*
 * Narrows Glide's RequestOptions so that every builder call shown here returns GlideOptions and
 * chains keep this type. Each override calls the parent method and casts its result. The cast
 * succeeds only while the parent returns an object whose runtime class is GlideOptions, such as
 * this object or a clone of it.
 */
package unnamed;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Transformation;

import android.graphics.Bitmap;

/**
 * Options whose chained calls keep returning this type.
 */

public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Glide accepts a multiplier from 0 to 1 and scales the target size by it, so 0.5 on a
     * 200-pixel view loads about 100 pixels; outside that range Glide throws.
     */
    public GlideOptions sizeMultiplier(float val) {
        return (GlideOptions)super.sizeMultiplier(val);
    }

    public GlideOptions skipMemoryCache(boolean val) {
        return (GlideOptions)super.skipMemoryCache(val);
    }

    public GlideOptions diskCacheStrategy(DiskCacheStrategy val) {
        return (GlideOptions)super.diskCacheStrategy(val);
    }

    public GlideOptions priority(Priority pr) {
        return (GlideOptions)super.priority(pr);
    }

    public GlideOptions placeholder(int val) {
        return (GlideOptions)super.placeholder(val);
    }

    public GlideOptions error(int val) {
        return (GlideOptions)super.error(val);
    }

    public GlideOptions fallback(int val) {
        return (GlideOptions)super.fallback(val);
    }

    public GlideOptions useAnimationPool(boolean val) {
        return (GlideOptions)super.useAnimationPool(val);
    }

    /**
     * Fixes the loaded size in pixels instead of measuring the target.
     */
    public GlideOptions override(int width, int height) {
        return (GlideOptions)super.override(width, height);
    }

    public GlideOptions signature(Key val) {
        return (GlideOptions)super.signature(val);
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still a GlideOptions.
     */
    public GlideOptions clone() {
        return (GlideOptions)super.clone();
    }

    /**
     * The type parameter ties the value's type to the option's type, so a mismatched value fails
     * to compile.
     */
    public <Y> GlideOptions set(Option<Y> option, Y val) {
        return (GlideOptions)super.set(option, val);
    }

    public GlideOptions decode(Class<?> val) {
        return (GlideOptions)super.decode(val);
    }

    public GlideOptions downsample(DownsampleStrategy arg) {
        return (GlideOptions)super.downsample(arg);
    }

    public GlideOptions centerCrop() {
        return (GlideOptions)super.centerCrop();
    }

    public GlideOptions fitCenter() {
        return (GlideOptions)super.fitCenter();
    }

    public GlideOptions centerInside() {
        return (GlideOptions)super.centerInside();
    }

    public GlideOptions circleCrop() {
        return (GlideOptions)super.circleCrop();
    }

    /**
     * Bitmap transformation overload.
     */
    public GlideOptions transform(Transformation<Bitmap> arg) {
        return (GlideOptions)super.transform(arg);
    }

    /**
     * Copies the options set in arg onto this object; values set in arg replace those already
     * here.
     */
    public GlideOptions apply(BaseRequestOptions<?> arg) {
        return (GlideOptions)super.apply(arg);
    }

    /**
     * Unlike centerCrop, this optional form skips resource types it cannot transform instead of
     * failing.
     */
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions)super.optionalCenterCrop();
    }

    public GlideOptions optionalCenterInside() {
        return (GlideOptions)super.optionalCenterInside();
    }
}
