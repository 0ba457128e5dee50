/*
 * Base for login-flow screens. onCreate removes the title, goes fullscreen and installs an empty
 * RelativeLayout as the root. It then runs the subclass hooks in a fixed order: extras, layout,
 * view lookup, listeners, logic. The View overloads of setContentView put the given view into that
 * root, centred by default, with a no-op click listener. The int and String overloads replace the
 * whole window content instead. Back presses go to BackHandlerHelper first.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.lm.sdk.ui.fragment.BackHandlerHelper;
import cn.lm.sdk.util.ResourceUtil;

public abstract class BaseForLoginActivity extends BaseActivity implements OnClickListener {

	private String TAG = "---BaseForLoginActivity---";

	protected Activity mContext;
	private RelativeLayout mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before any content is set, otherwise the platform throws,
		// so it precedes the setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏并设置全屏

		mContentView = new RelativeLayout(this);
		// Calls super directly, because this class's own two-argument overload would add the root
		// into itself.
		super.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 默认布局填充父控件

		mContext = this;
		// mContext is assigned before the hooks run, so the hooks and the String-based lookups can
		// use it.
		initView();
	}

	/**
	 * 初始化VIEW
	 */
	private void initView() {
		// 获取Intent 额外传递的参数
		getExtraParams();
		// 加载该Activity布局
		loadViewLayout();
		// 查找View
		findViewById();
		// 设置控件的监听器
		setListener();
		// 对控件进行逻辑处理
		processLogic();
	}

	/**
	 * 获取Intent 额外传递的参数
	 */
	protected abstract void getExtraParams();

	/**
	 * 加载该Activity布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 查找View
	 */
	protected abstract void findViewById();

	/**
	 * 设置控件的监听器
	 */
	protected abstract void setListener();

	/**
	 * 对控件进行逻辑处理
	 */
	protected abstract void processLogic();

	/**
	 * 会覆盖系统preview的
	 */
	@Override
	public void setContentView(View view) {
		// With no params given, the view wraps its content and is centred in the root.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setContentView(view, layoutParams);
	}

	/**
	 * 会覆盖系统preview的
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// 相当于所有activity的setContentView都走当前方法
		mContentView.removeAllViews();
		// removeAllViews runs first, so the root always holds exactly one child.
		mContentView.addView(view, params);
		setStubClickListenerForView(view);// 防止点穿事件
	}

	/**
	 * 防止点穿事件
	 * 
	 * @param view
	 */
	private void setStubClickListenerForView(View view) {
		if (!view.hasOnClickListeners()) {// 防止重复添加null事件，把后面的listener覆盖掉
			// A clickable view consumes taps, so touches on it never reach views underneath.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
	}

	public View getParentView() {
		return mContentView;
	}

	public void finish() {
		super.finish();
	}

	/**
	 * 通过布局xml文件id，加载布局
	 * 
	 * @param layout：布局xml文件id
	 */
	public void setContentView(int layout) {
		// Goes to the platform directly, replacing the whole window content, including the
		// RelativeLayout root from onCreate.
		super.setContentView(layout);
	}

	/**
	 * 通过布局xml文件的名称，加载布局
	 * 
	 * @param layoutName：布局xml文件名称
	 */
	public void setContentView(String layoutName) {
		// Resolves the layout name through ResourceUtil, then replaces the window content just
		// like the int overload.
		super.setContentView(ResourceUtil.getLayoutId(mContext, layoutName));
	}

	/**
	 * 通过id控件id查找View控件
	 * 
	 * @param id：控件id
	 * @return View对象
	 */
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public View findViewById(String id) {
		// Resolves the id name through ResourceUtil before the lookup.
		return super.findViewById(ResourceUtil.getId(mContext, id));
	}

	/**
	 * 处理activity的返回键.
	 */
	@Override
	public void onBackPressed() {
		// The default back handling runs only when BackHandlerHelper returns false.
		if (!BackHandlerHelper.handleBackPress(this)) {
			super.onBackPressed();
		}
	}

}
