/*
 * Builds a two-column grid of special question categories. The category list is read from the
 * asset json/special_type.json, and each entry gets its question count from ExamDatabase before
 * SpecialTypeAdapter shows the result. Tapping a category that has questions opens
 * ExerciseWithModeActivity in "special" mode with that category's class id.
 */
package com.symezo.subjectone.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.database.ExamDatabase;
import com.symezo.subjectone.entity.SpecialType;
import com.symezo.subjectone.ui.adapter.SpecialTypeAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.util.AssetUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ExerciseOfSpecialActivity extends BaseActivity {

  private RecyclerView recyclerView;

  private SpecialTypeAdapter adapter;
  private List<SpecialType> specialTypes;

  @Override protected void initView() {
    setContentView(R.layout.activity_exercise_special);
  }

  @Override protected void initWidgets() {
    recyclerView = findViewById(R.id.rv_knowledge);
  }

  @Override protected void initListener() {

  }

  @Override protected void initData() {
    String data = AssetUtils.readAssetText(this, "json/special_type.json");

    // specialTypes starts as an empty list and parsed entries are only added when present, so a
    // null or empty parse result gives an empty grid instead of a null list.
    specialTypes = new ArrayList<>();
    List<SpecialType> parsedTypes =
        JsonUtils.parseList(data, new TypeToken<ArrayList<SpecialType>>() {
        });
    if (parsedTypes != null && parsedTypes.size() > 0) {
      specialTypes.addAll(parsedTypes);
    }

    for (SpecialType specialType : specialTypes) {
      int specialId = specialType.getClassId();
      // Each count uses the "special" filter with the class id; the long result is cast to int for
      // setItemNum.
      long itemNum = ExamDatabase.getInstance().countQuestions(AppConfig.vehicleType,
          AppConfig.subjectIndex, "special", -1, specialId, "");
      specialType.setItemNum((int) itemNum);
    }

    // Vertical scrolling is turned off for the grid's own layout manager.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
      @Override public boolean canScrollVertically() {
        return false;
      }
    };
    recyclerView.setLayoutManager(layoutManager);
    adapter = new SpecialTypeAdapter(context, specialTypes);
    recyclerView.setAdapter(adapter);
    adapter.setListener(new SpecialTypeAdapter.OnSpecialTypeClickListener() {
      @Override public void onTypeClick(int position) {
        // The position is checked against the list and null entries are ignored; a category whose
        // item count is 0 only shows a toast.
        if (position >= 0 && position < specialTypes.size()) {
          SpecialType specialType = specialTypes.get(position);
          if (specialType == null) {
            return;
          }

          int specialId = specialType.getClassId();
          if (specialType.getItemNum() > 0) {
            Intent intent = new Intent(context, ExerciseWithModeActivity.class);
            intent.putExtra("exercise_type", "special");
            intent.putExtra("special_type", specialId);
            startActivityWithAnim(intent);
          } else {
            CommonToast.getInstance().showToast(context, "没有试题哦~");
          }
        }
      }
    });
  }
}
