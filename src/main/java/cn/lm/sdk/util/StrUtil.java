package cn.lm.sdk.util;

/**
 * String helpers.
 */
public class StrUtil {

    /**
     * The characters at even positions (0, 2, 4, ...). For the request key md5(ts)+md5(ts),
     * 64 characters, this gives 32 characters: an AES-256 key for Encryption.
     */
    public static String getEvenStr(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += 2) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
