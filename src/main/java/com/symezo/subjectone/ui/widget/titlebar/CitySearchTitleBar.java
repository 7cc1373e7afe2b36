/*
 * Implements a title bar with a city search field. The constructor inflates the layout into this
 * view and sets up a back button that calls onBackPressed on the hosting Activity. A TextWatcher
 * on the search field runs after every edit, showing the clear icon only when there is text and
 * passing the whole text to the single OnSearchChangeListener. Tapping the clear icon empties the
 * field, which runs the same watcher. So clearing hides the icon and reports an empty string
 * through the normal path.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.symezo.subjectone.R;

public class CitySearchTitleBar extends ConstraintLayout {
    private Context context;
    private EditText mEtSearchCity;
    private ImageView mIvSearchCancel;
    private OnSearchChangeListener mSearchChangeListener;

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setSearchChangeListener(OnSearchChangeListener listener){
        mSearchChangeListener = listener;
    }

    /**
     * The one- and two-argument constructors pass null attrs and style 0 to the three-argument
     * constructor, where all setup happens.
     */
    public CitySearchTitleBar(Context context) {
        this(context, null);
    }

    public CitySearchTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CitySearchTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated with this view as its root, so its children attach directly here,
        // and the findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.include_titlebar_city_pick, this);

        ImageView backView = findViewById(R.id.home);
        mEtSearchCity = findViewById(R.id.et_city_search);
        mIvSearchCancel = findViewById(R.id.iv_search_cancel);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The view's context may be a wrapper rather than an Activity, and in that case
                // the click does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        mEtSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after each change, including the setText("") done by the
                // cancel icon below.
                if (s != null) {
                    String text = s.toString();
                    // Example: typing "Be" shows the icon and reports "Be", and deleting both
                    // characters hides the icon and reports "".
                    if (TextUtils.isEmpty(text)) {
                        mIvSearchCancel.setVisibility(View.GONE);
                    } else {
                        mIvSearchCancel.setVisibility(View.VISIBLE);
                    }
                    if(mSearchChangeListener!=null){
                        mSearchChangeListener.onSearchChange(text);
                    }
                } else {
                    mIvSearchCancel.setVisibility(View.GONE);
                    mSearchChangeListener.onSearchChange("");
                }
            }
        });

        mIvSearchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not change the icon or call the listener itself, because setText
                // triggers the watcher above, which hides the icon and reports "".
                mEtSearchCity.setText("");
            }
        });
    }

    /**
     * Gets the full current text of the search field after each change, not just the part that
     * changed.
     */
    public interface OnSearchChangeListener {
        void onSearchChange(String s);
    }

}
