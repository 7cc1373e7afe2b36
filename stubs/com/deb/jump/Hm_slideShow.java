/*
 * Stand-in for the promotion banner slideshow view (com.deb.jump), which no registry serves:
 * a plain, empty view (activity_main_style_1 places it with android:id="@+id/mBanner").
 */
package com.deb.jump;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Hm_slideShow extends FrameLayout {

    public Hm_slideShow(Context context) {
        super(context);
    }

    public Hm_slideShow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
