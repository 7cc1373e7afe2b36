/*
 * Implements a title bar for exercise screens with two mode tabs ("do" and "read" text views), a
 * back button and an optional right text. The bar does not track which mode is active. It hands
 * out the two tab views through getters so the caller can style them, and it attaches the caller's
 * click listeners to them. The right text follows the same rule in the constructor and in
 * setTvRight: empty means hidden.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;

public class ExerciseTitleBar extends ConstraintLayout {
    private TextView mTvDoMode;
    private TextView mTvReadMode;
    private TextView mTvRight;
    private ImageView mIvBack;
    private Context mContext;

    public ExerciseTitleBar(Context context) {
        this(context, null);
    }

    public ExerciseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExerciseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Only exctb_righttext is read, and the array is recycled before the layout is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExerciseTitleBar, defStyleAttr, 0);
        String rightText = a.getString(R.styleable.ExerciseTitleBar_exctb_righttext);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar_exercise, this);

        mTvDoMode = findViewById(R.id.tv_do_mode);
        mTvReadMode = findViewById(R.id.tv_read_mode);
        mIvBack = findViewById(R.id.iv_back);
        mTvRight = findViewById(R.id.tv_right);

        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back click does nothing unless the view's context is an Activity.
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        // A missing or empty right text sets the view to GONE, so it takes no space.
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the inflated view itself, so changes the caller makes to it, such as its text, color
     * or selection, show in the bar.
     */
    public TextView getTvDoMode() {
        return mTvDoMode;
    }

    public TextView getTvReadMode() {
        return mTvReadMode;
    }

    /**
     * Each tab holds one listener, and setting a new one replaces the old one.
     */
    public void setDoModeClickListener(OnClickListener doClickListener) {
        mTvDoMode.setOnClickListener(doClickListener);
    }

    public void setReadModeClickListener(OnClickListener readModeClickListener) {
        mTvReadMode.setOnClickListener(readModeClickListener);
    }

    public void setRightClickListener(OnClickListener rightClickListener) {
        mTvRight.setOnClickListener(rightClickListener);
    }

    /**
     * null or "" hides the right text, and anything else is set and shown.
     */
    public void setTvRight(String text) {
        if (TextUtils.isEmpty(text)) {
            mTvRight.setVisibility(GONE);
        } else {
            mTvRight.setText(text);
            mTvRight.setVisibility(VISIBLE);
        }
    }
}
