/*
 * Shows the privacy agreement dialog, which neither the back key nor an outside touch can close.
 * onCreate inflates the layout, setView finds the views, sizes the container and wires the two
 * caller listeners, then setData turns two phrases in the agreement text into links. Whether the
 * dialog closes after a tap is left to those listeners.
 */
package com.symezo.subjectone.ui.widget.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppHelper;
import com.symezo.subjectone.util.IntParser;

/**
 * 功能：用户协议弹窗
 */
public class PrivacyDialog extends AlertDialog {

    private Context mContext;
    private LinearLayout mLyDialog;
    private TextView mTvPrivacy;
    private TextView mTvKnow;
    private TextView mTvQuit;
    private CheckBox mCbAllow;

    private View.OnClickListener mKnowClickListener;
    private View.OnClickListener mQuitClickListener;

    // 构造函数
    public PrivacyDialog(@NonNull Context context, View.OnClickListener knowListener, View.OnClickListener quitListener) {
        // Only stores the listeners; they are attached in setView once the views exist.
        super(context, R.style.CommonDialog);
        mContext = context;
        mKnowClickListener = knowListener;
        mQuitClickListener = quitListener;

    }

    /**
     * 设置数据
     */
    private void setData() {
        // 给字符串设置点击事件，需要使用SpannableString
        String text = mContext.getString(R.string.privacy_text_2);
        String userWord = mContext.getString(R.string.user_word);
        String privacyWord = mContext.getString(R.string.privacy_word);

        // A negative start means the phrase was not found in the text, and that link is skipped.
        int startUser = IntParser.indexOf(text, userWord);
        int startPrivacy = IntParser.indexOf(text, privacyWord);

        SpannableString privacyText = new SpannableString(text);
        // The span covers [start, start + length); for example, a start of 5 with a 4-character
        // word covers characters 5 to 8. An empty word is skipped, so no zero-width span is set.
        if (startUser >= 0 && !TextUtils.isEmpty(userWord)) {
            // Type 0 opens the first page, and -1 keeps the default link colour.
            ClickableSpan userSpan = new PrivacyClickableSpan(mContext, 0, -1);
            privacyText.setSpan(userSpan, startUser, startUser + userWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (startPrivacy >= 0 && !TextUtils.isEmpty(privacyWord)) {
            // Type 1 opens the second page.
            ClickableSpan privacySpan = new PrivacyClickableSpan(mContext, 1, -1);
            privacyText.setSpan(privacySpan, startPrivacy, startPrivacy + privacyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvPrivacy.setText(privacyText);
        //设置ClickableSpan可以点击，必须要设置LinkMovementMethod
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from keeping a coloured background.
        mTvPrivacy.setHighlightColor(0);

        // The checkbox starts checked each time the dialog is created.
        mCbAllow.setChecked(true);
    }

    /**
     * 初始化视图
     */
    private void setView() {
        mTvPrivacy = findViewById(R.id.tv_privacy);
        mCbAllow = findViewById(R.id.cb_allow);
        mTvKnow = findViewById(R.id.tv_know);
        mTvQuit = findViewById(R.id.tv_quit);
        mLyDialog = findViewById(R.id.ly_dialog);

        // Sets the width to 85% of the screen, the same sizing CommonDialog uses.
        int screenWidth = AppHelper.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = mLyDialog.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.85);
        mLyDialog.setLayoutParams(layoutParams);

        mTvKnow.setOnClickListener(mKnowClickListener);
        mTvQuit.setOnClickListener(mQuitClickListener);
    }

    /**
     * The empty body swallows the back key, so only the two actions can lead out of the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_privacy);
        setView();
        setData();
    }
}
