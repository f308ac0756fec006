/*
 * Shows a fixed table of how points are earned, under a header with the member's cached points.
 * The rows come from RULES through a BaseAdapter. The header is added as a list header that cannot
 * be selected, so it scrolls with the rows. Nothing is fetched; the points shown are those held in
 * the application object when the page is created.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.R;

/**
 * How points are earned, for free and for paid members, with each rule's limit, under the
 * member's current points.
 */
public class KstarUserPointInfoActivity extends Activity {
	/**
	 * Each rule: what earns it, free members' and paid members' points (P) or translator points
	 * (T; a translation earns its tweet's reward, twice over for paid members), and its limit.
	 */
	private static final Object[][] RULES = {
		{R.string.user_point_state_signup, "100 P", "100 P", R.string.user_point_info_one_time},
		{R.string.user_point_state_bonus_point, "500 P", "500 P", R.string.user_point_info_one_person_per},
		{R.string.user_point_state_translation, "T x1", "T x2", R.string.user_point_info_three_day},
		{R.string.user_point_state_translation_selected, "50 T", "50 T", R.string.user_point_info_not_limited},
		{R.string.user_point_state_board_write, "10 P", "10 P", R.string.user_point_info_five_day},
		{R.string.user_point_state_sns_share, "100 P", "100 P", R.string.user_point_info_each_once_day},
		{R.string.user_point_state_invite_friends, "10 P", "10 P", R.string.user_point_info_ten_people_day},
	};

	private CalnoBexApplication app = null;
	/**
	 * Held so that showPoint can fill the header's text view after the list is built.
	 */
	private View header = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_point_info);
		FlurryAgent.logEvent("activity_user_point_info");
		app = (CalnoBexApplication) getApplication();

		ListView list = (ListView) findViewById(R.id.userInfoGetPointListView);
		header = getLayoutInflater().inflate(R.layout.activity_user_point_info_header, null);
		// Added before setAdapter, as ListView requires on older platform versions, with no data
		// and not selectable, so tapping it does nothing.
		list.addHeaderView(header, null, false);
		list.setAdapter(new BaseAdapter() {
			// Positions here count only the rules; the ListView wraps this adapter to make room
			// for the header row.
			@Override public int getCount() { return RULES.length; }
			@Override public Object getItem(int position) { return RULES[position]; }
			@Override public long getItemId(int position) { return position; }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each column is cast to the type RULES stores there: string resource ids in
				// columns 0 and 3, literal texts in columns 1 and 2. The third row, for example,
				// shows T x1 for free members and T x2 for paid members.
				if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.activity_user_point_info_item, null);
				((TextView) convertView.findViewById(R.id.pointDescriptionTextView)).setText((Integer) RULES[position][0]);
				((TextView) convertView.findViewById(R.id.freePointValueTextView)).setText((String) RULES[position][1]);
				((TextView) convertView.findViewById(R.id.paidPointValueTextView)).setText((String) RULES[position][2]);
				((TextView) convertView.findViewById(R.id.pointLimitTextView)).setText((Integer) RULES[position][3]);
				return convertView;
			}
		});
		// Runs after the header is inflated, which showPoint needs.
		showPoint();
	}

	private void showPoint() {
		((TextView) header.findViewById(R.id.userInfoCurrentPointTextView)).setText(
				getString(R.string.user_point_info_current_user_point) + " " + app.KstarLoggedInMemberPoint + " P");
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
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
