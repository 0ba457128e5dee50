package fusion.lm.communal.utils.various;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class CommonUtil {

    /**
     * Set once the saved session has logged in by itself in this process.
     */
    private static boolean hasBeenAutoLogined = false;

    public static boolean isHasBeenAutoLogined() {
        return hasBeenAutoLogined;
    }

    public static void setHasBeenAutoLogined(boolean autoLogined) {
        hasBeenAutoLogined = autoLogined;
    }

    /**
     * The name of the process this code runs in: the package name for the main process,
     * "package:suffix" for others; null if unknown.
     */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
