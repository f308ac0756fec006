/*
 * Tests the full tweet screen opened from the timeline, driving the app under Robolectric against
 * the test server's backend. The tests check the screen's header, texts, like count and picture
 * slots, the view counter, the intent sent to the image viewer, bookmarking as a guest and as a
 * member, and liking a star. ask and views query the backend directly, so a test can check what
 * the server recorded and not only what the screen shows. The assertions depend on the server's
 * fixture data: tweet 5202 sits at timeline row 1, 5203 at row 2 and 5207 at row 6.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarDetailTweetImageActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A tweet in full, opened from the timeline. */
public class DetailTest extends AppTest {
    /** What the server answers on path, as its posts. */
    static JSONArray ask(String path, String... keyValues) throws Exception {
        // The varargs are read as key, value pairs, so ("memid", "7", "twtid", "5203") becomes
        // {memid=7, twtid=5203}; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        // The backend's answer is parsed as JSON and its "posts" array is returned; an answer
        // without that key throws JSONException.
        return new JSONObject(server.getBackend().answer(path, p)).getJSONArray("posts");
    }

    /**
     * Scans the ranking list for the entry whose post has this TwitId and returns its ViewCount.
     * If no entry matches, it throws an AssertionError, so a wrong id fails the test instead of
     * returning a default.
     */
    static int views(String tweetId) throws Exception {
        JSONArray ranked = ask("/GetRankingInfo.php", "method", "m");
        for (int i = 0; i < ranked.length(); i++) {
            JSONObject tweet = ranked.getJSONObject(i).getJSONObject("post");
            if (tweet.getString("TwitId").equals(tweetId)) return tweet.getInt("ViewCount");
        }
        throw new AssertionError("no tweet " + tweetId);
    }

