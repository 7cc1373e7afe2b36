/*
 * Stand-in for the ad SDK (com.qq.e), which no registry serves: a native ad's view: an empty view.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    /** No ad content: pattern type 0 (not a video) and no properties. */
    public AdData getBoundData() {
        return new AdData() {
            @Override
            public int getAdPatternType() {
                return 0;
            }

            @Override
            public <T> T getProperty(Class<T> type) {
                return null;
            }
        };
    }
}
