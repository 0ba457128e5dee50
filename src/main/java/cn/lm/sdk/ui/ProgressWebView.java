/*
 * Shows web content with a thin horizontal progress bar over the top edge of the page, and can
 * copy the page title into a separate TextView. The Chrome client sends load progress to
 * setProgressBarProgress and received titles to setTitle. The WebView client sends link clicks
 * through overrideUrlLoading. Scrolling moves the bar so it stays at the visible top, and
 * downloads are handed to another app through a view intent. setTitleView must be called before
 * any title appears, since titleTextView starts null.
 */
package cn.lm.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lm.sdk.util.DimensionUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

public class ProgressWebView extends WebView {

	private static final String TAG = "ProgressWebView";
    /**
     * The bar is a child of the WebView itself; because WebView is an AbsoluteLayout, the bar's
     * position comes from x/y layout params rather than from a parent layout.
     */
    public ProgressBar progressbar;
    private TextView titleTextView;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 6 raw pixels high, at the origin; the Context-only constructor instead
        // converts 6 dp to pixels.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);

        setWebViewClient(new MyWebViewClient());

        setWebChromeClient(new MyWebChromeClient());
        
        // Downloads are not performed in place: the URL goes to whatever activity handles
        // ACTION_VIEW, and if none exists the exception is only printed and the download is
        // dropped.
        setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public ProgressWebView(Context context) {
		super(context);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(context, 6), 0, 0));
        addView(progressbar);
        
        setWebViewClient(new MyWebViewClient());

        setWebChromeClient(new MyWebChromeClient());
        
        setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
	}
	

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            LmGameLogger.d(TAG , "doUpdateVisitedHistory url="+url);
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Reloads the clicked URL in this view only when there is back history and a hit-test result;
     * on the first page it only logs. Every path, including an exception, returns false, so the
     * WebView also carries on with its own handling of the navigation.
     */
    public boolean overrideUrlLoading(WebView view, String url) {
        try {
            HitTestResult hitTestResult = view.getHitTestResult();
            if (!view.canGoBack() || hitTestResult == null) {
                LmGameLogger.d("!view.canGoBack()");
                return false;
            }
            LmGameLogger.d(TAG , "shouldOverrideUrlLoading url="+url);
            view.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgressBarProgress(newProgress);

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(view.getTitle());
        }
    }

    public void setProgressBarVisible(boolean isShow){
    	if(progressbar!=null){
            if (isShow) {
            	progressbar.setVisibility(View.VISIBLE);
            } else {
            	progressbar.setVisibility(View.GONE);
            }
    	}
    }

    /**
     * A value of 100 hides the bar; any other value shows the bar again if it is hidden and sets
     * its progress, so a new load after completion brings it back. For example, 45 makes it
     * visible at 45.
     */
    public void setProgressBarProgress(int newProgress){
    	LmGameLogger.d(" onProgressChanged  + newProgress"+newProgress);
        if (newProgress == 100) {
        	progressbar.setVisibility(View.GONE);
        } else {
            if (progressbar.getVisibility() == GONE)
            	progressbar.setVisibility(VISIBLE);
            progressbar.setProgress(newProgress);
        }
    }

    /**
     * Does nothing until setTitleView supplies a view, and does nothing for null or empty titles.
     * Titles over 10 characters are cut and marked: "abcdefghijklm" (13 characters) becomes
     * "abcdefghij...", while a 10-character title is shown unchanged.
     */
    public void setTitle(String webviewTitle) {
    	LmGameLogger.d("webview title:" + webviewTitle);
        if (titleTextView != null && !TextUtils.isEmpty(webviewTitle)) {
            if(webviewTitle.length()>10){
                webviewTitle = webviewTitle.substring(0,10);
                webviewTitle = webviewTitle+"...";
            }
            titleTextView.setText(webviewTitle);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves the bar to the current scroll offset so it stays at the top of the visible area
        // instead of scrolling off with the content; the cast holds because the params were
        // created as AbsoluteLayout params.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

	public void setTitleView(TextView tv_title) {
		this.titleTextView = tv_title;
	}

}
