/*
 * Shows a side drawer holding a WebView for account, strategy, gift and hot pages, and exposes a
 * JavaScript bridge named GAMESDK to the pages it loads. onCreate sets the layout, and initView
 * downloads a JSON config on a worker thread to fill the page URLs. It then posts
 * HANDLER_INIT_VIEW to the main-thread handler, which sizes and opens the drawer, loads the tab
 * icons and loads the page held in the static webViewUrl. Bridge calls that need a dialog (logout,
 * dialling) post messages back through that same handler. The other bridge calls write straight
 * into the shared session in CallbackResultService.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import androidx.drawerlayout.widget.DrawerLayout.LayoutParams;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManager;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.util.HttpUtil;
import cn.lm.sdk.util.PhoneInfoUtil;
import cn.lm.sdk.util.ScreenInfoUtils;
import cn.lm.sdk.util.ScreenOrientationUtil;
import cn.lm.sdk.util.SpUtils;

import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ThreadManager;
import fusion.lm.communal.utils.various.WebSettingsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActicitySide extends BaseActivity implements OnClickListener {
    /**
     * Read only by the init handler: while it is 0, webViewUrl is replaced by the personal page
     * before loading. Any other value keeps whatever webViewUrl already holds.
     */
    private int flag = 0;
    private static final int HANDLER_INIT_VIEW = 1;
    private static final int HANDLER_GO_LOGOUT = 2;
    private static final int HANDLER_GO_CONTACT = 3;
    /**
     * Static, so every instance shares it. onClick and the init handler set it, and it is always
     * the URL passed to loadWebView.
     */
    public static String webViewUrl;// 默认的跳转url。
    /**
     * Filled in the init handler from the lm_gonelue_nav colour resource. changeNavColor uses it
     * as the text colour of the selected tab.
     */
    private int navColor = 0;
    /**
     * Filled on the worker thread in initView. The personal URL is set before the three config
     * keys are read, so a missing "strategy" key leaves it set while the other three stay null.
     */
    private String account_gift_url, account_strategy_url, account_hot_url, account_personal_url;
    View menuViewLeft;
    DrawerLayout drawerLayout;
    private WebView webView;
    private Button btnHot, btnGonglue, btnLibao, btnAccount;
    /**
     * Built during construction on the main thread, so every message below runs there. onDestroy
     * clears this field, and the worker in initView checks it before posting.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // leftSide must run before showDrawer, because showDrawer uses drawerLayout and
            // menuViewLeft, which leftSide assigns.
            if (msg.what == HANDLER_INIT_VIEW) {
                leftSide();
                showDrawer();
                initDrawables(ActicitySide.this);
                // The colour is resolved by name at runtime, in the same way as the layout, ids
                // and drawables in this class.
                navColor = getResources().getColor(getResources().getIdentifier("lm_gonelue_nav", "color", getPackageName()));
                if (flag == 0) {
                    ActicitySide.webViewUrl = account_personal_url;
                }
                loadWebView(drawerLayout, webViewUrl);
            } else if (msg.what == HANDLER_GO_LOGOUT) {//退出账号
                // Logout confirmation: the first listener only dismisses the dialog, and the
                // second performs the account switch.
                BaseHintDialog baseHintDialog = new BaseHintDialog(ActicitySide.this);
                baseHintDialog.setTitle("切换账号提示");
                baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the user as logged out and hides the floating ball before this
                        // activity goes away.
                        CallbackResultService.isLogin = false;
                        FlyingBall.getInstance().disappear();
                        baseHintDialog.dismiss();
                        if (webView != null) {
                            webView.goBack();
                        }
                        // The "isPhoneLoginAuth" preference is copied into "phoneLoginAuth" only
                        // when it is true. A false value leaves "phoneLoginAuth" as it was.
                        boolean isPhoneLoginAuth = SpUtils.getBooleanValue(ActicitySide.this, "isPhoneLoginAuth");
                        if (isPhoneLoginAuth) {
                            SpUtils.setBooleanValue(ActicitySide.this, "phoneLoginAuth", true);
                        }
                        // Notifies receivers registered for the cn.lm.change.user action, then
                        // closes this activity.
                        Intent intent = new Intent();
                        intent.setAction("cn.lm.change.user");
                        sendBroadcast(intent);
                        finish();
                    }
                });
                baseHintDialog.show();
            } else if (msg.what == HANDLER_GO_CONTACT) {
                // Contact confirmation. msg.obj holds the number that SdkJs.PhoneCallTask put
                // there.
                BaseHintDialog baseHintDialog = new BaseHintDialog(ActicitySide.this);
                baseHintDialog.setTitle("确认拨打电话提示");
                baseHintDialog.setContent("请确认是否立即联系客服");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();
                        if (webView != null) {
                            webView.goBack();
                        }
                        // ACTION_DIAL only opens the dialer with the number filled in. The user
                        // still places the call, so no call permission is involved.
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + msg.obj));
                        startActivity(intent);
                        finish();
                    }
                });
                baseHintDialog.show();
            }
            // Returns true for every code, including unknown ones, so no message falls through to
            // handleMessage.
            return true;
        }
    });
    private Drawable icon1On, icon2On, icon3On, icon4On, icon1Off, icon2Off, icon3Off, icon4Off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name. getIdentifier returns 0 when the name is absent from
        // the package.
        setContentView(getResources().getIdentifier("lmsdk_side", "layout", getPackageName()));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler after removing its pending messages means a config download that
        // finishes later only logs "handler is null!" and does not rebuild views on a destroyed
        // activity.
        super.onDestroy();
        icon1On = null;
        icon1Off = null;
        icon2On = null;
        icon2Off = null;
        icon3On = null;
        icon3Off = null;
        icon4On = null;
        icon4Off = null;
        if (handler != null) {
            handler.removeMessages(HANDLER_INIT_VIEW);
            handler.removeMessages(HANDLER_GO_LOGOUT);
            handler.removeMessages(HANDLER_GO_CONTACT);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Only closes the drawers and never calls super. Whether the activity then ends depends on
        // the onDrawerSlide listener set up in showDrawer.
        DrawerLayout drawerLayout = findViewById(getResources().getIdentifier("drawer_layout", "id", getPackageName()));
        if (drawerLayout != null){
            drawerLayout.closeDrawers();
        }
    }


    /**
     * The download runs off the main thread. The init message is always sent, even when the
     * download returns null or parsing throws; in those cases the page URLs stay null.
     */
    public void initView() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String jsonResult = null;
                String url = "https://sdk-config.example/yisdk/lm_sdk_conf.json";
                jsonResult = HttpUtil.executeHttpGet(url);
                if (jsonResult != null) {
                    try {
                        JSONObject objAll = new JSONObject(jsonResult);
                        String accountJson = objAll.getString("account");
                        JSONObject accountObj = new JSONObject(accountJson);
                        // The personal page comes from PolymerUrls, not from the config: key 2
                        // when the init result's hongbao value is 1, key 1 otherwise.
                        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getHongbao() == 1) {
                            account_personal_url = PolymerUrls.getInstance().getUrl(2, "");
                        } else {
                            account_personal_url = PolymerUrls.getInstance().getUrl(1, "");
                        }
                        account_strategy_url = accountObj.getString("strategy");
                        account_gift_url = accountObj.getString("gift");
                        account_hot_url = accountObj.getString("hot");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The raw JSON travels in msg.obj, but the init branch of the handler reads the
                // fields filled above instead.
                Message msg = Message.obtain();
                msg.obj = jsonResult;
                msg.what = HANDLER_INIT_VIEW;
                if (handler != null) {
                    handler.sendMessage(msg);
                } else {
                    LmGameLogger.d("handler is null!");
                }
            }
        });
    }


    /**
     * 设置左边的布局
     */
    private void leftSide() {// 左侧导航
        // LOCK_MODE_LOCKED_CLOSED blocks swipe gestures, so only calls like openDrawer and
        // closeDrawers move the drawer.
        drawerLayout = findViewById(getResources().getIdentifier("drawer_layout", "id", getPackageName()));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LayoutParams linearParams;
        menuViewLeft = findViewById(getResources().getIdentifier("menu_frame", "id", getPackageName()));

        linearParams = (LayoutParams) menuViewLeft.getLayoutParams();

        if (!ScreenOrientationUtil.isVerticalScreen(this)) { // 横屏
            // Integer division runs before the multiply. For example, a 1920 px landscape width
            // gives 1920/5*3 = 1152 px, and a 1080 px portrait width gives 1080/9*8 = 960 px.
            linearParams.width = ScreenInfoUtils.getWindowWidth(this) / 5 * 3;
            LmGameLogger.d("info", "landscape");
        } else { // 竖屏
            linearParams.width = ScreenInfoUtils.getWindowWidth(this) / 9 * 8;
            LmGameLogger.d("info", "portrait");
        }

        menuViewLeft.setLayoutParams(linearParams);
    }


    /**
     * Called on init and on every tab click. Each call looks up the WebView again, reapplies
     * settings, replaces the client and re-registers the GAMESDK bridge before WebSettingsUtils
     * loads the URL.
     */
    private void loadWebView(View view, String webViewUrl) {
        webView = view.findViewById(getResources().getIdentifier("lm_account_webview", "id", getPackageName()));
        WebSettingsUtils.webSettings(this, webView, webViewUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 其他站点的页面交给浏览器打开,不在带GAMESDK接口的WebView里加载
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webViewUrl).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Returning false lets the WebView load same-host pages itself, so those pages
                // keep access to the bridge.
                return false;
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The bridge gets the activity's handler so that script calls running off the main thread
        // can post dialogs to it.
        webView.addJavascriptInterface(new SdkJs(this, webView, handler), "GAMESDK");
    }


    /**
     * Binds the four tab buttons and sends their clicks to onClick.
     */
    private void findViews(View view) {
        btnHot = view.findViewById(getResources().getIdentifier("pb_btn_hot", "id", getPackageName()));
        btnLibao = view.findViewById(getResources().getIdentifier("pb_btn_libao", "id", getPackageName()));
        btnGonglue = view.findViewById(getResources().getIdentifier("pb_btn_gonglue", "id", getPackageName()));
        btnAccount = view.findViewById(getResources().getIdentifier("pb_btn_account", "id", getPackageName()));
        btnAccount.setOnClickListener(this);
        btnLibao.setOnClickListener(this);
        btnGonglue.setOnClickListener(this);
        btnHot.setOnClickListener(this);
    }

    /**
     * Registers the slide listener before opening, so the opening animation is already reported to
     * it. Always returns true.
     */
    public boolean showDrawer() {
        drawerLayout.addDrawerListener(new DrawerListener() {

            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                LmGameLogger.d("isShow onDrawerSlide arg1=" + arg1);
                // While the drawer is not yet counted as open, the floating ball is hidden. Once
                // it is open, the ball is shown in full.
                if (!drawerLayout.isDrawerOpen(menuViewLeft)) { // 没打开
                    FlyingBall.getInstance().disappear();
                } else {
                    FlyingBall.getInstance().displayFull(ActicitySide.this);
                    // A slide offset of 0 while the drawer still counts as open means it has been
                    // closed back to the edge, and then the activity finishes.
                    if (arg1 == 0) {
                        ActicitySide.this.finish();
                    }
                }

            }

            @Override
            public void onDrawerOpened(View arg0) {
            }

            @Override
            public void onDrawerClosed(View arg0) {
            }
        });
        // Opens the layout's second child, the drawer panel; the first child of a DrawerLayout is
        // its content.
        drawerLayout.openDrawer(drawerLayout.getChildAt(1));
        return true;
    }

    /**
     * Maps the clicked button to its URL and reloads. A view that matches none of the four keeps
     * the current webViewUrl and reloads that page.
     */
    @Override
    public void onClick(View v) {
        if (v == btnAccount) {
            ActicitySide.webViewUrl = account_personal_url;
        } else if (v == btnGonglue) {
            ActicitySide.webViewUrl = account_strategy_url;
        } else if (v == btnLibao) {
            ActicitySide.webViewUrl = account_gift_url;
        } else if (v == btnHot) {
            ActicitySide.webViewUrl = account_hot_url;
        }
        loadWebView(drawerLayout, webViewUrl);
    }

    /**
     * Resets all four tabs to black text with their "off" icon, then highlights one. Page 0 is
     * hot, 1 is gift, 2 is strategy and 3 is account; any other value leaves every tab off.
     * initDrawables must run first, because the icons need bounds set.
     */
    private void changeNavColor(int page) {
        btnHot.setTextColor(Color.BLACK);
        btnHot.setCompoundDrawables(null, icon1Off, null, null);
        btnLibao.setTextColor(Color.BLACK);
        btnLibao.setCompoundDrawables(null, icon2Off, null, null);
        btnGonglue.setTextColor(Color.BLACK);
        btnGonglue.setCompoundDrawables(null, icon3Off, null, null);
        btnAccount.setTextColor(Color.BLACK);
        btnAccount.setCompoundDrawables(null, icon4Off, null, null);
        switch (page) {
            case 0:
                btnHot.setTextColor(navColor);
                btnHot.setCompoundDrawables(null, icon1On, null, null);
                break;
            case 1:
                btnLibao.setTextColor(navColor);
                btnLibao.setCompoundDrawables(null, icon2On, null, null);
                break;
            case 2:
                btnGonglue.setTextColor(navColor);
                btnGonglue.setCompoundDrawables(null, icon3On, null, null);
                break;
            case 3:
                btnAccount.setTextColor(navColor);
                btnAccount.setCompoundDrawables(null, icon4On, null, null);
                break;
        }
    }

    /**
     * Loads the on and off icon for each of the four tabs by drawable name, then sets their
     * bounds.
     */
    private void initDrawables(Activity mContext) {
        icon1On = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_hots_on", "drawable", mContext.getPackageName()));
        icon2On = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_gifts_on", "drawable", mContext.getPackageName()));
        icon3On = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_gonglue_on", "drawable", mContext.getPackageName()));
        icon4On = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_account_on", "drawable", mContext.getPackageName()));
        icon1Off = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_hots_off", "drawable", mContext.getPackageName()));
        icon2Off = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_gifts_off", "drawable", mContext.getPackageName()));
        icon3Off = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_gonglue_off", "drawable", mContext.getPackageName()));
        icon4Off = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("lmsdk_home_account_off", "drawable", mContext.getPackageName()));
        setDrawableBounds(icon1On);
        setDrawableBounds(icon2On);
        setDrawableBounds(icon3On);
        setDrawableBounds(icon4On);
        setDrawableBounds(icon1Off);
        setDrawableBounds(icon2Off);
        setDrawableBounds(icon3Off);
        setDrawableBounds(icon4Off);
    }

    /**
     * setCompoundDrawables draws a drawable at its own bounds. A 48x48 minimum-size icon therefore
     * gets bounds (0, 0, 48, 48).
     */
    private void setDrawableBounds(Drawable drawable) {
        // 必须要设置大小，不然Drawable不会显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }
    public static class SdkJs {
        Activity activity;
        WebView webView;
        Handler handler;

        public SdkJs(Activity activity, WebView webView, Handler handler) {
            this.activity = activity;
            this.webView = webView;
            this.handler = handler;
        }

        public void copy() {
        }


        /**
         * js调用获得用户相关信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Returns "" if building the JSON throws. Otherwise the result has the form
            // {"user_info":{...},"fuse_channel_info":{...},"ext_footer":{...},"init_info":{"hongbao":...}}.
            String userInfo = "";
            ApiClient api = ApiClient.getInstance(activity);
            try {
                JSONObject obj = new JSONObject();
                JSONObject user_info = new JSONObject();
                JSONObject fuse_channel_info = new JSONObject();
                JSONObject ext = new JSONObject();
                JSONObject initInfo = new JSONObject();

                // With no session, user_info stays empty and ext and fuse_channel_info hold only
                // what ApiClient adds below.
                if (CallbackResultService.mSession != null) {

                    user_info.put("user_id", CallbackResultService.mSession.sessionId);
                    user_info.put("name", CallbackResultService.mSession.userName);
                    user_info.put("phone", CallbackResultService.mSession.mobile);
                    user_info.put("email", CallbackResultService.mSession.email);
                    user_info.put("password", CallbackResultService.mSession.password);
                    user_info.put("charge_limit", CallbackResultService.mSession.chargeLimit);
                    user_info.put("real_name_status", CallbackResultService.mSession.realNameStatus);
                    user_info.put("login_real_name_cfg", CallbackResultService.mSession.loginRealNameCfg);
                    user_info.put("charge_limit_view_cfg", CallbackResultService.mSession.chargeLimitViewCfg);
                    user_info.put("age", CallbackResultService.mSession.age);


                    ext.put("game_version", PhoneInfoUtil.getPhoneSystem());
                    ext.put("platform_version", "2.8");

                    fuse_channel_info.put("game_id", CallbackResultService.mSession.gameId);
                }

                // Both objects go to ApiClient after the session fields are set, so whatever it
                // writes into them appears in the result.
                api.getWebviewCommonsdkParms(fuse_channel_info);

                api.getCommonsdkParms(ext);

                if (CallbackResultService.initResult != null) {
                    initInfo.put("hongbao", CallbackResultService.initResult.getHongbao());
                }
                obj.put("user_info", user_info);
                obj.put("fuse_channel_info", fuse_channel_info);
                obj.put("ext_footer", ext);
                obj.put("init_info", initInfo);

                userInfo = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();

            }

            // 用户信息含密码，不写入日志
            LmGameLogger.d("android to js func userInfo");

            return userInfo;
        }

        /**
         * js调用获得角色相关信息
         */
        @JavascriptInterface
        public String getRoleInfo() {
            // The role JSON comes from SdkCenterManager. If it throws JSONException, the caller
            // gets "{}".
            String result = "{}";
            try {
                result = SdkCenterManager.getInstance().roleData.buildJsonStr();
                LmGameLogger.d("android to js func role ===" + result);
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }

        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void showloginView() {
            // Only posts a message. The logout dialog is built and shown by the handler on the
            // main thread.
            if (handler != null) {
                handler.sendEmptyMessage(HANDLER_GO_LOGOUT);
            }
        }

        /**
         * 修改密码：当用户修改密码后，调用此方法更新数据库旧的密码
         *
         * @param new_password：新密码
         */
        @JavascriptInterface
        public void UpdatePassword(String new_password) {
            // Sets both password and newPassword on the in-memory session. The Session passed to
            // the database carries only the new password.
            Session session = new Session();
            session.password = new_password;
            CallbackResultService.mSession.password = new_password;
            CallbackResultService.mSession.newPassword = new_password;
            UserDataBase user = UserDataBase.getInstance(activity);
            user.update(session);
        }

        /**
         * 绑定手机号码：当用户绑定手机号后，调用此方法更新数据库
         *
         * @param mobile：手机号码
         */
        @JavascriptInterface
        public void UpdateMobile(String mobile) {
            Session session = new Session();
            session.mobile = mobile;
            // The literal string "false" clears the in-memory mobile to "". Any other value is
            // stored as given.
            if ("false".equals(mobile)) {
                CallbackResultService.mSession.mobile = "";
            } else {
                CallbackResultService.mSession.mobile = mobile;
            }
            UserDataBase user = UserDataBase.getInstance(activity);
            user.update(session);
        }

        /**
         * 修改实名状态
         *
         * @param realNameStatus 实名状态
         */
        @JavascriptInterface
        public void updaterealNameStatus(int realNameStatus) {
            LmGameLogger.d("updaterealNameStatus:===================realNameStatus==" + realNameStatus);

            // Only the in-memory session is changed, and only when one exists.
            Session session = new Session();
            session.realNameStatus = realNameStatus;
            if (CallbackResultService.mSession != null) {
                CallbackResultService.mSession.realNameStatus = realNameStatus;
            }
        }


        /**
         * 实名完成callback返回实名使用信息
         *
         * @param data 实名信息组成的json字符串
         */
        @JavascriptInterface
        public void updaterealName(String data) {
            LmGameLogger.d("updaterealNameStatus:=================data====" + data);

            // Expects JSON such as {"real_name_status":1,"age":20}. If either key is missing,
            // getInt throws, the error is logged and commonCallBack is not called.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (CallbackResultService.mSession != null) {
                    CallbackResultService.mSession.realNameStatus = jsonObject.getInt("real_name_status");
                    CallbackResultService.mSession.age = jsonObject.getInt("age");
                }
                if (CallbackResultService.commonCallBack != null) {
                    CallbackResultService.commonCallBack.realNameOnFinish(data);
                }
            } catch (Exception e) {
                Log.e("fusion_lm_sdk", "updaterealName err" + e.getMessage());
            }
        }


        /**
         * 关注是否领奖
         * @param attentionHavePrizeStatus
         */
        @JavascriptInterface
        public void updateAttentionHavePrizeStatus(int attentionHavePrizeStatus) {

            // Only the in-memory session receives the new status.
            Session session = new Session();
            session.attentionHavePrizeStatus = attentionHavePrizeStatus;
           CallbackResultService.mSession.attentionHavePrizeStatus = attentionHavePrizeStatus;

        }


        /**
         * 设置开启关闭通知
         */
        @JavascriptInterface
        public void updateNotice(boolean isOn) {
            // Passes the flag straight to PhoneInfoUtil.
            if (isOn) {
                PhoneInfoUtil.setNoticeState(activity, true);
            } else {
                PhoneInfoUtil.setNoticeState(activity, false);
            }

        }

        /**
         * 客服
         */
        @JavascriptInterface
        public void Services() {
          // Runs on the UI thread because the Toast and the dialog need the main looper. The
          // bridge thread has none.
          activity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
            LmGameLogger.d("fusion_lm_sdk","Services");
            if (CallbackResultService.initResult == null) {
                Toast.makeText(activity,"获取客服信息失败！",Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog opens only when the help URL has at least one underscore. "a_b" splits
            // into 2 parts and shows it, while "ab" gives 1 part and shows nothing, not even a
            // toast.
            String[] split = CallbackResultService.initResult.getHelpUrl().split("_");
            try {
                if (split.length > 1) {
                    new HelpDialog(activity).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity,"异常",Toast.LENGTH_SHORT).show();

            }
           }
          });
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void PhoneCallTask(String mobilePhone) {
            // The number travels in msg.obj to the HANDLER_GO_CONTACT branch, which asks the user
            // for confirmation before dialling.
            Message msg = Message.obtain();
            msg.obj = mobilePhone;
            msg.what = HANDLER_GO_CONTACT;
            if (handler != null) {
                handler.sendMessage(msg);
            }


        }


        /**
         * 打开第三方应用
         */
        @JavascriptInterface
        public void openThird(String packageName, String data) {
            // Finds the target package's launcher component and returns quietly when there is
            // none, such as when the package is not installed. The data string becomes the
            // intent's action, the launcher component is set as its target, and any launch failure
            // is caught.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                return;
            }
            Intent intent = new Intent(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(launchIntent.getComponent());
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
