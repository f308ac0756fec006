/*
 * Tests login, remembered credentials, sign-up validation, referral rewards and bookmarks on tab
 * 2, the My K tab, against the test server. openLogin starts the app as a guest, waits for the
 * 15-tweet timeline, closes any pending dialog and switches to tab 2, where a guest sees the login
 * screen. login fills in the two fields and submits them. The tests check results in three places:
 * the app's fields, the keys kept in LocalStore, and the backend's direct answers.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarMyKTweetActivity;
import com.calnobex.app.activity.KstarUserInfoActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.activity.KstarUserSignUpActivity;
import com.calnobex.app.sharedpreferences.LocalStore;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Login, sign-up and bookmarks, from the My K tab. */
public class MemberTest extends AppTest {
    /**
     * Set by openLogin; tests read the member name and the title from it.
     */
    KstarTabHostActivity host;

    KstarUserLoginActivity openLogin() {
        host = startAndAgree();
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        // Tab index 2 is where a guest is shown the login screen.
        host.getTabHost().setCurrentTab(2);
        return shown(2, KstarUserLoginActivity.class);
    }

    /**
     * Fills in the email and password fields and taps submit. The outcome appears later as a
     * dialog or a change of screen, which the caller checks.
     */
    void login(KstarUserLoginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.userlogin_txtf1)).setText(email);
        ((EditText) screen.findViewById(R.id.userlogin_txtf2)).setText(password);
        screen.findViewById(R.id.userlogin_btn_submit).performClick();
    }

    @Test
    public void aMemberLogsInIsRememberedAndIsOfferedHisPageOnce() {
        member("fan@fans.example", "Starfan", "secret1");
        login(openLogin(), "fan@fans.example", "secret1");
        // Only the first login shows this dialog, and confirming it opens the member page on tab
        // 2.
        press(dialog(app.getString(R.string.dialog_first_login_text)), R.id.dialogConfirmBtn);
        KstarUserInfoActivity info = shown(2, KstarUserInfoActivity.class);
        assertTrue(app.isMemberLoggedIn);
        assertEquals("Starfan", text(host.getWindow().getDecorView(), R.id.memberNameTextView));
        // The 100 points shown come from the sign-up bonus given to a new member.
        assertEquals(app.getString(R.string.user_point_info_current_user_point) + " 100 P",
                text(info.getWindow().getDecorView(), R.id.userInfoCurrentPointTextView));   // the sign-up bonus
        // With remember-me left as it is, the email and password are both stored, and the login
        // state is saved as true.
        assertEquals("fan@fans.example", LocalStore.loadString(app, "kstartweet.login_key"));
        assertEquals("secret1", LocalStore.loadString(app, "kstartweet.password_key"));
        assertTrue(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.login_state"));
        // A login marks the first and fifth tabs for a fresh start.
        assertTrue(KstarTabHostActivity.isTab1InitRefresh && KstarTabHostActivity.isTab5InitRefresh);

        // his My K is now the bookmarks, and the first tab starts again when shown
        info.onBackPressed();
        // After a login, going back from the member page lands on the bookmark list and not on the
        // login screen.
        shown(2, KstarMyKTweetActivity.class);
        host.getTabHost().setCurrentTab(0);
        // Showing tab 0 consumes its refresh flag.
        assertFalse(KstarTabHostActivity.isTab1InitRefresh);
        // The first-login flag is cleared, so the dialog will not show again.
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.first.login_key"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        member("fan@fans.example", "Starfan", "secret1");
        login(openLogin(), "fan@fans.example", "secret2");
        // A wrong password is answered by the failed-login dialog, and the member stays logged
        // out.
        press(dialog(app.getString(R.string.user_login_failed)), R.id.dialogOkBtn);
        assertFalse(app.isMemberLoggedIn);
    }

    @Test
    public void turningRememberMeOffForgetsTheStoredLogin() {
        member("fan@fans.example", "Starfan", "secret1");
        KstarUserLoginActivity screen = openLogin();
        login(screen, "fan@fans.example", "secret1");
        dialog(app.getString(R.string.dialog_first_login_text));
        ((ToggleButton) screen.findViewById(R.id.remember_me)).setChecked(false);
        // Unchecking remember-me immediately sets its flag to false and empties the stored email
        // and password.
        assertFalse(LocalStore.loadBooleanWithDefaultTrue(app, "kstartweet.remember_key"));
        assertEquals("", LocalStore.loadString(app, "kstartweet.login_key"));
        assertEquals("", LocalStore.loadString(app, "kstartweet.password_key"));
    }

    @Test
    public void aLoginOnAnotherDevicesAccountCanBeRefused() {
        KstarUserLoginActivity screen = openLogin();
        // The fixture account dalnim is tied to another device, so the app asks before logging in.
        // Answering no shows the failure toast and leaves the member logged out.
        login(screen, "dalnim@fans.example", "passdalnim");
        press(dialog(app.getString(R.string.device_check_dont_match)), R.id.dialogNoBtn);
        assertEquals(app.getString(R.string.user_login_fail), latestToast());
        assertFalse(app.isMemberLoggedIn);
        login(screen, "dal nim@fans.example", "passdalnim");     // a typo is sent as typed, not the earlier name
        press(dialog(app.getString(R.string.user_login_failed)), R.id.dialogOkBtn);
        assertFalse(app.isMemberLoggedIn);
    }

    @Test
    public void forgotPasswordSendsAMailOnlyForAKnownAddress() {
        KstarUserLoginActivity screen = openLogin();
        ((EditText) screen.findViewById(R.id.userlogin_txtf1)).setText("dalnim@fans.example");
        // The password reminder uses whatever address is in the email field. A known address
        // reports a sent mail, and an unknown one reports a failure.
        screen.findViewById(R.id.settings_btn_forgotPW).performClick();
        press(dialog(app.getString(R.string.user_login_forgot_password_sent)), R.id.dialogOkBtn);
        ((EditText) screen.findViewById(R.id.userlogin_txtf1)).setText("nobody@fans.example");
        screen.findViewById(R.id.settings_btn_forgotPW).performClick();
        press(dialog(app.getString(R.string.user_login_forgot_password_failed)), R.id.dialogOkBtn);
    }

    /**
     * Replaces the text of the sign-up field with the given id.
     */
    void type(KstarUserSignUpActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void signUpChecksEveryFieldThenLeadsToTheLogin() {
        openLogin().findViewById(R.id.settings_btn_sigup).performClick();
        KstarUserSignUpActivity screen = shown(2, KstarUserSignUpActivity.class);
        assertEquals(app.getString(R.string.title_user_signup), title(host));

        // A malformed address fails the format check with a toast and never reaches the server. A
        // taken address gets the "exists" dialog, and a free one gets the not_match_id dialog.
        type(screen, R.id.emailEditText, "not-an-address");
        screen.findViewById(R.id.emailCheckButton).performClick();
        assertEquals(app.getString(R.string.user_signup_wrong_id_format), latestToast());
        type(screen, R.id.emailEditText, "dalnim@fans.example");
        screen.findViewById(R.id.emailCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_email_exists)), R.id.dialogOkBtn);
        type(screen, R.id.emailEditText, "newfan@fans.example");
        screen.findViewById(R.id.emailCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_not_match_id)), R.id.dialogOkBtn);

        // Nickname checks run in order: "ab" is too short, "new_fan!" has a special character,
        // "dalnim" is taken and "Newfan" is free.
        type(screen, R.id.nickNameEditText, "ab");
        screen.findViewById(R.id.nickNameCheckButton).performClick();
        assertEquals(app.getString(R.string.user_signup_below_20_word), latestToast());
        type(screen, R.id.nickNameEditText, "new_fan!");
        screen.findViewById(R.id.nickNameCheckButton).performClick();
        assertEquals(app.getString(R.string.user_signup_not_special_character), latestToast());
        type(screen, R.id.nickNameEditText, "dalnim");
        screen.findViewById(R.id.nickNameCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_nickname_exists)), R.id.dialogOkBtn);
        type(screen, R.id.nickNameEditText, "Newfan");
        screen.findViewById(R.id.nickNameCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_not_match_nickname)), R.id.dialogOkBtn);

        // An unknown referral code is rejected, and the field is emptied.
        type(screen, R.id.recommendCodeEditText, "NOSUCHCODE");
        screen.findViewById(R.id.recommendCodeCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_recommend_code_no)), R.id.dialogOkBtn);
        assertEquals("", ((EditText) screen.findViewById(R.id.recommendCodeEditText)).getText().toString());

        // The passwords are checked first for a match and then for length; "short" fails the
        // length check.
        type(screen, R.id.password1EditText, "secret1");
        type(screen, R.id.password2EditText, "secret2");
        screen.findViewById(R.id.signUpSubmitButton).performClick();
        press(dialog(app.getString(R.string.setting_password_not_match)), R.id.dialogOkBtn);
        type(screen, R.id.password1EditText, "short");
        type(screen, R.id.password2EditText, "short");
        screen.findViewById(R.id.signUpSubmitButton).performClick();
        press(dialog(app.getString(R.string.user_signup_wrong_password_length)), R.id.dialogOkBtn);

        // The quote and ampersand must survive the sign-up and login requests unchanged, since the
        // login below uses the same string.
        type(screen, R.id.password1EditText, "se\"cret&1");
        type(screen, R.id.password2EditText, "se\"cret&1");
        screen.findViewById(R.id.signUpSubmitButton).performClick();
        // A successful sign-up returns to the login screen on tab 2 and shows the completion
        // toast.
        KstarUserLoginActivity login = shown(2, KstarUserLoginActivity.class);
        assertEquals(app.getString(R.string.dialog_signup_comlete_state), latestToast());
        login(login, "newfan@fans.example", "se\"cret&1");
        waitFor("logged in", () -> app.isMemberLoggedIn);
        // The nickname given at sign-up becomes the logged-in member's name.
        assertEquals("Newfan", app.KstarLoggedInMember);
    }

    @Test
    public void aReferralCodeIsCheckedAndRewardsItsOwner() throws Exception {
        // dalnim's referral code is read straight from the backend's login answer, field RfrCode
        // of the first post.
        Map<String, String> p = new HashMap<>();
        p.put("msg", "{\"userid\":\"dalnim@fans.example\",\"password\":\"passdalnim\"}");
        String code = new org.json.JSONObject(server.getBackend().answer("/SAFELoginService.php", p))
                .getJSONArray("posts").getJSONObject(0).getString("RfrCode");
        openLogin().findViewById(R.id.settings_btn_sigup).performClick();
        KstarUserSignUpActivity screen = shown(2, KstarUserSignUpActivity.class);
        type(screen, R.id.emailEditText, "friend@fans.example");
        screen.findViewById(R.id.emailCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_not_match_id)), R.id.dialogOkBtn);
        type(screen, R.id.nickNameEditText, "Friend");
        screen.findViewById(R.id.nickNameCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_not_match_nickname)), R.id.dialogOkBtn);
        type(screen, R.id.password1EditText, "secret1");
        type(screen, R.id.password2EditText, "secret1");
        type(screen, R.id.recommendCodeEditText, code);
        // A referral code that has not been checked blocks the submit with a toast. Once the code
        // is checked, the same submit goes through.
        screen.findViewById(R.id.signUpSubmitButton).performClick();
        assertEquals(app.getString(R.string.user_signup_check_referral_code), latestToast());
        screen.findViewById(R.id.recommendCodeCheckButton).performClick();
        press(dialog(app.getString(R.string.user_signup_recommend_code_ok)), R.id.dialogOkBtn);
        screen.findViewById(R.id.signUpSubmitButton).performClick();
        shown(2, KstarUserLoginActivity.class);
        p.put("msg", "{\"userid\":\"dalnim@fans.example\"}");
        // The code's owner now has 1500 points on the server.
        assertTrue(server.getBackend().answer("/SAFEGetUserPoint.php", p).contains("\"point\":1500"));
    }

    @Test
    public void bookmarksAreListedOpenBehindTheMeterAndARemovedOneGoes() {
        member("fan@fans.example", "Starfan", "secret1");
        KstarTabHostActivity host = startLoggedIn("fan@fans.example", "secret1");
        // Both bookmarks are added on the server before My K is opened, so the list loads them on
        // its first visit.
        for (String tweet : new String[] {"5203", "5205"}) {
            Map<String, String> p = new HashMap<>();
            p.put("memid", String.valueOf(app.KstarLoggedInMemberId));
            p.put("tweetid", tweet);
            server.getBackend().answer("/AddTweetToMyKTweetService.php", p);
        }
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        host.getTabHost().setCurrentTab(2);
        KstarMyKTweetActivity myK = shown(2, KstarMyKTweetActivity.class);
        waitFor("bookmarks", () -> app.myTweetList.size() == 2);
        ListView list = (ListView) myK.findViewById(R.id.newTweetListView);
        assertEquals("5205", app.myTweetList.get(0).getTwitId());     // the latest bookmark first
        assertEquals(app.myTweetList.get(0).getText(), text(row(list, 0), R.id.txtViewTweets));

        // Row 1 is the older bookmark, 5203, and its detail opens on tab 2.
        tap(list, 1);
        KstarDetailTweetActivity detail = shown(2, KstarDetailTweetActivity.class);
        pass(300);
        assertEquals(app.myTweetList.get(1).getText(), text(detail.getWindow().getDecorView(), R.id.newtweet_korean));
        detail.onBackPressed();

        // The listener is called directly with row 0 and position 0, so the long press targets the
        // first bookmark, 5205.
        list.performLongClick();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        press(dialog(app.getString(R.string.kstar_my_list_delete_post)), R.id.dialogYesBtn);
        // Confirming the delete shows My K again on tab 2, and only 5203 remains once the list
        // reloads.
        KstarMyKTweetActivity again = shown(2, KstarMyKTweetActivity.class);
        waitFor("one left", () -> app.myTweetList.size() == 1);
        assertEquals("5203", app.myTweetList.get(0).getTwitId());
    }
}
