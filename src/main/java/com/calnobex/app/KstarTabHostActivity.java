package com.calnobex.app;

import android.app.TabActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.sharedpreferences.LocalStore;

import java.util.ArrayList;

/**
 * The main screen: a title bar, the member's box, the five tab groups as tabs (timeline, stars,
 * My K, ranking, settings) and an ad line for members who have not paid. The screens inside the
 * tabs reach it through its static members. A tab whose isTabNInitRefresh flag is set starts again
 * from its root the next time it is shown.
 */
public class KstarTabHostActivity extends TabActivity {
	public static boolean isTab1InitRefresh = false;
	public static boolean isTab2InitRefresh = false;
	public static boolean isTab3InitRefresh = false;
	public static boolean isTab4InitRefresh = false;
	public static boolean isTab5InitRefresh = false;

	private static KstarTabHostActivity instance = null;
	private static MediaPlayer bgmPlayer = null;

	private CalnoBexApplication app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabhost);
		FlurryAgent.logEvent("activity_tab_host");

		instance = this;
		app = (CalnoBexApplication) getApplication();
		KstarTabGroupActivity.tabViewNameInit();
		isTab1InitRefresh = isTab2InitRefresh = isTab3InitRefresh = isTab4InitRefresh = isTab5InitRefresh = false;

		final TabHost tabHost = getTabHost();
		addTab(tabHost, "tab1", R.string.title_new_tweet, KstarTabGroup1Activity.class);
		addTab(tabHost, "tab2", R.string.title_star_list, KstarTabGroup2Activity.class);
		addTab(tabHost, "tab3", R.string.title_bookmark, KstarTabGroup3Activity.class);
		addTab(tabHost, "tab4", R.string.title_ranking_tweet, KstarTabGroup4Activity.class);
		addTab(tabHost, "tab5", R.string.title_setting_main, KstarTabGroup5Activity.class);
		app.currentTabNumber = tabHost.getCurrentTab();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				app.currentTabNumber = tabHost.getCurrentTab();
				refreshTabIfAsked(app.currentTabNumber);
				showTabTitle(app.currentTabNumber);
			}
		});

		// The member's box opens the member's info page, or the login for a guest, in the current tab.
		findViewById(R.id.userInfoBoxButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KstarTabGroupActivity group = group(app.currentTabNumber);
				if (group != null) {
					group.startChildActivity(group, app.currentTabNumber,
							app.isMemberLoggedIn ? "KstarUserInfoActivity" : "KstarUserLoginActivity");
				}
			}
		});

		setUserInfo();
		setAdmob();
		if (LocalStore.loadBooleanWithDefaultTrue(this, LocalStore.KEY_BGM)) bgmPlay();
	}

	private void addTab(TabHost tabHost, String tag, int titleId, Class<?> group) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(titleId)).setContent(new Intent(this, group)));
	}

	private KstarTabGroupActivity group(int tab) {
		switch (tab) {
		case 0: return app.mKstarTabGroup1Activity;
		case 1: return app.mKstarTabGroup2Activity;
		case 2: return app.mKstarTabGroup3Activity;
		case 3: return app.mKstarTabGroup4Activity;
		case 4: return app.mKstarTabGroup5Activity;
		}
		return null;
	}

	/** Starts the tab again from its root when another screen asked for it. */
	private void refreshTabIfAsked(int tab) {
		boolean asked = false;
		String root = null;
		switch (tab) {
		case 0: asked = isTab1InitRefresh; isTab1InitRefresh = false; root = "KstarNewTweetActivity"; break;
		case 1: asked = isTab2InitRefresh; isTab2InitRefresh = false; root = "KstarStarAllActivity"; break;
		case 2: asked = isTab3InitRefresh; isTab3InitRefresh = false;
			root = app.isMemberLoggedIn ? "KstarMyKTweetActivity" : "KstarUserLoginActivity"; break;
		case 3: asked = isTab4InitRefresh; isTab4InitRefresh = false; root = "KstarHotRankActivity"; break;
		case 4: asked = isTab5InitRefresh; isTab5InitRefresh = false; root = "KstarSettingsMainActivity"; break;
		}
		KstarTabGroupActivity group = group(tab);
		if (asked && group != null) {
			group.FinishTheActivity(tab);
			group.startChildActivity(group, tab, root);
		}
	}

	/** The title of the screen on top of the tab. */
	private void showTabTitle(int tab) {
		ArrayList<String> names = tab == 0 ? KstarTabGroupActivity.viewName1 : tab == 1 ? KstarTabGroupActivity.viewName2
				: tab == 2 ? KstarTabGroupActivity.viewName3 : tab == 3 ? KstarTabGroupActivity.viewName4 : KstarTabGroupActivity.viewName5;
		KstarTabGroupActivity group = group(tab);
		if (group != null && !names.isEmpty()) group.setTabTitle(names.get(names.size() - 1));
	}

	public static void setTitle(String title) {
		if (instance != null) ((TextView) instance.findViewById(R.id.tabHostTitleTextView)).setText(title);
	}

	/** The member's nickname and points, or the guest's invitation to log in. */
	public static void setUserInfo() {
		if (instance == null) return;
		CalnoBexApplication app = instance.app;
		TextView name = (TextView) instance.findViewById(R.id.memberNameTextView);
		TextView point = (TextView) instance.findViewById(R.id.userPointTextView);
		if (app.isMemberLoggedIn) {
			name.setText(app.KstarLoggedInMember);
			point.setText(app.KstarLoggedInMemberPoint + " P");
		} else {
			name.setText(instance.getString(R.string.tab_host_guest));
			point.setText(instance.getString(R.string.tab_host_request_login_and_register));
		}
	}

	/** The ad line shows for everyone but paying members. */
	public static void setAdmob() {
		if (instance == null) return;
		((TextView) instance.findViewById(R.id.adTextView)).setText(instance.getString(R.string.setting_coupon_top_title));
		((LinearLayout) instance.findViewById(R.id.adLayout))
				.setVisibility(instance.app.isMemberValidityPresent ? View.GONE : View.VISIBLE);
	}

	/** The count of tweets that are new since the last visit, shown on the timeline's badge. */
	public static void setNewTweetImageText(int count) {
		if (instance == null) return;
		TextView badge = (TextView) instance.findViewById(R.id.newTweetNewImageTextView);
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public static void bgmPlay() {
		if (instance == null || bgmPlayer != null) return;
		bgmPlayer = MediaPlayer.create(instance, R.raw.bgm);
		if (bgmPlayer != null) {
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
		}
	}

	public static void bgmStop() {
		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		bgmStop();
		app.initData();
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
