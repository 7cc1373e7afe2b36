/*
 * Implements a reusable title bar set up from XML attributes: a title, an optional right text and
 * its size, and an optional right icon. The constructor copies the attribute values before
 * inflating the layout, then applies them. The back icon is always shown, and the right text and
 * right icon appear only when supplied. Public setters change the title, right text, right icon
 * and click listeners later, using the same show-or-hide rules as the constructor.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;

public class CommonTitleBar extends ConstraintLayout {

    private TextView mTvTitle;
    private TextView mTvRight;
    private ImageView mIvRight;
    private ImageView mIvBack;
    private Context mContext;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // The TypedArray is recycled as soon as its values are copied into locals, so it is
        // released before the layout is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar, defStyleAttr, 0);
        String title = a.getString(R.styleable.CommonTitleBar_ctb_title);
        String rightText = a.getString(R.styleable.CommonTitleBar_ctb_righttext);
        // When ctb_righttextsize is not set, this falls back to a dimen resource, and getDimension
        // returns the value in pixels.
        float rightTextSize = a.getDimension(R.styleable.CommonTitleBar_ctb_righttextsize, getResources().getDimension(R.dimen.common_title_right_default_text_size));
        // -1 is returned when the attribute is missing, and the iconRes >= 0 check below treats it
        // as "no icon".
        int iconRes = a.getResourceId(R.styleable.CommonTitleBar_ctb_iv_right, -1);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.layout_titlebar_common, this);

        mTvTitle = findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_back);
        mTvRight = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.iv_right);
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again as
        // sp.
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        // The back icon starts visible, and setBackVisible can change that later.
        mIvBack.setVisibility(VISIBLE);
        if (iconRes>=0){
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageResource(iconRes);
        }else {
            mIvRight.setVisibility(GONE);
        }

        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        mTvTitle.setText(title);
        // A missing or empty ctb_righttext sets the view to GONE, so it takes no space in the
        // layout.
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
     */
    public void setBackVisible(int visible) {
        if (mIvBack != null) {
            mIvBack.setVisibility(visible);
        }
    }

    public void setRightClickListener(OnClickListener listener) {
        mTvRight.setOnClickListener(listener);
    }

    public void setRightIvClickListener(OnClickListener listener) {
        mIvRight.setOnClickListener(listener);
    }

    /**
     * Same rule as the constructor: null or "" hides the right text, and anything else is set and
     * shown.
     */
    public void setTvRight(String text) {
        if (TextUtils.isEmpty(text)) {
            mTvRight.setVisibility(GONE);
        } else {
            mTvRight.setText(text);
            mTvRight.setVisibility(VISIBLE);
        }
    }

    /**
     * A negative id hides the icon, matching the -1 default from attributes. For example,
     * setIvRight(-1) hides it and a drawable id shows that image.
     */
    public void setIvRight(int id){
        if (id<0){
            mIvRight.setVisibility(GONE);
        }else{
            mIvRight.setImageResource(id);
            mIvRight.setVisibility(VISIBLE);
        }
    }
}
