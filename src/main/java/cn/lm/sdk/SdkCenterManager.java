/*
 * A process-wide singleton that games call for init, login, relogin, logout, payment, exit,
 * floating-view and role-data operations; most methods forward unchanged to the single SdkApiImpl
 * held in impl. It also keeps shared state: the Activity recorded by init, the Application passed
 * to onAppCreate, and the last role data given to submitRoleData. Session queries (uid, real-name
 * status, age) read the static CallbackResultService.mSession and return fixed defaults when no
 * session exists.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.ExitCallback;
import cn.lm.sdk.apiAndCallback.InitCallback;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.apiAndCallback.SdkCallBack;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.entry.RoleData;

import fusion.lm.means.callback.ICommonCallBack;
import fusion.lm.means.proxy.FusionUserExtraData;

public class SdkCenterManager {

    /**
     * Activity recorded by init or setContext and returned by getContext; it is held strongly
     * until replaced.
     */
    private Activity context;
    private static SdkCenterManager instance;
    /**
     * Created once along with the singleton, so every forwarded call shares the same
     * implementation instance and whatever state it keeps.
     */
    private SdkApiImpl impl = new SdkApiImpl();
    public Application application;
    /**
     * Written only by submitRoleData and read through this public field; no method here sends it
     * anywhere.
     */
    public FusionUserExtraData roleData;
    private SdkCenterManager() {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance; every call
     * takes the lock, even after creation.
     */
    public static synchronized SdkCenterManager getInstance() {
        if (instance == null) {
            instance = new SdkCenterManager();
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Keeps the Application for getApplication and hands it to impl for plugin setup at
     * application start.
     */
    public void onAppCreate(Application application) {
        this.application = application;
        impl.initPluginInApplication(application);
    }

    /**
     * 初始化
     *
     * @param initCallback
     * @param context
     */
    public void init(final Activity context, LongMaoinitInfo info, final InitCallback initCallback) {
        // Stored before delegating, so getContext already returns this Activity while impl.init
        // runs and afterwards.
        setContext(context);
        impl.init(context, info, initCallback);
    }

    /**
     * 登录
     *
     * @param context
     * @param loginCallBack
     */
    public void showloginView(Activity context, LoginCallback loginCallBack) {
        impl.showloginView(context, loginCallBack);
    }

    /**
     * 重新登录
     *
     * @param context
     * @param loginCallBack
     */
    public void showReloginView(Activity context, final LoginCallback loginCallBack) {
        impl.showReloginView(context, loginCallBack);

    }

    /**
     * 注销登陆
     *
     * @param context
     */
    public void DoRelease(Context context) {
        impl.DoRelease(context);
    }

    /**
     * 充值
     *
     * @param context
     * @param ci
     * @param chargeCallBack
     */
    public void showChargeView(final Activity context, PayInfo ci, final ChargeCallback chargeCallBack) {
        impl.showChargeView(context, ci, chargeCallBack);
    }

    /**
     * 上传支付结果
     * @param context
     * @param chargeId
     * @param callBack
     */
    public void reportOrder(final Activity context, final String chargeId , ICommonCallBack callBack  ) {
        impl.reportOrder(context, chargeId, callBack);
    }


    public void setDebuggable(boolean debuggable) {
        impl.setDebuggable(debuggable);
    }

    public void showExitView(final Activity context, ExitCallback callback) {
        impl.showExitView(context, callback);
    }

    public void createFloatView(int[] Location) {
        impl.createFloatView(Location);

    }

    public void controlFlowView(final Activity context, final boolean isShow) {
        // On the main thread the view is toggled at once. From any other thread the call is posted
        // through runOnUiThread, because views may only be changed on the UI thread. In that case
        // the change happens later, so this method can return before it takes effect.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            impl.controlFlowView(context,isShow);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    impl.controlFlowView(context,isShow);
                }
            });
        }

    }

    public String getUid() {
        // Returns an empty string rather than null when there is no session, for example before
        // login.
        if ( CallbackResultService.mSession == null) {
            return "";
        }
        return CallbackResultService.mSession.oldId;
    }

    /**
     * Only caches params; the activity argument is ignored and nothing is passed to impl.
     */
    public void submitRoleData(Activity activity, FusionUserExtraData params) {
        roleData = params;
    }


    /**
     * 角色登录上传角色信息
     *
     * @param activity
     * @param rli
     */
    public void submitExtendDataRoleLogin(final Activity activity, final RoleData rli) {
        impl.submitExtendDataRoleLogin(activity,rli);
    }


    /**
     * 创建角色上传角色信息
     *
     * @param activity
     * @param rli
     */
    public void sendExtendDataRoleCreate(final Activity activity, final RoleData rli) {
        impl.sendExtendDataRoleCreate(activity,rli);
    }

    /**
     * 验证是否实名
     * @return
     */
    public boolean isRealName(){
        // True only when a session exists and realNameStatus equals 1; any other status value, or
        // no session, gives false.
        if(CallbackResultService.mSession!=null&&CallbackResultService.mSession.realNameStatus==1){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取用户年龄大小
     * @return
     */
    public int getUserAge(){
        // Falls back to 0 without a session, so callers cannot tell a missing session from a
        // stored age of 0.
        if(CallbackResultService.mSession!=null){
            return CallbackResultService.mSession.age;
        }else{
            return 0;
        }
    }


    /**
     * Writes a static field on CallbackResultService, so the name is seen by every reader of that
     * field, not just this instance.
     */
    public void setChannelName(String name) {
        CallbackResultService.channelName = name;
    }

    public void setCommonSdkCallBack(CommonCallBack callBack) {
        impl.setCommonSdkCallBack(callBack);
    }

    /**
     * 检测是否可以实名验证
     *
     * @param activity
     * @param user_id
     * @param name
     * @param code
     * @param commonSdkCallBack
     */
    public void checkRealNameInfo(final Activity activity, String user_id, final String name, String code, final SdkCallBack commonSdkCallBack) {
        impl.checkRealNameInfo(activity,user_id,name,code,commonSdkCallBack);
    }


    /**
     * 帐号留存数据统计
     *
     * @param act
     * @param user_id
     * @param game_id
     * @param time
     */
    public void uploadAccountTimes(final Activity act, String user_id, String game_id, long time, final SdkCallBack commonSdkCallBack) {
        impl.uploadAccountTimes(act, user_id,game_id, time, commonSdkCallBack);
    }

}
