package com.mivelor.zodiac.util.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

import com.bumptech.glide.module.AppGlideModule;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import okhttp3.HttpUrl;
import com.google.firebase.storage.StorageReference;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import okio.Okio;
import com.bumptech.glide.Registry;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Source;

/**
 * Configuration class for Glide
 */
public final class ZodiacAppGlideModule extends AppGlideModule {


    /**
     * Routes Glide URL loads through an OkHttp client whose interceptor wraps each response body
     * so read progress can be reported per URL, and adds a loader for Firebase Storage references.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);

        final Class model = GlideUrl.class;
        final Class<InputStream> streamClass = InputStream.class;

        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain)
                            throws IOException {

                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // A new ProgressRegistry is made per response, but the listener maps are
                        // static, so every instance shares the same registrations; only the
                        // main-thread handler is per instance.
                        ProgressCallback listener = new ProgressRegistry();
                        return response.newBuilder().body(new ProgressResponseBody(request.url(), response.body(), listener))
                                .build();
                    }
                })
                .build();

        // Replaces the default URL loader, so every GlideUrl load goes through the
        // progress-reporting client.
        registry.replace(model, streamClass, new OkHttpUrlLoader.Factory(client));
        registry.append(StorageReference.class, streamClass, new FirebaseImageLoader.Factory());
    }

    /**
     * An interface which is implemented by the application in order to be notified
     * about the progress of the download of an image
     */
    public interface ProgressListener {

        /**
         * Called when a bit of data have been read from the server
         *
         * @param bytesRead   the number of bytes read
         * @param contentSize the size of the file or -1 if unknown
         */
        void onUpdate(long bytesRead, long contentSize);

        /**
         * Step, in percent, between two dispatched updates (0.0f means every update),
         * e.g. 1.0f -> every 1%, 10.0f -> every 10%
         *
         * @return the step between two dispatched updates
         */
        float getThreshold();
    }

    /**
     * An interface used internally in order to perform asynchronous progress calls
     */
    interface ProgressCallback {
        void onProgress(HttpUrl request, long bytesRead, long contentSize);
    }

    /**
     * Removes both the listener and its last dispatched step for the key; the key must be the full
     * request URL string to match.
     */
    public static void unregisterProgressListener(String key) {
        ProgressRegistry.forgetKey(key);
    }

    /**
     * The key must equal the request URL's toString(), because onProgress looks listeners up by
     * that string.
     */
    public static void registerProgressListener(String key, ProgressListener listener) {
        ProgressRegistry.putListener(key, listener);
    }

    /**
     * Internal class handling the ResponseBody for the OkHttp interceptor
     */
    static class ProgressResponseBody extends ResponseBody {
        final HttpUrl request;
        final ResponseBody body;
        final ProgressCallback listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl request, ResponseBody body, ProgressCallback listener) {
            this.request = request;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Builds the wrapped source only once, so every caller reads through the same buffer
            // and the running byte count is not reset.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // The callback fires on every read, including the final -1 one, so the
                    // listener always sees a last update.
                    long bytesRead = super.read(sink, byteCount);
                    long body = ProgressResponseBody.this.body.contentLength();
                    // At end of stream the total is set to the content length, so a completed
                    // download reports bytesRead equal to contentSize. If the length is unknown
                    // (-1), the total also becomes -1.
                    if (bytesRead == -1L) {
                        totalBytesRead = body;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                    listener.onProgress(request, totalBytesRead, body);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Keeps the progress listeners registered per URL and posts their updates
     * through a single main-thread handler
     */
    static class ProgressRegistry implements ProgressCallback {
        private final static WeakHashMap<String, ProgressListener> listeners = new WeakHashMap<>();
        private final static WeakHashMap<String, Long> lastPercents = new WeakHashMap<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        static synchronized void forgetKey(String key) {
            listeners.remove(key);
            lastPercents.remove(key);
        }

        static synchronized void putListener(String key, ProgressListener listener) {
            listeners.put(key, listener);
        }

        @Override
        public void onProgress(HttpUrl request, final long bytesRead, final long contentSize) {
            // Looks up by the full URL string, so a registration has to use exactly the same URL,
            // query string included.
            String key = request.toString();
            final ProgressListener listener;
            synchronized (ProgressRegistry.class) {
                listener = listeners.get(key);
            }
            if (listener == null) {
                return;
            }
            // Once the download is complete the key is forgotten before dispatch, so this last
            // update still goes out but later reads for the same URL are ignored. An unknown size
            // (-1) is always less than bytesRead and also forgets the key on the first read.
            if (contentSize <= bytesRead) {
                forgetKey(key);
            }

            if (shouldDispatch(key, bytesRead, contentSize, listener.getThreshold())) {
                // Reads arrive on the network thread; posting moves onUpdate onto the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdate(bytesRead, contentSize);
                    }
                });
            }
        }

        private boolean shouldDispatch(String key, long bytesRead, long contentSize, float threshold) {
            // The first chunk, the completed state and a zero threshold always dispatch, so
            // listeners see the start and the end whatever their step.
            if (threshold == 0.0f || bytesRead == 0L || contentSize == bytesRead) {
                return true;
            }

            // The value is the index of the threshold step rather than a raw percent. For example,
            // 350 of 1000 bytes with a threshold of 10 gives 35 / 10, which is 3, so it dispatches
            // only when this step index changes.
            long percent = (long) (bytesRead * 100.0f / contentSize / threshold);
            synchronized (ProgressRegistry.class) {
                Long last = lastPercents.get(key);
                if (last == null || percent != last) {
                    lastPercents.put(key, percent);
                    return true;
                }
            }

            return false;
        }
    }
}
