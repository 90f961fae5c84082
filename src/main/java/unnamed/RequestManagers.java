package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class RequestManagers {
    public static Glide getRequestManager(Context context){
        return Glide.get(context);
    }

    /**
     * The cast holds only if Glide.with returns a GlideRequests for this context.
     */
    public static GlideRequests getGlideRequestManager(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
