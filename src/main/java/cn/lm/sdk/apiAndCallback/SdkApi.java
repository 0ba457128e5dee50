package cn.lm.sdk.apiAndCallback;

import android.app.Activity;
import android.content.Context;

import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.PayInfo;

import fusion.lm.means.callback.ICommonCallBack;

/**
 * SDK operations. UI steps take the Activity they run against, and their results come back through
 * the callback passed in, not as return values.
 */
public interface SdkApi {


    /**
     * 初始化
     *
     * @param context
     * @param initCallback
     */
    void init(final Activity context, LongMaoinitInfo mInfo, final InitCallback initCallback);



    /**
     * 登录
     *
     * @param context
     * @param loginCallBack
     */
    void showloginView(Activity context, LoginCallback loginCallBack);

    /**
     * 重新登录
     *
     * @param context
     * @param loginCallBack
     */
    void showReloginView(Activity context, LoginCallback loginCallBack);

    /**
     * 注销登陆
     *
     * @param context
     */
    void DoRelease(Context context);

    /**
     * 充值
     *
     * @param context
     * @param ci
     * @param chargeCallBack
     */
    void showChargeView(final Activity context, PayInfo ci, final ChargeCallback chargeCallBack);

    /**
     * 上传支付结果
     * @param context
     * @param chargeId
     * @param callBack
     */
    void reportOrder(final Activity context, final String chargeId , ICommonCallBack callBack  );

    /**
     * 设置SDK是否执行调试
     *
     * @param use_debug
     */
    void setDebuggable(boolean use_debug);

    void createFloatView(int[] Location);

    void controlFlowView(final Activity context, final boolean isShow);
}
