package cn.lm.sdk.ui.fragment;

/**
 * A fragment that handles the back key itself. Returns true when it consumed the press.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
