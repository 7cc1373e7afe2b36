/*
 * Adds nothing to ViewPager itself; its two constructors allow creation in code or from XML
 * layouts.
 */
package com.symezo.subjectone.ui.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 答题页使用的ViewPager，翻页效果由 DepthPageTransformer 提供
 */
public class TransViewPager extends ViewPager {

    public TransViewPager(Context context) {
        super(context);
    }

    public TransViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
