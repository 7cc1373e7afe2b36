/*
 * Walks the first-run path as one test. It places the device in a city, starts the start-up
 * screen, dismisses the privacy dialog, grants the permissions asked for and waits past the delay.
 * It then follows to the question-bank screen, waits for its city text, confirms and follows to
 * the main screen. After each step, show drains the looper, prints the screen's visible texts and
 * writes its PNG.
 */
package com.symezo.subjectone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.symezo.subjectone.ui.activity.MainActivity;
import com.symezo.subjectone.ui.activity.QuestionBankTypeActivity;
import com.symezo.subjectone.ui.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * The app's start as Android's launcher does it: StartUpActivity first, then the path a user
 * takes on a first run. Prints what each screen shows and writes a PNG of it to target/screens.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Place.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before any activity starts, so the location lookups already see this city.
        Place.phoneIn("北京市");

        StartUpActivity startUp = Screens.start(StartUpActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("隐私弹窗", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_know).performClick();

        // Grants exactly the permissions the screen asked for.
        String[] asked = shadowOf(startUp).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // An all-zero array reports each one as granted, since PackageManager.PERMISSION_GRANTED
        // is 0.
        int[] granted = new int[asked.length];
        startUp.onRequestPermissionsResult(0, asked, granted);
        show("启动页（开屏广告：无广告）", startUp.getWindow().getDecorView());
        // Lets the start-up screen's delayed step run before the next screen is looked for.
        Screens.idleFor(700);

        QuestionBankTypeActivity bank = Screens.follow(startUp, QuestionBankTypeActivity.class);
        waitForCity(bank);
        show("选择题库", bank.getWindow().getDecorView());
        bank.findViewById(R.id.btn_confirm).performClick();

        MainActivity main = Screens.follow(bank, MainActivity.class);
        show("首页", main.getWindow().getDecorView());
    }

    /** The location stand-in answers from another thread: lets it finish. */
    static void waitForCity(Activity bank) throws InterruptedException {
        TextView city = bank.findViewById(R.id.tv_locate_city);
        CharSequence before = city.getText();
        // Polls up to 50 times at 20 ms, about one second, and stops as soon as the city text
        // changes. The sleep gives the other thread time, and idle runs what it posted.
        for (int i = 0; i < 50 && before.equals(city.getText()); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
    }

    private static void show(String name, android.view.View root) throws Exception {
        Screens.idle();
        System.out.println("== " + name + " (" + Screens.shot(root, name) + ")");
        // Line breaks are flattened, so each text prints on one line.
        for (String text : Screens.texts(root)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
