/*
 * Passes the context and permission name straight to ContextCompat.checkSelfPermission and returns
 * its grant code, with no caching or other handling.
 */
package shared.ui.platform.permissions;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionHelper {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
