/*
 * Shows a bind-account chooser with a close button and email, Facebook and Google buttons, then
 * reports the choice through an ICommonCallBack. The dialog stays empty until createDialog runs:
 * it inflates the layout, shows the dialog and then binds the buttons. Each choice button
 * dismisses the dialog and calls onSuccess with its code: 0 for email, 1 for Facebook and 2 for
 * Google. A touch that lands outside the window's decor view cancels the dialog.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.means.callback.ICommonCallBack;

public class BindAccountDialog extends Dialog implements View.OnClickListener{

    public BindAccountDialog(Context context) {
        super(context, ResUtils.getInstance().getStyleResIDByName("jg_dialog_style"));
        this.mContext = context;
    }

    private Context mContext;
    private View inflate;
    private RelativeLayout dialogCloseBtn;
    private Button bindEmailBtn;
    private Button googleAccountBtn;
    private Button facebookBtn;
    private TextView dialogCancelBtn;
    private TextView dialogConfirmBtn;
    private ICommonCallBack mICommonCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs inside create() in createDialog, so outside-touch cancelling is switched
        // on before the dialog is first shown.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }
    /**
     * The callback must be stored before the buttons are bound, because onClick calls it with no
     * null check.
     */
    public void createDialog(ICommonCallBack iCommonCallBack) {
        this.mICommonCallBack = iCommonCallBack;
        inflate = LayoutInflater.from(mContext).inflate(
                ResUtils.getInstance().getLayoutResByName("lmsdk_select_bind_account_list"), null);
        setContentView(inflate);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(ResUtils.getInstance().getColorResIDByName("lm_transparent"));
        window.setAttributes(window.getAttributes());
        // The views are looked up only after create and show, so clicks are handled only once
        // setBindView has run.
        create();
        show();
        setBindView(inflate);
    }

    public void setBindView(View inflate) {
        dialogCloseBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("pb_close_back_btn"));
        dialogCloseBtn.setOnClickListener(this);
        // 绑定邮箱
        bindEmailBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("jgov_string_user_bind_email_btn"));
        bindEmailBtn.setOnClickListener(this);

        // facebook绑定
        facebookBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("jgov_string_user_bind_facebook_btn"));
        facebookBtn.setOnClickListener(this);
        // google绑定
        googleAccountBtn = inflate.findViewById(ResUtils.getInstance().getIdResByName("jgov_string_user_bind_google_account_btn"));
        googleAccountBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields that setBindView filled in, so a click
        // from any other view does nothing.
        if(dialogCloseBtn == v){
            //关闭
            dismiss();
        }else if(bindEmailBtn == v){
            dismiss();
            // The close button sends no callback; only the three bind buttons report a code.
            mICommonCallBack.onSuccess(0, "");
        }else if(facebookBtn == v){
            dismiss();
            mICommonCallBack.onSuccess(1,"");
        }else if(googleAccountBtn == v){
            dismiss();
            mICommonCallBack.onSuccess(2,"");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Window window = getWindow();
        if (window == null) {
            return false;
        }
        final View decor = window.getDecorView();
        if (isShowing() && shouldCloseOnTouch(event, decor)) {
            // cancel rather than dismiss is used, so a registered cancel listener also fires.
            cancel();
            return true;
        }
        return false;
    }

    private boolean shouldCloseOnTouch(MotionEvent event, View decorView) {
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        // With a 600x400 decor view, a touch at (650, 100) has x > 600, so the dialog closes. A
        // touch at (0, 50) also closes it, because coordinates of 0 or less count as outside.
        return x <=0  || y <= 0 || x > decorView.getWidth() || y > decorView.getHeight();
    }
}
