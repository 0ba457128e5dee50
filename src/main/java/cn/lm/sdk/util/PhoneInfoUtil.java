/*
 * Reads the device facts that go with requests: OS and model from Build, network and operator from
 * system services, the location from LocationUtil, the IMEI, the wlan0 hardware address, the
 * Android id and the screen size. The readers that query services or the network interface catch
 * their exceptions and fall back to an empty string or a fixed address. setNoticeState is the only
 * writer and keeps a flag in SpUtils.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device facts sent with every request. Each returns "" (or a neutral value) when the device
 * does not tell.
 */
public class PhoneInfoUtil {

    public static String getPhoneSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * "wifi", "mobile" and the like, or "" when offline.
     */
    public static String getNet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // isConnected drops a network that exists but is not up; the type name is lower-cased,
            // so WIFI becomes wifi.
            if (info != null && info.isConnected() && info.getTypeName() != null) {
                return info.getTypeName().toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or a null operator name falls through to "".
            if (tm != null && tm.getNetworkOperatorName() != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "longitude,latitude" of the last known fix; "" without location permission or fix.
     */
    public static String getLocation(Context context) {
        try {
            Location location = LocationUtil.getLocations(context);
            if (location != null) {
                // Longitude comes first, so a fix at longitude 10.5 and latitude 20.25 gives
                // "10.5,20.25".
                return location.getLongitude() + "," + location.getLatitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getImeiCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null id also ends in "".
            String imei = tm.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (Exception e) {
            // Not readable without READ_PHONE_STATE, nor at all on Android 10 and up.
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            // Only the wlan0 interface is read; a missing interface or an empty address falls
            // through to the fixed default.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // %02x prints each byte as two lower-case hex digits, so a byte of -1 becomes
                    // ff and 10 becomes 0a, with colons between bytes.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * The Android id, or a random id when the device has none.
     */
    public static String getDeviceCode(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            // The random id is not stored, so on such a device each call returns a different
            // 32-character hex id.
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        return androidId;
    }

    /**
     * Screen size in pixels, "width*height".
     */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first: a screen 1080 pixels wide and 2340 high gives "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Keeps the user's notification switch from the web pages.
     */
    public static void setNoticeState(Context context, boolean isOn) {
        SpUtils.setBooleanValue(context, "notice_state", isOn);
    }
}
