/*
 * Drives the community-translation screen end to end through the app's UI, against the test
 * server's backend. Each test signs in, or runs as a guest, then uses open to walk from the
 * new-tweet timeline to the translation tab and into one request. The tests read the entry list
 * and assert on toasts and views. Some tests also post to the backend directly
 * (server.getBackend().answer), so the server's state changes without the screen knowing. This
 * lets them check how the app reacts to limits reached elsewhere: another member's entry, or
 * earlier translations by the same member.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.calnobex.app.activity.KstarNewTweetActivity;
import com.calnobex.app.activity.KstarTranslationActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Community translations: reading, submitting and liking them, and the server's rules. */
public class TranslationTest extends AppTest {
    /**
     * Set by open; entries, count, title and submit all read it, so they work only after open has
     * run.
     */
    KstarTranslationActivity screen;

    /** Opens translation request index (newest first: kt9001, kt9002, kt9004, kt9005, kt9003). */
    void open(int index) {
        // Each wait must finish before the dialog after it is pressed: 15 new tweets before the
        // first dialog closes, and 5 requests before a row is tapped.
        KstarNewTweetActivity timeline = shown(0, KstarNewTweetActivity.class);
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        press(dialog(app.getString(R.string.dialog_init_state)), R.id.dialogCloseBtn);
        timeline.findViewById(R.id.transTweetTabButton).performClick();
        press(dialog(app.getString(R.string.dialog_trans_intro_state)), R.id.dialogConfirmBtn);
        waitFor("requests", () -> app.transTweetList.size() == 5);
        tap(list(timeline, R.id.transTweetListView), index);
        screen = shown(0, KstarTranslationActivity.class);
        pass(500);
    }

    ListView entries() {
        return (ListView) screen.findViewById(R.id.translationListView);
    }

    int count() {
        // A null adapter means the list has not loaded yet, so count gives 0 and waitFor can keep
        // polling. Header rows are taken off: with one header and three translations, the adapter
        // counts 4 and this gives 3.
        return entries().getAdapter() == null ? 0 : entries().getAdapter().getCount() - entries().getHeaderViewsCount();
    }

    String title() {
        return text(screen.getWindow().getDecorView(), R.id.transListTitleText);
    }

    /**
     * Confirms the question dialog with Yes, so the entry reaches the server. The too-short case
     * below does not call this, because the screen refuses that text with a toast.
     */
    void submit(String translation) {
        ((EditText) screen.findViewById(R.id.transEnterEditText)).setText(translation);
        screen.findViewById(R.id.transRegisterButton).performClick();
        press(dialog(app.getString(R.string.translation_question_register)), R.id.dialogYesBtn);
    }

    @Test
    public void aGuestReadsTheTweetAndItsTranslationsButCannotSubmit() {
        // Agrees but never logs in, so the screen is seen as a guest.
        startAndAgree();
        open(0);                                                  // kt9001
        assertEquals("오늘 연습 끝! 다들 좋은 밤 되세요", text(screen.getWindow().getDecorView(), R.id.transKoreanText));
        waitFor("translations", () -> count() == 3);
        // The title shows the entry count against the cap of ten.
        assertEquals(app.getString(R.string.translation_list_text) + " (3/10)", title());
        assertEquals("Dalnim", text(row(entries(), 0), R.id.userNameTextView));   // two likes: first
        assertEquals("2", text(row(entries(), 0), R.id.translationLikeTextView));
        assertEquals("1", text(row(entries(), 0), R.id.translationRankTextView));
        // The regex fixes the days and hours but lets minutes and seconds vary, so the time the
        // run takes does not matter.
        waitFor("countdown", () -> text(screen.getWindow().getDecorView(), R.id.endTitmeTextView)
                .matches("1 days 23 hours \\d+ minutes \\d+ seconds left"));
        assertFalse(screen.findViewById(R.id.transEnterEditText).isEnabled());
        assertFalse(screen.findViewById(R.id.transRegisterButton).isEnabled());
    }

    @Test
    public void aMemberSubmitsATranslationAndEarnsItsReward() {
        member("fan@fans.example", "Starfan", "secret1");
        KstarTabHostActivity host = startLoggedIn("fan@fans.example", "secret1");
        // Saved before submitting, to show that a translation earns T-points only and leaves
        // ordinary points as they were.
        int points = app.KstarLoggedInMemberPoint;
        open(0);
        waitFor("translations", () -> count() == 3);

        ((EditText) screen.findViewById(R.id.transEnterEditText)).setText("a b c");   // four letters
        screen.findViewById(R.id.transRegisterButton).performClick();
        assertEquals(app.getString(R.string.translation_more_five_characters), latestToast());

        // The double quotes check that the text makes the round trip and comes back unchanged in
        // the list.
        submit("Practice is done! Good \"night\", everyone");
        waitFor("four", () -> count() == 4);
        assertEquals(app.getString(R.string.translation_register_success), latestToast());
        // The member was just created, so the T-points equal this one reward.
        assertEquals(30, app.KstarLoggedInMemberTPoint);            // the request's reward
        assertEquals(points, app.KstarLoggedInMemberPoint);
        assertEquals(app.KstarLoggedInMemberPoint + " P", text(host.getWindow().getDecorView(), R.id.userPointTextView));
        assertEquals("", ((EditText) screen.findViewById(R.id.transEnterEditText)).getText().toString());
        // The new entry has no likes and the latest date, so it sorts below the three seeded ones,
        // at row 3.
        View own = row(entries(), 3);
        assertEquals("Practice is done! Good \"night\", everyone", text(own, R.id.translationStateTextView));
        assertEquals("Starfan", text(own, R.id.userNameTextView));

        submit("Another try at the same tweet");
        waitFor("refused", () -> app.getString(R.string.translation_register_already).equals(latestToast()));
        // The refused entry is not added, so the list stays at four.
        assertEquals(4, count());
    }

