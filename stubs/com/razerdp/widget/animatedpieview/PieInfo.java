/*
 * Stand-in for the pie chart library's slice (com.razerdp.widget.animatedpieview), which no
 * registry serves: a value, a colour and a label.
 */
package com.razerdp.widget.animatedpieview;

public class PieInfo {
    final double value;
    final int color;
    final String label;

    public PieInfo(double value, int color, String label) {
        this.value = value;
        this.color = color;
        this.label = label;
    }
}
