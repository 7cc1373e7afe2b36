/*
 * Gives a ViewPager a depth-style page change. A page leaving to the left slides normally, while
 * the page coming from the right stays in place behind it, fades in and grows from 75 percent to
 * full size.
 */
package com.symezo.subjectone.ui.widget.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：向左划出的页面正常移动，下面的页面从后方淡入并放大
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) {
            // 完全在左侧屏幕外
            page.setAlpha(0f);
        } else if (position <= 0) {
            // 当前页向左划出：默认移动，不缩放
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // 右侧页面：淡出，抵消默认移动使其停在原处，并按距离缩小
            page.setAlpha(1 - position);
            // ViewPager shifts this page right by position × width; this cancels that shift, so
            // the page stays put under the current one.
            page.setTranslationX(pageWidth * -position);
            // Scale runs from 1 at position 0 down to MIN_SCALE at position 1; e.g. position 0.5
            // gives 0.75 + 0.25 × 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // 完全在右侧屏幕外
            page.setAlpha(0f);
        }
    }
}
