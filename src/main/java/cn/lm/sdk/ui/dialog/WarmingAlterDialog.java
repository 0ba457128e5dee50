/*
 * Shows a warning with three buttons and reports the user's choice through an ICommonCallBack.
 * createDialog stores the callback, shows the layout and then binds the buttons. The bind-account
 * button reports onSuccess(0, ""), the unsubscribe button reports onFailed(-1, ""), and the close
 * button only dismisses. Touches at or beyond the window edges cancel without a callback.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.means.callback.ICommonCallBack;

/**
 * WarmingAlterDialog
 * 温馨提示弹窗
 *
 */
public class WarmingAlterDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout dialogCloseBtn;
    private TextView dialogConfirmBtn;
    private TextView dialogLogoutBtn;
    private Context mContext;
    private View inflate;

    /**
     * Read on every click of the bind or unsubscribe button, so createDialog must have set it.
     */
    private ICommonCallBack mICommonCallBack;

    public WarmingAlterDialog(Context context) {
        super(context, ResUtils.getInstance().getStyleResIDByName("jg_dialog_style"));
        this.mContext = context;
    }

    /***
     * 初始化界面的确定和取消
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * 创建dialog
     */
    public void createDialog(ICommonCallBack iCommonCallBack) {
        mICommonCallBack = iCommonCallBack;

        inflate = LayoutInflater.from(mContext).inflate(ResUtils.getInstance().getLayoutResByName("lmsdk_alter_warming_switch_account_dialog"), null);
        setContentView(inflate);

        Window window = getWindow();
        window.setBackgroundDrawableResource(ResUtils.getInstance().getColorResIDByName("lm_transparent"));
        window.setAttributes(window.getAttributes());
        create();
        show();
        // Binding follows show(); the views already exist because the layout was inflated and set
        // above.
        setBindView(inflate);
    }

    public void setBindView(View inflate) {

        dialogCloseBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("pb_close_back_btn"));
        dialogCloseBtn.setOnClickListener(this);
        dialogLogoutBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("pb_unsubscribe_btn"));
        dialogLogoutBtn.setOnClickListener(this);
        dialogConfirmBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("pb_bind_account_btn"));
        dialogConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (dialogCloseBtn == view) {
            dismiss();
        } else if (dialogLogoutBtn == view) {
            // Unsubscribe is reported as a failure with code -1 and an empty message, after the
            // dialog closes.
            dismiss();
            mICommonCallBack.onFailed(-1, "");
        } else if (dialogConfirmBtn == view) {
            // Bind account is reported as success with code 0, after dismissal.
            dismiss();
            mICommonCallBack.onSuccess(0, "");
        }
    }


    /**
     * Cancelling by an outside touch calls neither onSuccess nor onFailed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        if (window == null) {
            return false;
        }
        View decorView = window.getDecorView();
        if (isShowing()) {
            if (shouldCloseOnTouch(event, decorView)) {
                cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * For a 400 by 300 decor, (401, 50) or (10, 0) returns true, and (200, 150) returns false.
     */
    private boolean shouldCloseOnTouch(MotionEvent event, View decorView) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (x <= 0 || y <= 0 || x > decorView.getWidth() || y > decorView.getHeight()) {
            return true;
        }
        return false;
    }
}
