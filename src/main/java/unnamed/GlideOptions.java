package unnamed;

import android.graphics.Bitmap;

/**
 * Options whose chained calls keep returning this type.
 */

public final class GlideOptions extends aer implements Cloneable {
    @Override
    public aek a(float val) {
        return sizeMultiplier(val);
    }

    @Override
    public aek a(int val) {
        // Single int overloads differ by letter: a sets the placeholder, b the error and c the
        // fallback resource.
        return placeholder(val);
    }

    @Override
    public aek a(abu arg) {
        return transform(arg);
    }

    @Override
    public aek a(Class val) {
        return as(val);
    }

    @Override
    public aek a(wk pr) {
        return priority(pr);
    }

    @Override
    public aek a(xg val) {
        return signature(val);
    }

    @Override
    public aek a(xh option, Object val) {
        return setOption(option, val);
    }

    @Override
    public aek a(xl arg) {
        return transform(arg);
    }

    @Override
    public aek a(yo val) {
        return diskCacheStrategy(val);
    }

    /**
     * The boolean overloads split the same way: a skips the memory cache, b disables the
     * animation.
     */
    @Override
    public aek a(boolean val) {
        return skipMemoryCache(val);
    }

    @Override
    public aek b() {
        // Copying goes through b(), not through Object.clone.
        return copy();
    }

    @Override
    public aek b(int val) {
        return error(val);
    }

    @Override
    public aek b(int width, int height) {
        return override(width, height);
    }

    @Override
    public aek b(aek arg) {
        return apply(arg);
    }

    @Override
    public aek b(boolean val) {
        return disableAnimation(val);
    }

    @Override
    public aek c(int val) {
        return fallback(val);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone returns a copy of these options instead of a shallow Object.clone.
        return copy();
    }

    @Override
    public aek e() {
        return centerCrop();
    }

    @Override
    public aek f() {
        return fitCenter();
    }

    @Override
    public aek g() {
        return centerInside();
    }

    @Override
    public aek h() {
        return circleCrop();
    }

    @Override
    public aek i() {
        return optionalCenterCrop();
    }

    @Override
    public aek j() {
        return optionalCenterInside();
    }

    public GlideOptions sizeMultiplier(float val) {
        // Each cast assumes the superclass returns this same object or a copy of its runtime type,
        // so it stays a GlideOptions.
        return (GlideOptions)super.a(val);
    }

    public GlideOptions skipMemoryCache(boolean val) {
        return (GlideOptions)super.a(val);
    }

    public GlideOptions diskCacheStrategy(yo val) {
        return (GlideOptions)super.a(val);
    }

    public GlideOptions priority(wk pr) {
        return (GlideOptions)super.a(pr);
    }

    public GlideOptions placeholder(int val) {
        return (GlideOptions)super.a(val);
    }

    public GlideOptions error(int val) {
        return (GlideOptions)super.b(val);
    }

    public GlideOptions fallback(int val) {
        return (GlideOptions)super.c(val);
    }

    public GlideOptions disableAnimation(boolean val) {
        return (GlideOptions)super.b(val);
    }

    public GlideOptions override(int width, int height) {
        return (GlideOptions)super.b(width, height);
    }

    public GlideOptions signature(xg val) {
        return (GlideOptions)super.a(val);
    }

    public GlideOptions copy() {
        return (GlideOptions)super.b();
    }

    public <Y> GlideOptions setOption(xh<Y> option, Y val) {
        return (GlideOptions)super.a(option, val);
    }

    public GlideOptions as(Class<?> val) {
        return (GlideOptions)super.a(val);
    }

    public GlideOptions transform(abu arg) {
        return (GlideOptions)super.a(arg);
    }

    public GlideOptions centerCrop() {
        return (GlideOptions)super.e();
    }

    public GlideOptions fitCenter() {
        return (GlideOptions)super.f();
    }

    public GlideOptions centerInside() {
        return (GlideOptions)super.g();
    }

    public GlideOptions circleCrop() {
        return (GlideOptions)super.h();
    }

    /**
     * Bitmap transformation overload; the abu overload above goes to the same a name of the
     * superclass.
     */
    public GlideOptions transform(xl<Bitmap> arg) {
        return (GlideOptions)super.a(arg);
    }

    /**
     * Merges the given options into these and keeps the GlideOptions type.
     */
    public GlideOptions apply(aek<?> arg) {
        return (GlideOptions)super.b(arg);
    }

    public GlideOptions optionalCenterCrop() {
        return (GlideOptions)super.i();
    }

    public GlideOptions optionalCenterInside() {
        return (GlideOptions)super.j();
    }
}
