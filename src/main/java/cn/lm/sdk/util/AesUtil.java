/*
 * Stores and reads strings in an encrypted SharedPreferences file named jgsdk_sp, which is a
 * different file from the one AES uses. Preference names are encrypted with AES256-SIV and values
 * with AES256-GCM. Values are written in their given case, but both methods return them
 * uppercased, and either method returns null when any step throws.
 */
package cn.lm.sdk.util;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import fusion.lm.means.proxy.FusionCommonSdk;

public class AesUtil {

    private final String FILE_NAME = "jgsdk_sp";
    /**
     * 获取加密存储中 key 对应的数据（大写）
     */
    public String getDesString(String key)
    {
        try
        {
            SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.create(
                    FILE_NAME,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),

                    FusionCommonSdk.getInstance().getContext().getApplicationContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM

            );
            String des = encryptedSharedPreferences.getString(key, "");
            // An absent key gives "", which stays "". A stored "ab12" comes back as "AB12".
            des = des.toUpperCase();
            return des;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }


    public String getEncString(String iv, String key)
    {
        try {
            SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.create(
                    FILE_NAME,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    FusionCommonSdk.getInstance().getContext().getApplicationContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM

            );
            // iv is the preference name and key is the value stored under it. apply() writes
            // asynchronously.
            encryptedSharedPreferences.edit().putString(iv,key).apply();



            key = key.toUpperCase();
            return key;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
