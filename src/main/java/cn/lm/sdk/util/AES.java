/*
 * Reads and writes strings in an encrypted SharedPreferences file named jgsdk_aes. The file is
 * protected by a master key from the Android keystore and opened through the SDK's application
 * context. Each method opens the file anew and returns null if opening, reading or writing throws.
 */
package cn.lm.sdk.util;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import fusion.lm.means.proxy.FusionCommonSdk;

public class AES
{


    private final String FILE_NAME = "jgsdk_aes";

    public String getDesString(String key, String iv)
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
            // A missing entry yields an empty string, not null, so null from this method only
            // signals an exception.
            String des = encryptedSharedPreferences.getString(key, "");
            return des;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以 iv 自身为键保存 iv，并返回其大写形式
     */
    public String getEncString(String iv, String key)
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
            // apply() queues the disk write asynchronously, so the file may not yet hold the entry
            // when this method returns.
            encryptedSharedPreferences.edit().putString(iv,iv).apply();



            // The returned value is the uppercased iv, so "ab12" comes back as "AB12" while the
            // stored entry keeps its original case.
            iv = iv.toUpperCase();
            return iv;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
