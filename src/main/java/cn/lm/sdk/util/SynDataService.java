/*
 * Keeps one lazily created shared instance. synPurchase passes a DataUtils purchase to ApiClient
 * and maps the result onto the caller's callback.
 */
package cn.lm.sdk.util;

import android.app.Activity;

import cn.lm.sdk.apiAndCallback.ApiClient;

import fusion.lm.communal.utils.DataUtils;
import fusion.lm.means.callback.ICommonCallBack;

public class SynDataService {
	private static SynDataService instance;
	public static SynDataService getInstance(){
		if (instance==null){
			synchronized (SynDataService.class){
				instance= new SynDataService();
			}
		}
		return instance;
	}

	/**
	 * 调用google接口同步支付
	 */
	public void synPurchase(Activity activity,DataUtils purchase, final ICommonCallBack commonCallBack){
		// The callback reports a fixed status of 0 on success with the server text. On failure it
		// reports 1 with an empty message, so the original status and text are dropped.
		ApiClient.getInstance(activity).googleNewPayCallBack(purchase, new ICommonCallBack() {
			@Override
			public void onSuccess(int status, String str) {
				commonCallBack.onSuccess(0,str);
			}
			@Override
			public void onFailed(int status, String str) {
				commonCallBack.onFailed(1,"");
			}
		});
	}
}
