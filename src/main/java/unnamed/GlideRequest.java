/*
 * Narrows Glide's RequestBuilder so chained calls on a request keep returning GlideRequest with
 * the same transcode type. Each method forwards to the parent and casts the result. The cast holds
 * only while the parent returns this builder or a copy with the same runtime class. Instances are
 * created by GlideRequests.as, because the constructor is package-private.
 */
package unnamed;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

   /**
    * TranscodeType is the resource class the finished request produces, passed here as
    * transcodeClass.
    */
   GlideRequest(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   public GlideRequest<TranscodeType> sizeMultiplier(float val) {
      return (GlideRequest)super.sizeMultiplier(val);
   }

   public GlideRequest<TranscodeType> skipMemoryCache(boolean val) {
      return (GlideRequest)super.skipMemoryCache(val);
   }

   public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
      return (GlideRequest)super.diskCacheStrategy(strategy);
   }

   public GlideRequest<TranscodeType> priority(Priority pr) {
      return (GlideRequest)super.priority(pr);
   }

   public GlideRequest<TranscodeType> placeholder(int val) {
      return (GlideRequest)super.placeholder(val);
   }

   public GlideRequest<TranscodeType> error(int val) {
      return (GlideRequest)super.error(val);
   }

   public GlideRequest<TranscodeType> fallback(int val) {
      return (GlideRequest)super.fallback(val);
   }

   public GlideRequest<TranscodeType> useAnimationPool(boolean val) {
      return (GlideRequest)super.useAnimationPool(val);
   }

   /**
    * Width and height are in pixels and replace the size Glide would otherwise take from the
    * target.
    */
   public GlideRequest<TranscodeType> override(int width, int height) {
      return (GlideRequest)super.override(width, height);
   }

   /**
    * The key becomes part of the cache key, so changing it makes Glide treat cached results for
    * the same model as different.
    */
   public GlideRequest<TranscodeType> signature(Key key) {
      return (GlideRequest)super.signature(key);
   }

   public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y val) {
      return (GlideRequest)super.set(option, val);
   }

   /**
    * Sets the resource class to decode into before transcoding.
    */
   public GlideRequest<TranscodeType> decode(Class<?> val) {
      return (GlideRequest)super.decode(val);
   }

   public GlideRequest<TranscodeType> downsample(DownsampleStrategy arg) {
      return (GlideRequest)super.downsample(arg);
   }

   public GlideRequest<TranscodeType> centerCrop() {
      return (GlideRequest)super.centerCrop();
   }

   public GlideRequest<TranscodeType> fitCenter() {
      return (GlideRequest)super.fitCenter();
   }

   public GlideRequest<TranscodeType> centerInside() {
      return (GlideRequest)super.centerInside();
   }

   public GlideRequest<TranscodeType> circleCrop() {
      return (GlideRequest)super.circleCrop();
   }

   public GlideRequest<TranscodeType> transform(Transformation<Bitmap> arg) {
      return (GlideRequest)super.transform(arg);
   }

   public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> arg) {
      return (GlideRequest)super.apply(arg);
   }

   /**
    * Replaces any listeners already set on this request with this one.
    */
   public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
      return (GlideRequest)super.listener(listener);
   }

   /**
    * Adds this listener alongside those already set instead of replacing them.
    */
   public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
      return (GlideRequest)super.addListener(listener);
   }

   /**
    * Accepts a model of any type; whether it can be loaded depends on the loaders Glide has
    * registered for its class.
    */
   public GlideRequest<TranscodeType> load(Object model) {
      return (GlideRequest)super.load(model);
   }

   public GlideRequest<TranscodeType> load(String string) {
      return (GlideRequest)super.load(string);
   }

   public GlideRequest<TranscodeType> load(Uri uri) {
      return (GlideRequest)super.load(uri);
   }

   public GlideRequest<TranscodeType> load(File file) {
      return (GlideRequest)super.load(file);
   }

   /**
    * Returns an independent copy, so one configured request can be reused with different later
    * settings without changing this one.
    */
   public GlideRequest<TranscodeType> clone() {
      return (GlideRequest)super.clone();
   }
}
