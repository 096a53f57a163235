/*
 * Changes the Config tab's entries, check boxes and number buttons the way a user does, then taps
 * the draw button on the Shake tab and reads the rule and numbers stored in the new rows. One test
 * restarts the activity to see the settings come back from preferences.
 */
package com.jalrotix.shakelottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

import java.util.List;

public class ConfigFragmentTest extends AppTest {

    @Test
    public void countsSetWhatTheNextDrawGives() {
        // setText fires the watcher at once, so the new value applies before the next draw.
        configEntry(R.id.editNumSel).setText("5");
        configEntry(R.id.editNumMax).setText("39");
        // Turns extra numbers on; the second tap below turns them off again.
        tap(activity.findViewById(R.id.chkExt));
        configEntry(R.id.editExtSel).setText("2");
        configEntry(R.id.editExtMax).setText("12");
        tap(shake().btnShake1);
        String[] row = fields(shake().lineBallSet, 0);
        // The rule is stored as pick/max, with the extra numbers' rule after "#".
        assertEquals("5/39#2/12", row[2]);
        assertDrawn(balls(row[0], 0), 5, 39);
        assertDrawn(balls(row[0], 1), 2, 12);

        tap(activity.findViewById(R.id.chkExt));
        tap(shake().btnShake1);
        row = fields(shake().lineBallSet, 1);
        assertEquals("5/39", row[2]);
        // Without extras the numbers field has no "#" part.
        assertFalse(row[0].contains("#"));
    }

    @Test
    public void specialNumbersAreAlwaysDrawnOrLeftOut() {
        // Limits the buttons to 1..10.
        configEntry(R.id.editNumMax).setText("10");
        tap(activity.findViewById(R.id.chkNumSpe));
        // One tap sets 7 to always drawn; the two taps on 8 set it to always and then left out.
        tap(numberButton(7));
        tap(numberButton(8));
        tap(numberButton(8));
        // Repeated so that a random draw which happens to meet the rule is unlikely to pass.
        for (int ii = 0; ii < 15; ii++) {
            tap(shake().btnShake1);
            List<Integer> drawn = balls(fields(shake().lineBallSet, ii)[0], 0);
            assertEquals(6, drawn.size());
            assertTrue(drawn.contains(7));
            assertFalse(drawn.contains(8));
        }
        // With 6 of 6 every number is drawn; three taps return 5 to normal, and 7 and 8 lie
        // outside the range.
        configEntry(R.id.editNumMax).setText("6");
        tap(numberButton(5));
        tap(numberButton(5));
        tap(numberButton(5));
        tap(shake().btnShake1);
        assertEquals("1, 2, 3, 4, 5, 6", fields(shake().lineBallSet, 15)[0]);
    }

    @Test
    public void emptyOrOutOfRangeEntryKeepsLastGoodValue() {
        // Every entry here is rejected: "" and "x" don't parse, "0" is below 1, "50" is above 49,
        // "101" is above 100 and "5" is below the pick count 6, so the rule stays 6/49.
        configEntry(R.id.editNumSel).setText("");
        configEntry(R.id.editNumSel).setText("0");
        configEntry(R.id.editNumSel).setText("50");
        configEntry(R.id.editNumMax).setText("101");
        configEntry(R.id.editNumMax).setText("5");
        configEntry(R.id.editNumMax).setText("x");
        tap(shake().btnShake1);
        String[] row = fields(shake().lineBallSet, 0);
        assertEquals("6/49", row[2]);
        assertDrawn(balls(row[0], 0), 6, 49);
    }

    @Test
    public void settingsSurviveRestart() {
        // The extra pick count stays at its default 1, giving the rule "3/20#1/5" below.
        configEntry(R.id.editNumSel).setText("3");
        configEntry(R.id.editNumMax).setText("20");
        tap(activity.findViewById(R.id.chkExt));
        configEntry(R.id.editExtMax).setText("5");
        configEntry(R.id.editProfile).setText("EU");
        tap(activity.findViewById(R.id.chkNumSpe));
        // One tap marks number 4 as always drawn, so it must appear after the restart.
        tap(numberButton(4));
        restart();
        assertEquals("3", configEntry(R.id.editNumSel).getText().toString());
        assertEquals("20", configEntry(R.id.editNumMax).getText().toString());
        assertEquals("5", configEntry(R.id.editExtMax).getText().toString());
        assertEquals("EU", configEntry(R.id.editProfile).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.chkNumSpe)).isChecked());
        tap(shake().btnShake1);
        String[] row = fields(shake().lineBallSet, 0);
        assertEquals("3/20#1/5", row[2]);
        assertEquals("EU", row[3]);
        assertTrue(balls(row[0], 0).contains(4));
    }
}
