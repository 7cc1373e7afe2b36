/*
 * Stand-in for the promotion banner (com.deb.jump), which no registry serves: it binds to the
 * slideshow view and shows nothing in it.
 */
package com.deb.jump;

import android.content.Context;

public class BannerView {
    private final Hm_slideShow slideShow;

    public BannerView(Context context, Hm_slideShow slideShow) {
        this.slideShow = slideShow;
    }
}
