/*
 * Covers the Shake tab: drawing with the button or by shaking the phone, hot and cold draws, the
 * selected-set count and the settings menu size, the sensitivity setting, clearing, deleting,
 * moving to Favorites, mixing and the list padding. Sets are drawn through the same buttons and
 * sensor events a user triggers, and results are read from the row records through the AppTest
 * helpers.
 */
package com.jalrotix.shakelottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShakeFragmentTest extends AppTest {

    @Test
    public void tapOnBaseDrawsSortedSet() {
        // With no config changes the default rule 6/49 applies and a plain draw has an empty mode.
        tap(shake().btnShake1);
        LinearLayout list = shake().lineBallSet;
        assertEquals(1, list.getChildCount());
        String[] row = fields(list, 0);
        assertDrawn(balls(row[0], 0), 6, 49);
        assertEquals("6/49", row[2]);
        assertEquals("", row[4]);
        // The numbers show as one view each in a FlowLayout on the row's second line, the first
        // being the smallest.
        FlowLayout shown = (FlowLayout) ((LinearLayout) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(6, shown.getChildCount());
        assertEquals(balls(row[0], 0).get(0).toString(), ((TextView) shown.getChildAt(0)).getText().toString());
    }

    @Test
    public void hotAndColdFollowEarlierSetsOfSameRuleAndProfile() {
        // Rule 1 of 2 with special numbers on: for profile A, number 1 is always drawn, so three
        // sets hold "1". For profile B, two taps leave 1 out and one tap makes 2 always drawn, so
        // one set holds "2".
        configEntry(R.id.editNumSel).setText("1");
        configEntry(R.id.editNumMax).setText("2");
        tap(activity.findViewById(R.id.chkNumSpe));
        configEntry(R.id.editProfile).setText("A");
        tap(numberButton(1));
        drawSets(3);
        configEntry(R.id.editProfile).setText("B");
        tap(numberButton(1));
        tap(numberButton(2));
        drawSets(1);
        // Special numbers are switched off again so the hot and cold draws are not forced.
        tap(activity.findViewById(R.id.chkNumSpe));

        // The first tap adds no row; the second adds a row marked "H".
        tap(shake().btnShakeHot);
        assertEquals(4, shake().lineBallSet.getChildCount());
        tap(shake().btnShakeHot);
        // Profile B's only earlier number is 2, so the hot draw gives "2".
        assertEquals("2", fields(shake().lineBallSet, 4)[0]);
        assertEquals("H", fields(shake().lineBallSet, 4)[4]);

        configEntry(R.id.editProfile).setText("A");
        // Profile A's history holds only 1, so the cold draw gives "2".
        tap(shake().btnShakeCold);
        tap(shake().btnShakeCold);
        assertEquals("2", fields(shake().lineBallSet, 5)[0]);
        assertEquals("C", fields(shake().lineBallSet, 5)[4]);
    }

    @Test
    public void shakeOnShakeTabDrawsAndVibrates() throws InterruptedException {
        // Three alternating readings of strength 30 count as one shake, which draws a set and
        // vibrates for 150 ms.
        shakePhone(30);
        assertEquals(1, shake().lineBallSet.getChildCount());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());

        // On page 2 a shake draws nothing.
        pager().setCurrentItem(2);
        shakePhone(30);
        assertEquals(1, shake().lineBallSet.getChildCount());
    }

    @Test
    public void onlyTwoFastSamplesInARowAreAShake() throws InterruptedException {
        // Readings 30, −30, −30, 30 hold no two sign flips in a row, so nothing is drawn; the last
        // −30 completes two in a row and draws one set.
        accelerate(30);
        accelerate(-30);
        accelerate(-30);
        accelerate(30);
        assertEquals(0, shake().lineBallSet.getChildCount());
        accelerate(-30);
        assertEquals(1, shake().lineBallSet.getChildCount());
    }

    @Test
    public void helpShowsWhileListIsEmpty() {
        // The help text shows only while the list is empty.
        assertEquals(View.VISIBLE, shake().scrollHelp.getVisibility());
        tap(shake().btnShake1);
        assertEquals(View.GONE, shake().scrollHelp.getVisibility());
    }

    @Test
    public void checkedSetsShowCountAndGrowMenu() {
        // With no rows the menu has 1 item, with rows 2, with one checked row 4 and with two
        // checked rows of one rule 5.
        assertEquals(1, menu(shake().btnSettingShake).length);
        configEntry(R.id.editProfile).setText("Lotto (EU");
        drawSets(2);
        assertEquals(2, menu(shake().btnSettingShake).length);
        tap(checkBox(shake().lineBallSet, 0));
        assertEquals("1 selected", shake().txtSelectedSet.getText().toString());
        assertEquals(4, menu(shake().btnSettingShake).length);
        tap(checkBox(shake().lineBallSet, 1));
        assertEquals("2 selected", shake().txtSelectedSet.getText().toString());
        assertEquals(5, menu(shake().btnSettingShake).length);

        // A set of another rule, checked beside the first two, brings the menu back to 4 items.
        configEntry(R.id.editNumSel).setText("5");
        drawSets(1);
        tap(checkBox(shake().lineBallSet, 2));
        assertEquals(4, menu(shake().btnSettingShake).length);
        tap(checkBox(shake().lineBallSet, 2));
        tap(checkBox(shake().lineBallSet, 0));
        // The selected count stays visible while any row is checked and hides when none are.
        assertEquals(View.VISIBLE, shake().txtSelectedSet.getVisibility());
        tap(checkBox(shake().lineBallSet, 1));
        assertEquals(View.GONE, shake().txtSelectedSet.getVisibility());
    }

    @Test
    public void sensitivityIsKeptAndSetsTheShakeThreshold() throws InterruptedException {
        // Item 0 opens the sensitivity dialog; the seek bar starts at 1600.
        menuItem(shake().btnSettingShake, 0);
        SeekBar bar = (SeekBar) dialog().findViewById(R.id.sbarSensitivity);
        assertEquals(1600, bar.getProgress());
        bar.setProgress(100);
        // setProgress alone doesn't fire the stop-tracking callback, so it is called by hand to
        // apply the new value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        dialog().dismiss();
        restart();
        menuItem(shake().btnSettingShake, 0);
        assertEquals(100, ((SeekBar) dialog().findViewById(R.id.sbarSensitivity)).getProgress());
        dialog().dismiss();
        // At 100, a shake of strength 10 draws nothing.
        shakePhone(10);
        assertEquals(0, shake().lineBallSet.getChildCount());

        menuItem(shake().btnSettingShake, 0);
        bar = (SeekBar) dialog().findViewById(R.id.sbarSensitivity);
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        dialog().dismiss();
        // At the bar's maximum, four still readings still draw nothing.
        for (int ii = 0; ii < 4; ii++) accelerate(0);
        assertEquals(0, shake().lineBallSet.getChildCount());
    }

    @Test
    public void clearAllAndDeleteChecked() {
        drawSets(3);
        String third = fields(shake().lineBallSet, 2)[0];
        tap(checkBox(shake().lineBallSet, 1));
        // Item 2 deletes the checked rows and the remaining rows are numbered again.
        menuItem(shake().btnSettingShake, 2);
        ok();
        assertEquals(2, shake().lineBallSet.getChildCount());
        assertEquals(third, fields(shake().lineBallSet, 1)[0]);
        assertEquals("2.", rowNumber(shake().lineBallSet, 1));
        assertEquals(View.GONE, shake().txtSelectedSet.getVisibility());

        tap(checkBox(shake().lineBallSet, 0));
        tap(checkBox(shake().lineBallSet, 1));
        menuItem(shake().btnSettingShake, 2);
        ok();
        assertEquals(0, shake().lineBallSet.getChildCount());
        // Deleting every row brings the menu back to 1 item.
        assertEquals(1, menu(shake().btnSettingShake).length);
        dialog().dismiss();

        drawSets(2);
        // Item 1 clears all and the help shows again.
        menuItem(shake().btnSettingShake, 1);
        ok();
        assertEquals(0, shake().lineBallSet.getChildCount());
        assertEquals(View.VISIBLE, shake().scrollHelp.getVisibility());
    }

    @Test
    public void clearAllForgetsCheckedRules() {
        drawSets(1);
        tap(checkBox(shake().lineBallSet, 0));
        // Clearing all while a row is checked must not leave its rule counted, so two new rows of
        // one rule give the full 5-item menu.
        menuItem(shake().btnSettingShake, 1);
        ok();
        configEntry(R.id.editNumSel).setText("5");
        drawSets(2);
        tap(checkBox(shake().lineBallSet, 0));
        tap(checkBox(shake().lineBallSet, 1));
        assertEquals(5, menu(shake().btnSettingShake).length);
    }

    @Test
    public void moveCheckedToFavorites() {
        drawSets(2);
        String first = fields(shake().lineBallSet, 0)[0];
        String second = fields(shake().lineBallSet, 1)[0];
        tap(checkBox(shake().lineBallSet, 0));
        // Item 3 moves the checked set, keeping its numbers and rule in Favorites.
        menuItem(shake().btnSettingShake, 3);
        ok();
        assertEquals(1, shake().lineBallSet.getChildCount());
        assertEquals(second, fields(shake().lineBallSet, 0)[0]);
        assertEquals(1, favorite().lineBallFav.getChildCount());
        assertEquals(first, fields(favorite().lineBallFav, 0)[0]);
        assertEquals("6/49", fields(favorite().lineBallFav, 0)[2]);
    }

    @Test
    public void mixingCheckedSetsOfOneRuleGivesAsManyNewSets() {
        // Extras on with 2 of 10, so mixed sets must respect both parts of the rule.
        tap(activity.findViewById(R.id.chkExt));
        configEntry(R.id.editExtSel).setText("2");
        drawSets(3);
        for (int ii = 0; ii < 3; ii++) tap(checkBox(shake().lineBallSet, ii));
        assertMixed(shake().lineBallSet, 3, new Runnable() {
            public void run() {
                // Item 4 of the Shake menu mixes; afterwards no row stays checked.
                menuItem(shake().btnSettingShake, 4);
                ok();
            }
        });
        assertEquals(View.GONE, shake().txtSelectedSet.getVisibility());
    }

    @Test
    public void noAdIsServedSoTheListKeepsNoAdPadding() {
        // Padding is set by hand; after a landscape change it must be 0 at the bottom of both
        // scroll views.
        shake().scrollBallSet.setPadding(0, 0, 0, 150);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
        assertEquals(0, shake().scrollBallSet.getPaddingBottom());
        assertEquals(0, shake().scrollHelp.getPaddingBottom());
    }

    /**
     * Three alternating readings: two sign flips in a row.
     */
    void shakePhone(float strength) throws InterruptedException {
        accelerate(strength);
        accelerate(-strength);
        accelerate(strength);
    }

}
