/*
 * Tests the launcher's start paths against the replacement backend. They cover a fresh install
 * through the terms to the timeline, back on the terms, a stored login from another device or with
 * a wrong password, the server down with retry, push registration and tab switching. Each path
 * builds the launcher with Robolectric and follows the activity it starts. Preferences saved
 * before the build decide which path the launcher takes. Tests that stop the server start a new
 * one on the same port in a finally block, so it is running again when the test ends.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import backend.BackendServer;
import com.calnobex.app.activity.KstarInfoTermsOfServiceActivity;
import com.calnobex.app.activity.KstarNewTweetActivity;
import com.calnobex.app.activity.KstarSettingsMainActivity;
import com.calnobex.app.activity.KstarStarAllActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.config.Config;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.net.URI;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, the terms on first run, push registration, and the tab host. */
public class StartTest extends AppTest {
    @Test
    public void freshInstallAgreesToTheTermsAndShowsTheServersNewTweets() {
        KstarTabHostActivity host = startAndAgree();
        // Agreeing stores the terms flag, which the launcher reads on the next start.
        assertTrue(LocalStore.loadBoolean(app, "kstartweet.tos_key"));
        assertEquals(8, app.starDataList.size());
        assertFalse(app.isMemberLoggedIn);

        KstarNewTweetActivity timeline = shown(0, KstarNewTweetActivity.class);
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        ListView list = ((PullToRefreshListView) timeline.findViewById(R.id.newTweetListView)).getRefreshableView();
        // The adapter also counts the pull-to-refresh list's header and footer rows, so they are
        // subtracted to get only the tweet rows.
        assertEquals(15, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("5201", app.newTweetList.get(0).getTwitId());   // the newest first
        assertEquals(app.getString(R.string.title_new_tweet), title(host));

        // the terms are asked once: the next start goes straight to the tab host
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        next(launcher, KstarTabHostActivity.class);
    }

    @Test
    public void backOnTheTermsLeavesWithoutAgreeing() {
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        KstarInfoTermsOfServiceActivity terms = next(launcher, KstarInfoTermsOfServiceActivity.class);
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
        assertFalse(LocalStore.loadBoolean(app, "kstartweet.tos_key"));
        // No activity is started after the terms, so leaving them never reaches the main screen.
        assertEquals(null, shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void storedLoginOnAnotherDeviceMovesTheAccountHereWhenAsked() {
        LocalStore.saveBoolean(app, "kstartweet.tos_key", true);
        LocalStore.saveString(app, "kstartweet.login_key", "dalnim@fans.example");
        LocalStore.saveString(app, "kstartweet.password_key", "passdalnim");
        // With the terms already agreed and credentials stored, the launcher skips the terms and
        // logs in with them. The stored account does not match this device, so it asks before
        // going on.
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();

        waitFor("device question", () -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(app.getString(R.string.device_check_dont_match), dialogText(latestDialog()));
        // Yes moves the account here; the toast confirms the update, and the member is logged in
        // under the name the backend holds.
        press(latestDialog(), R.id.dialogYesBtn);
        next(launcher, KstarTabHostActivity.class);
        assertEquals(app.getString(R.string.device_new_updated), latestToast());
        assertTrue(app.isMemberLoggedIn);
        assertEquals("Dalnim", app.KstarLoggedInMember);
        assertFalse(app.isMemberValidityPresent);

        // the account now belongs to this device: the next start asks nothing
        Activity again = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        next(again, KstarTabHostActivity.class);
        assertTrue(app.isMemberLoggedIn);
    }

    @Test
    public void aRefusedStoredLoginGoesOnAsAGuest() {
        LocalStore.saveBoolean(app, "kstartweet.tos_key", true);
        LocalStore.saveString(app, "kstartweet.login_key", "dalnim@fans.example");
        LocalStore.saveString(app, "kstartweet.password_key", "wrong password");
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        // The wrong stored password is refused without a dialog, and the start goes on to the tab
        // host as a guest with member id -1.
        next(launcher, KstarTabHostActivity.class);
        assertFalse(app.isMemberLoggedIn);
        assertEquals(-1, app.KstarLoggedInMemberId);
    }

    @Test
    public void withTheServerDownTheStartOffersRetryAndRetryTriesAgain() throws Exception {
        // The port is kept so the new server can listen at the same address the app already uses.
        int port = URI.create(server.getAddress()).getPort();
        server.stop();
        // restarted records whether the body already started a server, so the finally block never
        // starts a second one on the same port.
        boolean restarted = false;
        try {
            Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
            waitFor("retry dialog", () -> latestDialog() != null && latestDialog().isShowing());
            Dialog retry = latestDialog();
            assertEquals(app.getString(R.string.network_server_no_response), dialogText(retry));
            // With no answer from the server, no stars are loaded.
            assertEquals(0, app.starDataList.size());

            server = new BackendServer(port, "stubs/backend/seed.json");
            server.start();
            restarted = true;
            // Retry reaches the restarted server, loads the 8 stars and, on this fresh install,
            // continues to the terms.
            press(retry, R.id.dialogYesBtn);
            next(launcher, KstarInfoTermsOfServiceActivity.class);
            assertEquals(8, app.starDataList.size());
        } finally {
            if (!restarted) {
                server = new BackendServer(port, "stubs/backend/seed.json");
                server.start();
            }
        }
    }

    @Test
    public void pushRegistrationGivesAnIdThatTheNextStartUses() {
        startAndAgree();
        String registered = GCMRegistrar.getRegistrationId(app);
        assertTrue(registered.startsWith("APA91-"));
        // Registration stores an id, but Config.GCM_REG_ID stays empty during this start; only the
        // next start copies the id into Config.
        assertEquals("", Config.GCM_REG_ID);

        next(Robolectric.buildActivity(CalnoBexActivity.class).setup().get(), KstarTabHostActivity.class);
        assertEquals(registered, Config.GCM_REG_ID);
    }

    @Test
    public void switchingTabsKeepsTheCurrentTabNumberAndTheTitle() {
        KstarTabHostActivity host = startAndAgree();
        TabHost tabs = host.getTabHost();
        tabs.setCurrentTab(1);
        // Switching tabs updates app.currentTabNumber at once, before the tab's activity is
        // checked.
        assertEquals(1, app.currentTabNumber);
        shown(1, KstarStarAllActivity.class);
        assertEquals(app.getString(R.string.title_star_list), title(host));

        tabs.setCurrentTab(2);
        assertEquals(2, app.currentTabNumber);
        shown(2, KstarUserLoginActivity.class);        // a guest's My K is the login
        assertEquals(app.getString(R.string.title_user_login), title(host));

        tabs.setCurrentTab(4);
        shown(4, KstarSettingsMainActivity.class);
        assertEquals(app.getString(R.string.title_setting_main), title(host));

        tabs.setCurrentTab(0);
        assertEquals(0, app.currentTabNumber);
        assertEquals(app.getString(R.string.title_new_tweet), title(host));
        // For a guest the member name field shows the guest label.
        assertNotEquals(null, ((TextView) host.findViewById(R.id.memberNameTextView)).getText());
        assertEquals(app.getString(R.string.tab_host_guest), ((TextView) host.findViewById(R.id.memberNameTextView)).getText().toString());
    }
}
