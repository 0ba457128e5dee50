/*
 * encrypt turns UTF-8 text into cipher bytes and then hex through toHex; decrypt reverses the
 * steps with fromHex. Both return null in place of throwing, so a wrong key, bad padding or bad
 * hex all look the same to the caller.
 */
package fusion.lm.communal.utils.encode;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher shared with the server: AES/ECB/PKCS5Padding keyed by the UTF-8 bytes of
 * the key (16 characters = AES-128). Cipher text travels as lower-case hex.
 */
public class Encryption {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Encrypts the text; null on any failure.
     */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 byte length must be 16, 24 or 32; a 15-character ASCII key makes
            // init throw, and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return toHex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts hex cipher text; null on any failure.
     */
    public static String decrypt(String hex, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; masking with 0xf drops the sign, so
            // byte -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            // Thrown here and caught in decrypt, so an odd-length input makes decrypt return null.
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            // Upper- and lower-case digits are both accepted: "A0" and "a0" both give byte 0xA0,
            // stored as -96.
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
