/*
 * Reads values from the app's manifest meta-data bundle, fetched through PackageManager on first
 * use and kept in one static field that every getter shares. Each getter returns a default (0, the
 * given def, false-style def, or "") when the key is missing or the lookup fails, logging the
 * exception instead of throwing.
 */
package com.valtato.monitor.lmsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

    /**
     * Stays null if the app declares no meta-data, so each later call retries the PackageManager
     * lookup.
     */
    static Bundle metaData;

    public static int getMetaInt(Context context, String name) {
        return getMetaInt(context, name, 0);
    }

    public static int getMetaInt(Context context, String name, int def) {
        if (metaData != null) {
            // Bundle typed getters also return def when the stored value has another type.
            return metaData.getInt(name, def);
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = appinfo.metaData;
            // If the app has no meta-data this throws a NullPointerException, which the catch
            // turns into def.
            return metaData.getInt(name, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;

    }

    public static String getMetaString(Context context, String name) {
        if (metaData != null) {
            // A missing key gives "", the same as the failure path below.
            return metaData.getString(name, "");
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = appinfo.metaData;

            return metaData.getString(name, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean getMetaBoolean(Context context, String name, boolean def) {
        Bundle data = loadMetaData(context);
        // A null bundle means no meta-data or a failed lookup; either gives def.
        return data == null ? def : data.getBoolean(name, def);
    }

    /**
     * The value as text whatever its type (a numeric-looking id is stored as a number); "" if
     * missing.
     */
    public static String getMetaMsg(Context context, String name) {
        Bundle data = loadMetaData(context);
        // Bundle.get returns the value as stored, whatever its type, so String.valueOf turns an
        // integer into its digits.
        Object value = data == null ? null : data.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            // A package without a version name gives "" rather than null, like the failure path.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the lookup fails or the app has no meta-data; callers handle that case.
     */
    private static Bundle loadMetaData(Context context) {
        if (metaData != null) {
            return metaData;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = appinfo.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

}
