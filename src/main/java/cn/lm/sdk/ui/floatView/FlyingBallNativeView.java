package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.lm.sdk.util.ResourceUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.File;

/**
 * The floating ball. It sits in the activity's content frame right above the game's root view,
 * can be dragged, snaps to the nearer side edge and opens the user centre panel when tapped.
 * Online logos from FlyingBall are used when their files exist, else the bundled drawable.
 */
public class FlyingBallNativeView extends FrameLayout {

    /**
     * Layout of the user centre panel, passed to FloatSlideNativeView.setMenuView.
     */
    private static final String SLIDE_VIEW_LAYOUT = "lmsdk_float_user_center";
    private static final int BALL_SIZE_DP = 48;
    private static final int RED_DOT_SIZE_DP = 10;

    private Activity mActivity;
    private ImageView mLogoView;
    private View mRedDotView;
    private FloatSlideNativeView mSlideView;

    private int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private float mStartX;
    private float mStartY;
    private boolean mDragging = false;
    private boolean mAtRight = false;
    private boolean mSmall = false;

    /**
     * Builds the ball hidden; displayFull() attaches and shows it.
     */
    public FlyingBallNativeView(Activity context) {
        super(context);
        mActivity = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int ballSize = dp2px(BALL_SIZE_DP);
        mLogoView = new ImageView(context);
        mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mLogoView, new LayoutParams(ballSize, ballSize));
        int dotSize = dp2px(RED_DOT_SIZE_DP);
        mRedDotView = new View(context);
        mRedDotView.setBackgroundResource(ResourceUtil.getDrawableId(context, "lmsdk_float_ball_red_dot"));
        mRedDotView.setVisibility(View.GONE);
        addView(mRedDotView, new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        showLogo(FlyingBall.getInstance().getLightLogoPath());
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSlideView();
            }
        });
    }

    /**
     * Reloads the logo after FlyingBall has fetched new online logos.
     */
    public void resetBitmap(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLogo(mSmall ? FlyingBall.getInstance().getDarkLogoPath() : FlyingBall.getInstance().getLightLogoPath());
            }
        });
    }

    /**
     * Shows the whole ball on the edge it is docked on, in the given activity.
     */
    public void displayFull(Activity activity) {
        attachTo(activity);
        mSmall = false;
        setAlpha(1f);
        showLogo(FlyingBall.getInstance().getLightLogoPath());
        View parent = (View) getParent();
        setX(mAtRight ? parent.getWidth() - getWidth() : 0);
        setVisibility(View.VISIBLE);
    }

    /**
     * Half of the ball goes past the edge it is docked on, dimmed.
     */
    public void displaySmall() {
        View parent = (View) getParent();
        if (parent == null || getVisibility() != View.VISIBLE) {
            return;
        }
        mSmall = true;
        setAlpha(0.6f);
        showLogo(FlyingBall.getInstance().getDarkLogoPath());
        setX(mAtRight ? parent.getWidth() - getWidth() / 2f : -getWidth() / 2f);
    }

    public void disappear() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        hidePopupWindow();
        mSlideView = null;
        setVisibility(View.GONE);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isDisappear() {
        return getParent() == null || getVisibility() != View.VISIBLE;
    }

    /**
     * Closes the user centre panel if it is open.
     */
    public void hidePopupWindow() {
        if (mSlideView != null && mSlideView.isShow()) {
            mSlideView.dismiss();
        }
    }

    /**
     * May be called from a timer thread, so the dot is switched on the UI thread.
     */
    public void displayRedDot(final boolean showTweetDot, final boolean showPackageDot) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRedDotView.setVisibility(showTweetDot || showPackageDot ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void hideRedDot() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRedDotView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A short touch is a tap. A longer move drags the ball, which then snaps to the nearer side.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSmall) {
                    displayFull(mActivity);
                }
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.abs(dx) + Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    moveTo(mStartX + dx, mStartY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    snapToEdge();
                } else {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Index 1 is right above the game's root view. FloatSlideNativeView.setMenuView keeps that
     * index when it clears older panels, so the ball stays attached while panels come and go.
     */
    private void attachTo(Activity activity) {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (getParent() == contentView) {
            return;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mActivity = activity;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentView.addView(this, Math.min(1, contentView.getChildCount()), params);
    }

    private void openSlideView() {
        LmGameLogger.d("FlyingBallNativeView open user center");
        mSlideView = FloatSlideNativeView.getInstance(mActivity);
        if (!mSlideView.isCreate()) {
            mSlideView.setMenuView(SLIDE_VIEW_LAYOUT);
        }
        mSlideView.show();
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        setX(Math.max(0, Math.min(x, parent.getWidth() - getWidth())));
        setY(Math.max(0, Math.min(y, parent.getHeight() - getHeight())));
    }

    private void snapToEdge() {
        View parent = (View) getParent();
        mAtRight = getX() + getWidth() / 2f > parent.getWidth() / 2f;
        animate().x(mAtRight ? parent.getWidth() - getWidth() : 0).setDuration(200).start();
    }

    private void showLogo(String path) {
        Bitmap bitmap = null;
        if (FlyingBall.getInstance().hasOnlineLogo() && !TextUtils.isEmpty(path) && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap != null) {
            mLogoView.setImageBitmap(bitmap);
        } else {
            mLogoView.setImageResource(ResourceUtil.getDrawableId(mActivity, "lmsdk_float_ball_logo"));
        }
    }

    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
