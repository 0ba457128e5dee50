package cn.lm.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.ui.floatView.FloatSlideNativeView;

public class JgSdkLoadingDialog extends Dialog {

	public JgSdkLoadingDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	public JgSdkLoadingDialog(Context context) {
        this(context, ResourceUtil.getStyleId(context,"jg_public_dialog"));
    }
	
	 protected String getLayoutName() {
	        return "jgsdk_dialog_loading";
	    }
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        setContentView(ResourceUtil.getLayoutId(getContext(), getLayoutName()));
	        setCancelable(true);
	        // The layout's imageView background must be an AnimationDrawable, or the cast throws.
	        final ImageView imageView = (ImageView)findViewById(ResourceUtil.getId(getContext(),"imageView"));
	        ((AnimationDrawable) imageView.getBackground()).start();

	    }

	/**
	 * 单例
	 */
	private static JgSdkLoadingDialog instance = null;
	/**
	 * One dialog per process, built from the SDK manager's context. It is built again when that
	 * context has changed since (the old window may be gone); the dialog's own context wraps the
	 * one it was built from.
	 */
	public static JgSdkLoadingDialog getInstance() {
	        Activity context = SdkCenterManager.getInstance().getContext();
	        if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
	            synchronized (FloatSlideNativeView.class) {
	                if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
	                    instance = new JgSdkLoadingDialog(context);
	                }
	            }
	        }
	        return instance;
	}
	
	/**
	 * Both methods act on the shared instance, not necessarily on this object.
	 */
	public void showLoading(){
		instance.show();
	}
	public void dismissLoading(){
		instance.dismiss();
	}
}
