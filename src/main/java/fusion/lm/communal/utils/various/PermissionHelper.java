/*
 * Runs runtime permission requests for one Activity through a single shared instance. init stores
 * the Activity weakly, and checkPermissions and requestPermissions read it back. A request either
 * answers its callback at once or stores the code and callback until onRequestPermissionsResult
 * delivers a matching result. init must come first: with no live Activity, every request is
 * answered as denied.
 */
package fusion.lm.communal.utils.various;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * Asks the SDK's runtime permissions from the game's Activity. The answer reaches the callback
 * through onRequestPermissionsResult, which the channel module forwards from the Activity.
 */
public class PermissionHelper {

    /**
     * Below API 33: storage for the SDK's call record.
     */
    public static String[] mInitPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * From API 33: notifications for the SDK's foreground service.
     */
    public static String[] tiramisuInitPermissions = {
            Manifest.permission.POST_NOTIFICATIONS
    };

    private static final PermissionHelper instance = new PermissionHelper();

    /**
     * Held weakly so the helper does not keep a finished Activity alive; once it is collected,
     * requests are answered as denied until init runs again.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Code and callback of the one pending request. A new request replaces both, so the earlier
     * request's result is dropped, or handed to the new callback if the two codes are equal.
     */
    private int requestCode;

    private PermissionCallback permissionCallback;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return instance;
    }

    public interface PermissionCallback {
        void onRequestPermissionsResult(String[] permissions, int[] grantedList);
    }

    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * true if every permission is granted
     */
    public boolean checkPermissions(String[] perms) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // An empty perms array passes when the Activity is live, since the loop has nothing to
        // reject.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When all are granted already, the callback is answered at once.
     */
    public void requestPermissions(String[] perms, int requestCode, PermissionCallback cb) {
        Activity activity = getActivity();
        // Example: two perms already granted give {PERMISSION_GRANTED, PERMISSION_GRANTED}; a
        // collected Activity gives {PERMISSION_DENIED, PERMISSION_DENIED} whatever was granted
        // before.
        if (checkPermissions(perms) || activity == null) {
            int[] results = new int[perms.length];
            int state = activity == null ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            for (int i = 0; i < results.length; i++) {
                results[i] = state;
            }
            if (cb != null) {
                cb.onRequestPermissionsResult(perms, results);
            }
            return;
        }
        this.requestCode = requestCode;
        this.permissionCallback = cb;
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || permissionCallback == null) {
            return;
        }
        // The callback is cleared before it runs, so a repeated result for the same code is
        // ignored and the callback may start a new request itself.
        PermissionCallback cb = permissionCallback;
        permissionCallback = null;
        cb.onRequestPermissionsResult(permissions, grantResults);
    }
}
