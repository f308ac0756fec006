/*
 * Tests Facebook, Twitter and screenshot sharing from the tweet detail and the star-space board.
 * The sign-ins are driven by hand. startedForResult() finds the sign-in screen a caller started,
 * and facebookSignIn() and twitterSignIn() build that screen, complete or cancel it, and pass its
 * result back to the caller, usually the detail's tab-group parent. DeviceMediaScanner replaces
 * the media scanner for this class so that scans report completion on the main looper. feed()
 * reads the posted Facebook messages from a static list, and background() tells a button's on or
 * off icon by its drawable resource.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarInfoTermsOfServiceActivity;
import com.calnobex.app.activity.KstarStarSpaceTweetActivity;
import com.calnobex.app.config.Config;
import com.calnobex.app.twitter.TwitterActivity;
import com.facebook.LoginActivity;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The share buttons: Facebook, Twitter and the screenshot, from the detail and the fan board. */
@org.robolectric.annotation.Config(shadows = SharingTest.DeviceMediaScanner.class)
public class SharingTest extends AppTest {
    /**
     * The link every Twitter status is expected to end with.
     */
    static final String STORE_LINK = "http://store.example/m/StoreLink.php";

    /** The device's media scanner, which reports each file once it is scanned. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            // Completion is posted to the main looper rather than called inline, so it runs after
            // scanFile returns; each path is reported with its file URI.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (String path : paths) done.onScanCompleted(path, Uri.fromFile(new File(path)));
            });
        }
    }

    /** The screen that caller started for a result, as its intent. */
    static Intent startedForResult(Activity caller, Class<?> screen) {
        ShadowActivity shadow = Shadow.extract(caller);
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // Drains started-for-result intents until one targets screen. Intents for other
            // screens are thrown away, and any intents after a match stay queued.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadow.getNextStartedActivityForResult()) != null;) {
                if (i.intent.getComponent().getClassName().equals(screen.getName())) found[0] = i.intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Facebook's sign-in, answered, or cancelled by the user, back to caller. */
    static void facebookSignIn(Activity caller, boolean cancel) {
        // The sign-in activity runs through setup and its own result is taken. A cancel replaces
        // only the result code with RESULT_CANCELED and still passes the result intent.
        Intent request = startedForResult(caller, LoginActivity.class);
        Activity signIn = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ShadowActivity shadow = Shadow.extract(caller);
        shadow.receiveResult(request, cancel ? Activity.RESULT_CANCELED : shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // A short pass lets the caller handle the result before the assertions run.
        pass(50);
    }

    /** Twitter's sign-in: on its page the user allows the app as account, or cancels (null). */
    static void twitterSignIn(Activity caller, String account) throws Exception {
        Intent request = startedForResult(caller, TwitterActivity.class);
        TwitterActivity signIn = Robolectric.buildActivity(TwitterActivity.class, request).setup().get();
        WebView web = (WebView) signIn.findViewById(R.id.webView);
        waitFor("Twitter's page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The sign-in page is fetched directly: its first link is the callback used for a cancel,
        // and its first value attribute is the token posted when allowing.
        String page = read(new URL(shadowOf(web).getLastLoadedUrl()).openStream());
        String back = between(page, "<a href=\"");
        if (account != null) {
            // Allowing posts the token and screen name with redirects turned off, so the 302's
            // Location, the callback, is captured instead of followed.
            HttpURLConnection allow = (HttpURLConnection) new URL(twitter.getAddress() + "/oauth/authorize").openConnection();
            allow.setInstanceFollowRedirects(false);
            allow.setDoOutput(true);
            allow.getOutputStream().write(("oauth_token=" + between(page, "value=\"") + "&screen_name=" + account).getBytes(StandardCharsets.UTF_8));
            assertEquals(302, allow.getResponseCode());
            back = allow.getHeaderField("Location");
        }
        // The callback URL goes to the WebView's client, which must claim it (return true) and
        // finish the sign-in activity with a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        waitFor("signed in", signIn::isFinishing);
        ShadowActivity shadow = Shadow.extract(caller);
        shadow.receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String between(String page, String before) {
        // Returns the text after the first occurrence of before, up to the next double quote. If
        // before is missing, indexOf gives -1 and from becomes before.length() - 1, so the page
        // must contain it.
        int from = page.indexOf(before) + before.length();
        return page.substring(from, page.indexOf('"', from));
    }

    /** The messages posted on the Facebook stand-in's feed. */
    static List<String> feed() {
        List<String> messages = new ArrayList<>();
        // The static list is read by reflection, and each bundle's message key gives one entry, in
        // list order.
        for (Bundle post : ReflectionHelpers.<List<Bundle>>getStaticField(com.facebook.Request.class, "feed")) messages.add(post.getString("message"));
        return messages;
    }

    static int background(View view) {
        // Drawables are compared by the resource id they were created from, which tells the on
        // icon from the off icon.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void twitterSignsInThenPostsTheTweetCutTo140CharactersAndRefusesItTwice() throws Exception {
        startAndAgree();
        KstarDetailTweetActivity detail = openTweet(0);
        View button = detail.findViewById(R.id.detailTwitterButton);
        button.performClick();
        // The sign-in result goes to the detail's parent, the group that started the sign-in.
        twitterSignIn(detail.getParent(), "starfan");
        assertEquals(R.drawable.twitter_on_icon, background(button));
        assertFalse(Config.isTwitterIntent);

        button.performClick();
        press(dialog("트위터에 공유하시겠습니까?"), R.id.dialogYesBtn);
        waitFor("posted", () -> app.getString(R.string.starboard_shared_twitter).equals(latestToast()));
        String status = twitter.statuses("starfan").get(0);
        // The status is cut to exactly 140 characters: the header line, the text shortened with
        // "...", then the store link.
        assertEquals(140, status.length());
        assertTrue(status, status.startsWith("KstarTweet Translation\n") && status.endsWith("...\n" + STORE_LINK));

        // Sharing the same tweet again is refused: the failure toast shows and the account still
        // has one status.
        button.performClick();
        press(dialog("트위터에 공유하시겠습니까?"), R.id.dialogYesBtn);
        waitFor("refused", () -> app.getString(R.string.starboard_failed_twitter).equals(latestToast()));
        assertEquals(1, twitter.statuses("starfan").size());
    }

    @Test
    public void aCancelledTwitterSignInTurnsTheButtonOffAgain() throws Exception {
        startAndAgree();
        KstarDetailTweetActivity detail = openTweet(0);
        View button = detail.findViewById(R.id.detailTwitterButton);
        button.performClick();
        // The button shows the on icon as soon as it is pressed, before sign-in; the cancelled
        // sign-in then turns it off and leaves no token.
        assertEquals(R.drawable.twitter_on_icon, background(button));
        twitterSignIn(detail.getParent(), null);
        assertEquals(R.drawable.twitter_off_icon, background(button));
        assertNull(Config.twitToken);
        assertFalse(Config.isTwitterIntent);
    }

    @Test
    public void facebookConnectsThenPostsTheTweetAndACancelledSignInLeavesItOff() {
        startAndAgree();
        KstarDetailTweetActivity detail = openTweet(0);
        View button = detail.findViewById(R.id.detailFacebookButton);
        button.performClick();
        // A cancelled sign-in leaves the off icon; the second press completes the sign-in, and the
        // icon turns on once connected.
        facebookSignIn(detail.getParent(), true);
        assertEquals(R.drawable.facebook_off_icon, background(button));
        button.performClick();
        facebookSignIn(detail.getParent(), false);
        waitFor("connected", () -> background(button) == R.drawable.facebook_on_icon);

        button.performClick();
        press(dialog("페이스북에 공유하시겠습니까?"), R.id.dialogYesBtn);
        waitFor("posted", () -> app.getString(R.string.starboard_shared_facebook).equals(latestToast()));
        String post = feed().get(feed().size() - 1);
        // Unlike the Twitter status, the Facebook post is not cut: it ends with the first new
        // tweet's full English text.
        assertTrue(post, post.startsWith("KstarTweet Translation\n") && post.endsWith(app.newTweetList.get(0).getTextEng() + "\n"));
    }

    @Test
    public void theFirstRunPostIsMadeAtStartAndACancelledSignInGoesOnWithoutIt() {
        // With the first-run flag set, the launcher starts a Facebook sign-in; the current feed
        // size is kept as a baseline.
        Config.isFaceBookFirstInit = true;
        int posts = feed().size();
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        facebookSignIn(launcher, true);
        shadowOf(launcher).getNextStartedActivity();     // the sign-in
        next(launcher, KstarInfoTermsOfServiceActivity.class);
        // A cancelled sign-in posts nothing, and startup still goes on to the terms screen.
        assertEquals(posts, feed().size());

        launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        facebookSignIn(launcher, false);
        shadowOf(launcher).getNextStartedActivity();     // the sign-in
        next(launcher, KstarInfoTermsOfServiceActivity.class);
        // A completed sign-in clears the first-run flag and posts the facebook_using message at
        // the baseline index.
        assertFalse(Config.isFaceBookFirstInit);
        assertEquals(app.getString(R.string.facebook_using), feed().get(posts));
    }

    @Test
    public void theScreenshotOfTheTweetIsSavedAndShared() throws Exception {
        startAndAgree();
        KstarDetailTweetActivity detail = openTweet(0);
        detail.findViewById(R.id.detailShareButton).performClick();
        Intent[] chooser = new Intent[1];
        // The chooser starts only after the screenshot is written, so the test waits for it.
        waitFor("share", () -> (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        File capture = new File(Config.LOCAL_STARIMAGE_FOLDER + "capture.jpg");
        assertEquals(Uri.fromFile(capture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpg", send.getType());
        byte[] jpeg = Files.readAllBytes(capture.toPath());
        // These are the JPEG start-of-image marker bytes, so the capture is a real JPEG file.
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
    }

    @Test
    public void aBoardCommentGoesOutOnBothNetworksAndEarnsPointsOnceADay() throws Exception {
        KstarStarSpaceTweetActivity space = openStarSpaceBoard();
        // The board's buttons and comment field sit inside the first child of boardLayout.
        View board = ((ViewGroup) space.findViewById(R.id.boardLayout)).getChildAt(0);

        board.findViewById(R.id.facebookButton).performClick();
        facebookSignIn(space.getParent(), false);
        waitFor("Facebook on", () -> background(board.findViewById(R.id.facebookButton)) == R.drawable.facebook_on_icon);
        board.findViewById(R.id.twitterButton).performClick();
        twitterSignIn(space.getParent(), "starfan");
        assertEquals(R.drawable.twitter_on_icon, background(board.findViewById(R.id.twitterButton)));

        String[] comments = {"Hello to all Haneul fans", "See you all at the concert"};
        // Each comment must appear both among the Twitter statuses and in the Facebook feed.
        for (String comment : comments) {
            ((EditText) board.findViewById(R.id.commentEditText)).setText(comment);
            board.findViewById(R.id.registerButton).performClick();
            waitFor("on Twitter", () -> twitter.statuses("starfan").contains(comment));
            waitFor("on Facebook", () -> feed().contains(comment));
        }
        pass(300);
        String points = server.getBackend().answer("/SAFEPointHistory.php", java.util.Map.of("msg", "{\"userid\":\"fan@fans.example\",\"from\":0}"))
                .replace("\\", "");
        // Splitting on a key and subtracting one counts its matches; after two comments, actions
        // 52 and 53 each appear once, so points are earned once a day and not once per comment.
        assertEquals(1, points.split("\"Action\":52").length - 1);
        assertEquals(1, points.split("\"Action\":53").length - 1);
    }
}
