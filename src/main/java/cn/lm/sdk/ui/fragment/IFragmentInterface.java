package cn.lm.sdk.ui.fragment;

import android.os.Bundle;

import cn.lm.sdk.ui.BaseFragment;

/**
 * Implemented by the activity hosting a BaseFragment, so a fragment can switch the screen shown.
 */
public interface IFragmentInterface {
    void jump(Class<? extends BaseFragment> toClz, Bundle bundle);
}
