/*
 * Hosts a WebView payment page whose URL comes from the intent, and hands chosen navigations to
 * external apps through ACTION_VIEW intents. A JavaScript bridge lets the page close the activity,
 * record that pay was clicked, and write to the log. When the activity is destroyed after a pay
 * click, an order-status query is scheduled five seconds later on a worker thread. Its result goes
 * to the static globalListener as success or failure. The static listener and interface come from
 * the setters and must be set before a paid session ends, because the query uses them after the
 * activity is gone.
 */
package fusion.lm.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import fusion.lm.communal.bean.OrderStatus;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ThreadManager;
import fusion.lm.communal.utils.various.UIUtil;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FusionChaActivity extends Activity {

    /**
     * Order ids read from the intent in onCreate and passed to the status query from onDestroy.
     */
    private String naf_orderId;
    private String cp_orderId;
    /**
     * Static, so shared by every instance and read by the query after the activity is destroyed.
     */
    public static FusionsdkListener globalListener;
    public static CommonInterface iCommonInterface;
    WebView webview;
    ImageView button_close;
    String url;
    private Activity activity;

        Map<String,String> wxExtraHeaders = new HashMap<String, String>();
    private static final String TAG = "lmgame_sdk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initSettings and interParce, since both use the webview it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier(
                "fusion_lmsdk_commonsdk_cut", "layout", getPackageName()));
        activity = this;
        url = getIntent().getStringExtra("url");
        naf_orderId = getIntent().getStringExtra("");
        cp_orderId = getIntent().getStringExtra("");
        LmGameLogger.d(TAG, "" + url);
        initView();
        initSettings();
        interParce();

    }

    /**
     * Installs the navigation filter before loading, so that the first page's own redirects are
     * filtered too. The chrome client only logs progress and keeps default alert handling.
     */
    private void interParce() {
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LmGameLogger.d("lmgame_http", "" + url);


                // URLs with this decoded prefix are opened by an external app instead of in the
                // page. The activity finishes when no app can handle them or when the launch
                // fails.
                if (url.startsWith(new String(Base64.decode(new String(new char[]{}), 0)))) {
                    try {
                        char[] tmp1 = new char[]{};
                        LmGameLogger.d("lmgame_http", new String(Base64.decode(new String(tmp1), Base64.DEFAULT)));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);// "android.intent.action.VIEW"
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        if (e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                            finish();
                            return true;
                        }else {


                        UIUtil.toastShortOnMain(activity, "");
                        finish();
                        LmGameLogger.Ex("lmgame_http", e);
                        }
                    }
                    // Returns true even after a failed launch, so the WebView never tries to load
                    // such a URL itself.
                    return true;
                } else if (parseScheme(url)) {
                    LmGameLogger.d("lmgame_http", new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                    try {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent2);
                        return true;

                    } catch (Exception e) {
                        if (e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                        }
                        LmGameLogger.Ex("lmgame_http", e);
                        return true;
                    }
                }

                // false lets the WebView load every other URL in place.
                return false;
            }

        });
        // The User-Agent header map applies only to this initial load, not to later navigations.
        Map<String,String> map = new HashMap<String, String>();
        map.put("User-Agent", "Android");
        webview.loadUrl(url, map);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LmGameLogger.d("lmgame_http", "" + newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void initSettings() {
        WebSettings webSettings = webview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Mixed-content compatibility mode exists only from API 21, hence the version guard.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        webSettings.setDatabaseEnabled(true);
        // JavaScript must be on for the bridge registered below to be callable.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // No cache, so every load fetches the page afresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false); // 设置不可访问文件
        webSettings.setBuiltInZoomControls(true); // 设置support zoom
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);
        DaqianCutJS daqianCutJS = new DaqianCutJS(this);
        // Exposed to page scripts as the global object webView; bridge methods run on a WebView
        // thread, not the main thread.
        webview.addJavascriptInterface(daqianCutJS, "webView");
    }

    public class DaqianCutJS {

        private Activity mContext;

        public DaqianCutJS(Activity context) {
            mContext = context;

        }

        /**
         * Closing here leads to onDestroy, which queries the order only if payClick was called
         * first.
         */
        @JavascriptInterface
        public void PayConfirm() {
            mContext.finish();
        }



        @JavascriptInterface
        public void payClick() {
            LmGameLogger.i("lmgame_http","payClick");
            hasClickPay = true;
        }

        @JavascriptInterface
        public void anLog(String param) {
            LmGameLogger.i("lmgame_http","from js:"+param);
        }
    }

    private void initView() {
        webview = findViewById(getResources().getIdentifier("", "", getPackageName()));
        button_close = findViewById(getResources().getIdentifier(
                "fusion_img_btn_close", "", getPackageName()));
        // Result code 1 marks a close by the user; any query still depends on hasClickPay.
        button_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
    }

    /**
     * True for URLs with the decoded prefix, or, above API 23 (M), for URLs containing both
     * "platformapi" and "startapp". Example: a URL with ".../platformapi/startapp?..." gives true
     * on API 24 but false on API 23 unless it has the prefix.
     */
    public boolean parseScheme(String url) {
        if (url.startsWith(new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)))) {
            return true;
        }
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp");
    }

    public static void setINafsdkListener(FusionsdkListener iNafsdkListener) {
        globalListener = iNafsdkListener;
    }

    public static void setICommonInterface(CommonInterface listener) {
        iCommonInterface = listener;
    }

    /**
     * Stays false unless the page calls payClick, so closing without paying sends no result to
     * globalListener.
     */
    private boolean hasClickPay = false;

    /**
     * The channel name comes from ModuleFactory for this activity and is captured before the
     * query, which then relies only on static state.
     */
    @Override
        protected void onDestroy() {
            super.onDestroy();
        if (hasClickPay){
            CommonInterface commonInterface = ModuleFactory.getInstance().getChannelModule(activity);
            query(naf_orderId,cp_orderId,commonInterface.getChannelName());
        }else {
            LmGameLogger.i(TAG,"NOT click");
        }
    }


    /**
     * Waits 5000 ms on the main-looper handler, then moves the network call onto the ThreadManager
     * executor so it stays off the main thread. The listener JSON carries cp_order_id as orderId;
     * isStauts true goes to onPaySuc, otherwise onPayFail. Exceptions from building the JSON or
     * from the listener calls are caught and printed.
     */
    private static  void query( final String naf_orderId, final String cp_orderId,final String channel_name){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String,String> paramMap = new HashMap<>();
                        paramMap.put("order_id", naf_orderId);
                        paramMap.put("cp_order_id", cp_orderId);
                        // 查询订单状态
                        String url = PolymerUrls.getInstance().getUrl(3,"order","check_h5");
                        OrderStatus orderStatus = (OrderStatus) PolymerApiUtil.postNafCommonApi(iCommonInterface,url, paramMap, OrderStatus.class);
                        LmGameLogger.d(TAG,orderStatus.toString());
                        try {
                            JSONObject resutJson = new JSONObject();
                            resutJson.put("orderId", cp_orderId);
                            if (orderStatus.isStauts()) {
                                resutJson.put("", "");
                                LmGameLogger.d("lmgame_http","" + resutJson.toString());
                                globalListener.onPaySuc(resutJson.toString());
                            }else {
                                resutJson.put("", "");
                                LmGameLogger.d("lmgame_http","" + resutJson.toString());
                                globalListener.onPayFail(resutJson.toString());
                            }
                        }catch (Exception e){
                           e.printStackTrace();
                        }

                    }
                });

            }
        },5000);
    }

    /**
     * Static and bound to the main looper, so a delayed query still runs after the activity that
     * scheduled it is destroyed.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

}
