/*
 * Shows a simple title, description and single action button dialog whose style, layout and view
 * ids are all resolved by name through getIdentifier. getAndShow builds it, sets a centred
 * full-screen window that cannot be cancelled, and shows it. The button runs the ActionListener
 * and then dismisses.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class TipsDialog extends AlertDialog implements View.OnClickListener {

    private Activity context;
    private TextView tv_title, tv_desc;
    private Button btn_settings;
    private String title, desc, actionName;
    private ActionListener actionListener;

    /**
     * Protected, so outside the package and subclasses the dialog is created through getAndShow.
     */
    protected TipsDialog(Activity context, String title, String desc, String actionName, ActionListener actionListener) {
        super(context, context.getResources().getIdentifier("lmDialog", "style", context.getPackageName()));
        this.title = title;
        this.desc = desc;
        this.actionName = actionName;
        this.context = context;
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so initView must run after it or findViewById finds nothing.
        setContentView(getContext().getResources().getIdentifier("lmsdk_tips", "layout", context.getPackageName()));

        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The activity reference is dropped once the dialog is detached or stopped.
        context = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        context = null;
    }

    private void initView() {
        tv_title = findViewById(getContext().getResources().getIdentifier("tvTitle", "id", getContext().getPackageName()));
        tv_desc = findViewById(getContext().getResources().getIdentifier("tvDesc", "id", getContext().getPackageName()));
        btn_settings = findViewById(getContext().getResources().getIdentifier("btn_action", "id", getContext().getPackageName()));
        btn_settings.setOnClickListener(this);
        // Only non-empty strings replace the layout's default texts; null or "" keeps them.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        if (!TextUtils.isEmpty(desc)) {
            tv_desc.setText(desc);
        }

        if (!TextUtils.isEmpty(actionName)) {
            btn_settings.setText(actionName);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener sees the dialog while it is still showing, and dismiss follows even with no
        // listener.
        if (v.getId() == getContext().getResources().getIdentifier("btn_action", "id", getContext().getPackageName())) {
            if (actionListener != null) {
                actionListener.onClick(this);
            }
            dismiss();
        }
    }

    public static AlertDialog getAndShow(Activity context, String title, String desc, String actionName, ActionListener actionListener) {
        TipsDialog tips = new TipsDialog(context, title, desc, actionName, actionListener);
        // The parameters are built fresh rather than from getAttributes(), and
        // setCancelable(false) leaves the action button as the only way to close.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tips.getWindow().setAttributes(params);
        tips.setCancelable(false);
        tips.show();
        return tips;
    }

    public interface ActionListener {
        void onClick(Dialog dialog);
    }

}
