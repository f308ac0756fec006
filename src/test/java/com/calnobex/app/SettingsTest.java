/*
 * Exercises the settings tab at index 4 for guests and for logged-in members. openSettings()
 * starts the app as a guest when the email is null, or logged in otherwise, waits for the
 * timeline, closes any showing dialog and switches to tab 4. account() then opens the account
 * screen and waits for its email text. The tests check the screens, the values stored through
 * LocalStore, and what the backend recorded, queried directly with server.getBackend().answer().
 * membership() and buyIsRefused() share the purchase path used by two tests: they replay the store
 * request by hand and feed its result back to the tab group.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.android.vending.billing.PurchaseActivity;
import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarInfoPrivacyPolicyActivity;
import com.calnobex.app.activity.KstarInfoTermsConditionsActivity;
import com.calnobex.app.activity.KstarInfoToSActivity;
import com.calnobex.app.activity.KstarNewTweetActivity;
import com.calnobex.app.activity.KstarSettingsAccountActivity;
import com.calnobex.app.activity.KstarSettingsAccountDeleteActivity;
import com.calnobex.app.activity.KstarSettingsCouponActivity;
import com.calnobex.app.activity.KstarSettingsMainActivity;
import com.calnobex.app.activity.KstarSettingsNotifyActivity;
import com.calnobex.app.activity.KstarSettingsVersionActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.sharedpreferences.LocalStore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The settings tab: login state, music, the account, notices, version and the membership. */
public class SettingsTest extends AppTest {
    /**
     * Set by openSettings(); the purchase test that starts on a tweet sets it itself.
     */
    KstarTabHostActivity host;

    KstarSettingsMainActivity openSettings(String email, String password) {
        // A null email means a guest start, and the password is then unused.
        host = email == null ? startAndAgree() : startLoggedIn(email, password);
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        // A dialog still showing after the timeline loads is closed before the tab switch.
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        host.getTabHost().setCurrentTab(4);
        return shown(4, KstarSettingsMainActivity.class);
    }

    KstarSettingsAccountActivity openAccount(String email, String password) {
        return account(openSettings(email, password));
    }

    KstarSettingsAccountActivity account(KstarSettingsMainActivity settings) {
        settings.findViewById(R.id.accountLayout).performClick();
        KstarSettingsAccountActivity account = shown(4, KstarSettingsAccountActivity.class);
        // The account page fills its email text after loading, so the test waits for that text to
        // be non-empty.
        waitFor("account", () -> !"".equals(text(account.getWindow().getDecorView(), R.id.settings_account_email)));
        return account;
    }

    @Test
    public void logoutClearsTheSessionAndTheOtherTabsStartAgainAsAGuest() {
        KstarSettingsMainActivity settings = openSettings("dalnim@fans.example", "passdalnim");
        // The timeline activity is kept so the test can later show that tab 0 was rebuilt after
        // logout.
        Activity timeline = top(0);
        View page = settings.getWindow().getDecorView();
        assertEquals("dalnim@fans.example", text(page, R.id.loginStateTextView));
        assertEquals(app.getString(R.string.setting_main_logout), text(page, R.id.loginButton));

        settings.findViewById(R.id.loginButton).performClick();
        waitFor("logout", () -> !app.isMemberLoggedIn);
        assertEquals(app.getString(R.string.setting_main_login_summary), text(page, R.id.loginStateTextView));
        assertEquals(app.getString(R.string.setting_main_login), text(page, R.id.loginButton));
        // Logout is checked in storage as well as on screen: the login key becomes an empty string
        // and the login-state flag becomes false.
        assertEquals("", LocalStore.loadString(app, "kstartweet.login_key"));
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.login_state"));
        // The member's point history must now contain an entry with Action 11. The replace strips
        // the backslash escaping so the plain key-value text can be matched.
        assertTrue(server.getBackend().answer("/SAFEPointHistory.php", java.util.Map.of("msg",
                "{\"userid\":\"dalnim@fans.example\",\"from\":0}")).replace("\\", "").contains("\"Action\":11"));

        host.getTabHost().setCurrentTab(0);
        KstarNewTweetActivity again = shown(0, KstarNewTweetActivity.class);
        // A different instance on tab 0 shows that the timeline was restarted after logout.
        assertTrue(again != timeline);
        host.getTabHost().setCurrentTab(4);
        settings.findViewById(R.id.accountLayout).performClick();
        // As a guest, the account entry now leads to the login screen instead of the account page.
        shown(4, KstarUserLoginActivity.class);
    }

