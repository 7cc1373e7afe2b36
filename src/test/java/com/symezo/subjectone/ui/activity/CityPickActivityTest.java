/*
 * Tests open the city picker from each screen that leads to it: MainActivity's title bar,
 * SettingsActivity, and the first-start QuestionBankTypeActivity. They check where the picked city
 * appears and whether it is stored. Location comes from the Place class registered as a shadow in
 * @Config; its phoneIn sets the city it reports, and it answers from another thread, so waitWhile
 * polls the locate text. The field main keeps the controller that startMain built, so a test can
 * pause and resume MainActivity. Further tests cover search, letter headers, the index bar and the
 * answers to the permission request.
 */
package com.symezo.subjectone.ui.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symezo.subjectone.Place;
import com.symezo.subjectone.R;
import com.symezo.subjectone.Screens;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.entity.City;
import com.symezo.subjectone.ui.adapter.CityListAdapter;
import com.symezo.subjectone.ui.widget.sidebar.IndexBar;
import com.symezo.subjectone.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Place.class)
public class CityPickActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain; the first test uses it to pause and resume the home screen.
     */
    private ActivityController<MainActivity> main;

    // ---- the jobs, from the app's start ----

    @Test
    public void pickShanghaiFromMainTitleBarCountsShanghaiChapters() throws Exception {
        MainActivity home = startMain("北京", true);
        TextView done = home.findViewById(R.id.done_tv);
        // The trailing number of done_tv is the bank total.
        long totalBefore = lastNumber(done.getText());
        assertFalse(chapterList(home).contains("上海地区题库"));

        CityPickActivity pick = openPicker(home, R.id.tv_left);
        tapCity(pick, "上海");

        assertTrue(pick.isFinishing());
        assertEquals("上海", text(home, R.id.tv_left));
        assertEquals("上海", PreferenceUtils.getString(app, "city_name"));
        // Pausing and resuming makes the home screen recount. The total must grow because Shanghai
        // adds its chapters.
        main.pause().resume();
        Screens.idle();
        assertTrue(lastNumber(done.getText()) > totalBefore);
        List<String> chapters = chapterList(home);
        assertTrue(chapters.contains("上海地区题库"));
        assertTrue(chapters.contains("上海“快处易赔”专题"));
    }

    @Test
    public void pickFromSettingsShowsThereAndOnMain() throws Exception {
        MainActivity home = startMain("北京", true);
        home.findViewById(R.id.iv_right).performClick();
        SettingsActivity settings = Screens.follow(home, SettingsActivity.class);

        tapCity(openPicker(settings, R.id.ly_city), "广州");

        // A pick made from settings shows both on the settings row and in the home title.
        assertEquals("广州", text(settings, R.id.tv_city));
        assertEquals("广州", text(home, R.id.tv_left));
    }

    @Test
    public void pickFromQuestionBankOnFirstStartGoesBackToIt() throws Exception {
        Place.phoneIn("北京市");
        grantAll();
        PreferenceUtils.putBoolean(app, "privacy_allow", true);
        AppConfig.vehicleType = 0;
        StartUpActivity startUp = Screens.start(StartUpActivity.class);
        Screens.idleFor(700);
        QuestionBankTypeActivity bank = Screens.follow(startUp, QuestionBankTypeActivity.class);
        // Waits until the Place shadow has reported 北京市 to the bank screen.
        waitWhile(bank, "定位中");
        assertEquals("北京市", text(bank, R.id.tv_locate_city));
        long countBefore = lastNumber(text(bank, R.id.tv_question_bank_info_2));

        tapCity(openPicker(bank, R.id.tv_select_city), "上海");

        assertEquals("上海", text(bank, R.id.tv_locate_city));
        assertTrue(lastNumber(text(bank, R.id.tv_question_bank_info_2)) > countBefore);
        // On first start the picker only hands the city back to the bank screen. Nothing is stored
        // under city_name yet.
        assertNull(PreferenceUtils.getString(app, "city_name"));
        bank.findViewById(R.id.btn_confirm).performClick();
        MainActivity home = Screens.follow(bank, MainActivity.class);
        // Confirming carries the picked city into the home title.
        assertEquals("上海", text(home, R.id.tv_left));
    }

    @Test
    public void searchByNameAndPinyinThenPickAResult() throws Exception {
        MainActivity home = startMain("北京", true);
        CityPickActivity pick = openPicker(home, R.id.tv_left);
        EditText search = pick.findViewById(R.id.et_city_search);
        View empty = pick.findViewById(R.id.tv_city_empty);

        // Pinyin: a prefix, any case, spaces trimmed; name: any part of it.
        search.setText(" CH ");
        assertEquals(Arrays.asList("长春", "长沙", "常州", "成都", "重庆"), listed(pick));
        search.setText("州");
        assertEquals(Arrays.asList("常州", "福州", "广州", "杭州", "兰州", "泉州", "苏州", "温州", "徐州", "郑州"),
                listed(pick));
        assertEquals(View.GONE, empty.getVisibility());
        // "zhou" is not a prefix of any city's pinyin and 东京 is not in the list. Both leave the
        // list empty and show the empty text.
        for (String nothing : new String[]{"zhou", "东京"}) {
            search.setText(nothing);
            assertTrue(listed(pick).isEmpty());
            assertEquals(View.VISIBLE, empty.getVisibility());
        }

        // Cancelling clears the search and restores all 52 cities. The locate row still shows
        // failure, because no city was given to Place in this test.
        pick.findViewById(R.id.iv_search_cancel).performClick();
        Screens.idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("定位失败", text(pick, R.id.tv_locate_city));
        assertEquals(52, listed(pick).size());

        // "hang" narrows the list to 杭州, and tapping a search result picks it just like the full
        // list.
        search.setText("hang");
        tapCity(pick, "杭州");
        assertEquals("杭州", text(home, R.id.tv_left));
    }

    @Test
    public void locatedCityRelocatesAndIsPicked() throws Exception {
        MainActivity home = startMain("北京", true);
        CityPickActivity pick = openPicker(home, R.id.tv_left);
        assertEquals("定位失败", text(pick, R.id.tv_locate_city));

        Place.phoneIn("上海市");
        // Relocating shows the locating text at once. The reported 上海市 then appears as 上海.
        pick.findViewById(R.id.tv_relocate).performClick();
        assertEquals("定位中", text(pick, R.id.tv_locate_city));
        assertEquals("重新定位", text(pick, R.id.tv_relocate));
        waitWhile(pick, "定位中");
        assertEquals("上海", text(pick, R.id.tv_locate_city));
        assertEquals("重新定位", text(pick, R.id.tv_relocate));

        // Tapping the located city picks it and closes the picker.
        pick.findViewById(R.id.tv_locate_city).performClick();
        Screens.idle();
        assertTrue(pick.isFinishing());
        assertEquals("上海", text(home, R.id.tv_left));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void locationPermissionAnswers() throws Exception {
        Place.phoneIn("上海市");
        MainActivity home = startMain("北京", false);
        CityPickActivity pick = openPicker(home, R.id.tv_left);
        // Permissions were not granted, so the picker asks with request code 1 and stays in the
        // locating state.
        String[] asked = shadowOf(pick).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, shadowOf(pick).getLastRequestedPermission().requestCode);
        assertEquals("定位中", text(pick, R.id.tv_locate_city));

        // Android's PERMISSION_DENIED is -1, so this denies both permissions and the locate row
        // shows failure.
        pick.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        Screens.idle();
        assertEquals("定位失败", text(pick, R.id.tv_locate_city));

        shadowOf(app).grantPermissions(asked);
        // After the permissions are granted, an answer of 0 (PERMISSION_GRANTED) starts locating
        // again.
        pick.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        waitWhile(pick, "定位失败");
        assertEquals("上海", text(pick, R.id.tv_locate_city));
    }

    @Test
    public void headersGroupCitiesByFirstLetter() throws Exception {
        CityPickActivity pick = openPicker(startMain("北京", true), R.id.tv_left);
        RecyclerView list = pick.findViewById(R.id.rv_city);
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();

        // The locate row has its own header; 保定 and 北京 share "B"; 长春 opens "C".
        assertEquals(Arrays.asList("定", "B", "B", "C"), headers(list, 0, 1, 2, 3));
        assertTrue(adapter.getHeaderId(0) != adapter.getHeaderId(1));
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertTrue(adapter.getHeaderId(2) != adapter.getHeaderId(3));
        // Room for a header only above the first of a group.
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        assertTrue(layout.getTopDecorationHeight(list.findViewHolderForAdapterPosition(1).itemView) > 0);
        assertEquals(0, layout.getTopDecorationHeight(list.findViewHolderForAdapterPosition(2).itemView));

        ((EditText) pick.findViewById(R.id.et_city_search)).setText("州");
        Screens.idle();
        // While searching there is no locate row, so position 0 is already 常州 under "C", followed
        // by 福州 under "F".
        assertEquals(Arrays.asList("C", "F"), headers(list, 0, 1));
    }

    @Test
    public void indexBarJumpsToTheFirstCityOfEachLetter() throws Exception {
        CityPickActivity pick = openPicker(startMain("北京", true), R.id.tv_left);
        // An empty key gives the full list. "州" gives fewer letters, so each letter gets a
        // different cell size.
        for (String key : new String[]{"", "州"}) {
            ((EditText) pick.findViewById(R.id.et_city_search)).setText(key);
            Screens.idle();
            jumpThroughLetters(pick);
        }
    }

    // ---- helpers ----

    /** Touches each letter of the index bar in turn; the list must show that letter's first city on top. */
    private static void jumpThroughLetters(CityPickActivity pick) {
        RecyclerView list = pick.findViewById(R.id.rv_city);
        IndexBar bar = pick.findViewById(R.id.ib_city_index);
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();
        List<Integer> firsts = new ArrayList<>();
        // Records the first position of each header group, including the locate row at 0 when it
        // is shown.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                firsts.add(i);
            }
        }
        // The touch points assume letters are centred in the bar's padded height, each cell at
        // most 18 dp. For example, 600 px with 5 letters at xhdpi gives min(120, 36) = 36 px, so
        // top = (600 − 180) / 2 = 210.
        float usable = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        float cell = Math.min(usable / firsts.size(), 18 * bar.getResources().getDisplayMetrics().density);
        float top = bar.getPaddingTop() + (usable - cell * firsts.size()) / 2;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < firsts.size(); i++) {
            // One DOWN followed by MOVEs through each cell's centre acts like a finger dragged
            // down the bar, and the UP at the end releases it.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, top + cell * (i + 0.5f), 0));
            Screens.idle();
            LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
            assertNotNull(layout.findViewByPosition(firsts.get(i)));
            // Near the end of the list it cannot scroll further, so the group's first city may be
            // visible without being on top. Only its presence is required then.
            if (list.canScrollVertically(1)) {
                assertEquals((int) firsts.get(i), layout.findFirstVisibleItemPosition());
            }
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top, 0));
    }

    private MainActivity startMain(String city, boolean granted) {
        // With granted false the permissions stay ungranted, so the picker has to request them.
        if (granted) {
            grantAll();
        }
        PreferenceUtils.putBoolean(app, "privacy_allow", true);
        PreferenceUtils.put(app, "city_name", city);
        PreferenceUtils.put(app, "vehicle_type", 0);
        AppConfig.vehicleType = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        return main.get();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
    }

    private static CityPickActivity openPicker(Activity from, int viewId) throws InterruptedException {
        from.findViewById(viewId).performClick();
        CityPickActivity pick = Screens.follow(from, CityPickActivity.class);
        // Waits out the first locating, so callers see the settled locate text.
        waitWhile(pick, "定位中");
        return pick;
    }

    /** The location stand-in answers from another thread: waits while the locate text stays. */
    private static void waitWhile(Activity activity, String locateText) throws InterruptedException {
        // Polls for up to 50 × 20 ms = 1 s, idling the looper each time so the result posted from
        // the other thread is applied. It does not fail on its own; the caller's next assert does.
        for (int i = 0; i < 50 && locateText.equals(text(activity, R.id.tv_locate_city)); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
    }

    private static void tapCity(CityPickActivity pick, String name) {
        Screens.idle();
        RecyclerView list = pick.findViewById(R.id.rv_city);
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();
        // Skips the locate row when it is shown. Scrolling first makes sure the row's view holder
        // exists before it is clicked, since findViewHolderForAdapterPosition returns null for
        // positions without a laid-out view.
        for (int i = adapter.isTopShow() ? 1 : 0; i < adapter.getItemCount(); i++) {
            if (name.equals(((City) adapter.getItem(i)).getAreaName())) {
                list.scrollToPosition(i);
                Screens.idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                Screens.idle();
                return;
            }
        }
        fail("no " + name + " in the list");
    }

    /** The cities the list shows, without the locate row. */
    private static List<String> listed(CityPickActivity pick) {
        Screens.idle();
        CityListAdapter adapter = (CityListAdapter) ((RecyclerView) pick.findViewById(R.id.rv_city)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = adapter.isTopShow() ? 1 : 0; i < adapter.getItemCount(); i++) {
            names.add(((City) adapter.getItem(i)).getAreaName());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<String> headers(RecyclerView list, int... positions) {
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int position : positions) {
            // Each header is made by creating and binding a header holder for that position,
            // whether or not the row is on screen.
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
            adapter.onBindHeaderViewHolder(holder, position);
            out.add(((TextView) holder.itemView).getText().toString());
        }
        return out;
    }

    private static List<String> chapterList(MainActivity home) {
        home.findViewById(R.id.tv_chapter).performClick();
        return Screens.texts(Screens.follow(home, ExerciseOfChapterActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long lastNumber(CharSequence text) {
        // Keeps only the last run of digits, for example "已做题：0/1100" → 1100. Text without any
        // digit is left unchanged, and parseLong then throws.
        return Long.parseLong(text.toString().replaceAll(".*?(\\d+)\\D*$", "$1"));
    }
}
