package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequest<TranscodeType> extends wm implements Cloneable {

   @Override
   public aek a(float val) {
      return sizeMultiplier(val);
   }

   @Override
   public aek a(int val) {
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
   public aek a(xg key) {
      return signature(key);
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
   public aek a(yo strategy) {
      return diskCacheStrategy(strategy);
   }

   @Override
   public aek a(boolean val) {
      return skipMemoryCache(val);
   }

   /**
    * Copying a builder goes through a(), while option copying goes through b(); both reach copy().
    */
   @Override
   public wm a() {
      return copy();
   }

   /**
    * Two override paths reach apply: this one from wm and b(aek) from the options base.
    */
   @Override
   public wm a(aek arg) {
      return apply(arg);
   }

   /**
    * a replaces the listeners with this one, b adds it to them.
    */
   @Override
   public wm a(aeq listener) {
      return listener(listener);
   }

   @Override
   public wm a(Uri uri) {
      return load(uri);
   }

   @Override
   public wm a(File file) {
      return load(file);
   }

   /**
    * Four load overloads (Object, String, Uri and File) all end in the superclass a with the same
    * model.
    */
   @Override
   public wm a(Object model) {
      return load(model);
   }

   @Override
   public wm a(String string) {
      return load(string);
   }

   @Override
   public aek b() {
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
   public wm b(aeq listener) {
      return addListener(listener);
   }

   @Override
   public aek c(int val) {
      return fallback(val);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // clone returns a builder copy instead of a shallow Object.clone.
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

   /**
    * Package-private; instances come from GlideRequests.as.
    */
   GlideRequest(wg glide, wn requestManager, Class transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   public GlideRequest<TranscodeType> sizeMultiplier(float val) {
      // Each cast assumes the superclass returns this builder or a copy of its runtime class.
      return (GlideRequest)super.a(val);
   }

   public GlideRequest<TranscodeType> skipMemoryCache(boolean val) {
      return (GlideRequest)super.a(val);
   }

   public GlideRequest<TranscodeType> diskCacheStrategy(yo strategy) {
      return (GlideRequest)super.a(strategy);
   }

   public GlideRequest<TranscodeType> priority(wk pr) {
      return (GlideRequest)super.a(pr);
   }

   public GlideRequest<TranscodeType> placeholder(int val) {
      return (GlideRequest)super.a(val);
   }

   public GlideRequest<TranscodeType> error(int val) {
      return (GlideRequest)super.b(val);
   }

   public GlideRequest<TranscodeType> fallback(int val) {
      return (GlideRequest)super.c(val);
   }

   public GlideRequest<TranscodeType> disableAnimation(boolean val) {
      return (GlideRequest)super.b(val);
   }

   public GlideRequest<TranscodeType> override(int width, int height) {
      return (GlideRequest)super.b(width, height);
   }

   public GlideRequest<TranscodeType> signature(xg key) {
      return (GlideRequest)super.a(key);
   }

   public <Y> GlideRequest<TranscodeType> setOption(xh<Y> option, Y val) {
      return (GlideRequest)super.a(option, val);
   }

   public GlideRequest<TranscodeType> as(Class<?> val) {
      return (GlideRequest)super.a(val);
   }

   public GlideRequest<TranscodeType> transform(abu arg) {
      return (GlideRequest)super.a(arg);
   }

   public GlideRequest<TranscodeType> centerCrop() {
      return (GlideRequest)super.e();
   }

   public GlideRequest<TranscodeType> fitCenter() {
      return (GlideRequest)super.f();
   }

   public GlideRequest<TranscodeType> centerInside() {
      return (GlideRequest)super.g();
   }

   public GlideRequest<TranscodeType> circleCrop() {
      return (GlideRequest)super.h();
   }

   public GlideRequest<TranscodeType> transform(xl<Bitmap> arg) {
      return (GlideRequest)super.a(arg);
   }

   public GlideRequest<TranscodeType> apply(aek<?> arg) {
      // Options are merged with the wm method a, not with b as in GlideOptions.
      return (GlideRequest)super.a(arg);
   }

   /**
    * Replaces any listeners set before.
    */
   public GlideRequest<TranscodeType> listener(aeq<TranscodeType> listener) {
      return (GlideRequest)super.a(listener);
   }

   public GlideRequest<TranscodeType> addListener(aeq<TranscodeType> listener) {
      // Keeps existing listeners and adds this one.
      return (GlideRequest)super.b(listener);
   }

   public GlideRequest<TranscodeType> load(Object model) {
      return (GlideRequest)super.a(model);
   }

   public GlideRequest<TranscodeType> load(String string) {
      return (GlideRequest)super.a(string);
   }

   public GlideRequest<TranscodeType> load(Uri uri) {
      return (GlideRequest)super.a(uri);
   }

   public GlideRequest<TranscodeType> load(File file) {
      return (GlideRequest)super.a(file);
   }

   public GlideRequest<TranscodeType> copy() {
      // Returns an independent builder, so later calls on it do not change this one.
      return (GlideRequest)super.a();
   }
}
