/*
 * A WebView that clips its own drawing to a rounded rectangle. The setRoundRadius overloads fill
 * an eight-value corner array, turning negatives into zero, and request a redraw. onDraw then
 * rebuilds a rounded path over the visible area and clips the canvas to it before WebView draws. A
 * radius of 20 is applied to every corner at construction.
 */
package cn.lm.sdk.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CircleWebView extends WebView {
    private float vRadius = 20;//圆角尺寸
    private Path mPath = new Path();
    private RectF mRectF = new RectF();
    /**
     * Holds an x and y radius pair for each corner, in the order top-left, top-right,
     * bottom-right, bottom-left, which is the order Path.addRoundRect reads.
     */
    private float[] mRadiusArray = {0, 0, 0, 0, 0, 0, 0, 0};//定义四个圆角

    public CircleWebView(Context context) {
        this(context, null);
    }

    public CircleWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        setRoundRadius(vRadius, vRadius, vRadius, vRadius);
    }
    /**
     * 设置四个圆角
     * */
    public void setRoundRadius(float radius) {
        float r;
        // Any value of zero or less becomes 0, so -5 gives square corners.
        if (radius > 0) {
            r = radius;
        } else {
            r = 0;
        }
        setRoundRadius(r, r, r, r);
    }
    public void setRoundRadius(float leftTopRadius, float rightTopRadius, float rightBottomRadius, float leftBottomRadius) {
        mRadiusArray[0] = leftTopRadius > 0 ? leftTopRadius : 0;
        mRadiusArray[1] = leftTopRadius > 0 ? leftTopRadius : 0;

        mRadiusArray[2] = rightTopRadius > 0 ? rightTopRadius : 0;
        mRadiusArray[3] = rightTopRadius > 0 ? rightTopRadius : 0;

        mRadiusArray[4] = rightBottomRadius > 0 ? rightBottomRadius : 0;
        mRadiusArray[5] = rightBottomRadius > 0 ? rightBottomRadius :0;

        mRadiusArray[6] = leftBottomRadius > 0 ? leftBottomRadius :0;
        mRadiusArray[7] = leftBottomRadius > 0 ? leftBottomRadius :0;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();

        mPath.reset();
        // The rectangle is shifted by the scroll offset because the canvas is in content
        // coordinates. In a 400x800 view scrolled to y=300 it spans 0,300 to 400,1100, so the
        // rounded corners stay on screen.
        mRectF.set(scrollX, scrollY, getWidth() + scrollX, getHeight() + scrollY);
        mPath.addRoundRect(mRectF, mRadiusArray, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
