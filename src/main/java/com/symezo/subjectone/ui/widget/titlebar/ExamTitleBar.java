/*
 * Implements a title bar for an exam screen with a back button, an optional right text from XML
 * and a timer text view. The bar does not count time itself: the caller pushes each time string
 * through setExamTime and switches the timer's look with setExamTimeState. Clicks on the timer and
 * on the right text go to listeners supplied by the caller.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;

public class ExamTitleBar extends ConstraintLayout {
    private TextView mTvRight;
    private ImageView mIvBack;
    private TextView mTvTime;
    private Context mContext;

    public ExamTitleBar(Context context) {
        this(context, null);
    }

    public ExamTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Only etb_righttext is read, and the array is recycled before the layout is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExamTitleBar, defStyleAttr, 0);
        String rightText = a.getString(R.styleable.ExamTitleBar_etb_righttext);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar_exam, this);

        mIvBack = findViewById(R.id.iv_back);
        mTvRight = findViewById(R.id.tv_right);
        mTvTime = findViewById(R.id.tv_exam_time);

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

        // A missing or empty right text sets the view to GONE.
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the string exactly as given, so formatting is up to the caller.
     */
    public void setExamTime(String time) {
        mTvTime.setText(time);
    }

    /**
     * true selects exam_timer_pause_color and false selects colorPrimaryDark. The view's selected
     * state is set to match, so state-list resources in the layout can change along with the
     * color.
     */
    public void setExamTimeState(boolean selected) {
        // ContextCompat.getColor resolves the color using the stored context.
        mTvTime.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.exam_timer_pause_color : R.color.colorPrimaryDark));
        mTvTime.setSelected(selected);
    }

    public void setRightClickListener(OnClickListener rightClickListener) {
        mTvRight.setOnClickListener(rightClickListener);
    }

    public void setTimeClickListener(OnClickListener timeClickListener) {
        mTvTime.setOnClickListener(timeClickListener);
    }
}