    @Test
    public void theMusicSwitchIsRememberedAndTheAboutEntryOpensTheWebPage() {
        KstarSettingsMainActivity settings = openSettings(null, null);
        // Each click flips the flag stored under kstartweet.bgm_key: from its default of true, the
        // first click stores false and the second stores true again.
        settings.findViewById(R.id.setting_bgm_toggle).performClick();
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.bgm_key"));
        settings.findViewById(R.id.setting_bgm_toggle).performClick();
        assertTrue(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.bgm_key"));

        settings.findViewById(R.id.aboutLayout).performClick();
        // The about entry launches an ACTION_VIEW intent for the site string rather than an in-app
        // screen.
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.setting_main_app_website), web.getDataString());
    }

    @Test
    public void theAccountShowsTheMembershipAndChangesThePasswordAfterTheLocalChecks() {
        KstarSettingsAccountActivity account = openAccount("dalnim@fans.example", "passdalnim");
        View page = account.getWindow().getDecorView();
        assertEquals("dalnim@fans.example (Dalnim)", text(page, R.id.settings_account_email));
        assertEquals("90", text(page, R.id.settings_account_useddays));
        assertEquals("0", text(page, R.id.settings_account_remaineddays));

        // Each row holds the current, new and confirm passwords; answers[i] is row i's expected
        // outcome, and null means an empty-field toast instead of a dialog. Traced in order: the
        // empty confirm gets the toast, newpass1 against newpass2 gets not-match, "short" fails
        // the length check, a wrong current password is refused, and the last row succeeds with
        // newpass1 stored even though its new field contains a space.
        String[][] tries = {{"passdalnim", "newpass1", ""}, {"passdalnim", "newpass1", "newpass2"}, {"passdalnim", "short", "short"},
                {"wrongpass", "newpass1", "newpass1"}, {"passdalnim", "new pass1", "newpass1"}};
        String[] answers = {null, app.getString(R.string.setting_password_not_match), app.getString(R.string.user_signup_wrong_password_length),
                app.getString(R.string.setting_account_password_wrong), app.getString(R.string.setting_account_password_changed)};
        for (int i = 0; i < tries.length; i++) {
            ((EditText) account.findViewById(R.id.settings_account_curpword)).setText(tries[i][0]);
            ((EditText) account.findViewById(R.id.settings_account_newpword)).setText(tries[i][1]);
            ((EditText) account.findViewById(R.id.settings_account_confirmpword)).setText(tries[i][2]);
            // Validation runs on this button; all three fields are set again each round, so each
            // try is judged on its own values.
            account.findViewById(R.id.settings_AccBtn_confirm).performClick();
            if (answers[i] == null) {
                assertEquals(app.getString(R.string.setting_field_empty), latestToast());
            } else {
                press(dialog(answers[i]), R.id.dialogOkBtn);
            }
        }
        // After success the new password is stored locally, the new-password field is cleared, and
        // the backend logs in with newpass1 as member id 1.
        assertEquals("newpass1", LocalStore.loadString(app, "kstartweet.password_key"));
        assertEquals("", text(page, R.id.settings_account_newpword));
        assertTrue(server.getBackend().answer("/LoginService.php", java.util.Map.of("username", "dalnim@fans.example",
                "password", "newpass1")).contains("\"MemId\":1"));
    }

    @Test
    public void deletingTheAccountEndsTheSessionAndRemovesTheMember() {
        // A separate member is created for this test so that deleting it leaves the member the
        // other tests log in as untouched.
        member("fan@fans.example", "Starfan", "secret1");
        KstarSettingsAccountActivity account = openAccount("fan@fans.example", "secret1");
        account.findViewById(R.id.settings_account_delete_button).performClick();
        KstarSettingsAccountDeleteActivity delete = shown(4, KstarSettingsAccountDeleteActivity.class);
        delete.findViewById(R.id.settings_delacc_btn).performClick();
        // Deletion asks for confirmation; answering yes ends the session.
        press(dialog(app.getString(R.string.setting_del_account_question_delete)), R.id.dialogYesBtn);

        waitFor("deleted", () -> !app.isMemberLoggedIn);
        // Once deleted, the settings main screen is back on top of tab 4 and shows the login
        // label.
        KstarSettingsMainActivity settings = shown(4, KstarSettingsMainActivity.class);
        assertEquals(app.getString(R.string.setting_main_login), text(settings.getWindow().getDecorView(), R.id.loginButton));
        assertEquals("", LocalStore.loadString(app, "kstartweet.login_key"));
        // The login service now answers these credentials with MemId -1, unlike the 1 it gives the
        // live member in the password test.
        assertTrue(server.getBackend().answer("/LoginService.php", java.util.Map.of("username", "fan@fans.example",
                "password", "secret1")).contains("\"MemId\":-1"));
    }

    @Test
    public void noticesOpenAndCloseTheirText() {
        openSettings(null, null).findViewById(R.id.noticeLayout).performClick();
        KstarSettingsNotifyActivity notices = shown(4, KstarSettingsNotifyActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.notifyListView);
        // The adapter may be null until the notices load, hence the null check before waiting for
        // two rows.
        waitFor("notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("- Welcome", text(first, R.id.notifyTitleTextView));
        assertEquals("2014-08-01", text(first, R.id.notifyDateTextView));
        View content = first.findViewById(R.id.notifyContentTextView);
        // A notice starts collapsed: tapping its title shows the content, and tapping the content
        // hides it again.
        assertEquals(View.GONE, content.getVisibility());
        first.findViewById(R.id.notifyTitleTextView).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        content.performClick();
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void theVersionPageComparesVersionsAndLeadsToTermsPrivacyAndFeedback() {
        openSettings(null, null).findViewById(R.id.versionLayout).performClick();
        KstarSettingsVersionActivity version = shown(4, KstarSettingsVersionActivity.class);
        View page = version.getWindow().getDecorView();
        // The latest-version text arrives from the server and is awaited; the installed version
        // shown is 1.0 against a latest of 1.1.
        waitFor("latest", () -> (app.getString(R.string.setting_version_latest_version) + " 1.1").equals(text(page, R.id.lastVersionTextView)));
        assertEquals(app.getString(R.string.setting_version_my_version) + " 1.0", text(page, R.id.myVersionTextView));

        version.findViewById(R.id.lastVersionLayout).performClick();
        // The latest-version row opens the market URI for the app's package.
        assertEquals("market://details?id=com.calnobex.app", shadowOf(version).getNextStartedActivity().getDataString());
        version.findViewById(R.id.peedbackLayout).performClick();
        // Feedback starts a chooser whose wrapped intent has the app's email address as its first
        // recipient.
        Intent mail = shadowOf(version).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.setting_version_app_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        version.findViewById(R.id.tosLayout).performClick();
        KstarInfoToSActivity terms = shown(4, KstarInfoToSActivity.class);
        assertTrue(text(terms.getWindow().getDecorView(), R.id.info_txtview).startsWith(app.getString(R.string.title_terms_of_service)));
        // Back from the terms screen returns to the version screen, which is fetched again through
        // shown() because the tab's top activity changed.
        terms.onBackPressed();
        shown(4, KstarSettingsVersionActivity.class).findViewById(R.id.ppLayout).performClick();
        KstarInfoPrivacyPolicyActivity privacy = shown(4, KstarInfoPrivacyPolicyActivity.class);
        assertTrue(text(privacy.getWindow().getDecorView(), R.id.info_txtview).startsWith(app.getString(R.string.title_privacy_policy)));
    }

    @Test
    public void aCouponIsRefusedAndAPurchaseTheStoreDoesNotMakeLeavesTheMemberUnpaid() {
        KstarSettingsCouponActivity coupon = membership(openAccount("dalnim@fans.example", "passdalnim"));

        // An empty code is rejected locally with a toast, while a filled code goes to the server
        // and is awaited until the failure toast appears.
        coupon.findViewById(R.id.coupon_btn_submit).performClick();
        assertEquals(app.getString(R.string.setting_field_empty), latestToast());
        ((EditText) coupon.findViewById(R.id.coupon_txtf_enter)).setText("FREE-365");
        coupon.findViewById(R.id.coupon_btn_submit).performClick();
        waitFor("refused", () -> app.getString(R.string.setting_coupon_failed).equals(latestToast()));

        // The same member then fails to buy as well, so neither path grants a membership.
        buyIsRefused(coupon);
    }

    @Test
    public void aPurchaseAfterACancelledFacebookSignInOnATweetStillHearsTheStore() {
        // host is set here rather than through openSettings() because this test starts on a tweet.
        host = startLoggedIn("dalnim@fans.example", "passdalnim");
        KstarDetailTweetActivity detail = openTweet(0);
        detail.findViewById(R.id.detailFacebookButton).performClick();
        // The cancelled Facebook result goes to the detail's parent group; the purchase after it
        // must still get the store's result, which buyIsRefused() checks through the cancel toast.
        SharingTest.facebookSignIn(detail.getParent(), true);
        host.getTabHost().setCurrentTab(4);
        buyIsRefused(membership(account(shown(4, KstarSettingsMainActivity.class))));
    }

    /** The account's purchase button, then the agreed terms: the membership screen. */
    KstarSettingsCouponActivity membership(KstarSettingsAccountActivity account) {
        // Purchase goes through the terms screen first, and agreeing leads to the coupon and
        // purchase screen in the same tab.
        account.findViewById(R.id.settings_AccBtn_purchase).performClick();
        shown(4, KstarInfoTermsConditionsActivity.class).findViewById(R.id.terms_agree_btn).performClick();
        return shown(4, KstarSettingsCouponActivity.class);
    }

    /** 28 days bought on the membership screen: the store answers that nothing was bought. */
    void buyIsRefused(KstarSettingsCouponActivity coupon) {
        // The 28-day option opens a dialog, and its purchase button is what starts the store
        // request.
        coupon.findViewById(R.id.coupon_btn_purchase1).performClick();
        press(dialog(app.getString(R.string.setting_coupon_28_days)), R.id.coupon_purchase);
        // The request is read from tab group 5's shadow because that activity, not the coupon
        // screen, is the one that started it for a result.
        ShadowActivity group = Shadow.extract(app.mKstarTabGroup5Activity);
        Intent request = group.getNextStartedActivityForResult().intent;
        // The store activity is built from the captured intent and finishes during setup; its
        // result code and intent are then handed back to the group as its returned result.
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, request).setup().get();
        assertTrue(store.isFinishing());
        group.receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The group treats the result as a cancel: a toast, the progress bar hidden, no validity
        // flag, and still 0 remaining days on the backend.
        assertEquals(app.getString(R.string.setting_coupon_purchase_requset_cancel), latestToast());
        assertEquals(View.GONE, coupon.findViewById(R.id.purchaseProgressBar).getVisibility());
        assertFalse(app.isMemberValidityPresent);
        assertTrue(server.getBackend().answer("/LoginService.php", java.util.Map.of("username", "dalnim@fans.example",
                "password", "passdalnim")).contains("\"RemainDays\":0"));
    }
}
