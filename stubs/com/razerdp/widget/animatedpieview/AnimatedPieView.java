/*
 * Stand-in for the pie chart library's view (com.razerdp.widget.animatedpieview), which no
 * registry serves: draws the configured slices as filled arcs in proportion to their values, each
 * label beside its slice when drawText is on; start() sweeps
 * them in over the configured duration. Slices with value 0 or less are left out.
 */
package com.razerdp.widget.animatedpieview;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedPieView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private AnimatedPieViewConfig config = new AnimatedPieViewConfig();
    private float progress = 1f;
    private ValueAnimator animator;

    public AnimatedPieView(Context context) {
        super(context);
    }

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyConfig(AnimatedPieViewConfig config) {
        this.config = config == null ? new AnimatedPieViewConfig() : config;
        invalidate();
    }

    /** Draws the pie from nothing to whole over the configured duration. */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(config.duration, 0L));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            progress = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = 0;
        for (SimplePieInfo info : config.data) {
            if (info.getValue() > 0) {
                total += info.getValue();
            }
        }
        if (total <= 0) {
            return;
        }
        textPaint.setTextSize(config.textSize);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Room around the pie for the labels: a line of text above and below, a few words aside.
        float labelRoom = config.drawText ? config.textSize * 6 : 0;
        float radius = config.drawText
                ? Math.max(Math.min(width - 2 * labelRoom, height - 3 * config.textSize) / 2, Math.min(width, height) / 4)
                : Math.min(width, height) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = config.startAngle;
        float drawn = 360f * progress;
        for (SimplePieInfo info : config.data) {
            if (info.getValue() <= 0) {
                continue;
            }
            float sweep = (float) (360 * info.getValue() / total);
            float visible = Math.min(sweep, drawn - (angle - config.startAngle));
            if (visible > 0) {
                arcPaint.setColor(info.getColor());
                canvas.drawArc(oval, angle, visible, true, arcPaint);
            }
            if (config.drawText && progress >= 1f && info.getDesc() != null) {
                drawLabel(canvas, info, cx, cy, radius, angle + sweep / 2);
            }
            angle += sweep;
        }
    }

    /** The label just outside the pie at the slice's middle angle, in the slice's colour. */
    private void drawLabel(Canvas canvas, SimplePieInfo info, float cx, float cy, float outer, float midAngle) {
        double rad = Math.toRadians(midAngle);
        float gap = config.textSize / 2;
        float x = cx + (float) Math.cos(rad) * (outer + gap);
        float y = cy + (float) Math.sin(rad) * (outer + gap);
        textPaint.setColor(info.getColor());
        textPaint.setTextAlign(Math.cos(rad) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float baseline = y + (Math.sin(rad) >= 0 ? config.textSize : 0);
        canvas.drawText(info.getDesc(), x, baseline, textPaint);
    }
}
