/*
 * Builds and shows the SDK's dialogs: tip dialogs with title, content, action and cancel text, a
 * progress dialog with an animation, and a notice ad dialog. Each public tip method only chooses
 * which of the close and cancel buttons to show, then forwards to one private builder. Every
 * method returns its dialog so the caller can dismiss it later.
 */
package cn.lm.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.lm.sdk.ui.TipsDialog;

/**
 * 公共对话框类
 */
public class DialogHelper {
    /**
     * @param isShowClose 是否显示关闭按钮
     * @param isShowCancel 是否显示取消按钮
     */
	private static TipsDialog showTips(final Activity context, boolean isShowClose, boolean isShowCancel,  String title, String content, String actionText, String cancelText){

		TipsDialog dialog;
		// For a null or finishing activity, the dialog is still constructed and returned, but it
		// gets no text and is not shown.
		if (context != null && !context.isFinishing()) {
			dialog = new TipsDialog(context, isShowClose, isShowCancel);

			dialog.setTitleText(title);
			dialog.setContentText(content);
			dialog.setActionText(actionText);
			dialog.setCancelText(cancelText);

			dialog.show();

		} else {
			dialog = new TipsDialog(context, isShowClose, isShowCancel);
		}
		return dialog;
	}


    /**
     * 显示 取消按钮
     */
		public static TipsDialog showTipsOnlyNoClose (final Activity context, String title, String content, String actionText, String cancelText){
			return showTips(context, false, true, title, content, actionText, cancelText);
		}

    /**
     * 显示 关闭按钮
     */
		public static TipsDialog showTipsOnlyNoCancel (final Activity context, String title, String content, String actionText){
			// With no cancel button shown, the cancel text is passed as empty.
			return showTips(context, true, false, title, content, actionText, "");
		}
        public static TipsDialog showTipsNoCloseAndNoCancel (final Activity context,  String title, String content, String actionText){
			return showTips(context, false, false, title, content, actionText, "");
		}

    /**
     * 显示 关闭按钮和取消按钮
     */
		public static TipsDialog showTips (final Activity context, String title, String content, String actionText, String cancelText){
			return showTips(context, true, true, title, content, actionText, cancelText);
		}
	
	
    /**
     *  显示等待对话框
     * @param isCancelable  是否可以取消
     */
    public static Dialog showProgress(Context context, String message, boolean isCancelable) {

        final MyProgressDialog progressDialog = new MyProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        // Only the back key can cancel it, and only when isCancelable is true. Touches outside the
        // dialog are ignored.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // The animation is stopped on every dismissal, whether by cancel or by code, so it
                // does not keep running after the dialog is gone.
                progressDialog.stopAnimation();

            }
        });
        progressDialog.show();
        progressDialog.startAnimation();
        return progressDialog;
    }

	public static Dialog showNoticeAdDialog(Context context, String noticeImageUrl, String noticeJumpUrl, String adTitle) {
		NoticeAdDialog noticeAdDialog = new NoticeAdDialog(context, noticeImageUrl, noticeJumpUrl, adTitle);
		noticeAdDialog.setCancelable(true);
		// The back key closes it, but touches outside it do not.
		noticeAdDialog.setCanceledOnTouchOutside(false);
		noticeAdDialog.show();
		return noticeAdDialog;
	}

}
