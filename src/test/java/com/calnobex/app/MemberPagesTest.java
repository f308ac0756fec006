/*
 * Tests the member's own pages and the SMS invitation flow against the test server. openInfo logs
 * in, waits for the timeline, closes any pending dialog and opens the member page from the tab
 * host's member box, which by then is shown on tab 0. It keeps the host so that tests can read its
 * title. The point rules, point history, cash-back web page and teacher page are reached from
 * buttons on that page. Contacts serves fixed rows to queries on the contacts authority once the
 * invitation test registers it, and the test then feeds SMS results back as broadcasts.
 */
package com.calnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import com.calnobex.app.activity.KstarSMSAcitivty;
import com.calnobex.app.activity.KstarUserCashBackActivity;
import com.calnobex.app.activity.KstarUserInfoActivity;
import com.calnobex.app.activity.KstarUserPointHistoryActivity;
import com.calnobex.app.activity.KstarUserPointInfoActivity;
import com.calnobex.app.activity.KstarUserTeacherInfoActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The member's pages, opened from the tab host's member box, and inviting friends by SMS. */
public class MemberPagesTest extends AppTest {
    /**
     * Set by openInfo and null before it runs; the tests read the shared title bar from it.
     */
    KstarTabHostActivity host;

    KstarUserInfoActivity openInfo(String email, String password) {
        host = startLoggedIn(email, password);
        // The list is null-checked because it may not exist yet when polling starts.
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        host.findViewById(R.id.userInfoBoxButton).performClick();
        KstarUserInfoActivity info = shown(0, KstarUserInfoActivity.class);
        // Lets time pass so that the page's own requests can finish before the test reads it.
        pass(300);
        return info;
    }

