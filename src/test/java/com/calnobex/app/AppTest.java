package com.calnobex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.RuntimeEnvironment;
import backend.BackendServer;
import twitter.TwitterServer;
import com.calnobex.app.config.Config;
import com.calnobex.app.db.ViewManagerDB;
import com.calnobex.app.helper.StringCodec;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a user would on a device with external storage, against the replacement
 * backend on this machine (one server for the whole run; RequestUrl reads its address once).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEVICE = "35-test-device-0001";
    static BackendServer server;
    static TwitterServer twitter;

    protected CalnoBexApplication app;

    @Before
    public void startDevice() throws Exception {
        synchronized (AppTest.class) {
            if (server == null) {
                server = new BackendServer(0, "stubs/backend/seed.json");
                server.start();
                System.setProperty(StringCodec.SERVER_PROPERTY, server.getAddress());
                twitter = new TwitterServer();
                twitter.start();
                twitter.properties().forEach(System::setProperty);
            }
        }
        server.getBackend().reset();
        twitter.reset();
        app = (CalnoBexApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's id, as every context of the app reads it
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) {
                shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
            }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // what one process keeps between screens starts afresh, as in a new process
        ViewManagerDB views = ReflectionHelpers.getStaticField(ViewManagerDB.class, "instance");
        if (views != null) views.initDB();
        com.calnobex.app.db.ContactDBManager contacts = ReflectionHelpers.getStaticField(com.calnobex.app.db.ContactDBManager.class, "instance");
        if (contacts != null) contacts.initialDB();
        ReflectionHelpers.setStaticField(com.calnobex.app.dialog.DialogProgress.class, "progress", null);
        com.calnobex.app.dialog.DialogProgress.isActived = true;
        Config.isInitFirstDialog = true;
        Config.isFacebookIntent = false;
        Config.isTwitterIntent = false;
        Config.twitToken = null;
        Config.twitSecretToken = null;
        Config.GCM_REG_ID = "";
        Config.isFaceBookFirstInit = false;
        com.facebook.Session.setActiveSession(null);
        ReflectionHelpers.setStaticField(com.calnobex.app.facebook.FacebookManager.class, "instance", null);
    }

    @After
    public void closeDevice() {
        // a reply still on its way would be handled in the next test, by screens that are gone
        for (int rounds = 0; rounds < 1500; rounds++) {
            if (requestsInFlight()) {
                pass(10);
                continue;
            }
            idle();
            if (!requestsInFlight()) break;
        }
        KstarTabHostActivity.bgmStop();
    }

    private static boolean requestsInFlight() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")));
    }

    /**
     * Runs the main thread until condition holds. The network and background work take real time,
     * so the main thread's clock goes on with the real one.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < deadline);
            pass(10);
        }
    }

    /** Lets ms of real time pass on the main thread. */
    static void pass(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next screen that activity started, started for real. */
    static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent[] intent = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue("started " + intent[0], intent[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    /** Starts the launcher as on a fresh install and agrees to the terms: the main screen. */
    KstarTabHostActivity startAndAgree() {
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        Activity terms = next(launcher, com.calnobex.app.activity.KstarInfoTermsOfServiceActivity.class);
        terms.findViewById(R.id.terms_agree_btn).performClick();
        return next(terms, KstarTabHostActivity.class);
    }

    /** A new member whose account is on this device, through the server's own sign-up. */
    static void member(String email, String nick, String password) {
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("msg", "{\"memEMail\":\"" + email + "\",\"memName\":\"" + nick + "\",\"memPassword\":\""
                + password + "\",\"device_reg_id\":\"" + DEVICE + "\",\"referrer\":\"\"}");
        assertTrue(server.getBackend().answer("/SAFESignUpService_v2.php", p).contains("memId"));
    }

    /**
     * Starts with a remembered login, as after an earlier session, agrees to move the account to
     * this device if it is on another one, and agrees to the terms.
     */
    KstarTabHostActivity startLoggedIn(String email, String password) {
        com.calnobex.app.sharedpreferences.LocalStore.saveString(app, "kstartweet.login_key", email);
        com.calnobex.app.sharedpreferences.LocalStore.saveString(app, "kstartweet.password_key", password);
        Activity launcher = Robolectric.buildActivity(CalnoBexActivity.class).setup().get();
        waitFor("login", () -> app.isMemberLoggedIn);
        pass(200);
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogYesBtn);
        Activity terms = next(launcher, com.calnobex.app.activity.KstarInfoTermsOfServiceActivity.class);
        terms.findViewById(R.id.terms_agree_btn).performClick();
        return next(terms, KstarTabHostActivity.class);
    }

    /** A new member opens SKYLINE_Haneul's space from the stars tab, then its empty fan board. */
    com.calnobex.app.activity.KstarStarSpaceTweetActivity openStarSpaceBoard() {
        member("fan@fans.example", "Starfan", "secret1");
        KstarTabHostActivity host = startLoggedIn("fan@fans.example", "secret1");
        waitFor("new tweets", () -> app.newTweetList != null && app.newTweetList.size() == 15);
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        host.getTabHost().setCurrentTab(1);
        android.widget.ListView all = (android.widget.ListView) shown(1, com.calnobex.app.activity.KstarStarAllActivity.class)
                .findViewById(R.id.allStarListView);
        waitFor("stars", () -> all.getAdapter() != null && all.getAdapter().getCount() == 8);
        tap(all, 0);
        com.calnobex.app.activity.KstarStarSpaceTweetActivity space = shown(1, com.calnobex.app.activity.KstarStarSpaceTweetActivity.class);
        space.findViewById(R.id.selBoardBtn).performClick();
        press(dialog(app.getString(R.string.dialog_starboard_intro_state)), R.id.dialogConfirmBtn);
        View board = ((android.view.ViewGroup) space.findViewById(R.id.boardLayout)).getChildAt(0);
        waitFor("board", () -> board.findViewById(R.id.starBoardNothingTextView).getVisibility() == View.VISIBLE);
        return space;
    }

    /** Opens tweet index of the timeline tab in full. */
    com.calnobex.app.activity.KstarDetailTweetActivity openTweet(int index) {
        com.calnobex.app.activity.KstarNewTweetActivity timeline = shown(0, com.calnobex.app.activity.KstarNewTweetActivity.class);
        waitFor("new tweets", () -> app.newTweetList.size() == 15);
        if (latestDialog() != null && latestDialog().isShowing()) press(latestDialog(), R.id.dialogCloseBtn);
        tap(list(timeline, R.id.newTweetListView), index);
        com.calnobex.app.activity.KstarDetailTweetActivity detail = shown(0, com.calnobex.app.activity.KstarDetailTweetActivity.class);
        pass(300);
        return detail;
    }

    /** The list inside a pull-to-refresh list. */
    static android.widget.ListView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
                ? ((com.handmark.pulltorefresh.library.PullToRefreshListView) view).getRefreshableView()
                : (android.widget.ListView) view;
    }

    /** The row that shows data item index (after the list's headers), laid out on screen. */
    static View row(android.widget.ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        idle();
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    /** Taps data item index of a list. */
    static void tap(android.widget.ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(list, index), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** What a pull on a pull-to-refresh list does once it is released: down reloads, up pages on. */
    static void pull(Activity screen, int id, boolean down) {
        Object listener = ReflectionHelpers.getField(screen.findViewById(id), "mOnRefreshListener2");
        com.handmark.pulltorefresh.library.PullToRefreshBase<?> view =
                (com.handmark.pulltorefresh.library.PullToRefreshBase<?>) screen.findViewById(id);
        if (down) {
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) listener).onPullDownToRefresh(view);
        } else {
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) listener).onPullUpToRefresh(view);
        }
    }

    static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Waits for a dialog that shows this text and returns it. */
    static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View root = d.getWindow().getDecorView();
                if (d.isShowing() && (text.equals(text(root, R.id.dialogStateText)) || text.equals(text(root, R.id.dialogTitleText)))) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The screen on top of a tab (0 to 4): the last name on the tab's stack. */
    Activity top(int tab) {
        KstarTabGroupActivity[] groups = {app.mKstarTabGroup1Activity, app.mKstarTabGroup2Activity,
                app.mKstarTabGroup3Activity, app.mKstarTabGroup4Activity, app.mKstarTabGroup5Activity};
        java.util.List<String> names = java.util.Arrays.asList(KstarTabGroupActivity.viewName1, KstarTabGroupActivity.viewName2,
                KstarTabGroupActivity.viewName3, KstarTabGroupActivity.viewName4, KstarTabGroupActivity.viewName5).get(tab);
        if (groups[tab] == null || names.isEmpty()) return null;
        return groups[tab].getLocalActivityManager().getActivity(names.get(names.size() - 1));
    }

    /** Waits until the screen on top of the tab is a screen of that class. */
    <T extends Activity> T shown(int tab, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(top(tab)));
        return screen.cast(top(tab));
    }

    static String title(KstarTabHostActivity host) {
        return ((TextView) host.findViewById(R.id.tabHostTitleTextView)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogStateText)).getText().toString();
    }

    /** Presses a button of a dialog that shows. */
    static void press(Dialog dialog, int buttonId) {
        View button = dialog.findViewById(buttonId);
        assertTrue("button not shown", dialog.isShowing() && button.getVisibility() == View.VISIBLE);
        button.performClick();
        idle();
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
