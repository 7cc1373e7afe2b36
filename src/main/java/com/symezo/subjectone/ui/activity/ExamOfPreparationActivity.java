/*
 * Shows the mock exam rules for the current vehicle type and subject and starts the exam screen.
 * initData picks the vehicle picture and fills in the subject, vehicle name, question count and
 * time limit from AppConfig. Both buttons open ExamWithModeActivity and then finish this screen;
 * the undo button also adds is_undo_mode set to true.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.util.AppHelper;

/**
 * 模拟考试准备界面
 */
public class ExamOfPreparationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView carTypeImage;
    private TextView subjectText;
    private TextView carTypeText;
    private TextView examNumText;
    private TextView examTimeText;
    private TextView examPassText;
    private Button mockExamButton;
    private Button undoExamButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exam_preparation);
    }

    @Override
    protected void initWidgets() {
        carTypeImage = findViewById(R.id.iv_car_type);
        subjectText = findViewById(R.id.tv_subject_content);
        carTypeText = findViewById(R.id.tv_car_type_content);
        examNumText = findViewById(R.id.tv_exam_num_content);
        examTimeText = findViewById(R.id.tv_exam_time_content);
        examPassText = findViewById(R.id.tv_exam_pass_content);
        mockExamButton = findViewById(R.id.btn_mock_exam);
        undoExamButton = findViewById(R.id.btn_undo_exam);
    }

    @Override
    protected void initListener() {
        mockExamButton.setOnClickListener(this);
        undoExamButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Vehicle types 0 to 3 each get their own picture; any other value leaves the image as the
        // layout set it.
        switch (AppConfig.vehicleType) {
            case 0:
                carTypeImage.setImageResource(R.drawable.ic_car_main);
                break;
            case 1:
                carTypeImage.setImageResource(R.drawable.ic_truck_main);
                break;
            case 2:
                carTypeImage.setImageResource(R.drawable.ic_bus_main);
                break;
            case 3:
                carTypeImage.setImageResource(R.drawable.ic_motor_main);
                break;
        }
        subjectText.setText(AppHelper.getSubjectName(AppConfig.subjectIndex));
        carTypeText.setText(AppHelper.getVehicleTypeName(AppConfig.vehicleType));
        // Subject 4 or vehicle type 3 gives 50 questions and every other pairing 100; subject 1
        // with vehicle type 0 shows 100题, subject 4 with vehicle type 0 shows 50题.
        if (AppConfig.subjectIndex != 4 && AppConfig.vehicleType != 3) {
            examNumText.setText("100题");
        } else {
            examNumText.setText("50题");
        }
        // The time limit depends only on vehicle type: type 3 gets 30 minutes and every other type
        // 45.
        if (AppConfig.vehicleType == 3) {
            examTimeText.setText("30分钟");
        } else {
            examTimeText.setText("45分钟");
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_mock_exam:
                intent = new Intent(this, ExamWithModeActivity.class);
                startActivityWithAnim(intent);
                // Finishing after the start means back from the exam screen does not return here.
                finish();
                break;
            case R.id.btn_undo_exam:
                intent = new Intent(this, ExamWithModeActivity.class);
                intent.putExtra("is_undo_mode", true);
                startActivityWithAnim(intent);
                // Same target screen as the mock exam button, told through the extra to run in
                // undo mode.
                finish();
                break;
        }
    }
}
