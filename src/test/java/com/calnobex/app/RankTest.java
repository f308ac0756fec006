/*
 * Checks the ranking tab at index 3: the day, week and month tweet rankings, opening a ranked
 * tweet, the login prompt for guests, the translator ranking, and a logged-in translator's points
 * screen. open() is the shared entry. It waits for the timeline's 15 tweets, closes any dialog
 * still showing, switches to tab 3 and waits for the day ranking in app.rankTweetList. The tests
 * then compare the list rows with that list. The expected counts and names follow from the data
 * the app is served.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.view.View;
import android.widget.ListView;
import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarRankActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.activity.KstarUserTeacherInfoActivity;
import org.junit.Test;

/** The tweet and translator rankings, and a translator's statistics. */
public class RankTest extends AppTest {
    /**
     * Set by open(). rows() reads its hotRankListView, which shows the tweet rankings and, after
     * the translator button, the translators.
     */
    KstarRankActivity ranking;

    void open(KstarTabHostActivity host) {
        // newTweetList may still be null here, so it is checked before size() is called.
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        // A dialog is closed only when one is showing, so open() works whether or not one
        // appeared.
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        // Tab index 3 holds the ranking; shown(3, ...) returns the activity on top of that tab.
        host.getTabHost().setCurrentTab(3);
        ranking = shown(3, KstarRankActivity.class);
        waitFor("day ranking", () -> app.rankTweetList.size() > 0);
    }

    ListView rows() {
        return (ListView) ranking.findViewById(R.id.hotRankListView);
    }

    @Test
    public void theRankingsCoverADayAWeekAndAMonthByViewsWithMedalsForTheFirstThree() {
        open(startAndAgree());
        assertEquals(7, app.rankTweetList.size());                   // tweets of the last 24 hours
        assertEquals("5205", app.rankTweetList.get(0).getTwitId());  // the most viewed of them
        // Rows 0 to 2 carry a medal image. From row 3 the image is gone and the text is the
        // 1-based rank, so row index 3 reads "4. ".
        assertEquals(View.VISIBLE, row(rows(), 0).findViewById(R.id.rankMarkImageView).getVisibility());
        assertEquals(View.GONE, row(rows(), 3).findViewById(R.id.rankMarkImageView).getVisibility());
        assertEquals("4. ", text(row(rows(), 3), R.id.rankTextView));

        // Each period button reloads app.rankTweetList, so the wait is on the new size: 14 for the
        // week and 20 for the month.
        ranking.findViewById(R.id.weekRankButton).performClick();
        waitFor("week", () -> app.rankTweetList.size() == 14);
        ranking.findViewById(R.id.monthRankButton).performClick();
        waitFor("month", () -> app.rankTweetList.size() == 20);
    }

    @Test
    public void aRowOpensTheTweetInTheRankingTab() {
        open(startAndAgree());
        // Row 1 is tapped so the detail text can be compared with rankTweetList.get(1), the data
        // behind that row.
        tap(rows(), 1);
        // The detail opens inside the ranking tab, not the timeline tab, and back returns to the
        // ranking there.
        KstarDetailTweetActivity detail = shown(3, KstarDetailTweetActivity.class);
        pass(300);
        assertEquals(app.rankTweetList.get(1).getText(), text(detail.getWindow().getDecorView(), R.id.newtweet_korean));
        detail.onBackPressed();
        shown(3, KstarRankActivity.class);
    }

    @Test
    public void aGuestTappingAStarIsAskedToLogIn() {
        open(startAndAgree());
        // A guest tapping a row's user image gets the login screen in the same tab.
        row(rows(), 0).findViewById(R.id.imgViewUser).performClick();
        shown(3, KstarUserLoginActivity.class);
    }

    @Test
    public void translatorsRankByTPointsAndTheAdoptedTranslationEarnsThem() {
        open(startAndAgree());
        ranking.findViewById(R.id.transRankButton).performClick();
        // The translator list loads after the button press, so the test waits for its nine rows.
        waitFor("translators", () -> rows().getAdapter().getCount() == 9);
        View first = row(rows(), 0);
        assertEquals("Saebyeok", text(first, R.id.transUserNameTextView));   // most liked when kt9003 closed
        // 50 is the T-point total. The value column next to it is the adoption percentage, where 1
        // of 3 (33.3%) shows as 33.
        assertEquals("50", text(first, R.id.transPointTextView));
        assertEquals("33", text(first, R.id.transValueTextView));             // one of three adopted
        assertEquals(View.VISIBLE, first.findViewById(R.id.rankImageView).getVisibility());
        // A translator with no adopted translation shows 0.
        assertEquals("0", text(row(rows(), 1), R.id.transValueTextView));
    }

    @Test
    public void aTranslatorSeesPointsAdoptionAndOwnTranslations() {
        KstarTabHostActivity host = startLoggedIn("saebyeok@fans.example", "passsaebyeok");
        open(host);
        KstarTabGroupActivity group = app.mKstarTabGroup4Activity;
        // Pushes the teacher-info screen straight onto the ranking tab group's child stack at tab
        // index 3, without tapping through the UI.
        group.startChildActivity(group, 3, "KstarUserTeacherInfoActivity");
        KstarUserTeacherInfoActivity teacher = shown(3, KstarUserTeacherInfoActivity.class);
        // The history list must be visible, have an adapter and hold more than two rows, so the
        // row reads below see loaded data.
        waitFor("history", () -> teacher.findViewById(R.id.userInfoGetTeacherPointListView).getVisibility() == View.VISIBLE
                && list(teacher, R.id.userInfoGetTeacherPointListView).getAdapter() != null
                && list(teacher, R.id.userInfoGetTeacherPointListView).getAdapter().getCount() > 2);
        assertEquals(app.getString(R.string.title_teacher), title(host));
        assertEquals(app.getString(R.string.user_t_point_info_current_user_point) + " 50", text(teacher.getWindow().getDecorView(), R.id.userInfoCurrentTeacherPointTextView));
        // The adoption line joins the count and the percentage: 1 adopted of 3 gives 1/3(33%).
        assertEquals(app.getString(R.string.user_t_point_translation_adoption) + " 1/3(33%)", text(teacher.getWindow().getDecorView(), R.id.userInfoSelectedPointTextView));
        ListView history = list(teacher, R.id.userInfoGetTeacherPointListView);
        View latest = row(history, 0);                            // kt9001, not adopted (yet)
        assertEquals("오늘 연습 끝! 다들 좋은 밤 되세요 ", text(latest, R.id.teacherKoreanTextView));
        assertEquals(app.getString(R.string.user_t_point_recommend) + "(1)", text(latest, R.id.teacherLikeTextView));
        // The date is checked only for its yyyy-MM-dd shape, not for a fixed value.
        assertTrue(text(latest, R.id.teacherDateTextView).matches("\\d{4}-\\d{2}-\\d{2}"));
    }
}
