package cn.lm.sdk.ui.fragment;

/**
 * MVP presenter base: start() runs once the presenter is bound to its view.
 */
public interface BasePresenter {
    void start();
}