    @Test
    public void aMemberTranslatesThreeTweetsADayAtMost() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        // Three translations on other requests, posted straight to the backend as this member
        // today, use up the daily allowance.
        for (String request : new String[] {"kt9001", "kt9002", "kt9004"}) {
            Map<String, String> p = new HashMap<>();
            p.put("msg", "{\"twtid\":\"" + request + "\",\"memid\":\"fan@fans.example\",\"content\":\"An earlier translation\"}");
            server.getBackend().answer("/SAFEInputUserTX.php", p);
        }
        // A fourth request the member has not entered, so the refusal can only come from the daily
        // limit.
        open(3);                                                  // kt9005
        submit("Off to the movies on our day off");
        waitFor("limit", () -> app.getString(R.string.translation_register_today_end).equals(latestToast()));
    }

    @Test
    public void theTenthTranslationClosesEntry() {
        member("fan@fans.example", "Starfan", "secret1");
        member("late@fans.example", "Latecomer", "secret2");
        startLoggedIn("fan@fans.example", "secret1");
        open(3);                                                  // kt9005: nine entries
        waitFor("nine", () -> count() == 9);
        // The screen still shows nine entries, so the entry box is still offered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.transEnterRegisterBoxLayout).getVisibility());

        // another member takes the tenth place meanwhile
        Map<String, String> p = new HashMap<>();
        p.put("msg", "{\"twtid\":\"kt9005\",\"memid\":\"late@fans.example\",\"content\":\"Day off, movie time\"}");
        // The tenth entry goes in behind the screen's back, and the screen learns of it only when
        // it submits.
        server.getBackend().answer("/SAFEInputUserTX.php", p);
        submit("We are going to see a movie today");
        waitFor("closed", () -> app.getString(R.string.translation_register_complete).equals(latestToast()));

        // A refresh reloads the list, which now has ten entries and hides the entry box.
        screen.findViewById(R.id.transRefreshButton).performClick();
        waitFor("ten", () -> count() == 10);
        assertEquals(View.GONE, screen.findViewById(R.id.transEnterRegisterBoxLayout).getVisibility());
        assertEquals(app.getString(R.string.translation_list_text) + " (10/10)", title());
    }

    @Test
    public void pastTheDeadlineEntryIsClosed() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        open(4);                                                  // kt9003 ended two hours ago
        // Past the deadline, the countdown text is replaced by the timed-out string.
        waitFor("time over", () -> app.getString(R.string.translation_timed).equals(
                text(screen.getWindow().getDecorView(), R.id.endTitmeTextView)));
        assertEquals(View.GONE, screen.findViewById(R.id.transEnterRegisterBoxLayout).getVisibility());
    }

    @Test
    public void aLikeCountsOnceAndCanBeTakenBackButNotOnOnesOwn() {
        startLoggedIn("noeul@fans.example", "passnoeul");
        open(0);
        waitFor("translations", () -> count() == 3);
        row(entries(), 1).findViewById(R.id.translationLikeTextView).performClick();   // Saebyeok's, one like
        waitFor("liked", () -> app.getString(R.string.recommend_plus).equals(latestToast()));
        // Polled because the count changes only after the list is reloaded.
        waitFor("two likes", () -> "2".equals(text(row(entries(), 1), R.id.translationLikeTextView)));

        // A second tap on an entry already liked asks to take the like back, instead of liking
        // again.
        row(entries(), 1).findViewById(R.id.translationLikeTextView).performClick();
        press(dialog(app.getString(R.string.translation_like_cancel_question)), R.id.dialogYesBtn);
        waitFor("taken back", () -> app.getString(R.string.recommend_minus).equals(latestToast()));
        waitFor("one like", () -> "1".equals(text(row(entries(), 1), R.id.translationLikeTextView)));
    }

    @Test
    public void likingOnesOwnTranslationFails() {
        startLoggedIn("haetsal@fans.example", "passhaetsal");
        open(0);
        waitFor("translations", () -> count() == 3);
        // Checks that row 2 is the logged-in member's own entry before tapping its like.
        assertEquals("Haetsal", text(row(entries(), 2), R.id.userNameTextView));
        row(entries(), 2).findViewById(R.id.translationLikeTextView).performClick();
        waitFor("refused", () -> app.getString(R.string.recommend_fail).equals(latestToast()));
    }

    @Test
    public void inviteSharesTheMembersReferralCode() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        open(0);
        screen.findViewById(R.id.transInviteTeacherButton).performClick();
        // The share goes through a chooser, so the send intent itself is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Referral code [ " + app.KstarLoggedInMemberReferralCode + " ]"));
        // Without this check, an empty code would still pass the contains check above as "[  ]".
        assertTrue(app.KstarLoggedInMemberReferralCode.length() > 0);
    }
}
