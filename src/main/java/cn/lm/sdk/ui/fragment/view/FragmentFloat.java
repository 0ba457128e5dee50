/*
 * A panel view that inflates the float layout into itself and sizes itself from the window width
 * and the screen height, according to the orientation flag given at construction; fragments go
 * into the child whose id ResourceUtil resolves from a resource name.
 */
package cn.lm.sdk.ui.fragment.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.ScreenInfoUtils;

public class FragmentFloat extends AbstractView {

    private static final String TAG = "======FragmentFloat======";
    private boolean mIsPortrait;
    private Activity mContext;

    public FragmentFloat(Activity context, boolean isPortrait) {
        super(context);
        this.mIsPortrait = isPortrait;
        this.mContext = context;
        init();
    }

    @Override
    public RelativeLayout.LayoutParams layoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mIsPortrait) {
            // Integer division runs first: a 1080-pixel-wide window gives 1080 / 9 = 120, times 8
            // = 960, about eight ninths; the height is the full screen height.
            final int view_width = ScreenInfoUtils.getWindowWidth(mContext) / 9 * 8;
            final int view_height = ScreenInfoUtils.getScreenHeight(mContext);
            params.width = view_width;
            params.height = view_height;
        } else {
            final int view_width = ScreenInfoUtils.getWindowWidth(mContext) / 5 * 3;
            final int view_height = ScreenInfoUtils.getScreenHeight(mContext);
            params.width = view_width;
            params.height = view_height;
            // In landscape the panel, three fifths wide (2340 / 5 = 468, times 3 = 1404), is also
            // pinned to the parent's left edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        return params;
    }

    @Override
    public int getFragmentContainerId() {
        return ResourceUtil.getId(mContext, "pb_fl_content");
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(mContext, "pb_activity_float"), this);
    }

}
