package com.valtato.monitor.lmsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

    /**
     * Caches the application meta-data after the first successful lookup. The int and string
     * getters share this cache.
     */
    static Bundle metaData;

    public static int getMetaInt(Context context, String name) {
        return getMetaInt(context, name, 0);
    }

    public static int getMetaInt(Context context, String name, int def) {
        if (metaData != null) {
            return metaData.getInt(name, def);
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the app declares no meta-data, this is null and the next line throws. The catch
            // then returns def, and the lookup is tried again on the next call.
            metaData = appinfo.metaData;
            return metaData.getInt(name, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;

    }

    public static String getMetaString(Context context, String name) {
        if (metaData != null) {
            // Returns null for a missing key. The failure path below returns "" instead, so
            // callers should test for both.
            return metaData.getString(name);
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = appinfo.metaData;

            return metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
