/*
 * Shows a full-screen dialog built from the jg_dialog_style layout. createDialog inflates the
 * layout, then builds and shows a centred dialog with a transparent window background, and
 * dismissDialog closes it.
 */
package fusion.lm.communal.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import fusion.lm.communal.utils.various.ResUtils;

/**
 * The Dialog this class extends is never shown here. createDialog builds and shows a separate
 * inner Dialog, and dismissDialog closes only that one.
 */
public class JGMCDialog extends Dialog {

    private Context mContext;
    private Dialog dialog;
    private View inflate;

    public JGMCDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Each call inflates a fresh view and replaces the dialog field, so dismissDialog reaches only
     * the most recent dialog. Touches outside the dialog do not cancel it.
     */
    public void createDialog() {
        inflate = LayoutInflater.from(mContext).inflate(ResUtils.getInstance().getLayoutResByName("jg_dialog_style"), null);
        dialog = new Dialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dialog.create();
        dialog.show();
    }

    /**
     * Does nothing before createDialog has run.
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

}
