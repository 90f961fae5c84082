/*
 * Holds camera settings fixed once at class load: the single CAMERA permission, a limit read from
 * the camera_limit integer resource, and an enabled flag that is always false.
 */
package unnamed;

import com.mivelor.zodiac.R;
import com.mivelor.zodiac.ZodiacApp;

public final class CameraPermissions {
    private static final String[] permissions;
    private static final int limit;
    private static final boolean enabled = false;

    static {
        permissions = new String[]{"android.permission.CAMERA"};
        limit = ZodiacApp.Companion.getInstance().getResources().getInteger(R.integer.camera_limit);
    }


    /**
     * Returns the shared array itself, so writes by a caller are seen by every caller.
     */
    public static final String[] getPermissions() {
        return permissions;
    }


    public static final int getLimit() {
        return limit;
    }


    public static final boolean isEnabled() {
        return enabled;
    }
}
