/*
 * A plain ViewPager subclass with no added behaviour; its two constructors let it be created in
 * code or inflated from XML.
 */
package com.symezo.subjectone.ui.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 普通的ViewPager（查看大图）
 */
public class CommonViewPager extends ViewPager {

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
