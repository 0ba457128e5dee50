/*
 * Wraps an Android Dialog that is fully built in the constructor: it uses the subclass's style id,
 * or a style named "pb_Dialog" when that id is 0, and removes the title. It then centres the
 * subclass's view in a full-size RelativeLayout, keeps the soft keyboard hidden and stretches the
 * window over the screen. The public methods pass straight through to that dialog, and the setters
 * return this so calls can be chained.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.lm.sdk.util.ResourceUtil;

/**
 * 所有弹出Dailog的抽象类
 *
 */
public abstract class BasePopDialog {

	/**
	 * 屏幕显示对象
	 */
	private Display display;
	/**
	 * 上下文环境
	 */
	protected Context mContext;

	protected Dialog dialog;

	/**
	 * 设置Dialog布局文件的方法
	 */
	protected abstract View getView();

	protected abstract int getDialogStyleId();

	public BasePopDialog(Context context) {
		mContext = context;
		// 获取当前屏幕
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// getDialogStyleId and getView run here, inside the superclass constructor, so subclass
		// fields are not yet initialised when they are called.
		if (getDialogStyleId() == 0) {
			dialog = new Dialog(context, ResourceUtil.getStyleId(mContext, "pb_Dialog"));
		} else {
			dialog = new Dialog(context, getDialogStyleId());
		}
		// 去掉标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout contentLayout = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// WRAP_CONTENT plus CENTER_IN_PARENT keeps the child at its own size in the middle of the
		// full-screen layout.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		View childView = getView();
		contentLayout.addView(childView, layoutParams);
		dialog.setContentView(contentLayout);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}
	public BasePopDialog setCancelable(boolean flag){
		dialog.setCancelable(flag);
		return this;
	}
	public BasePopDialog setDismissListener(DialogInterface.OnDismissListener l){
		dialog.setOnDismissListener(l);
		return this;
	}
	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
	public boolean isShowing(){
		return dialog.isShowing();
	}
}
