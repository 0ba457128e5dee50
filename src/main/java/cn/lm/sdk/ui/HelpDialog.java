/*
 * Wraps a HelpUIDialog that is built on the first show() and reused afterwards. init already shows
 * the new dialog, so the isShowing check keeps show() from showing it twice, and later calls show
 * it again only after it has been dismissed.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class HelpDialog {
    private Activity context;
    private AlertDialog mDialog;

    public HelpDialog(Activity context) {
        this.context = context;
    }

    public synchronized void show() {
        if (this.mDialog == null) {
            mDialog = init();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private AlertDialog init() {
        HelpUIDialog dialog = new HelpUIDialog(context,
                context.getResources().getIdentifier("lmDialog", "style",
                        context.getPackageName()));

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Fills the window in both dimensions and centers it; touches outside cancel the dialog.
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

}
