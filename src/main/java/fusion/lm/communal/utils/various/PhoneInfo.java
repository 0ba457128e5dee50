/*
 * Collects device facts once, on the first getInstance, into a shared PhoneInfo whose public
 * fields callers read directly. The constructor fills them in a fixed order: the android id and
 * the persisted random uuid come first, then utma, which is derived from both, then the screen,
 * emulator, root, operator, ABI and language values. Network type, language and country are read
 * fresh on each call. The static fields are set at class load, and the constructor overwrites
 * android_Id.
 */
package fusion.lm.communal.utils.various;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import fusion.lm.communal.utils.EmulatorCheck;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Device data sent with every request. Values the app may not read (IMEI, IMSI, MAC, OAID,
 * location) stay "".
 */
public class PhoneInfo {

    private static volatile PhoneInfo instance = null;

    public static String model = Build.MODEL;
    public static String brand = Build.BRAND;
    public static String androidVersion = Build.VERSION.RELEASE;
    public static String serial = Build.SERIAL;
    public static String android_Id = "";

    public String mac = "";
    public String deviceInfo = "";
    public String utma = "";
    public String resolution = "";
    public int androidLevel = Build.VERSION.SDK_INT;
    public String isEmulator = "0";
    public String isRoot = "0";
    public String serialNumber = "";
    public String IMSI = "";
    public String IMEI = "";
    public String OAID = "";
    public String operatorCode = "";
    public String uuidstr = "";
    public String abi = "";
    public String lang = "";

    private Context context;

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static PhoneInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneInfo.class) {
                if (instance == null) {
                    instance = new PhoneInfo(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PhoneInfo(Context context) {
        this.context = context;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        android_Id = androidId == null ? "" : androidId;
        serialNumber = serial == null ? "" : serial;
        // A random id kept for the life of the install.
        uuidstr = SharePreferencesUtil.getString(context, "local_uuid", "");
        // The uuid is stored under "local_uuid" in the SDK preferences file, so it is made once
        // per install and reused on later starts.
        if (TextUtils.isEmpty(uuidstr)) {
            uuidstr = UUID.randomUUID().toString();
            SharePreferencesUtil.setString(context, "local_uuid", uuidstr);
        }
        // Must follow the android_Id and uuidstr assignments above; the same pair always gives the
        // same 32-character hex string.
        utma = generateUtma();
        deviceInfo = TextUtils.isEmpty(android_Id) ? uuidstr : android_Id;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in the current orientation, e.g. "1080x2400" in portrait.
        resolution = dm.widthPixels + "x" + dm.heightPixels;
        isEmulator = EmulatorCheck.checkStaticBin() || EmulatorCheck.pingQemu() == 1 ? "1" : "0";
        isRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getNetworkOperator() != null) {
            operatorCode = tm.getNetworkOperator();
        }
        // Joined in the platform's preference order, e.g. "arm64-v8a,armeabi-v7a".
        abi = TextUtils.join(",", Build.SUPPORTED_ABIS);
        lang = getLanguage();
    }

    /**
     * Reads the existing instance without creating one, so it gives "" before the first
     * getInstance.
     */
    public static String getOAID() {
        return instance == null ? "" : instance.OAID;
    }

    /**
     * The device's id for this app: stable for android id plus the saved local uuid.
     */
    public String generateUtma() {
        return UUID.nameUUIDFromBytes((android_Id + uuidstr).getBytes()).toString().replace("-", "");
    }

    /**
     * "WIFI", "MOBILE" or "NONE"
     */
    public String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public String getLocation() {
        return "";
    }

    public String getPhoneSystem() {
        return "Android " + androidVersion;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