    @Test
    public void aRowOpensTheTweetWithItsStarItsPictureAndOneMoreView() throws Exception {
        startAndAgree();
        // The count is read before the tweet is opened so that the later check compares against
        // before + 1 and not against a fixed number.
        int before = views("5202");
        KstarDetailTweetActivity detail = openTweet(1);
        // The detail activity runs two levels down inside the tab host, so the title is read from
        // its parent's parent.
        assertEquals(app.getString(R.string.title_detail_tweet), title((KstarTabHostActivity) detail.getParent().getParent()));
        assertEquals("SKYLINE", text(detail.getWindow().getDecorView(), R.id.detailTeamName));
        assertEquals("Byeol", text(detail.getWindow().getDecorView(), R.id.detailStarName));
        assertEquals("스카이라인", text(detail.getWindow().getDecorView(), R.id.detailTeamNameKor));
        assertEquals(app.newTweetList.get(1).getText(), text(detail.getWindow().getDecorView(), R.id.newtweet_korean));
        assertEquals(app.newTweetList.get(1).getTextEng(), text(detail.getWindow().getDecorView(), R.id.newtweet_english));
        // Row 1 belongs to the star Byeol, whose fixture like count is 95.
        assertEquals("95", text(detail.getWindow().getDecorView(), R.id.detailLikeCountTextView));
        // This tweet has one picture, so only the first picture slot is shown and the second stays
        // GONE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.starImg1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.starImg2).getVisibility());
        // The view is recorded on the server after the screen opens, so the count is polled. The
        // checked exception is wrapped because the lambda cannot throw it.
        waitFor("view counted", () -> {
            try {
                return views("5202") == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After one view, 29 of the 30 free views remain.
        assertEquals(app.getString(R.string.freeview_remain_view) + " 29 / 30", latestToast());

        detail.findViewById(R.id.starImg1).performClick();
        // Under Robolectric the click only records the intent, and getNextStartedActivity returns
        // it without starting the viewer.
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(KstarDetailTweetImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The picture URL is built on the test server's own address.
        assertEquals(server.getAddress() + "/images/tweet5202.png", viewer.getStringArrayListExtra("ImageUrl").get(0));
        assertEquals("SKYLINE", viewer.getStringExtra("StarName"));
    }

    @Test
    public void photoLinksInTheTextAreResolvedToTheirPictures() {
        startAndAgree();
        KstarDetailTweetActivity detail = openTweet(6);           // 5207 links two photo pages
        // The linked photo pages are resolved after the screen opens, and the second slot becomes
        // visible only once a picture exists for it.
        waitFor("pictures", () -> detail.findViewById(R.id.starImg2).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.starImg2).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        ArrayList<String> urls = viewer.getStringArrayListExtra("ImageUrl");
        // The first URL can already be set while the second is still a link, so the test waits
        // until the second ends in .png.
        waitFor("resolved", () -> urls.get(1).endsWith(".png"));
        assertEquals(server.getAddress() + "/images/mv-set.png", urls.get(0));
        assertEquals(server.getAddress() + "/images/mv-stage.png", urls.get(1));
        // The index and the "_2" suffix of TwitId both match starImg2, the slot that was clicked.
        assertEquals(2, viewer.getIntExtra("ImageUrlIndex", 0));
        assertEquals("5207_2", viewer.getStringExtra("TwitId"));
    }

    @Test
    public void aGuestsBookmarkAsksForLoginInTheSameTab() {
        startAndAgree();
        KstarDetailTweetActivity detail = openTweet(0);
        detail.findViewById(R.id.new_tweet_btn_addtolist).performClick();
        // A guest's bookmark tap leads to the login screen on tab 0 and not to a dialog.
        shown(0, KstarUserLoginActivity.class);
        assertEquals(3, KstarTabGroupActivity.viewName1.size());   // timeline, tweet, login: on this tab's own stack
    }

    @Test
    public void aMemberBookmarksATweetAndRemovesItAgain() throws Exception {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        KstarDetailTweetActivity detail = openTweet(2);
        String memId = String.valueOf(app.KstarLoggedInMemberId);
        detail.findViewById(R.id.new_tweet_btn_addtolist).performClick();
        press(dialog(app.getString(R.string.kstar_detail_added_post)), R.id.dialogOkBtn);
        // IsBookmarked answers post 1 for this member and tweet 5203, the tweet at row 2.
        assertEquals(1, ask("/IsBookmarked.php", "memid", memId, "twtid", "5203").getJSONObject(0).getInt("post"));
        // After the tap the member's list on the server holds exactly this one bookmark.
        assertEquals(1, ask("/GetMyKTweetsTXDService.php", "memid", memId).length());

        // A second tap on the same button asks to delete the bookmark. That dialog is confirmed
        // with the yes button, not the OK button.
        detail.findViewById(R.id.new_tweet_btn_addtolist).performClick();
        press(dialog(app.getString(R.string.kstar_detail_delete_post)), R.id.dialogYesBtn);
        // The removal reaches the server asynchronously, so the check polls until post reads 0.
        waitFor("removed", () -> {
            try {
                return ask("/IsBookmarked.php", "memid", memId, "twtid", "5203").getJSONObject(0).getInt("post") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void likingTheStarCountsOnceADay() {
        member("fan@fans.example", "Starfan", "secret1");
        startLoggedIn("fan@fans.example", "secret1");
        KstarDetailTweetActivity detail = openTweet(0);            // SKYLINE_Haneul, 120 likes
        assertEquals("120", text(detail.getWindow().getDecorView(), R.id.detailLikeCountTextView));
        detail.findViewById(R.id.detailLikeCountTextView).performClick();
        press(dialog(app.getString(R.string.star_like_plus)), R.id.dialogOkBtn);
        // The new count is shown only after the server answers, so the label is polled until it
        // reads 121.
        waitFor("new count", () -> "121".equals(text(detail.getWindow().getDecorView(), R.id.detailLikeCountTextView)));
        // The app's stored count for the star agrees with the label.
        assertEquals(121, app.getStarLikeCount(1));

        // A second like on the same day opens the "already" dialog and leaves the count at 121.
        detail.findViewById(R.id.detailLikeCountTextView).performClick();
        press(dialog(app.getString(R.string.star_like_already)), R.id.dialogOkBtn);
        assertEquals("121", text(detail.getWindow().getDecorView(), R.id.detailLikeCountTextView));
    }
}
