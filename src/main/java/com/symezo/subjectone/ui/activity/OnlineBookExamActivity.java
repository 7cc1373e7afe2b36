/*
 * Shows a fixed, step-by-step guide to booking a driving exam through a phone app, with eleven
 * instruction paragraphs filled into text views and a title that starts with the current year.
 * initView sets the layout, initWidgets binds the views into fields, and initData reads those
 * fields, so it needs initWidgets to have run first. The one clickable view opens a chooser for a
 * market details link.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

import java.util.Calendar;

public class OnlineBookExamActivity extends BaseActivity implements View.OnClickListener{

    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;
    private TextView step4Text;
    private TextView step5Text;
    private TextView step6Text;
    private TextView step7Text;
    private TextView step8Text;
    private TextView step9Text;
    private TextView step10Text;
    private TextView step11Text;
    /**
     * The only view given a click listener; the eleven step views are static text.
     */
    private TextView downloadButton;
    private CommonTitleBar titleBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_online_book_exam);
    }

    @Override
    protected void initWidgets() {
        // The views are looked up here, after initView has called setContentView, or every field
        // stays null.
        step1Text = findViewById(R.id.tv_text_1);
        step2Text = findViewById(R.id.tv_text_2);
        step3Text = findViewById(R.id.tv_text_3);
        step4Text = findViewById(R.id.tv_text_4);
        step5Text = findViewById(R.id.tv_text_5);
        step6Text = findViewById(R.id.tv_text_6);
        step7Text = findViewById(R.id.tv_text_7);
        step8Text = findViewById(R.id.tv_text_8);
        step9Text = findViewById(R.id.tv_text_9);
        step10Text = findViewById(R.id.tv_text_10);
        step11Text = findViewById(R.id.tv_text_11);
        downloadButton = findViewById(R.id.tv_get_12123);
        titleBar = findViewById(R.id.ctb_book_exam);
    }

    @Override
    protected void initListener() {
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Read from the device clock in its default time zone, so the title follows the device's
        // current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Concatenating an int with "" never gives an empty string, so the suffix is always added:
        // for a year Y the title becomes Y, the year suffix, then the booking-process text.
        String title = year + "";
        if(!TextUtils.isEmpty(title)){
            title += "年";
        }
        titleBar.setTitle(title + "考试预约流程");
        // Each text begins with two full-width spaces, which indent the paragraph the way Chinese
        // text is usually set.
        step1Text.setText("　　首先，我们要安装好“交管12123”APP，并在APP中登录我们的个人账号，没有账号的可以自己注册一个。");
        step2Text.setText("　　登录完成后，在首页中找到“考试预约”的按钮，打开它");
        step3Text.setText("　　接着我们会进入考生信息确认页面，这时候我们需要仔细确认我们的个人信息以及报考城市等，确认后，点击“确认信息”按钮");
        step4Text.setText("　　接着我们需要选择我们要考试的考场，点击“考场”栏目进入考场选择页面");
        step5Text.setText("　　在系统提供的考场中选择一个你比较方便的考场，一般选择距离最近或者是驾校统一去的那个");
        step6Text.setText("　　接着我们会进入“考试预约业务须知”阅读界面，等待5s我们即可点击页面底部的“阅读并同意”按钮来进入下一步");
        step7Text.setText("　　接着，我们需要选择我们考试的时间，我们先点击页面中的日历选择考试日期（一般只能预约未来7-14天的考试）");
        step8Text.setText("　　接着我们需要选择考试的场次，可以根据个人情况选择。");
        step9Text.setText("　　选择好考试场次后，点击页面右下角的“预约”按钮提交预约信息");
        step10Text.setText("　　接着我们会收到车管所发来的一条验证码短信，在APP中输入收到的验证码（一直收不到验证码可以联系驾校或者车管所）");
        step11Text.setText("　　输入好验证码后点击“提交”按钮即可完成我们的预约申请（这时候只是提交了预约申请，具体有没有预约成功可以在第二天或晚一些收到短信通知）");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_get_12123:
                // ACTION_VIEW on a market: URI is resolved by installed store apps; wrapping it in
                // createChooser lets the user pick one, with the given string as the chooser
                // title.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.tmri.app.main"));
                context.startActivity(Intent.createChooser(intent, "下载交管12123开始预约吧"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
