/*
 * Tests the free-view meter kept in ViewManagerDB: a lifetime allowance, a daily allowance for
 * members, and no counting for paid members. openTimeline must run first, because it finds the
 * first timeline row's translate button; read then spends views by tapping that button. remaining
 * reads both stored counters, so a test can check what was written down as well as what the toast
 * says.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import com.calnobex.app.activity.KstarInfoTermsConditionsActivity;
import com.calnobex.app.activity.KstarNewTweetActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.db.ViewManagerDB;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The free-view meter: 30 views for life, then 10 a day for members; none counted for paid ones. */
public class FreeViewTest extends AppTest {
    /**
     * Set by openTimeline; read uses it and fails with a NullPointerException if openTimeline has
     * not run.
     */
    View button;

    void openTimeline() {
        KstarNewTweetActivity timeline = shown(0, KstarNewTweetActivity.class);
        // The timeline fixture has 15 tweets, and the row is only looked up once all of them have
        // loaded.
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        // A dialog that pops up after loading is closed so that it does not take the button taps.
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        button = row(list(timeline, R.id.newTweetListView), 0).findViewById(R.id.translate_btn);
    }

    /** Reads the first tweet in English (one view), then turns back to Korean, times times. */
    void read(int times) {
        for (int i = 0; i < times; i++) {
            button.performClick();
            idle();
            // When a dialog appears, the meter has run out. read returns at once and leaves the
            // dialog open for the test to answer.
            if (latestDialog() != null && latestDialog().isShowing()) return;
            button.performClick();
            idle();
        }
    }

    String remaining() {
        // Formats the counters as "lifetime today", so an untouched member meter reads "30 10".
        return ViewManagerDB.getInstance().getInitView() + " " + ViewManagerDB.getInstance().getTodaysView();
    }

    @Test
    public void aGuestHas30ViewsThenIsAskedToLogInEvenAfterARestart() {
        startAndAgree();
        openTimeline();
        read(30);
        assertEquals(app.getString(R.string.freeview_remain_view) + " 0 / 30", latestToast());
        // A 31st read shows the free-view dialog, and confirming it leads to the login screen.
        read(1);
        press(dialog(app.getString(R.string.dialog_freeview_state)), R.id.dialogConfirmBtn);
        shown(0, KstarUserLoginActivity.class);

        // Building the launcher activity again stands in for an app restart. The meter stays at
        // zero because it is stored in ViewManagerDB and not in the activity.
        next(org.robolectric.Robolectric.buildActivity(CalnoBexActivity.class).setup().get(), KstarTabHostActivity.class);
        openTimeline();
        read(1);
        dialog(app.getString(R.string.dialog_freeview_state));
        // For the guest, the lifetime counter is 0 and the daily counter reads -1.
        assertEquals("0 -1", remaining());
    }

    @Test
    public void aMemberGets10ADayAfterThe30ThenIsOfferedMembership() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        openTimeline();
        // The first 30 reads use the lifetime allowance and the 31st takes the first daily view,
        // so the toast shows 9 / 10.
        read(31);
        assertEquals(app.getString(R.string.freeview_today_view) + " 9 / 10", latestToast());
        read(9);
        assertEquals(app.getString(R.string.freeview_today_view) + " 0 / 10", latestToast());
        read(1);
        press(dialog(app.getString(R.string.freeview_todayview_ended)), R.id.dialogYesBtn);
        shown(0, KstarInfoTermsConditionsActivity.class);
        assertEquals("0 0", remaining());
    }

    @Test
    public void anotherDayBringsTenNewViews() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        openTimeline();
        // 35 reads are 30 lifetime views plus 5 daily ones, which leaves "0 5".
        read(35);
        assertEquals("0 5", remaining());
        ViewManagerDB.getInstance().updateTodaysView("20000101", 5);    // that count was yesterday's

        next(org.robolectric.Robolectric.buildActivity(CalnoBexActivity.class).setup().get(), KstarTabHostActivity.class);
        openTimeline();
        read(1);
        // After the restart, the dated count counts as old, so the next read starts a fresh daily
        // 10 and the toast shows 9 left.
        assertEquals(app.getString(R.string.freeview_today_view) + " 9 / 10", latestToast());
    }

    @Test
    public void aPaidMemberIsNotCounted() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        app.isMemberValidityPresent = true;     // as if the membership had been bought
        openTimeline();
        // Toasts are cleared first, so a toast raised by any of the three reads would show up in
        // the check below.
        ShadowToast.reset();
        read(3);
        assertNull(ShadowToast.getLatestToast());
        // Neither counter has moved from its starting "30 10".
        assertEquals("30 10", remaining());
    }
}
