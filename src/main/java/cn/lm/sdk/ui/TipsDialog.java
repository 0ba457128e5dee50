/*
 * Builds a modal tip dialog from resources looked up by name, with a title, up to three text
 * blocks, a confirm action and optional close and cancel controls. Each control first cancels the
 * dialog if it is showing and then calls its matching listener, so listeners run after the dialog
 * is dismissed. The back key and touches outside the dialog cannot close it, so the buttons are
 * the only way out. Setters ignore null or empty text and keep whatever is already shown.
 */
package cn.lm.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lm.sdk.util.ResIdManager;

public class TipsDialog extends Dialog {
    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    private TextView content;
    private TextView content1;
    private TextView content2;

    private TextView action;
    private TextView cancel;
    private TextView title;
    private ImageView close;

    private static final String CUSTOM_DIALOG_STYLE = "lmDialog";

    /**
     * showClose and showCancel are unboxed, so passing null throws; hiding the cancel control also
     * hides the divider line next to it.
     */
    public TipsDialog(Context context, Boolean showClose, Boolean showCancel) {
        super(context, ResIdManager.getResId(context, "style", CUSTOM_DIALOG_STYLE));
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the layout root's own layout_ attributes are not applied
        // and the dialog window decides its size.
        View view = LayoutInflater.from(context).inflate(ResIdManager
                .getResId(context, "layout", "lmsdk_dialog_tips"), null);
        setContentView(view);
        close = (ImageView) findViewById(ResIdManager.getResId(context, "id", "lmsdk_dialog_close"));
        title = (TextView) findViewById(ResIdManager.getResId(context, "id", "pb_dialog_title"));
        content = (TextView) findViewById(ResIdManager.getResId(context, "id", "pb_dialog_content"));
        content1 = (TextView) findViewById(ResIdManager.getResId(context, "id", "pb_dialog_content1"));
        content2 = (TextView) findViewById(ResIdManager.getResId(context, "id", "pb_dialog_content2"));
        action = (TextView) findViewById(ResIdManager.getResId(context, "id", "pb_dialog_action"));
        ImageView line = (ImageView) findViewById(ResIdManager.getResId(
                context, "id", "pb_dialog_action_line"));
        cancel = (TextView) findViewById(ResIdManager.getResId(context, "id", "pb_dialog_cancel"));

        if (!showClose) {
            close.setVisibility(View.GONE);
        }
        
        if (!showCancel){
        	cancel.setVisibility(View.GONE);
        	line.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The isShowing check stops cancel from running on a dialog that is already
                // closed; the listener is called either way.
                if (TipsDialog.this.isShowing()) {
                    TipsDialog.this.cancel();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TipsDialog.this.isShowing()) {
                    TipsDialog.this.cancel();
                }
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TipsDialog.this.isShowing()) {
                    TipsDialog.this.cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setCancelText(String cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
    }

    public void setActionText(String actionText) {
        if (!TextUtils.isEmpty(actionText)) {
            action.setText(actionText);
        }
    }

    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    public void setContentText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // fromHtml followed by toString turns the markup into plain text and drops all
            // styling, and trim removes surrounding whitespace, so "<b> Hi </b>" shows as "Hi".
            content.setText(Html.fromHtml(text).toString().trim());
        }
    }

    public void setContent1Text(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The extra text blocks are made visible only when given text; calling with null or
            // empty never hides a block that was shown earlier.
            content1.setVisibility(View.VISIBLE);
            content1.setText(Html.fromHtml(text).toString().trim());
        }
    }

    public void setContent2Text(String text) {
        if (!TextUtils.isEmpty(text)) {
            content2.setVisibility(View.VISIBLE);
            content2.setText(Html.fromHtml(text).toString().trim());
        }
    }

    public void setOnConfirmListener(TipsActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Overloads rather than overrides Dialog's own setOnCancelListener, because the parameter type
     * differs; this listener fires only from the cancel button, not when the close or action
     * control cancels the dialog.
     */
    public void setOnCancelListener(TipsCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnCloseListener(TipsCloseListener listener) {
        this.closeListener = listener;
    }

    public interface TipsActionListener {
        public void onConfirm();
    }

    public interface TipsCancelListener {
        public void onCancel();
    }

    public interface TipsCloseListener {
        public void onClose();
    }

    /**
     * Consuming KEYCODE_BACK stops the default back handling that would cancel the dialog; other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
   
}
