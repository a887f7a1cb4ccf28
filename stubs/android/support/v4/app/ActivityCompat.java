// Stands in for the support library's android.support.v4.app.ActivityCompat (support-v4):
// the runtime-permission calls this app makes, done by the platform's Activity (API 23 on).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-API-23 fallback, unlike support-v4.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
