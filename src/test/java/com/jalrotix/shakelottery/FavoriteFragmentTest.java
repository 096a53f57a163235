/*
 * Builds the Favorites list by drawing sets on the Shake tab and moving the checked ones, then
 * drives the Favorites menu and the long-press dialog. The tests cover persistence across
 * restarts, menu size by number and rule of checked rows, clearing, deleting, mixing, reverse
 * shakes and comments. Rows and fields are read through the AppTest helpers.
 */
package com.jalrotix.shakelottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class FavoriteFragmentTest extends AppTest {

    @Test
    public void listSurvivesRestartAndMenuFollowsChecks() {
        moveToFavorites(2);
        String first = fields(list(), 0)[0];
        restart();
        assertEquals(2, list().getChildCount());
        assertEquals(first, fields(list(), 0)[0]);
        // With nothing checked the menu has 2 items, with one row checked 3, and with two rows of
        // the same rule 5.
        assertEquals(2, menu(favorite().btnSettingFavorite).length);
        tap(checkBox(list(), 0));
        assertEquals(3, menu(favorite().btnSettingFavorite).length);
        tap(checkBox(list(), 1));
        assertEquals("2 selected", favorite().txtSelectedSet.getText().toString());
        assertEquals(5, menu(favorite().btnSettingFavorite).length);

        // A different pick count gives the next set a different rule.
        configEntry(R.id.editNumSel).setText("5");
        moveToFavorites(1);
        tap(checkBox(list(), 2));
        // Checking a row of another rule beside the two checked rows brings the menu back to 3
        // items.
        assertEquals(3, menu(favorite().btnSettingFavorite).length);
    }

    @Test
    public void clearWithoutCommentDeleteCheckedAndClearAll() {
        moveToFavorites(3);
        // Row 1 gets a comment, so item 1 (clear all but commented rows) keeps only that row.
        editComment(1, "keep");
        String kept = fields(list(), 1)[0];
        menuItem(favorite().btnSettingFavorite, 1);
        ok();
        assertEquals(1, list().getChildCount());
        assertEquals(kept, fields(list(), 0)[0]);
        // The remaining row is numbered again from 1.
        assertEquals("1.", rowNumber(list(), 0));

        moveToFavorites(2);
        String last = fields(list(), 2)[0];
        tap(checkBox(list(), 0));
        // Item 2 deletes the checked rows; the rows that stay are numbered again.
        menuItem(favorite().btnSettingFavorite, 2);
        ok();
        assertEquals(2, list().getChildCount());
        assertEquals(last, fields(list(), 1)[0]);
        assertEquals("2.", rowNumber(list(), 1));
        assertEquals(activity.getResources().getColor(R.color.ShakeFavDark), background(1));

        // Item 0 clears all; the restart shows the empty list was stored too.
        menuItem(favorite().btnSettingFavorite, 0);
        ok();
        assertEquals(0, list().getChildCount());
        restart();
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void clearAllForgetsCheckedRules() {
        moveToFavorites(1);
        tap(checkBox(list(), 0));
        // Clearing all while a row is checked must not leave its rule counted, so two new rows of
        // one rule give the full 5-item menu.
        menuItem(favorite().btnSettingFavorite, 0);
        ok();
        configEntry(R.id.editNumSel).setText("5");
        moveToFavorites(2);
        tap(checkBox(list(), 0));
        tap(checkBox(list(), 1));
        assertEquals(5, menu(favorite().btnSettingFavorite).length);
    }

    @Test
    public void mixingCheckedSetsOfOneRuleGivesAsManyNewSets() {
        moveToFavorites(3);
        for (int ii = 0; ii < 3; ii++) tap(checkBox(list(), ii));
        assertMixed(list(), 3, new Runnable() {
            public void run() {
                menuItem(favorite().btnSettingFavorite, 3);
                ok();
            }
        });
        // Row 3 is the first mixed row.
        assertEquals(activity.getResources().getColor(R.color.ShakeMixingDark), background(3));
    }

    @Test
    public void reversedShakeUsesEveryNumberAndOptionallyEveryExtra() {
        // The rule becomes 2/9 with 1/6 extra, small enough for reversed sets to cover every
        // number.
        configEntry(R.id.editNumSel).setText("2");
        configEntry(R.id.editNumMax).setText("9");
        tap(activity.findViewById(R.id.chkExt));
        configEntry(R.id.editExtMax).setText("6");
        moveToFavorites(2);
        assertReversed(false);
        assertReversed(true);
    }

    @Test
    public void longPressDeletesOrEditsComment() {
        moveToFavorites(2);
        // The text is stored verbatim, shown with a "Comment: " prefix and kept across restarts.
        editComment(0, "lucky :) $1");
        assertEquals(View.VISIBLE, comment(0).getVisibility());
        assertEquals("Comment: lucky :) $1", comment(0).getText().toString());
        restart();
        assertEquals("Comment: lucky :) $1", comment(0).getText().toString());
        tap(checkBox(list(), 0));
        assertEquals("1 selected", favorite().txtSelectedSet.getText().toString());
        restart();
        // The comment is field 6 of the row's record.
        assertEquals("lucky :) $1", fields(list(), 0)[6]);

        // An empty comment hides the comment view.
        editComment(0, "");
        assertEquals(View.GONE, comment(0).getVisibility());
        String second = fields(list(), 1)[0];
        // Long-press item 0 deletes the row after confirming.
        longPress(0, 0);
        ok();
        assertEquals(1, list().getChildCount());
        assertEquals(second, fields(list(), 0)[0]);
    }

    /**
     * Reverse-shakes the first two rows: the new "R" sets and the checked ones together hold every
     * number of the rule, and every extra number when the dialog's box is checked.
     */
    void assertReversed(boolean everyExtra) {
        int before = list().getChildCount();
        Set<Integer> numbers = new HashSet<Integer>();
        Set<Integer> extras = new HashSet<Integer>();
        for (int ii = 0; ii < 2; ii++) {
            tap(checkBox(list(), ii));
            numbers.addAll(balls(fields(list(), ii)[0], 0));
            extras.addAll(balls(fields(list(), ii)[0], 1));
        }
        // Item 4 opens the reverse-shake dialog; its box decides whether every extra number must
        // also be used.
        menuItem(favorite().btnSettingFavorite, 4);
        if (everyExtra) ((CheckBox) dialog().findViewById(R.id.chkRevIncSpecNum)).setChecked(true);
        ok();
        assertTrue(list().getChildCount() > before);
        for (int ii = before; ii < list().getChildCount(); ii++) {
            String[] row = fields(list(), ii);
            // Reverse modes count from one: "R1", "R2", and so on.
            assertEquals("R" + (ii - before + 1), row[4]);
            assertDrawn(balls(row[0], 0), 2, 9);
            assertDrawn(balls(row[0], 1), 1, 6);
            numbers.addAll(balls(row[0], 0));
            extras.addAll(balls(row[0], 1));
        }
        // The checked and new sets together must hold all 9 numbers.
        assertEquals(9, numbers.size());
        if (everyExtra) assertEquals(6, extras.size());
    }

    void editComment(int row, String text) {
        // Long-press item 1 opens the comment editor.
        longPress(row, 1);
        ((EditText) dialog().findViewById(R.id.editComment)).setText(text);
        ok();
    }

    void longPress(int row, int item) {
        list().getChildAt(row).performLongClick();
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    LinearLayout list() {
        return favorite().lineBallFav;
    }

    TextView comment(int row) {
        // The comment view is child 2 of the row's second line.
        return (TextView) ((LinearLayout) ((LinearLayout) list().getChildAt(row)).getChildAt(1)).getChildAt(2);
    }

    int background(int row) {
        // Row backgrounds are solid colours, so the drawable is a ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) list().getChildAt(row).getBackground()).getColor();
    }
}
