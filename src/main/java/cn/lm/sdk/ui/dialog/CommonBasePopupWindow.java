/*
 * Defines a PopupWindow whose dismiss can be blocked. While the intercept flag is set, dismiss
 * calls the listener's onBack instead of closing the window.
 */
package cn.lm.sdk.ui.dialog;

import android.view.View;
import android.widget.PopupWindow;

public class CommonBasePopupWindow extends PopupWindow {

    private boolean isIntercept;
    private InterceptListener listener;

    public CommonBasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public interface InterceptListener{
        void onBack();
    }

    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    public void setInterceptListener(InterceptListener listener){
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // If intercept is on and no listener is set, dismiss does nothing and the window stays
        // open.
        if (isIntercept){
            if (listener != null){
                listener.onBack();
            }
        }else {
            super.dismiss();
        }
    }

}
