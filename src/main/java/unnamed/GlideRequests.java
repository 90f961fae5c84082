package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

/**
 * Request manager whose builders are GlideRequest instances, so typed chaining works from the
 * first call.
 */
public class GlideRequests extends wn{

   @Override
   public wm a(Uri uri) {
      return load(uri);
   }

   @Override
   public wm a(File file) {
      return load(file);
   }

   @Override
   public wm a(Class resourceClass) {
      return as(resourceClass);
   }

   @Override
   public wm a(Object model) {
      return load(model);
   }

   @Override
   public wm a(String string) {
      return load(string);
   }

   @Override
   public wm f() {
      return asBitmap();
   }

   @Override
   public wm g() {
      return asGif();
   }

   @Override
   public wm h() {
      return asDrawable();
   }

   public GlideRequests(wg glide, adp requestTracker, adu treeNode, Context context) {
      super(glide, requestTracker, treeNode, context);
   }

   public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
      // Builds GlideRequest directly, using the glide instance and context held by the base class.
      GlideRequest<ResourceType> request = new GlideRequest<>(this.a, this, resourceClass, this.b);
      return request;
   }

   public GlideRequest<Bitmap> asBitmap() {
      // Relies on the superclass calling the overridden as, so the cast to GlideRequest holds.
      wm requestBuilder = super.f();
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<act> asGif() {
      wm requestBuilder = super.g();
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> asDrawable() {
      wm requestBuilder = super.h();
      return (GlideRequest<Drawable>)requestBuilder;
   }

   public GlideRequest<Drawable> load(String string) {
      // Each load starts from a Drawable request, so the result is GlideRequest<Drawable>.
      wm requestBuilder = super.a(string);
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> load(Uri uri) {
      wm requestBuilder = super.a(uri);
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> load(File file) {
      wm requestBuilder = super.a(file);
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> load(Object model) {
      wm requestBuilder = super.a(model);
      return (GlideRequest)requestBuilder;
   }

   @Override
   protected void a(aer options) {
      // Options that are already GlideOptions pass through unchanged; any others are wrapped by
      // applying them to a new GlideOptions.
      if (options instanceof GlideOptions) {
         super.a(options);
      } else {
         GlideOptions opt = (new GlideOptions()).apply(options);
         super.a(opt);
      }
   }
}
