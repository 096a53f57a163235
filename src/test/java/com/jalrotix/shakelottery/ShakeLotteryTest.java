/*
 * Robolectric tests of the main screen: the three-tab pager, the double back press that exits, and
 * the analytics hits sent on tab changes and draws. Hits are checked through the log, because the
 * stub Tracker writes each one as a line under the tag "Analytics". The tests that check hits
 * clear ShadowLog first, so that lines left over from start-up cannot match.
 */
package com.jalrotix.shakelottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShakeLotteryTest extends AppTest {

    @Test
    public void opensWithThreeTitledTabsShakeShown() {
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("Config", pager().getAdapter().getPageTitle(0));
        assertEquals("Shake", pager().getAdapter().getPageTitle(1));
        assertEquals("Favorite", pager().getAdapter().getPageTitle(2));
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, shake().mTabIndex);
    }

    @Test
    public void switchingTabTellsShakeTabAndSendsScreenHit() {
        ShadowLog.clear();
        pager().setCurrentItem(2);
        idle();
        assertEquals(2, shake().mTabIndex);
        assertTrue(logged("hitType=screenview", "screenName=FavoriteFragment"));
        pager().setCurrentItem(0);
        assertEquals(0, shake().mTabIndex);
        assertTrue(logged("hitType=screenview", "screenName=ConfigFragment"));
    }

    @Test
    public void secondBackPressWithinTwoSecondsLeaves() throws InterruptedException {
        // Waits just past the two-second window named in the test, so that the first press below
        // counts as a first press and not a second one.
        Thread.sleep(2100);
        pressBack();
        assertEquals("Press back once more to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawSendsEventHit() {
        ShadowLog.clear();
        tap(shake().btnShake1);
        assertTrue(logged("hitType=event", "category=Shake", "action=BaseShake", "label=(6/49)"));
    }

    void pressBack() {
        long now = SystemClock.uptimeMillis();
        // A down event and an up event with the same times make one back press, sent through the
        // activity's own key dispatch.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        idle();
    }

    /**
     * True when a single Analytics log line contains every given fragment. The stub Tracker logs a
     * TreeMap, so a line reads like {action=BaseShake, category=Shake, hitType=event, ...}.
     */
    static boolean logged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            boolean all = true;
            // With no parts, all stays true, so logged() with no arguments matches any Analytics
            // line at all.
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }
}
