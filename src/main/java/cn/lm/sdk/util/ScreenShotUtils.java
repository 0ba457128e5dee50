/*
 * Renders an Activity's decor view into a bitmap and writes bitmaps as PNG files into the
 * app-specific external pictures directory. The two methods share no state, so a bitmap from
 * captureScreenWindow can be handed straight to saveBitmapForSdCard.
 */
package cn.lm.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screenshots of the SDK's own window, such as a new account's credentials.
 */
public class ScreenShotUtils {

    public static Bitmap captureScreenWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of zero makes
        // createBitmap throw; at 4 bytes per pixel, a 1080x1920 window takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as <name>.png in the app's external pictures folder.
     */
    public static boolean saveBitmapForSdCard(Context context, String name, Bitmap bitmap) {
        // getExternalFilesDir may return null when shared storage is unavailable, and that case
        // returns false below.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (bitmap == null || dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten.
            out = new FileOutputStream(new File(dir, name + ".png"));
            // PNG is lossless, so the quality 100 is ignored; compress reports whether the image
            // was written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed even when compress failed; a close error is only logged and
            // doesn't change the value already being returned.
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
