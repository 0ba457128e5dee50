/*
 * Gives a WebView the SDK's standard settings, then loads the url; a null or empty url leaves the
 * view configured but blank.
 */
package fusion.lm.communal.utils.various;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebSettingsUtils {

    /**
     * Turns on JavaScript and DOM storage, keeps links inside the WebView, and loads url (if any).
     */
    public static void webSettings(Activity activity, WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode fits a page laid out wider than the screen to the
        // screen's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        // Set before loadUrl so the first load and its redirects already go through this client.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
