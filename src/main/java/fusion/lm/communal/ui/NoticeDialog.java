/*
 * Wraps an AlertDialog whose buttons and dismissal all report to one optional dialogListener. The
 * constructor only stores the texts and wires the dismiss hook. The buttons, the message and
 * cancelability are all set in show(type), so calling the inherited show() directly gives a dialog
 * with no buttons and no message. Any type other than 2 or 3 behaves like 1.
 */
package fusion.lm.communal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import fusion.lm.communal.primary.listenercallbacks.dialogListener;

/**
 * Notice dialog of the base channel. show(1): a notice; show(2): a notice that back and outside
 * touches can't close (ban); show(3): a confirm dialog whose second text labels the cancel button
 * (exit).
 */
public class NoticeDialog extends AlertDialog {
    private final Activity activity;
    private final String content;
    private final String actionText;
    private final dialogListener listener;

    public NoticeDialog(Activity activity, String title, String content, String actionText, dialogListener listener) {
        super(activity);
        this.activity = activity;
        this.content = content;
        this.actionText = actionText;
        this.listener = listener;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // AlertDialog buttons close the dialog after their click, so onDismiss also follows
        // clickConfirm or clickCancel, not only back presses and outside touches.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (NoticeDialog.this.listener != null) {
                    NoticeDialog.this.listener.onDismiss();
                }
            }
        });
    }

    public void show(int type) {
        // A finishing Activity can't host a dialog window, so the call returns quietly and no
        // callback fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An empty action text falls back to the platform's own OK label.
        String confirm = TextUtils.isEmpty(actionText) ? activity.getString(android.R.string.ok) : actionText;
        setButton(BUTTON_POSITIVE, confirm, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.clickConfirm();
                }
            }
        });
        // For type 3, content becomes the cancel label and no message is shown: content "Stay"
        // with an empty action text gives the buttons OK and Stay.
        if (type == 3) {
            String cancel = TextUtils.isEmpty(content) ? activity.getString(android.R.string.cancel) : content;
            setButton(BUTTON_NEGATIVE, cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.clickCancel();
                    }
                }
            });
        } else {
            setMessage(content);
        }
        // Only type 2 blocks back and outside touches; its confirm button still closes it.
        setCancelable(type != 2);
        show();
    }
}
