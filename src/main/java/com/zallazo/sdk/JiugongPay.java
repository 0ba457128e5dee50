package com.zallazo.sdk;

import android.app.Activity;

/**
 * 九宫支付类
 */

public class JiugongPay implements IPay {
    /**
     * The activity argument is ignored; payment goes through the JiugongSDK singleton.
     */
    public JiugongPay(Activity activity){}
    /**
     * 支付接口
     *
     * @param payParams 支付参数
     */
    @Override
    public void pay(PayParams payParams) {
        JiugongSDK.getInstance().pay(payParams);
    }

    /**
     * 是否支持某个接口
     *
     * @param param 接口名
     */
    @Override
    public boolean isSupportMethod(String param) {
        return true;
    }
}
