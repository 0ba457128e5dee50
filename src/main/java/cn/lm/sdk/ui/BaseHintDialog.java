/*
 * Hint dialog with a title, a content text, and either a single action button or a left/right
 * button pair, plus an optional close icon. Views are resolved by name through getIdentifier
 * against the context's package, so the layout lmsdk_base_dialog and the style lm_gift_dialog must
 * exist there. The close icon starts hidden and the back key is consumed, so the dialog closes
 * only through dismiss, either from the close icon or from the caller's own listeners.
 */
package cn.lm.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 基础的Dialog，里面包含的组件有， 标题，内容，，操作按钮
 *
 */
public class BaseHintDialog extends Dialog {

	public TextView tvTitleView;
	public TextView tvContentView;
	public TextView tvActionView;
	private ImageView closeView;
	private LinearLayout llActionView;

	public TextView bottomLeftView;
	public TextView bottomRightView;

	public BaseHintDialog(Context context) {
		super(
				context,
				context.getResources().getIdentifier("lm_gift_dialog", "style",
						context.getPackageName()));
		init(context);
	}

	public void init(final Context context) {
		// setContentView must come before the findViewById calls, which return null for views not
		// yet in the dialog.
		setContentView(context.getResources().getIdentifier("lmsdk_base_dialog",
				"layout", context.getPackageName()));
		tvTitleView = this.findViewById(context.getResources()
				.getIdentifier("tv_title", "id",
						getContext().getPackageName()));
		tvContentView = this.findViewById(context.getResources()
				.getIdentifier("tv_content", "id",
						getContext().getPackageName()));
		tvActionView = this.findViewById(context.getResources()
				.getIdentifier("tv_action", "id",
						getContext().getPackageName()));
		closeView = this.findViewById(context.getResources()
				.getIdentifier("iv_close", "id", getContext().getPackageName()));
		llActionView = this.findViewById(context.getResources()
				.getIdentifier("ll_action", "id",
						getContext().getPackageName()));

		bottomLeftView = this.findViewById(context.getResources()
				.getIdentifier("tv_left", "id",
						getContext().getPackageName()));
		bottomRightView = this.findViewById(context.getResources()
				.getIdentifier("tv_right", "id",
						getContext().getPackageName()));
		closeView.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode,
					KeyEvent event) {
				// Returning true for the back key, on both its down and up events, consumes it, so
				// back never cancels the dialog; other keys pass on.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitle(String title) {
		this.tvTitleView.setText(title);
	}

	public void setContent(String content) {
		this.tvContentView.setText(content);
	}

	public void setAction(String action) {
		this.tvActionView.setText(action);
	}

	public void setAction(String left, String right) {
		this.bottomLeftView.setText(left);
		this.bottomRightView.setText(right);
	}

	/** 显示关闭图标 */
	public void showCloseImage() {
		this.closeView.setVisibility(View.VISIBLE);
	}

	/** 取消简单的按钮显示 */
	public void showBottomAction() {
		// Switches from the single tvActionView to the ll_action row holding bottomLeftView and
		// bottomRightView; their text is set with setAction(left, right) and their clicks with
		// setBottomActionClick.
		this.tvActionView.setVisibility(View.GONE);
		this.llActionView.setVisibility(View.VISIBLE);
	}

	public void setActionClick(View.OnClickListener listener) {
		this.tvActionView.setOnClickListener(listener);
	}

	/** 设置底部左右按钮的点击事件 */
	public void setBottomActionClick(View.OnClickListener leftListener,
			View.OnClickListener rightListener) {
		this.bottomLeftView.setOnClickListener(leftListener);
		this.bottomRightView.setOnClickListener(rightListener);
	}
}
