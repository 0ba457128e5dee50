/*
 * Fetches a JSON config text over HTTP and hands it to the float view. The constructor stores the
 * view and registers itself through setPresenter. getWebviewURL sends the request and delivers
 * either the raw response to showWebView or a network-failure toast.
 */
package cn.lm.sdk.ui.fragment;

import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;

public class FloatPresenter implements FloatContract.Presenter {
    private FloatContract.View floatview;

    public FloatPresenter(FloatContract.View view) {
        this.floatview = view;
        // Registering in the constructor gives the view its presenter as soon as this object
        // exists.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getWebviewURL(String node) {
        String url = "https://sdk-config.example/lm_sdk_conf.json";
        HttpRequestManager.getInstance().submitStringHttpRequest(url, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (floatview != null) {
                    // The response string is passed on unparsed.
                    floatview.showWebView(response);
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                if (floatview != null) {
                    floatview.showToast("网络异常，获取失败");
                }
            }
        });
    }
}
