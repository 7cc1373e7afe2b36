/*
 * Shows a title bar over six fixed paragraphs of exam-day guidance. The base class calls initView,
 * initWidgets and initData in that order, so the layout exists before its views are looked up, and
 * the views exist before their text is filled in.
 */
package com.symezo.subjectone.ui.activity;

import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

/**
 * A static guide page: what to mind on the day of the subject one exam.
 */
public class ExamAttentionActivity extends BaseActivity {

    /**
     * Each field takes one of tv_text_1 to tv_text_6, in order, and gets its paragraph in
     * initData.
     */
    private TextView textDocuments, textArrival, textCheckIn, textAnswering, textSubmit, textAfter;
    private CommonTitleBar titleBar;

    @Override
    protected void initView() {
        // This must run first, because findViewById in initWidgets searches this layout.
        setContentView(R.layout.activity_exam_attention);
    }

    @Override
    protected void initWidgets() {
        textDocuments = findViewById(R.id.tv_text_1);
        textArrival = findViewById(R.id.tv_text_2);
        textCheckIn = findViewById(R.id.tv_text_3);
        textAnswering = findViewById(R.id.tv_text_4);
        textSubmit = findViewById(R.id.tv_text_5);
        textAfter = findViewById(R.id.tv_text_6);
        titleBar = findViewById(R.id.ctb_exam_attention);
    }

    @Override
    protected void initData() {
        // The title is set in code, after initWidgets has found the bar.
        titleBar.setTitle("考试注意事项");
        // Each paragraph begins with a full-width space (U+3000) to indent the first line in
        // Chinese style.
        textDocuments.setText("　　考试前一天备好身份证原件，按预约短信或驾校通知核对考试时间和考场地址；证件不全或过期的不能参加考试。");
        textArrival.setText("　　提前30分钟左右到达考场，留出排队和找考场的时间。迟到的考生可能被取消当场次考试资格。");
        textCheckIn.setText("　　进入候考区后听从工作人员安排，刷身份证、拍照核验身份后，按分配的座位号入座。手机、资料等物品按要求存放，不得带入考场。");
        textAnswering.setText("　　开考前确认屏幕上的姓名、证件号和照片是本人。答题时看清题目再作答，判断题和单选题都只有一个正确答案；拿不准的题可以先跳过，最后再回头检查。");
        textSubmit.setText("　　考试时间为45分钟，时间到会自动交卷。交卷前检查是否有漏答的题，确认后再交卷，交卷后当场显示成绩，90分及以上为合格。");
        textAfter.setText("　　第一次不合格可以当场补考一次；补考仍不合格的，需要重新预约。考试过程中保持安静，遇到设备问题举手示意监考人员，不要自行离开座位。");
    }
}
