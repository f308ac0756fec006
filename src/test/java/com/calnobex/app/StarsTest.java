/*
 * Tests the all-stars tab and a star's space. open waits until the timeline holds its 15 new
 * tweets, closes any dialog still showing, switches to tab 1 and waits for the 8-star list. It
 * also sets the stars field that all, found and search read, so each test calls it first. A search
 * sets the edit text and idles, and its results go to a separate list shown in place of the full
 * one. Member tests register an account, start logged in, act on row buttons, then wait until the
 * list redraws with the expected texts.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarInfoTermsOfServiceActivity;
import com.calnobex.app.activity.KstarRankActivity;
import com.calnobex.app.activity.KstarSettingsMainActivity;
import com.calnobex.app.activity.KstarStarAllActivity;
import com.calnobex.app.activity.KstarStarSpaceTweetActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** All stars, search and my stars; a star's space with its tweets. */
public class StarsTest extends AppTest {
    KstarStarAllActivity stars;

    void open(KstarTabHostActivity host) {
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        // The dialog is closed only if present and showing, so a start that shows no dialog goes
        // straight on.
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        host.getTabHost().setCurrentTab(1);
        stars = shown(1, KstarStarAllActivity.class);
        // The adapter is null until the list is first filled, so it is checked before its count is
        // read.
        waitFor("stars", () -> all().getAdapter() != null && all().getAdapter().getCount() == 8);
    }

    ListView all() {
        return (ListView) stars.findViewById(R.id.allStarListView);
    }

    ListView found() {
        return (ListView) stars.findViewById(R.id.serchStarListView);
    }

    void search(String text) {
        ((EditText) stars.findViewById(R.id.sertEditText)).setText(text);
        // idle runs pending main-looper work, so the result list reflects the new text before it
        // is read.
        idle();
    }

    @Test
    public void searchFindsEnglishNamesInAnyCaseAndHangulNamesByInitialSounds() {
        open(startAndAgree());
        // The mixed-case query "sKy" finds two stars, so English matching ignores case.
        search("sKy");
        assertEquals(View.VISIBLE, found().getVisibility());
        assertEquals(2, found().getAdapter().getCount());
        assertEquals("Haneul", text(row(found(), 0), R.id.txtViewStarNameAll));
        // Two bare initial consonants find one Hangul name.
        search("ㅎㄹ");
        assertEquals(1, found().getAdapter().getCount());
        assertEquals("하람", text(row(found(), 0), R.id.txtViewStarNameAll));
        // A complete first syllable followed by a bare initial still matches, so a query may mix
        // whole syllables and initials.
        search("하ㄹ");
        assertEquals(1, found().getAdapter().getCount());
        search("zzz");
        assertEquals(View.VISIBLE, stars.findViewById(R.id.notResultTextView).getVisibility());

        stars.onBackPressed();                                    // back clears the search
        assertEquals("", ((EditText) stars.findViewById(R.id.sertEditText)).getText().toString());
        assertEquals(View.VISIBLE, all().getVisibility());
        assertEquals(View.GONE, found().getVisibility());
    }

    @Test
    public void backOnTheMainScreenThenANewStartListsEachStarOnceAndEveryTabOpens() {
        // The first start is built by hand rather than through startAndAgree, so the tab host's
        // controller is kept for the teardown below.
        Activity terms = next(Robolectric.buildActivity(CalnoBexActivity.class).setup().get(), KstarInfoTermsOfServiceActivity.class);
        terms.findViewById(R.id.terms_agree_btn).performClick();
        ActivityController<KstarTabHostActivity> left = Robolectric.buildActivity(KstarTabHostActivity.class, shadowOf(terms).getNextStartedActivity()).setup();
        open(left.get());
        // Back on the star list finishes the whole tab host, not just the tab.
        stars.onBackPressed();
        assertTrue(left.get().isFinishing());
        // After the first host is torn down, a second start must not add the stars again: the list
        // holds 8 afterwards, not 16.
        left.pause().stop().destroy();

        KstarTabHostActivity host = next(Robolectric.buildActivity(CalnoBexActivity.class).setup().get(), KstarTabHostActivity.class);
        open(host);                                               // the timeline loads and the 8 stars are listed once
        assertEquals(8, app.starDataList.size());
        host.getTabHost().setCurrentTab(2);
        shown(2, KstarUserLoginActivity.class);
        host.getTabHost().setCurrentTab(3);
        shown(3, KstarRankActivity.class);
        host.getTabHost().setCurrentTab(4);
        shown(4, KstarSettingsMainActivity.class);
    }

    @Test
    public void aGuestTappingAStarIsAskedToLogIn() {
        open(startAndAgree());
        // As a guest, tapping row 2 leads to the login screen inside tab 1 instead of the star's
        // space.
        tap(all(), 2);
        shown(1, KstarUserLoginActivity.class);
    }

