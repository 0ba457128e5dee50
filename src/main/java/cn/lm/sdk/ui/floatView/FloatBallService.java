/*
 * Runs as a bound service that owns at most one floating ball view and lets an Activity drive it
 * through the binder. A caller binds, gets the service from FlyingBallServiceBinder, and calls
 * init with an Activity to build the view. The display, hide, red-dot and reload calls then
 * forward to that view. Each of these does nothing while no view exists. destroy, also run from
 * onDestroy, tears the view down and clears it so init can build a new one.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 悬浮窗服务
 */
public class FloatBallService extends Service {

	/**
	 * Null until init runs and again after destroy; every forwarding method checks it first.
	 */
	private FlyingBallNativeView flyingBallView = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder is handed to each bind, and every binder returns this same service
		// instance.
		return new FlyingBallServiceBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroy();
	}

	/**
	 * 获取悬浮窗服务实例.
	 */
	public class FlyingBallServiceBinder extends Binder{
		FloatBallService getService() {
			return FloatBallService.this;

		}
	}

	/**
	 * 悬浮窗创建.
	 */
	public void init(Activity context){
		// Double-checked creation means repeated init calls keep the first view and ignore later
		// activities.
		if(flyingBallView == null) {
			synchronized (FloatBallService.class) {
				if(flyingBallView == null) {
					flyingBallView = new FlyingBallNativeView(context);
				}
			}
		}
	}
	
	public void reload(Activity activity){
		if(flyingBallView != null) {
			flyingBallView.resetBitmap(activity);
		}
	}



	/**
	 * 展示完整悬浮窗.
	 */
	public void displayFull(Activity activity) {
		if(flyingBallView != null) {
			flyingBallView.displayFull(activity);
		}
	}


	/**
	 * 展示小型悬浮窗.
	 */
	public void displaySmall() {
		if(flyingBallView != null) {
			flyingBallView.displaySmall();
		}
	}

	/**
	 * 隐藏悬浮窗.
	 */
	public void disappear() {
		if(flyingBallView != null) {
			flyingBallView.disappear();
		}
	}

	/**
	 * 销毁悬浮窗.
	 */
	public void destroy(){
		if(flyingBallView != null) {
			flyingBallView.destroy();
			flyingBallView = null;
		}
	}


	/**
	 * With no view, this reports true, so an uncreated ball counts as hidden.
	 */
	public boolean isDisappear() {
		if(flyingBallView != null) {
			return flyingBallView.isDisappear();
		}
		return true;
	}
	
	/**
	 * 隐藏悬浮窗弹出式窗口.
	 */
	public void hidePopupWindow(){
		if(flyingBallView != null) {
			flyingBallView.hidePopupWindow();
		}
	}


	/**
	 * 展示新消息红点.
	 *
	 * @param showTweetDot   活动中心推文
	 * @param showPackageDot 礼包中心礼包
	 */
	public void displayRedDot(boolean showTweetDot, boolean showPackageDot) {
		if(flyingBallView != null) {
			flyingBallView.displayRedDot(showTweetDot, showPackageDot);
		}
	}


	/**
	 * 隐藏新消息红点.
	 */
	public void hideRedDot(){
		if(flyingBallView != null) {
			flyingBallView.hideRedDot();
		}
	}
}
