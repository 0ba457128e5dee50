/*
 * Shows an announcement page in a WebView and lets the page read its configuration and open links
 * externally. Callers start it through startAnnouncementActivity, which stores the finish listener
 * statically and passes the config and typeId as extras. The page URL comes from PolymerUrls and
 * depends on screen orientation. When typeId is "1", close and back call FusionExit instead of
 * closing the page. Otherwise the listener gets pageFinish and the activity finishes, and back
 * first steps through WebView history.
 */
package fusion.lm.communal.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import fusion.lm.communal.primary.listenercallbacks.PageFinishListener;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.UIUtil;
import fusion.lm.communal.utils.various.WebSettingsUtils;
import fusion.lm.means.proxy.FusionCommonSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 打开公告详情页面
 */
public class NoticeActivity extends Activity {

    private WebView webView;
    private String typeId;
    private String noticeCfg;
    private String webViewUrl;
    private Button closeBtn;
    /**
     * Static and replaced by each startAnnouncementActivity call, so only the latest caller is
     * notified.
     */
    static PageFinishListener mListener;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("fusion_lmsdk_anno",
                "layout", getPackageName()));
        activity = this;

        init(NoticeActivity.this);
    }

    private void threadNotice(final Context context) {
    }

    private void init(Context context) {
        // Picks the announcement URL for portrait or landscape, using the current orientation.
        String notice = PolymerUrls.getInstance().getNotice(UIUtil.isOrientationVertical(context));
        noticeCfg = this.getIntent().getStringExtra("noticeCfg");
        typeId = this.getIntent().getStringExtra("typeId");
        webViewUrl = notice;
        closeBtn = findViewById(getResources().getIdentifier("fusion_lmsdk_anno_close",
                "", context.getPackageName()));
        webView = findViewById(context.getResources()
                .getIdentifier("fusion_anno_webView", "", context.getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeId "1" makes the close button exit through FusionCommonSdk; any other value,
                // including null, notifies the listener and closes.
                if ("1".equals(typeId)) {
                    FusionCommonSdk.getInstance().FusionExit(activity);
                } else {
                    if (mListener != null) {
                        mListener.pageFinish();
                    }
                    finish();
                }
            }
        });

        webView(webViewUrl);

    }

    /**
     * Joins lines with nothing between them, so line breaks are dropped. A read error returns what
     * was read so far, and the stream is closed in finally in every case.
     */
    public String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }

    public class JavaScriptImp {

        @JavascriptInterface
        public String getAnnoData() {
            LmGameLogger.d(noticeCfg);
            return noticeCfg;
        }

        @JavascriptInterface
        public void getAnnoUrl(String annoUrl) {
            LmGameLogger.d("announ_url" + annoUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);// "android.intent.action.VIEW"
            Uri content_url = Uri.parse(annoUrl);
            intent.setData(content_url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void getAnnoRemind(boolean isCheckRemind) {
        }

    }

    private void webView(String webViewUrl) {
        // Settings and the URL go to WebSettingsUtils first; the bridge is then registered on the
        // configured view.
        WebSettingsUtils.webSettings(this, webView, webViewUrl);
        webView.addJavascriptInterface(new JavaScriptImp(), "");
    }

    @Override
    public void onBackPressed() {
        // Same rule as the close button: typeId "1" exits, otherwise doFinish runs.
        if ("1".equals(typeId)) {
            FusionCommonSdk.getInstance().FusionExit(activity);
        } else {
            doFinish();
        }
    }

    private void doFinish() {
        // Back walks WebView history first; the listener is notified only when no history is left
        // and the page actually closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (mListener != null) {
                mListener.pageFinish();
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroys the WebView so it does not outlive the activity that holds it.
            webView.destroy();
        }
    }


    /**
     * Stores the listener before starting, since the new activity reads it from the static field
     * rather than the intent.
     */
    public static void startAnnouncementActivity(Activity context, String resultObj, String typeId, PageFinishListener listener) {
        mListener = listener;
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra("noticeCfg", resultObj);
        intent.putExtra("typeId", typeId);
        context.startActivity(intent);
    }
}
