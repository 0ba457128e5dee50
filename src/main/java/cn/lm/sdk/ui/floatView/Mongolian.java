package cn.lm.sdk.ui.floatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mask beside the user centre panel. It is clickable, so a tap on it is consumed here and
 * reported through onMongoClick instead of reaching the game below.
 */
public class Mongolian extends View {

    private OnClickMongoListener mListener;

    public Mongolian(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMongoClick();
                }
            }
        });
    }

    public void setMongoClickListener(OnClickMongoListener listener) {
        this.mListener = listener;
    }

    public interface OnClickMongoListener {
        void onMongoClick();
    }
}
