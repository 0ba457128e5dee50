package cn.lm.sdk.ui.fragment;

import cn.lm.sdk.ui.fragment.view.BaseView;

/**
 * MVP contract between the float menu view and its presenter.
 */
public interface FloatContract {
    interface Presenter extends BasePresenter {
        /**
         * Fetches the float menu configuration and hands the raw body to View.showWebView.
         */
        void getWebviewURL(String node);
    }

    interface View extends BaseView<Presenter> {
        void showWebView(String response);

        void showToast(String tip);
    }
}
