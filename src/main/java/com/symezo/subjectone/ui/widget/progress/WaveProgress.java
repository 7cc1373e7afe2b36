/*
 * Draws a round gauge: a pale circle, a blue fill rising from the bottom in proportion to
 * value/maxValue, and the rounded value as centred text. Both setters only store their value and
 * invalidate, so onDraw recomputes all geometry each time from the current size and padding. The
 * fill is a wave-topped path clipped to the circle, so the path's straight sides and square bottom
 * never show outside the disc.
 */
package com.symezo.subjectone.ui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round gauge: a circle filled from the bottom to value/max, the fill's top a gentle wave (flat
 * when empty or full), and the value written in the middle. The history header shows the average
 * score with it.
 */
public class WaveProgress extends View {

    /**
     * Defaults to 100; a zero or negative max draws an empty fill instead of dividing by zero.
     */
    private float maxValue = 100;
    private float value;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The paths and bounds are reused across draws, so onDraw does not allocate them each frame.
     */
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();
    private final Rect textBounds = new Rect();

    public WaveProgress(Context context) {
        this(context, null);
    }

    public WaveProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor("#E3EEFB"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#64B5F6"));
        textPaint.setColor(Color.parseColor("#0D47A1"));
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                getResources().getDisplayMetrics()));
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the smaller side of the padded area; with no room left, nothing is
        // drawn.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);

        // Clamped to 0..1, so a value above max draws a full circle and a negative value draws no
        // fill; e.g. 75 of 100 gives 0.75.
        float ratio = maxValue > 0 ? value / maxValue : 0;
        ratio = Math.max(0f, Math.min(1f, ratio));
        if (ratio > 0) {
            // The fill level, measured up from the circle's bottom: with radius 100 and ratio
            // 0.75, top = cy + 100 − 150 = cy − 50.
            float top = cy + radius - 2 * radius * ratio;
            // The wave is highest half-way up and flat when the circle is empty or full.
            float amplitude = radius * 0.08f * (float) Math.sin(Math.PI * ratio);
            float left = cx - radius;
            // Four half-waves, each radius/2 wide, span exactly the diameter from the left edge to
            // the right, alternating crest and trough.
            float step = radius / 2f;
            wavePath.reset();
            wavePath.moveTo(left, top);
            for (int i = 0; i < 4; i++) {
                float x = left + i * step;
                float dy = (i % 2 == 0) ? -amplitude : amplitude;
                wavePath.quadTo(x + step / 2f, top + dy, x + step, top);
            }
            // Closes the shape down the right side, across the bottom of the circle's bounding
            // square and back, so the fill covers everything below the wave.
            wavePath.lineTo(cx + radius, cy + radius);
            wavePath.lineTo(left, cy + radius);
            wavePath.close();

            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            // Saving and restoring the canvas keeps the clip from applying to the text drawn
            // afterwards.
            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawPath(wavePath, fillPaint);
            canvas.restore();
        }

        // The text shows the rounded raw value, not the clamped ratio, so a value above max still
        // prints as it is.
        String text = String.valueOf(Math.round(value));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // drawText places text by its baseline, so adding half the text's bounds height to cy
        // centres the glyphs vertically.
        canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
    }
}
