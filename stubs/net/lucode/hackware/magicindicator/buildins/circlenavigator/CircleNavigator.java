/*
 * Stand-in for the page indicator library's dot navigator
 * (net.lucode.hackware.magicindicator.buildins.circlenavigator), which no registry serves:
 * one ring a page in the circle colour, the current page's filled; a tap on a dot reports
 * its index to the OnCircleClickListener.
 */
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one ring per page in the circle colour, fills the current page's ring, and on a tap
 * reports the index of the dot nearest in x.
 */
public class CircleNavigator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final float strokeWidth;
    private int circleCount;
    private int circleColor = Color.WHITE;
    private int current;
    private OnCircleClickListener circleClickListener;

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        strokeWidth = 1 * density;
        int padding = Math.round(4 * density);
        setPadding(padding, padding, padding, padding);
    }

    public void setCircleCount(int count) {
        circleCount = Math.max(count, 0);
        current = Math.min(current, Math.max(circleCount - 1, 0));
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void onPageSelected(int position) {
        if (position >= 0 && position < circleCount && position != current) {
            current = position;
            invalidate();
        }
    }

    /**
     * This stub leaves the body empty, so the filled dot moves only on onPageSelected; the
     * library's CircleNavigator by default slides its indicator between dots while the page
     * scrolls.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dots = circleCount > 0 ? circleCount * 2 * (radius + strokeWidth) + (circleCount - 1) * spacing : 0;
        int width = Math.round(dots) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * (radius + strokeWidth)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Centre x of dot i, the row centred in the view. */
    private float centerX(int i) {
        float dots = circleCount * 2 * (radius + strokeWidth) + (circleCount - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dots) / 2;
        return left + (radius + strokeWidth) + i * (2 * (radius + strokeWidth) + spacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(circleColor);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < circleCount; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), cy, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleCount == 0 || circleClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < circleCount; i++) {
                if (Math.abs(event.getX() - centerX(i)) < Math.abs(event.getX() - centerX(nearest))) {
                    nearest = i;
                }
            }
            circleClickListener.onClick(nearest);
        }
        return true;
    }
}
