/*
 * Writes a string to a file as UTF-8, creating missing parent directories and overwriting earlier
 * content, and reports failure as false rather than throwing.
 */
package cn.lm.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Plain (unencrypted) file writes.
 */
public class FileIOUtils {

    /**
     * Writes the text as UTF-8, replacing the file and creating its directories; false on failure.
     */
    public static boolean writeFileFromString(String filePath, String content) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // A parent that is missing and cannot be created fails before any stream is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // Append is false, so an existing file is truncated first.
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The close runs on both paths; a close error is only logged and leaves the returned
            // value as it was.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
