/*
 * Shows short toasts through one lazily created shared instance, cancelling the previous toast so
 * a new message replaces it instead of waiting behind it. Calling release clears the shared
 * instance, so the next getInstance builds a fresh one.
 */
package com.symezo.subjectone.ui.widget.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 功能：通用Toast
 */
public class CommonToast {

    private static CommonToast mCommonToast = null;
    private Toast mToast = null;

    private CommonToast() {}

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static CommonToast getInstance() {
        if (mCommonToast == null) {
            mCommonToast = new CommonToast();
        }
        return mCommonToast;
    }

    public void release() {
        mToast = null;
        mCommonToast = null;
    }

    public void showToast(final Context context, final String text) {
        try {
            // Cancelling the old toast makes the new text appear at once.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            mToast.show();
        } catch (Exception e) {
            // A caller thread without a Looper hands the toast to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }
}
