/*
 * Declares the operations a channel SDK implementation must provide: setup with a
 * FusionsdkListener, login, logout, exit, payment, data submission and event reporting, real-name
 * queries, and channel and game identifiers.
 */
package fusion.lm.means.module;

import android.app.Activity;

import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUploadEventData;
import fusion.lm.means.proxy.FusionUserExtraData;

public interface CommonInterface extends IModule {
    /**
     * Key under which ModuleFactory stores the implementation class name read from the manifest
     * meta-data fusion_lm_userimp. That class is built reflectively through its no-argument
     * constructor, so it must declare one that reflection can call. It must also implement this
     * interface, because the cast in getChannelModule sits outside loadModule's catch.
     */
    public static final int MODULE_TYPE = 1;

    void initModule(Activity activity, FusionsdkListener listener);


    /**
     * SDK登录
     *
     * @param activity
     */
    void login(Activity activity);

    /**
     * 切换账号
     *
     * @param activity
     * @param viewCachable
     */
    void logout(Activity activity, boolean viewCachable);

    /**
     * 退出sdk
     *
     * @param activity
     */
    void exit(Activity activity);

    /**
     * 启动渠道SDK的支付
     *
     * @param activity
     * @param data
     */
    void pay(Activity activity, FusionPayParams data);

    /**
     * 接入方提交数据
     *
     * @param activity
     * @param data
     */
    void submitData(Activity activity, FusionUserExtraData data);

    /**
     * 获取当前渠道ID
     *
     * @return
     */
    int getChannelId();


    String getChannelName();

    /**
     * 获取当前渠道的sdk版本号
     *
     * @return
     */
    String getChannelVersion();

    /**
     * 获取游戏ID
     *
     * @return
     */
    String getGamePackageId();

    /**
     * 获取实名信息
     *
     * @param activity
     */
    void onGetRealNameInfo(Activity activity, RealNameCallback callback);


    void checkRealNameInfo(Activity activity, CheckRealNameInfo realnameInfo);

    //添加自定义账号事件数据埋点接口
    void uploadAccountTimes(Activity activity, long times);

    /**
     * 上报数据
     *
     * @param activity
     */
    void uploadEventData(Activity activity, FusionUploadEventData fusionAdEventData);
}
