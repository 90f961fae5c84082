package unnamed

import android.os.Bundle
import android.util.Log

/**
 * The app's event and error log. The analytics service can't be had here, so events and errors go
 * to the device log under the tag "Analytics".
 */
object Analytics {
    private const val TAG = "Analytics"

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null) {
        // Without params, only the event name is logged.
        Log.i(TAG, if (params == null) name else "$name $params")
    }

    @JvmStatic
    fun logException(e: Throwable) {
        // Logged with the stack trace and no message.
        Log.w(TAG, e)
    }
}
