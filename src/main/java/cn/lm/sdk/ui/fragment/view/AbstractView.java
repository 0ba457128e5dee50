package cn.lm.sdk.ui.fragment.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root view of a fragment host: it inflates its layout into itself and names the container the
 * fragments go into.
 */
public abstract class AbstractView extends RelativeLayout {

    public AbstractView(Context context) {
        super(context);
    }

    /** Id of the ViewGroup the fragments are placed in. */
    public abstract int getFragmentContainerId();

    /** How this view is laid out in the activity's content. */
    public abstract RelativeLayout.LayoutParams layoutParams();
}
