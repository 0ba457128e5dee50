/*
 * Shows the web page named by the launching intent's "webview_url" extra in a full-screen activity
 * with a back button, a close icon and a title bar filled from the page title. onCreate reads the
 * URL, builds the layout and hands off to initProgressWebView, which configures the WebView,
 * exposes SdkJs to page script as "QXSDK", loads the URL and installs the navigation and chrome
 * clients. File-picker requests from the page go out through startActivityForResult and return in
 * onActivityResult, which hands the chosen Uri to the stored callback and clears it. SdkJs methods
 * read and change the shared session held in CallbackResultService.mSession.
 */
package cn.lm.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.ui.BaseActivity;
import cn.lm.sdk.ui.BaseHintDialog;
import cn.lm.sdk.ui.HelpDialog;
import cn.lm.sdk.ui.ProgressWebView;
import cn.lm.sdk.util.PhoneInfoUtil;
import cn.lm.sdk.util.ResIdManager;
import cn.lm.sdk.util.ToastUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通Webactivity页面
 */

public class CommonWebviewActivity extends BaseActivity {
    private TextView titleView;// 标题
    private String url;
    private Activity activity;
    private Context mContext;
    protected ValueCallback<Uri> uploadFile;
    private ProgressWebView jtWebview;
    private BaseHintDialog baseHintDialog;
    /**
     * Pending single-Uri callback stored by openFileChooserImpl; onActivityResult delivers to it
     * once and then sets it back to null.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that onActivityResult uses to send the result to mUploadMessage; the code below
     * sends it to the Uri[] callback instead.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Pending Uri[] callback stored by onShowFileChooser; it is cleared after each delivery so a
     * late result cannot reach a stale request.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;


    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        activity = this;
        url = getIntent().getStringExtra("webview_url");
        // A missing or empty extra ends the activity before the layout and WebView are built, so
        // jtWebview stays null; onActivityResult and onDestroy check for that.
        if(TextUtils.isEmpty(url)){
            ToastUtil.ToastMessage(this,"url为空");
            this.finish();
            return;
        }
        LmGameLogger.d(url);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // requestWindowFeature has to run before setContentView, because the platform throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are looked up by type and name at run time through ResIdManager, not
        // through generated R constants.
        setContentView(ResIdManager.getResId(this,"layout","lmsdk_webview_page"));

        Button back = (Button) findViewById(ResIdManager.getResId(this,"id","pb_webview_back"));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button first steps back through WebView history and finishes only when
                // there is none, the same path the system back key takes; the close icon below
                // finishes at once.
                doFinish();
            }
        });
        titleView = (TextView)findViewById(ResIdManager.getResId(this,"id","pb_webview_title"));

        ImageView ivclose = (ImageView)findViewById(ResIdManager.getResId(this,"id","pb_close"));
        ivclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();

            }
        });

        initProgressWebView(this);

    }


    /**
     * 创建并配置WebView
     */
    private void initProgressWebView(Context context) {
        mContext = this;
        // The WebView is created in code and added to the layout's container rather than declared
        // in the layout file.
        jtWebview = new ProgressWebView(this);
        jtWebview.setProgressBarVisible(false);
        jtWebview.setVerticalScrollBarEnabled(true);
        jtWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Methods of SdkJs marked @JavascriptInterface become callable from page script as
        // window.QXSDK.methodName(...).
        jtWebview.addJavascriptInterface(new SdkJs(this), "QXSDK");

        FrameLayout container = (FrameLayout)findViewById(ResIdManager.getResId(this,"id","pb_webview_container"));
        container.addView(jtWebview);
        WebSettings webSetting = jtWebview.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setSaveFormData(true);
        webSetting.setSavePassword(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        // 启用地理定位
        webSetting.setGeolocationEnabled(true);
        // 设置数据库路径
        webSetting.setDatabasePath(getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 同步cookie
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // When offline at start-up the page shows a short inline HTML message instead of the
        // target URL.
        if (ApiClient.isNetworkConnected(this)) {
            jtWebview.loadUrl(url);
        } else {
            jtWebview.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);
        }

        // 设置WebViewClient
        jtWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LmGameLogger.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LmGameLogger.d("onPageFinished");
            }

            // Returning true means this method handled the link and the WebView does not load it;
            // false lets the WebView load it normally. A tel: link opens the dialer, and any
            // scheme other than tel, http or https reaches the final return true, so it is neither
            // loaded nor forwarded.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                LmGameLogger.d("hitTestResult = " + hitTestResult);
                LmGameLogger.d("url = " + url);
                if (url.startsWith("tel:")) {
                    // 如果是点击拨打电话的超链接,直接调用系统拨号

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    String host = Uri.parse(url).getHost();
                    if (!TextUtils.equals(host, Uri.parse(CommonWebviewActivity.this.url).getHost())
                            && !"gm.gamehelp.example".equals(host)) {
                        // 其他站点的页面交给浏览器打开,不在带QXSDK接口的WebView里加载
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    // With no back history or no hit-test data the WebView loads the link itself.
                    if (!view.canGoBack() || hitTestResult == null) {
                        LmGameLogger.d("!view.canGoBack()");
                        return false;
                    }
                    if (hitTestResult != null) {
                        // Type 0 is HitTestResult.UNKNOWN_TYPE, which covers navigation not
                        // started by tapping a link, such as redirects or script; those load
                        // normally.
                        if (hitTestResult.getType() == 0) {
                            return false;
                        }

                        // A tapped element whose extra, the link target, contains the help host
                        // also loads through the default path.
                        if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("gm.gamehelp.example")) {
                            return false;
                        }
                    }
                    // Remaining same-host links are loaded explicitly, and true is returned below.
                    view.loadUrl(url);
                }

                return true;
            }


        });
        jtWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // Returning true commits to calling uploadMsg later; onActivityResult always answers
            // it, with an empty array when nothing was picked, so the page can open the picker
            // again.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(uploadMsg);
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LmGameLogger.d("webview title:" + view.getTitle());
                // While offline the title bar shows the network error text whatever title the page
                // reports.
                if (!ApiClient.isNetworkConnected(view.getContext())) {
                    titleView.setText("网络异常");
                    return;
                }
                if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    String viewtitle = view.getTitle();
                    // Long titles are cut to ten characters plus "...", e.g. a 14-character title
                    // becomes the first 10 characters followed by "...", 13 in all.
                    if (viewtitle.length() > 10) {
                        viewtitle = viewtitle.substring(0, 10);
                        viewtitle = viewtitle + "...";
                    }
                    titleView.setText(viewtitle);
                }
            }
        });
    }
    /**
     * 选择文件
     *
     * @param uploadMsg 消息对象
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Stores the single-Uri callback and launches a generic openable-content picker for any
        // MIME type under FILECHOOSER_RESULTCODE.
        LmGameLogger.d("open FileChooser");
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Same picker as openFileChooserImpl, wrapped in an explicit ACTION_CHOOSER with a title and
     * tagged with the Android 5 request code so the result reaches the Uri[] callback.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        LmGameLogger.d("open FileChooser For Android5");
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent,FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LmGameLogger.d("webview onActivityResult");
        // If the activity finished early because the URL was empty, no WebView exists and any
        // result is dropped.
        if (jtWebview == null) {
            return;
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            LmGameLogger.d("onActivityResult FILECHOOSER_RESULTCODE");
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a result without an intent yields null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            LmGameLogger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The Uri[] callback gets a one-element array on success and an empty array on cancel
            // or missing data.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }



    // js具体调用
    public class SdkJs  {
        /**
         * Holds the activity passed in; it shadows the outer mContext field inside this class.
         */
        private Activity mContext;

        public SdkJs(Activity activity) {
            mContext = activity;
        }

        public void copy(){}


        /**
         * Runs on the WebView's JavaScript bridge thread, not the UI thread. Returns a JSON string
         * with keys "user_info", "fuse_channel_info" and "ext_footer"; user_info stays an empty
         * object when no session exists, and the other two objects are passed to ApiClient before
         * being attached. A JSONException returns the empty string.
         */
        @JavascriptInterface
        public String getUserInfo() {
            String userInfo = "";
            try {
                ApiClient api = ApiClient.getInstance(mContext);
                JSONObject obj = new JSONObject();
                JSONObject user_info = new JSONObject();
                JSONObject fuse_channel_info = new JSONObject();
                JSONObject ext = new JSONObject();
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
             }
                LmGameLogger.d(fuse_channel_info.toString());
                api.getWebviewCommonsdkParms(fuse_channel_info);
                api.getCommonsdkParms(ext);
                obj.put("user_info", user_info);
                obj.put("fuse_channel_info", fuse_channel_info);
                obj.put("ext_footer", ext);
                userInfo = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LmGameLogger.d("android to js func userInfo");
            return userInfo;
        }

        @JavascriptInterface
        public void showloginView(){
          // Bridge calls arrive off the UI thread, so the dialog is built and shown through
          // runOnUiThread.
          mContext.runOnUiThread(new Runnable() {
           @Override
           public void run() {
           baseHintDialog = new BaseHintDialog(mContext);
           baseHintDialog.setTitle("切换账号提示");
           baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
           baseHintDialog.showBottomAction();
           // The first listener only dismisses the dialog; the second dismisses it, steps the
           // WebView back one page and broadcasts the "cn.lm.change.user" action.
           baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baseHintDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   baseHintDialog.dismiss();
                    jtWebview.goBack();
                    Intent intent = new Intent();
                    intent.setAction("cn.lm.change.user");
                    mContext.sendBroadcast(intent);
                }
            });
            baseHintDialog.show();
           }
          });
        }


        /**
         * Expects CallbackResultService.mSession to be non-null; otherwise assignment throws
         * NullPointerException on the bridge thread. The new value goes into both password and
         * newPassword of the shared session, and a fresh Session carrying only the password is
         * passed to UserDataBase.update.
         */
        @JavascriptInterface
        public void UpdatePassword(String new_password){
            //修改密码
            Session session = new Session();
            session.password = new_password;
            CallbackResultService.mSession.password = new_password;
            CallbackResultService.mSession.newPassword = new_password;
            UserDataBase user = UserDataBase.getInstance(mContext);
            user.update(session);

        }

        @JavascriptInterface
        public void UpdateMobile(String mobile){

            //绑定手机弹窗过来
            Session session = new Session();
            session.mobile = mobile;

            // The literal string "false" from the page clears the session mobile to an empty
            // string; any other value is stored as given. A null argument throws
            // NullPointerException here.
            if(mobile.equals("false")){
                CallbackResultService.mSession.mobile = "";

            }else {
                CallbackResultService.mSession.mobile = mobile;
            }


            UserDataBase.getInstance(mContext);


        }

        @JavascriptInterface
        public void updaterealNameStatus(int realNameStatus){
            // Only the in-memory shared session receives the new status; it needs mSession to be
            // non-null like the other update methods.
            Session session = new Session();
            session.realNameStatus = realNameStatus;
            CallbackResultService.mSession.realNameStatus = realNameStatus;
        }


        @JavascriptInterface
        public void updateNotice(boolean isOn){
            //设置通知开关
            if(isOn){
                // The flag is passed straight to PhoneInfoUtil.setNoticeState in both branches.
                PhoneInfoUtil.setNoticeState(mContext,true);
            }else {
                PhoneInfoUtil.setNoticeState(mContext,false);
            }
        }


        @JavascriptInterface
        public void Services(){
          mContext.runOnUiThread(new Runnable() {
           @Override
           public void run() {
            // The help URL is split on "_" and the dialog opens only when there are at least two
            // parts, e.g. "a_b" gives two parts and shows it, while "ab" gives one and does
            // nothing.
            String[] split = CallbackResultService.initResult.getHelpUrl().split("_");
            try{
                if (split.length > 1){
                    new HelpDialog(mContext).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(mContext, "异常", Toast.LENGTH_SHORT).show();
            }
           }
          });
        }






    }



    /**
     * The system back key uses the same history-first logic as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        if (jtWebview != null && jtWebview.canGoBack()) {
            jtWebview.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jtWebview is null when onCreate finished early for an empty URL, so destroy is skipped
        // then.
        if (jtWebview != null)
            jtWebview.destroy();
    }

}
