/*
 * Dialog for the picture notice. onCreate sets the title, wires the close button and the picture,
 * then fetches the picture off the main thread and posts it back to the ImageView. A tap on the
 * picture opens CommonWebviewActivity with the jump URL under the extra "webview_url" when there
 * is one, and closes the dialog either way.
 */
package cn.lm.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lm.sdk.CommonWebviewActivity;
import cn.lm.sdk.apiAndCallback.ApiClient;

import fusion.lm.communal.utils.various.ThreadManager;

/**
 * The picture notice of init: the picture opens the notice page, the close button dismisses.
 */
public class NoticeAdDialog extends Dialog {

    /**
     * The three values are fixed at construction and read only in onCreate.
     */
    private final String imageUrl;
    private final String jumpUrl;
    private final String title;

    public NoticeAdDialog(Context context, String imageUrl, String jumpUrl, String title) {
        super(context, ResourceUtil.getStyleId(context, "jg_public_dialog"));
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "lmsdk_dialog_notice_ad"));
        TextView titleView = (TextView) findViewById(ResourceUtil.getId(getContext(), "lmsdk_notice_ad_title"));
        titleView.setText(title);
        findViewById(ResourceUtil.getId(getContext(), "lmsdk_notice_ad_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ImageView imageView = (ImageView) findViewById(ResourceUtil.getId(getContext(), "lmsdk_notice_ad_image"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty jumpUrl skips the page, so the tap only closes the dialog.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                    intent.putExtra("webview_url", jumpUrl);
                    getContext().startActivity(intent);
                }
                dismiss();
            }
        });
        // The network fetch runs through ThreadManager, so onCreate returns without waiting for
        // the picture.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ApiClient.getInstance(getContext()).getNetBitmap(imageUrl);
                // Views may only be changed on the UI thread, so the bitmap is posted back through
                // the view; a null bitmap leaves the view empty.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