    @Test
    public void theMembersPageShowsPointsAndMembershipAndLeadsToPointRulesHistoryAndCashBack() {
        member("fan@fans.example", "Starfan", "secret1");
        KstarUserInfoActivity info = openInfo("fan@fans.example", "secret1");
        View page = info.getWindow().getDecorView();
        assertEquals(app.getString(R.string.title_user), title(host));
        // A fresh member has the 100 points given at sign-up.
        assertEquals(app.getString(R.string.user_point_info_current_user_point) + " 100 P", text(page, R.id.userInfoCurrentPointTextView));
        assertEquals(app.getString(R.string.user_info_free_permission), text(page, R.id.userInfoValidTextView));

        info.findViewById(R.id.userPointInfoButton).performClick();
        KstarUserPointInfoActivity rules = shown(0, KstarUserPointInfoActivity.class);
        ListView rows = (ListView) rules.findViewById(R.id.userInfoGetPointListView);
        // The adapter holds one row beyond the seven point rules, so it is counted minus one.
        assertEquals(7, rows.getAdapter().getCount() - 1);
        assertEquals("T x2", text(row(rows, 2), R.id.paidPointValueTextView));
        rules.onBackPressed();

        info.findViewById(R.id.userInfoPointHistoryButton).performClick();
        KstarUserPointHistoryActivity history = shown(0, KstarUserPointHistoryActivity.class);
        ListView entries = (ListView) history.findViewById(R.id.userPointHistoryListView);
        // The history arrives asynchronously and holds a single entry: the sign-up bonus of +100.
        waitFor("history", () -> entries.getAdapter().getCount() == 1);
        assertEquals(app.getString(R.string.user_point_state_signup), text(row(entries, 0), R.id.historyNameTextView));
        assertEquals("+100", text(row(entries, 0), R.id.historyPointStateTextView));
        history.onBackPressed();

        info.findViewById(R.id.userInfoCashBackButton).performClick();
        KstarUserCashBackActivity cashBack = shown(0, KstarUserCashBackActivity.class);
        WebView web = (WebView) cashBack.findViewById(R.id.cashBackWebView);
        // The cash-back page is filled through loadDataWithBaseURL, so the test waits on the
        // shadow's record of that call.
        waitFor("cash back", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the failure message, so a failing check prints the whole page.
        assertTrue(html, html.contains("100 P") && html.contains("10000 P")
                && html.contains(app.getString(R.string.user_point_info_have_not_point)));
        cashBack.onBackPressed();

        info.findViewById(R.id.userTeacherInfoButton).performClick();
        shown(0, KstarUserTeacherInfoActivity.class);
    }

    @Test
    public void aMemberWithoutPointEventsHasAnEmptyHistory() {
        // dalnim is an account in the server's fixtures, so no member call is needed. The account
        // has no point events.
        KstarUserInfoActivity info = openInfo("dalnim@fans.example", "passdalnim");
        info.findViewById(R.id.userInfoPointHistoryButton).performClick();
        KstarUserPointHistoryActivity history = shown(0, KstarUserPointHistoryActivity.class);
        // An empty history shows the state text and leaves the list adapter with zero rows.
        waitFor("empty", () -> history.findViewById(R.id.stateText).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) history.findViewById(R.id.userPointHistoryListView)).getAdapter().getCount());
    }

    /** The phone's contacts: three with a number, one without. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {contact id, display name, phone number}. Aaron and Bom have no number, and
         * that is what sets HAS_PHONE_NUMBER to 0 for them.
         */
        static final Object[][] PEOPLE = {{5, "Aaron", null}, {1, "Ara", "010-1111-2222"}, {2, "Bom", null}, {3, "Bora", "010-3333-4444"}, {4, "나래", "010-5555-6666"}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A phone query is matched by the ending of its selection text. A selection ending in
            // "= 3" returns Bora's "010-3333-4444", and a contact without a number returns an
            // empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (Object[] p : PEOPLE) {
                    if (p[2] != null && selection.endsWith("= " + p[0])) phones.addRow(new Object[] {p[2]});
                }
                return phones;
            }
            MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (Object[] p : PEOPLE) {
                // With no selection, all five contacts are returned. With any selection, the
                // selection's text is ignored and only the three that have a number come back.
                if (selection == null || p[2] != null) people.addRow(new Object[] {p[0], p[1], p[2] == null ? 0 : 1});
            }
            return people;
        }

        /**
         * The provider answers only queries; the write methods change nothing and report no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void friendsChosenFromTheContactsAreInvitedBySmsAndCounted() {
        // Registers Contacts under ContactsContract.AUTHORITY, so the app's contact queries reach
        // these fixture rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        member("fan@fans.example", "Starfan", "secret1");
        KstarUserInfoActivity info = openInfo("fan@fans.example", "secret1");
        info.findViewById(R.id.userInfoInviteButton).performClick();
        KstarSMSAcitivty invite = shown(0, KstarSMSAcitivty.class);
        assertEquals(app.getString(R.string.title_contact), title(host));
        press(dialog(app.getString(R.string.dialog_invite_intro_state)), R.id.dialogConfirmBtn);
        ListView list = (ListView) invite.findViewById(R.id.listView);
        waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);   // 3 people, 3 initials
        // The title counts people (3) and not list rows.
        assertEquals(app.getString(R.string.title_contact) + "(3)", text(invite.getWindow().getDecorView(), R.id.selectTitleTextView));
        // People sit at odd rows under their initials, so row 0 is the heading "A" and row 1 is
        // Ara.
        assertEquals("A", text(row(list, 0), R.id.choTextView));
        assertEquals("Ara", text(row(list, 1), R.id.nameTextView));

        ((EditText) invite.findViewById(R.id.serchEditText)).setText("bo");
        // Typing "bo" filters the list to a single row. Clearing the text restores the full list
        // before people are selected by row.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) invite.findViewById(R.id.serchEditText)).setText("");
        idle();

        row(list, 1).findViewById(R.id.selectToggleButton).performClick();      // Ara
        row(list, 3).findViewById(R.id.selectToggleButton).performClick();      // Bora
        // Two toggled people are counted in the selection label.
        assertEquals("2 " + app.getString(R.string.contact_people_selected), text(invite.getWindow().getDecorView(), R.id.selectedStateTextView));
        invite.findViewById(R.id.sendButton).performClick();
        press(dialog(app.getString(R.string.contact_send_question)), R.id.dialogYesBtn);
        // The messages go out one after another, so the last destination being Bora's number means
        // both were sent.
        waitFor("both sent", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null
                && "010-3333-4444".equals(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress()));
        // The text carries the member's referral code between "[ " and " ]".
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("[ " + app.KstarLoggedInMemberReferralCode + " ]"));

        // the radio reports Ara's message failed and Bora's sent: Bora's number is the one registered
        app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION").putExtra("number", "010-1111-2222"), null, null, null,
                SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        // The failure is processed before the success broadcast arrives, so the two results are
        // counted in that order.
        idle();
        app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION").putExtra("number", "010-3333-4444"), null, null, null, Activity.RESULT_OK, null, null);
        // The completion toast reports 1 delivered out of 2 people.
        waitFor("counted", () -> (app.getString(R.string.contact_send_complete) + "(1 / 2" + app.getString(R.string.contact_people) + ")").equals(latestToast()));
        java.util.Map<String, String> again = new java.util.HashMap<>(java.util.Map.of("userId", "fan@fans.example", "code", app.KstarLoggedInMemberReferralCode));
        again.put("phoneNumber", "010-3333-4444");
        // Sending the same invitation again answers Result 0 for Bora's number and Result 1 for
        // Ara's. Only the delivered message was registered with the server.
        assertTrue(server.getBackend().answer("/SetRequestInvitation.php", again).contains("\"Result\":0"));
        again.put("phoneNumber", "010-1111-2222");
        assertTrue(server.getBackend().answer("/SetRequestInvitation.php", again).contains("\"Result\":1"));
    }
}
