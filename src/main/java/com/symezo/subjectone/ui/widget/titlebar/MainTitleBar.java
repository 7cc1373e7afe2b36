/*
 * Implements a title bar for the main screen. The constructor reads mtb_title from XML, inflates
 * the layout and shows the title. The left text and right icon are only looked up here, and their
 * text and click listeners come from the caller through setters that skip the call when the view
 * was not found.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;

public class MainTitleBar extends ConstraintLayout {
    private TextView mTvTitle;
    private ImageView mIvRight;
    private TextView mTvLeft;
    private Context mContext;

    public MainTitleBar(Context context) {
        this(context, null);
    }

    public MainTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Only mtb_title is read, and the array is recycled before the layout is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTitleBar, defStyleAttr, 0);
        String title = a.getString(R.styleable.MainTitleBar_mtb_title);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar_main, this);

        mTvTitle = findViewById(R.id.tv_title);
        // When the attribute is missing, the title is null and the text view shows nothing.
        mTvTitle.setText(title);

        mIvRight = findViewById(R.id.iv_right);
        mTvLeft = findViewById(R.id.tv_left);
    }

    public void setLeftClickListener(OnClickListener leftClickListener) {
        // findViewById returns null when the layout has no view with that id, and in that case
        // this setter does nothing.
        if (mTvLeft != null) {
            mTvLeft.setOnClickListener(leftClickListener);
        }
    }

    public void setLeftText(String text) {
        if (mTvLeft != null) {
            mTvLeft.setText(text);
        }
    }

    public void setRightClickListener(OnClickListener rightClickListener) {
        if (mIvRight != null) {
            mIvRight.setOnClickListener(rightClickListener);
        }
    }

    /**
     * Unlike the left and right setters, this has no null check, because the title view is already
     * used in the constructor.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
}
