/*
 * Base for the app's Robolectric tests. Before every test it adds an accelerometer to the shadow
 * sensor manager and starts ShakeLottery. The helpers then act like a user: they tap views, open
 * the settings menus and pick items, press OK and send sensor readings, and each one runs the main
 * looper so effects are visible at once. A row's data is read from its check box tag, a
 * tab-separated record whose first field holds the numbers, with a "#" before the extra numbers.
 * The assert helpers check drawn sets and mixes against these fields.
 */
package com.jalrotix.shakelottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Starts the app as Android does, on a phone with an accelerometer, and acts as its user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<ShakeLottery> controller;
    ShakeLottery activity;
    Sensor accelerometer;

    @Before
    public void launch() {
        // Registered before the activity starts, so the sensor is present from the first lifecycle
        // call.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        start();
    }

    void start() {
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(ShakeLottery.class).setup();
        activity = controller.get();
        // Runs tasks posted during startup before the test looks at any view.
        idle();
    }

    void restart() {
        // Pausing runs the fragments' saves; the new activity then reads what was stored, as after
        // a real relaunch.
        controller.pause().stop().destroy();
        start();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as work posted by click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** One accelerometer reading, then a pause longer than ShakeListener's sampling interval. */
    void accelerate(float x) throws InterruptedException {
        // Only the x axis moves; the fixed timestamp leaves timing to the real sleep below.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 0, 0}).setTimestamp(1).build());
        Thread.sleep(90);
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    ShakeFragment shake() {
        // The activity's own field, so the test sees the same fragment the activity draws with.
        return activity.mShakeFragment;
    }

    FavoriteFragment favorite() {
        // The tag the activity reports for the favourites tab is used to look the fragment up.
        return (FavoriteFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getTabFavoriteFragment());
    }

    EditText configEntry(int id) {
        return (EditText) activity.findViewById(id);
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static AlertDialog dialog() {
        // The most recently shown dialog, which the helpers below open and click.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens a settings menu and returns its items, leaving it open. */
    static CharSequence[] menu(Button settings) {
        tap(settings);
        return shadowOf(dialog()).getItems();
    }

    static void menuItem(Button settings, int item) {
        menu(settings);
        // Relies on menu leaving the dialog open so the item click reaches it.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    static void ok() {
        // Positive button of the latest dialog, used to confirm an action.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static CheckBox checkBox(LinearLayout list, int row) {
        // A row's first line holds the row number at child 0 and the check box at child 1; the
        // check box tag carries the row's fields.
        return (CheckBox) ((LinearLayout) ((LinearLayout) list.getChildAt(row)).getChildAt(0)).getChildAt(1);
    }

    /** The row's saved fields: balls, date, rule, profile, mode, checked flag (and comment). */
    static String[] fields(LinearLayout list, int row) {
        // The limit −1 keeps trailing empty fields, so an empty comment still counts: "a\t\t"
        // splits into three fields.
        return checkBox(list, row).getTag().toString().split("\t", -1);
    }

    /** The numbers (part 0) or extra numbers (part 1) of a row's balls text. */
    static List<Integer> balls(String text, int part) {
        List<Integer> result = new ArrayList<Integer>();
        // With text "3, 7#2", part 0 is [3, 7] and part 1 is [2]; asking for part 1 of text
        // without "#" gives an empty list.
        String[] parts = text.split("#");
        if (part < parts.length) {
            // Numbers are joined by ", ", so each piece is trimmed before parsing.
            for (String ball : parts[part].split(",")) result.add(Integer.parseInt(ball.trim()));
        }
        return result;
    }

    void drawSets(int count) {
        for (int ii = 0; ii < count; ii++) tap(shake().btnShake1);
    }

    /** Draws sets on the Shake tab and moves them to Favorites, as a user does. */
    void moveToFavorites(int count) {
        // Index of the first new row, so only the sets drawn here get checked.
        int first = shake().lineBallSet.getChildCount();
        drawSets(count);
        for (int ii = first; ii < first + count; ii++) tap(checkBox(shake().lineBallSet, ii));
        // Item 3 of the Shake menu moves checked sets to Favorites.
        menuItem(shake().btnSettingShake, 3);
        ok();
    }

    View numberButton(int number) {
        FlowLayout flow = (FlowLayout) activity.findViewById(R.id.flowNumBall);
        // Number n is the button at child n − 1, matching the order ConfigFragment adds them.
        return flow.getChildAt(number - 1);
    }

    static String rowNumber(LinearLayout list, int row) {
        return ((TextView) ((LinearLayout) ((LinearLayout) list.getChildAt(row)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** count distinct numbers within 1..max, in rising order */
    static void assertDrawn(List<Integer> drawn, int count, int max) {
        // Size and set size must both equal count, so repeats fail; the loop then checks range and
        // strictly rising order.
        assertEquals(count, drawn.size());
        assertEquals(count, new HashSet<Integer>(drawn).size());
        for (int ii = 0; ii < count; ii++) {
            assertTrue(drawn.get(ii) >= 1 && drawn.get(ii) <= max);
            if (ii > 0) assertTrue(drawn.get(ii - 1) < drawn.get(ii));
        }
    }

    /**
     * Runs a mix over the checked rows of list and checks that it added as many "M" sets, each
     * within the rule's counts and made only of the checked sets' numbers.
     */
    static void assertMixed(LinearLayout list, int checked, Runnable mix) {
        int before = list.getChildCount();
        // How often each number appears across the checked rows, so a mixed set may use a number
        // only as often as the checked sets hold it.
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        String rule = null;
        for (int ii = 0; ii < before; ii++) {
            if (!checkBox(list, ii).isChecked()) continue;
            // Taken from the last checked row; the callers check rows of one rule only, and at
            // least one must be checked.
            rule = fields(list, ii)[2];
            for (int ball : balls(fields(list, ii)[0], 0)) counts.merge(ball, 1, Integer::sum);
        }
        // For example "5/39#2/12" gives "5/39" and "2/12".
        String[] picks = rule.split("#");
        mix.run();
        // The mix must add exactly one new row per checked row.
        assertEquals(before + checked, list.getChildCount());
        for (int ii = before; ii < before + checked; ii++) {
            String[] row = fields(list, ii);
            // Mix modes count from zero: "M0", "M1", and so on.
            assertEquals("M" + (ii - before), row[4]);
            assertEquals(rule, row[2]);
            for (int part = 0; part < picks.length; part++) {
                // The pick count before "/": "5/39" gives 5.
                int pick = Integer.parseInt(picks[part].substring(0, picks[part].indexOf('/')));
                assertTrue(balls(row[0], part).size() <= pick);
            }
            List<Integer> drawn = balls(row[0], 0);
            for (int ball : drawn) {
                // A number missing from the checked sets, or used more often than they hold it,
                // makes this check fail.
                assertTrue(counts.get(ball) > 0);
                counts.merge(ball, -1, Integer::sum);
            }
        }
    }
}
