package cn.lm.sdk.ui.fragment.view;

/**
 * MVP view base: the presenter hands itself to its view here.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
