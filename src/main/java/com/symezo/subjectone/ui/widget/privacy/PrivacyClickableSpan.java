/*
 * A clickable span that underlines its text, optionally recolours it, and on a click opens
 * WebPageActivity with one of two bundled asset pages, chosen by type, using a slide transition.
 * The context must be an Activity for the transition call.
 */
package com.symezo.subjectone.ui.widget.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.activity.WebPageActivity;

/**
 * 功能：ClickableSpan
 */
public class PrivacyClickableSpan extends ClickableSpan {

    private Context mContext;

    // 颜色id
    private int mColorId;

    private int mType;

    /**
     * 构造函数
     * @param context 上下文
     * @param type 类型
     * @param colorId 颜色id
     */
    public PrivacyClickableSpan(Context context, int type, int colorId) {
        this.mContext = context;
        this.mColorId = colorId;
        this.mType = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // A colour id of -1 keeps the colour that the superclass set on the paint.
        if (mColorId != -1) {
            paint.setColor(mContext.getResources().getColor(mColorId));
        }
        paint.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // Any exception while starting the page or applying the transition is printed and the
        // click otherwise does nothing.
        try {
            // 跳转至详情页
            Intent intent = new Intent(mContext, WebPageActivity.class);
            // A type of 0 selects the first page, and every other value selects the second.
            intent.putExtra("detail_url", mType == 0 ? "file:///android_asset/web/011310324062.html" : "file:///android_asset/web/101710064573.html");
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.silde_right_in, R.anim.silde_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
