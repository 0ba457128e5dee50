/*
 * A container view that, when constructed, inflates the account-login layout into itself, sits
 * centred in a RelativeLayout parent at its own wrapped size, and reports which child id hosts
 * fragments; both the layout and that id are looked up by resource name through ResourceUtil at
 * run time.
 */
package cn.lm.sdk.ui.fragment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.lm.sdk.util.ResourceUtil;

public class FragmentBaseView extends AbstractView {

    private static final String TAG = "======FragmentBaseView======";
    private boolean mIsPortrait;
    private boolean mIsAutoLogin;
    private Context mContext;

    public FragmentBaseView(Context context, boolean isPortrait, boolean isAutoLogin) {
        super(context);
        this.mIsPortrait = isPortrait;
        this.mContext = context;
        this.mIsAutoLogin = isAutoLogin;
        init();
    }

    @Override
    public int getFragmentContainerId() {
        return ResourceUtil.getId(mContext, "pb_fl_container");
    }

    @Override
    public RelativeLayout.LayoutParams layoutParams() {
        // Wrap-content in both directions plus CENTER_IN_PARENT keeps the login panel at its
        // inflated size in the middle of the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(mContext, "lmsdk_activity_account_login"), this);
    }

}
