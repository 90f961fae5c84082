package unnamed;

import android.content.Context;

public final class RequestManagers {
    public static wg getRequestManager(Context context){
        return wg.a(context);
    }

    /**
     * The cast holds only if wg.b returns a GlideRequests for this context.
     */
    public static GlideRequests getGlideRequestManager(Context context) {
        return (GlideRequests) wg.b(context);
    }
}
