/*
 * Stand-in for the pie chart library's configuration (com.razerdp.widget.animatedpieview), which
 * no registry serves: the slices in order, the start angle (degrees, clockwise from 3 o'clock),
 * whether labels are drawn and their text size in px, the drawing animation's duration in ms. The
 * slices are filled and keep the colours they hold (the one caller asks for no auto description
 * and no ring). The setters chain.
 */
package com.razerdp.widget.animatedpieview;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;
import java.util.ArrayList;
import java.util.List;

public class AnimatedPieViewConfig {
    final List<SimplePieInfo> data = new ArrayList<SimplePieInfo>();
    float startAngle = -90f;
    boolean drawText;
    float textSize = 32f;
    long duration = 800L;

    public AnimatedPieViewConfig startAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public AnimatedPieViewConfig addData(SimplePieInfo info, boolean autoDesc) {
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
        return this;
    }
}