    @Test
    public void aMemberAddsAStarToHisStarsWhereItComesFirstAndRemovesIt() {
        member("fan@fans.example", "Starfan", "secret1");
        open(startLoggedIn("fan@fans.example", "secret1"));
        // At first row 0 has no my-list bar, so the member has no stars of his own yet.
        assertEquals(View.GONE, row(all(), 0).findViewById(R.id.myListBar).getVisibility());
        row(all(), 4).findViewById(R.id.imgViewRatingsAll).performClick();    // BLUEWAVE_Minseo
        // Adding the star in row 4 moves it to row 0, ahead of the rest.
        waitFor("my star", () -> "Minseo".equals(text(row(all(), 0), R.id.txtViewStarNameAll)));
        assertEquals(View.VISIBLE, row(all(), 0).findViewById(R.id.myListBar).getVisibility());
        // Row 1 carries the all-stars bar, which marks where the member's stars end.
        assertEquals(View.VISIBLE, row(all(), 1).findViewById(R.id.starListBar).getVisibility());
        // The list still holds 8, so the star is moved to the top, not copied.
        assertEquals(8, all().getAdapter().getCount());

        row(all(), 0).findViewById(R.id.imgViewRatingsAll).performClick();
        // Removing it restores the first order, with the original top star in row 0 again.
        waitFor("removed", () -> "Haneul".equals(text(row(all(), 0), R.id.txtViewStarNameAll)));
        assertEquals(View.GONE, row(all(), 0).findViewById(R.id.myListBar).getVisibility());
    }

    @Test
    public void aMemberLikesAStarOnceADay() {
        member("fan@fans.example", "Starfan", "secret1");
        open(startLoggedIn("fan@fans.example", "secret1"));
        // Row 2 starts at 80 likes; a like takes it to 81, and a second tap on the same day opens
        // the already-liked dialog instead.
        assertEquals("80", text(row(all(), 2), R.id.starlistListCountTextView));
        row(all(), 2).findViewById(R.id.starlistListCountTextView).performClick();
        press(dialog(app.getString(R.string.star_like_plus)), R.id.dialogOkBtn);
        waitFor("count", () -> "81".equals(text(row(all(), 2), R.id.starlistListCountTextView)));
        row(all(), 2).findViewById(R.id.starlistListCountTextView).performClick();
        press(dialog(app.getString(R.string.star_like_already)), R.id.dialogOkBtn);
    }

    @Test
    public void aStarsSpaceShowsItsTweetsWhichOpenBehindTheMeter() {
        member("fan@fans.example", "Starfan", "secret1");
        KstarTabHostActivity host = startLoggedIn("fan@fans.example", "secret1");
        open(host);
        tap(all(), 0);                                            // SKYLINE_Haneul
        KstarStarSpaceTweetActivity space = shown(1, KstarStarSpaceTweetActivity.class);
        // Opening a space inside tab 1 changes the host title to the space title.
        assertEquals(app.getString(R.string.title_star_space), title(host));
        assertEquals("SKYLINE", text(space.getWindow().getDecorView(), R.id.selStarTeamName));
        assertEquals("Haneul", text(space.getWindow().getDecorView(), R.id.selStarStarName));
        assertEquals("하늘", text(space.getWindow().getDecorView(), R.id.selStarStarNameKor));
        assertEquals("120", text(space.getWindow().getDecorView(), R.id.selStarRankTextView));
        waitFor("tweets", () -> app.selTweetList.size() == 3);   // 5201, 5209, 5217
        assertEquals("5209", app.selTweetList.get(1).getTwitId());

        pull(space, R.id.selListView, false);                     // nothing older
        waitFor("no more", () -> app.getString(R.string.list_added_no_item).equals(latestToast()));
        // The empty page leaves the list at its 3 tweets.
        assertEquals(3, app.selTweetList.size());

        tap(list(space, R.id.selListView), 1);
        KstarDetailTweetActivity detail = shown(1, KstarDetailTweetActivity.class);
        // The pause lets the detail screen fill its text before it is read.
        pass(300);
        assertEquals(app.selTweetList.get(1).getText(), text(detail.getWindow().getDecorView(), R.id.newtweet_korean));
        // The toast counts down free views: opening one detail uses one of 30, leaving 29.
        assertEquals(app.getString(R.string.freeview_remain_view) + " 29 / 30", latestToast());
    }

    @Test
    public void aStarsSpaceOpensFromATimelineRowsStar() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        // These are open's first steps without the tab switch, so the timeline on tab 0 stays in
        // front.
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        com.calnobex.app.activity.KstarNewTweetActivity timeline = shown(0, com.calnobex.app.activity.KstarNewTweetActivity.class);
        // Tapping the picture in row 2 opens that row's star space inside tab 0, not in the star
        // tab.
        row(list(timeline, R.id.newTweetListView), 2).findViewById(R.id.imgViewUser).performClick();
        KstarStarSpaceTweetActivity space = shown(0, KstarStarSpaceTweetActivity.class);
        assertEquals("Dahye", text(space.getWindow().getDecorView(), R.id.selStarStarName));
        waitFor("tweets", () -> app.selTweetList.size() == 3);
        assertTrue(app.selTweetList.get(0).getTwitId().equals("5203"));
    }
}
