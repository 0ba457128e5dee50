package cn.lm.sdk.ui.floatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mask beside the user centre panel. It is clickable, so a tap on it is consumed here and
 * reported through onMaskClick instead of reaching the game below.
 */
public class Mongolian extends View {

    private OnMaskClickListener mListener;

    public Mongolian(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMaskClick();
                }
            }
        });
    }

    public void setMaskClickListener(OnMaskClickListener listener) {
        this.mListener = listener;
    }

    public interface OnMaskClickListener {
        void onMaskClick();
    }
}
