/*
 * Loading dialog whose message can be set before or after it is shown. setMessage stores the text
 * and, once onCreate has found the views, also applies it, hiding the label when the text is
 * empty.
 */
package cn.lm.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A loading dialog: the animation of jgsdk_dialog_loading with a message under it.
 */
public class MyProgressDialog extends Dialog {

    private String message;
    private TextView messageView;
    private ImageView imageView;

    public MyProgressDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "jg_public_dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "jgsdk_dialog_loading"));
        imageView = (ImageView) findViewById(ResourceUtil.getId(getContext(), "imageView"));
        messageView = (TextView) findViewById(ResourceUtil.getId(getContext(), "jgsdk_loading_message"));
        // Applies a message set before the dialog was created, when the views did not yet exist.
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate the view is null; the text is kept in message and applied when the
        // dialog is created.
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The image's background is run as a frame animation; calls made before onCreate do nothing.
     */
    public void startAnimation() {
        if (imageView != null) {
            ((AnimationDrawable) imageView.getBackground()).start();
        }
    }

    public void stopAnimation() {
        if (imageView != null) {
            ((AnimationDrawable) imageView.getBackground()).stop();
        }
    }
}
