/*
 * Stand-in for the pie chart library's configuration (com.razerdp.widget.animatedpieview), which
 * no registry serves: the slices in order, the start angle (degrees, clockwise from 3 o'clock),
 * whether labels are drawn and their text size in px, the drawing animation's duration in ms, and
 * ring (strokeMode) or filled slices. The setters chain.
 */
package com.razerdp.widget.animatedpieview;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class AnimatedPieViewConfig {
    private static final int[] AUTO_COLORS = {
            Color.parseColor("#F44336"), Color.parseColor("#2196F3"), Color.parseColor("#4CAF50"),
            Color.parseColor("#FF9800"), Color.parseColor("#9C27B0"), Color.parseColor("#607D8B")};

    final List<PieInfo> data = new ArrayList<PieInfo>();
    float startAngle = -90f;
    boolean drawText;
    float textSize = 32f;
    long duration = 800L;
    boolean strokeMode = true;

    public AnimatedPieViewConfig startAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    /** Adds a slice; autoColor true gives it a colour of its own instead of the one it holds. */
    public AnimatedPieViewConfig addData(PieInfo info, boolean autoColor) {
        if (autoColor) {
            info.color = AUTO_COLORS[data.size() % AUTO_COLORS.length];
        }
        data.add(info);
        return this;
    }

    public AnimatedPieViewConfig drawText(boolean drawText) {
        this.drawText = drawText;
        return this;
    }

    public AnimatedPieViewConfig duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatedPieViewConfig textSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public AnimatedPieViewConfig strokeMode(boolean strokeMode) {
        this.strokeMode = strokeMode;
        return this;
    }
}
