package cn.lm.sdk.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import cn.lm.sdk.apiAndCallback.Constants;

/**
 * Fragment that is the click listener of its views. A click within Constants.CLICK_INTER of the
 * last accepted one goes to onFastClick, any other to onSingleClick. The timer is this fragment's
 * own, apart from TimeValidation, which the presenter checks after the click.
 */
public abstract class OnClickFragment extends Fragment implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < Constants.CLICK_INTER) {
            onFastClick(v);
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onFastClick(View v);
}
