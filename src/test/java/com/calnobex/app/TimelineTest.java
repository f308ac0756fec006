/*
 * Tests the new-tweets tab and the prompts of a first run. open starts and agrees, keeps the
 * timeline activity in a shared field, waits for the first 15 tweets and closes the welcome
 * dialog. Stored preference keys are written before a start to choose which prompts appear and
 * which tweets count as new, then read afterwards to check what was saved. restart sets
 * Config.isInitFirstDialog back to true before starting again, so one test can see the first-run
 * dialogs on more than one start.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import com.calnobex.app.activity.KstarNewTweetActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.sharedpreferences.LocalStore;
import org.junit.Test;

/** New tweets and the first-run prompts. */
public class TimelineTest extends AppTest {
    KstarNewTweetActivity timeline;

    KstarTabHostActivity open() {
        KstarTabHostActivity host = startAndAgree();
        timeline = shown(0, KstarNewTweetActivity.class);
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        press(dialog(app.getString(R.string.dialog_init_state)), R.id.dialogCloseBtn);
        return host;
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownReloadsFromTheTop() {
        open();
        pull(timeline, R.id.newTweetListView, false);
        // Pulling up appends the next page: 15 plus 6 gives 21, and the toast names the 6 added.
        waitFor("second page", () -> app.newTweetList.size() == 21);
        assertEquals("6 " + app.getString(R.string.list_added_item), latestToast());
        assertEquals("5221", app.newTweetList.get(20).getTwitId());   // the oldest last

        pull(timeline, R.id.newTweetListView, false);             // nothing older
        waitFor("empty page", () -> app.getString(R.string.list_added_no_item).equals(latestToast()));
        // The empty page leaves the list at 21.
        assertEquals(21, app.newTweetList.size());

        pull(timeline, R.id.newTweetListView, true);
        // Pulling down replaces the list rather than appending, so it is back to 15 with the
        // newest tweet first.
        waitFor("first page again", () -> app.newTweetList.size() == 15);
        assertEquals("5201", app.newTweetList.get(0).getTwitId());
    }

    @Test
    public void tweetsNewerThanTheLastSeenTopAreMarkedAndCountedOnTheBadge() {
        // With 5204 stored as the last seen top, the three newer tweets 5201 to 5203 count as new.
        // Rows 0 to 2 are marked, row 3 is not, and the badge shows 3.
        LocalStore.saveString(app, "kstartweet.newtweet_top_data", "5204");
        KstarTabHostActivity host = open();
        assertEquals(1, app.newTweetList.get(2).getNewItem());
        assertEquals(0, app.newTweetList.get(3).getNewItem());
        View badge = host.findViewById(R.id.newTweetNewImageTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((android.widget.TextView) badge).getText().toString());
        // The stored top then moves to the newest tweet, so these tweets are not counted as new
        // again.
        assertEquals("5201", LocalStore.loadString(app, "kstartweet.newtweet_top_data"));
    }

    @Test
    public void aRowShowsItsTranslatorAndFlipsToEnglishForOneFreeView() {
        open();
        ListView list = list(timeline, R.id.newTweetListView);
        View second = row(list, 1);                              // 5202, translated by Dalnim
        assertEquals(View.VISIBLE, second.findViewById(R.id.txtTeacherLayout).getVisibility());
        assertEquals("Dalnim", text(second, R.id.txtTeacherName));
        // Row 0 has no translator, so its translator line is gone.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txtTeacherLayout).getVisibility());

        View first = row(list, 0);
        assertEquals("SKYLINE", text(first, R.id.teamNameTextView));
        assertEquals(app.newTweetList.get(0).getText(), text(first, R.id.txtViewTweets));
        first.findViewById(R.id.translate_btn).performClick();
        pass(1000);
        // After the flip the button reads KR, the language it flips back to, and the English text
        // is shown.
        assertEquals("KR", text(first, R.id.translate_btn));
        assertEquals(app.newTweetList.get(0).getTextEng(), text(first, R.id.txtViewTmpText));
        // The flip uses one free view, leaving 29 of 30.
        assertEquals(app.getString(R.string.freeview_remain_view) + " 29 / 30", latestToast());

        first.findViewById(R.id.translate_btn).performClick();   // back to Korean costs nothing
        pass(1000);
        assertEquals("EN", text(first, R.id.translate_btn));
        assertEquals(app.getString(R.string.freeview_remain_view) + " 29 / 30", latestToast());
    }

    @Test
    public void aGuestTappingAStarIsAskedToLogIn() {
        open();
        row(list(timeline, R.id.newTweetListView), 0).findViewById(R.id.imgViewUser).performClick();
        shown(0, KstarUserLoginActivity.class);
    }

    @Test
    public void theWelcomeOffersLoginOnceAndTheReviewPromptComesEverySecondStart() {
        startAndAgree();
        // Confirm on the welcome opens the login in tab 0 and stores the welcome flag as false, so
        // it is not offered again.
        press(dialog(app.getString(R.string.dialog_init_state)), R.id.dialogConfirmBtn);
        shown(0, KstarUserLoginActivity.class);
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.dialog_init_key"));

        // the next starts: the review prompt on every second one, the first time
        restart();
        // The first restart shows no review prompt; the second one does.
        assertFalse(latestDialog().isShowing());
        restart();
        Dialog review = dialog(app.getString(R.string.dialog_review_state));
        // Showing the review stores when it was shown, which later starts compare against.
        assertTrue(LocalStore.loadLong(app, "kstartweet.last.review.date_key") > 0);
        press(review, R.id.dialogCloseBtn);
        // Closing it clears the first-review flag, so from then on the prompt follows the day rule
        // tested below.
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.first.review_key"));
    }

    @Test
    public void translationRequestsShowProgressRewardAndTimeLeftAfterAnIntroShownUntilConfirmed() {
        open();
        timeline.findViewById(R.id.transTweetTabButton).performClick();
        press(dialog(app.getString(R.string.dialog_trans_intro_state)), R.id.dialogConfirmBtn);
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.dialog_trans_key"));
        waitFor("requests", () -> app.transTweetList.size() == 5);
        ListView list = list(timeline, R.id.transTweetListView);
        View first = row(list, 0);                               // kt9001: 3 entries, 30 points, 47.5 hours
        // The first request has 3 of its 10 entries.
        assertEquals("3/10", text(first, R.id.translateStateText));
        assertEquals("30", text(first, R.id.pointTextView));
        // The first request earns plain points, so its double-points mark is gone.
        assertEquals(View.GONE, first.findViewById(R.id.pointX2TextView).getVisibility());
        // The remaining 47.5 hours show as 1 day 23 hours. The text is passed as the message, so a
        // failure prints what was shown.
        assertTrue(text(first, R.id.endTitmeTextView), text(first, R.id.endTitmeTextView).startsWith(
                app.getString(R.string.translation_ends) + " 1" + app.getString(R.string.translation_d) + " 23" + app.getString(R.string.translation_h)));
        // A request whose time is over shows the ended label instead of a countdown.
        assertEquals(app.getString(R.string.translation_time_ends), text(row(list, 4), R.id.endTitmeTextView));   // kt9003 is over
        waitFor("notice", () -> text(timeline.getWindow().getDecorView(), R.id.transFlowText).startsWith("Translate a tweet and earn T-points!"));

        // back on the new tweets and again to the requests: no intro any more
        timeline.findViewById(R.id.newTweetTabButton).performClick();
        timeline.findViewById(R.id.transTweetTabButton).performClick();
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.transTweetListView).getVisibility());
        // The intro flag is now false, so the second visit opens the requests with no dialog.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void aFailedLoadOffersRetryAndRetryLoadsAgain() throws Exception {
        open();
        int port = java.net.URI.create(server.getAddress()).getPort();
        server.stop();
        try {
            // With the server stopped the reload fails and the retry question appears; the server
            // is back before Yes is pressed.
            pull(timeline, R.id.newTweetListView, true);
            Dialog retry = dialog(app.getString(R.string.network_server_no_response));
        } finally {
            server = new backend.BackendServer(port, "stubs/backend/seed.json");
            server.start();
        }
        // The list is cleared first, so 15 tweets after the retry can come only from a new load.
        app.newTweetList.clear();
        press(latestDialog(), R.id.dialogYesBtn);
        waitFor("reloaded", () -> app.newTweetList.size() == 15);
    }

    @Test
    public void afterTheFirstPromptTheReviewIsAskedAgainOnlyWhenMoreThanSixDaysHavePassed() {
        LocalStore.saveBoolean(app, "kstartweet.dialog_init_key", false);
        LocalStore.saveBoolean(app, "kstartweet.first.review_key", false);
        // day is 24 × 60 × 60 × 1000 = 86,400,000 ms, the unit of the stored review time.
        long day = 24L * 60 * 60 * 1000;
        // The welcome and first review are marked done and the last review was 5 days ago, which
        // is not more than six, so no prompt appears.
        LocalStore.saveLong(app, "kstartweet.last.review.date_key", System.currentTimeMillis() - 5 * day);
        startAndAgree();
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        pass(100);
        assertTrue(latestDialog() == null || !latestDialog().isShowing());

        // At 7 days the gap is more than six, so the restart shows the review prompt.
        LocalStore.saveLong(app, "kstartweet.last.review.date_key", System.currentTimeMillis() - 7 * day);
        restart();
        dialog(app.getString(R.string.dialog_review_state));
    }

    /** A new process: the first-run dialogs may show again. */
    void restart() {
        // Config.isInitFirstDialog is static and survives between starts in one test, so it is set
        // back to true as a new process would have it.
        com.calnobex.app.config.Config.isInitFirstDialog = true;
        next(org.robolectric.Robolectric.buildActivity(CalnoBexActivity.class).setup().get(), KstarTabHostActivity.class);
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        // The short pause gives the start's dialogs time to appear before the caller checks them.
        pass(100);
    }
}
