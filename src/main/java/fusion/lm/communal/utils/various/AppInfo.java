/*
 * Reads the host app's package metadata (label, version, package name, target SDK) once through
 * the SDK's context and keeps it on one shared, lazily created instance. If a field still holds
 * its default, its getter fills it from the cached PackageInfo. Static helpers also resolve the
 * app label and hide the soft keyboard.
 */
package fusion.lm.communal.utils.various;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import fusion.lm.means.proxy.FusionCommonSdk;

public class AppInfo {
    private static AppInfo appInfo;
    private String versionName = "";
    private String appName = "";
    private String packageName = "";
    private long versionCode;
    private PackageInfo packageInfo;
    private int targetSdkVersion;

    /**
     * Any failure here, such as a missing context or package, is only printed. The fields then
     * keep "" or 0 and packageInfo stays null, so most getters keep returning those defaults.
     */
    public AppInfo() {
        try {
            Context ctx = FusionCommonSdk.getInstance().getContext();
            PackageManager packageManager = ctx.getPackageManager();
            appName = getApplicationName(ctx);
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from building it twice.
     */
    public static AppInfo getInstance() {
        if (null == appInfo) {
            synchronized (AppInfo.class) {
                if (null == appInfo) {
                    appInfo = new AppInfo();
                }
            }
        }
        return appInfo;
    }

    public long getVersionCode() {
        // Zero serves as the "not yet read" marker.
        if (0 == versionCode && null != packageInfo) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    public String getVersionName() {
        if (TextUtils.isEmpty(versionName) && null != packageInfo) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            appName = getApplicationName(FusionCommonSdk.getInstance().getContext());
        }
        return appName;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName) && null != packageInfo) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    public int getTargetSdkVersion() {
        if (0 == targetSdkVersion && null != packageInfo) {
            // The constructor never sets this, so the first call reads it from the package's
            // ApplicationInfo.
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        }
        return targetSdkVersion;
    }

    public static String getApplicationName(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label has no string resource, so the plain nonLocalizedLabel
        // is used instead.
        return 0 == stringId ? applicationInfo.nonLocalizedLabel.toString() : ctx.getString(stringId);
    }

    public static void hideInput(Activity activity) {
        hideInput(activity, activity.getCurrentFocus());
    }

    public static void hideInput(Activity activity, View view) {
        // getCurrentFocus returns null when no view has focus, leaving no window token to hide
        // from.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
