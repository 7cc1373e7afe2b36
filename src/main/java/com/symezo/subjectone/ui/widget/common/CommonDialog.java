/*
 * Shows a dialog with an optional title, optional content, zero to two buttons and, when ads are
 * enabled, a native express ad below. The constructors only store their inputs. onCreate inflates
 * the layout and then runs three steps in order: setView finds the views and sizes the container,
 * setListener attaches the click handlers, and setData fills in the text, hides unused parts and
 * starts the ad request. The loaded ad view sits in a field shared by the ad callback and dismiss,
 * and each of them destroys it. Back presses can be swallowed through setBackPressBlocked.
 */
package com.symezo.subjectone.ui.widget.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ads.AdLoader;
import com.symezo.subjectone.util.AppHelper;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 功能：通用弹窗
 */
public class CommonDialog extends AlertDialog {

    private Context mContext;

    // 标题
    private String mTitle;

    // 内容
    private String mContent;

    // 是否展示广告
    private boolean mIsAdShow;

    /**
     * When true, onBackPressed swallows the back key so the dialog cannot be cancelled that way;
     * set through setBackPressBlocked.
     */
    private boolean mBackPressBlocked;

    /**
     * Button labels: index 0 goes to the first button and index 1 to the second, and setData
     * ignores any further entries.
     */
    public String[] mButtonNames;
    /**
     * Click handlers matched to the labels by index in setListener, so a shorter array than the
     * labels leaves a visible button with no handler.
     */
    public View.OnClickListener[] mListeners;

    // 广告
    private NativeExpressAD mNativeExpressAD;
    /**
     * The ad view currently shown; destroyed when a newer ad replaces it and again in dismiss.
     */
    private NativeExpressADView mNativeExpressADView;
    /**
     * Container that receives the ad view; found in setView, so it is null until onCreate has run.
     */
    private RelativeLayout mNativeSpotAdLayout;

    // 标题
    private TextView mTvTitle;
    // 内容
    private TextView mTvContent;
    // 第一个按钮
    private Button mBtnFirst;
    // 第二个按钮
    private Button mBtnSecond;
    // 布局
    private ConstraintLayout mClCommon;
    // 线
    private View mViewLine;

    /**
     * 构造函数
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param buttonNames 按钮名称
     * @param listeners 点击事件
     */
    public CommonDialog(Context context, String title, String content, String[] buttonNames, View.OnClickListener[] listeners) {
        // Delegates with ads turned on.
        this(context, title, content, buttonNames, listeners, true);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param buttonNames 按钮名称
     * @param listeners 点击事件
     * @param isAdShow 是否展示广告
     */
    public CommonDialog(Context context, String title, String content, String[] buttonNames, View.OnClickListener[] listeners, boolean isAdShow) {
        // No views exist yet at this point, so every view lookup waits until onCreate.
        super(context, R.style.CommonDialog);

        this.mContext = context;

        this.mTitle = title;
        this.mContent = content;
        this.mButtonNames = buttonNames;
        this.mListeners = listeners;
        this.mIsAdShow = isAdShow;
    }

    /**
     * 设置内容
     */
    private void setData() {
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the title
        // instead of showing a blank line.
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
        }
        if (TextUtils.isEmpty(mContent)) {
            mTvContent.setVisibility(View.GONE);
        }
        else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(mContent);
        }
        // Layout by label count: null or empty hides both buttons and the divider, one label shows
        // only the first button, and two or more show both buttons with the divider between them.
        if (mButtonNames == null || mButtonNames.length <= 0) {
            mBtnFirst.setVisibility(View.GONE);
            mBtnSecond.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }
        else {
            if (mButtonNames.length == 1) {
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnFirst.setText(mButtonNames[0]);
                mBtnSecond.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
            } else {
                mViewLine.setVisibility(View.VISIBLE);
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnFirst.setText(mButtonNames[0]);
                mBtnSecond.setVisibility(View.VISIBLE);
                mBtnSecond.setText(mButtonNames[1]);
            }
        }
        // The ad request comes last, after setView has found the container that the load callback
        // writes into.
        if (mIsAdShow) {
            setNativeAd();
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Each button gets a listener only if the array reaches its index; for example, a
        // one-element array wires only the first button.
        if (mListeners != null && mListeners.length >= 1) {
            mBtnFirst.setOnClickListener(mListeners[0]);
        }
        if (mListeners != null && mListeners.length >= 2) {
            mBtnSecond.setOnClickListener(mListeners[1]);
        }
    }

    /**
     * 展示广告
     */
    private void setNativeAd() {
        // Asks for an ad that fills the width and wraps its content in height.
        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        NativeExpressAD.NativeExpressADListener nativeAdListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i("adlog", "onNoAD");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // An ad that arrives after dismiss is released at once.
                if (!isShowing()) {
                    list.get(0).destroy();
                    return;
                }
                // The earlier ad view is destroyed before the new one replaces it, so at most one
                // is held.
                if (null != mNativeExpressADView) {
                    mNativeExpressADView.destroy();
                }
                Log.i("adlog", "onADLoaded");
                mNativeExpressADView = list.get(0);
                mNativeExpressADView.render();

                // Clearing the container first keeps the new ad as its only child.
                if (mNativeSpotAdLayout.getChildCount() > 0) {
                    mNativeSpotAdLayout.removeAllViews();
                }
                mNativeSpotAdLayout.addView(mNativeExpressADView);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.i("adlog", "onADClosed");
                // Removes the ad from the container, but the field still refers to it until
                // dismiss or the next load destroys it.
                if (null != mNativeSpotAdLayout && mNativeSpotAdLayout.getChildCount() > 0) {
                    mNativeSpotAdLayout.removeAllViews();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }
        };
        // If AdLoader returns null, no request is made and none of the callbacks above ever run.
        // Otherwise loadAD(1) asks for a single ad, which matches the use of list.get(0).
        mNativeExpressAD = AdLoader.loadPicNativeAd(mContext, adSize, nativeAdListener);
        if (mNativeExpressAD != null) {
            mNativeExpressAD.loadAD(1);
        }
    }

    /**
     * 初始化视图
     */
    private void setView() {
        // The root is set to 85% of screen width; for example, a 1080 px screen gives (int) 918.0
        // = 918 px.
        mClCommon = findViewById(R.id.cl_common);
        int screenWidth = AppHelper.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = mClCommon.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.85);
        mClCommon.setLayoutParams(layoutParams);

        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mBtnFirst = findViewById(R.id.btn_first);
        mBtnSecond = findViewById(R.id.btn_second);
        mViewLine = findViewById(R.id.v_v_line);
        mNativeSpotAdLayout = findViewById(R.id.rl_native_spot_ad);
    }

    /**
     * 消失
     */
    @Override
    public void dismiss() {
        // The ad view is released after hiding. An ad that arrives later is caught by the
        // isShowing check in onADLoaded.
        super.dismiss();
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // When the block flag is set, the back key does nothing, and because outside touches are
        // also off, only a button can close the dialog.
        if (!mBackPressBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: findViewById needs the layout set first, and setListener and setData both
        // use the views that setView finds.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common);
        setView();
        setListener();
        setData();
    }

    /**
     * Read on every back press, so it may be changed before or while the dialog is showing.
     */
    public void setBackPressBlocked(boolean blocked) {
        mBackPressBlocked = blocked;
    }
}
