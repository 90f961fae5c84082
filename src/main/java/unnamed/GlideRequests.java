/*
 * Glide request manager whose builders are GlideRequest and whose stored options are GlideOptions.
 * The as method builds a GlideRequest directly. asBitmap, asGif, asDrawable and the load methods
 * cast what the parent returns, which succeeds only if the parent creates its builders through as.
 * setRequestOptions converts any plain options to GlideOptions before storing them.
 */
package unnamed;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class GlideRequests extends RequestManager{

   public GlideRequests(Glide glide, Lifecycle requestTracker, RequestManagerTreeNode treeNode, Context context) {
      super(glide, requestTracker, treeNode, context);
   }

   /**
    * Builds a new GlideRequest bound to this manager, its Glide instance and its context;
    * resourceClass becomes the transcode type.
    */
   public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
      GlideRequest<ResourceType> request = new GlideRequest<>(this.glide, this, resourceClass, this.context);
      return request;
   }

   public GlideRequest<Bitmap> asBitmap() {
      RequestBuilder requestBuilder = super.asBitmap();
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<GifDrawable> asGif() {
      RequestBuilder requestBuilder = super.asGif();
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> asDrawable() {
      RequestBuilder requestBuilder = super.asDrawable();
      return (GlideRequest<Drawable>)requestBuilder;
   }

   public GlideRequest<Drawable> load(String string) {
      RequestBuilder requestBuilder = super.load(string);
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> load(Uri uri) {
      RequestBuilder requestBuilder = super.load(uri);
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> load(File file) {
      RequestBuilder requestBuilder = super.load(file);
      return (GlideRequest)requestBuilder;
   }

   public GlideRequest<Drawable> load(Object model) {
      RequestBuilder requestBuilder = super.load(model);
      return (GlideRequest)requestBuilder;
   }

   @Override
   protected void setRequestOptions(RequestOptions options) {
      // Options that are already GlideOptions are stored as passed. Any other options are copied
      // into a new GlideOptions through apply, so the object passed in is not the one stored, and
      // later casts of the stored options to GlideOptions hold.
      if (options instanceof GlideOptions) {
         super.setRequestOptions(options);
      } else {
         GlideOptions opt = (new GlideOptions()).apply(options);
         super.setRequestOptions(opt);
      }
   }
}
