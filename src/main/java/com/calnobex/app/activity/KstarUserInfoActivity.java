/*
 * Shows the logged-in member's name and email, points and T-points, and membership state, then
 * refreshes the points from the server. The paid or free texts are chosen once in onCreate from
 * isMemberValidityPresent. getUserPoint posts the encrypted email and writes the returned point
 * and t_point into the shared application object. It then redraws both this page and the tab
 * host's member box, which reads the same fields. The five buttons open their pages as children of
 * the parent tab group in the current tab.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's own page: points and T-points, the paid or free membership with its days left and
 * what it permits, and the ways to the point rules, the point history, cash back, inviting friends
 * by SMS and the translator statistics, each opened in the current tab.
 */
public class KstarUserInfoActivity extends Activity implements View.OnClickListener {
	private CalnoBexApplication app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		FlurryAgent.logEvent("activity_user_info");
		app = (CalnoBexApplication) getApplication();

		((TextView) findViewById(R.id.memberNameTextView)).setText(app.KstarLoggedInMember + " (" + app.KstarLoggedInMemberEmail + ")");
		// Shows the cached values at once; getUserPoint replaces them when the server answers.
		showPoints();
		// Paid members see the days left, for example the remained text, a space, then 30 followed
		// at once by the days text; free members see the free-permission texts. The choice is made
		// only here, so a change in membership shows only when the page is created again.
		if (app.isMemberValidityPresent) {
			((TextView) findViewById(R.id.userInfoValidTextView)).setText(getString(R.string.setting_account_remained) + " "
					+ app.KstarLoggedInMemberRemainingDays + getString(R.string.setting_account_days));
			((TextView) findViewById(R.id.userInfoPermissionTextView)).setText(getString(R.string.user_info_pro_permission));
			((TextView) findViewById(R.id.userInfoManualTextView)).setText(getString(R.string.user_info_pro_desc_1) + "\n" + getString(R.string.user_info_pro_desc_2));
		} else {
			((TextView) findViewById(R.id.userInfoValidTextView)).setText(getString(R.string.user_info_free_permission));
			((TextView) findViewById(R.id.userInfoPermissionTextView)).setText(getString(R.string.user_info_free_desc_1));
			((TextView) findViewById(R.id.userInfoManualTextView)).setText(getString(R.string.user_info_free_desc_2));
		}

		findViewById(R.id.userPointInfoButton).setOnClickListener(this);
		findViewById(R.id.userInfoPointHistoryButton).setOnClickListener(this);
		findViewById(R.id.userInfoCashBackButton).setOnClickListener(this);
		findViewById(R.id.userInfoInviteButton).setOnClickListener(this);
		findViewById(R.id.userTeacherInfoButton).setOnClickListener(this);

		getUserPoint();
	}

	private void showPoints() {
		((TextView) findViewById(R.id.userInfoCurrentPointTextView)).setText(getString(R.string.user_point_info_current_user_point)
				+ " " + app.KstarLoggedInMemberPoint + " P");
		((TextView) findViewById(R.id.userTeacherTextView)).setText(getString(R.string.user_t_point_info_current_user_point)
				+ " " + app.KstarLoggedInMemberTPoint + " T");
	}

	/** The points as the server counts them now. */
	private void getUserPoint() {
		String secretParam = RequestUrl.getUserPointSecretData(app.KstarLoggedInMemberEmail);
		try {
			secretParam = AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
		} catch (Exception e) {
			Logging.show("Exception : " + e.toString());
		}
		RequestParams params = new RequestParams();
		params.put("msg", secretParam);
		PostAsyncHttpClient client = new PostAsyncHttpClient();
		client.requestHttpClient(RequestUrl.GET_POINT_SECRET, params);
		client.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				// Each element's post is a JSON string that is parsed again. An element that fails
				// to parse is skipped and leaves the earlier values, and a later valid element
				// overwrites an earlier one.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					try {
						JSONObject post = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
						app.KstarLoggedInMemberPoint = post.getInt("point");
						app.KstarLoggedInMemberTPoint = post.getInt("t_point");
					} catch (JSONException e) {
					}
				}
				// Both views are redrawn even when nothing parsed, and then show the unchanged
				// cached values; setUserInfo returns without effect when no tab host instance
				// exists.
				showPoints();
				KstarTabHostActivity.setUserInfo();
			}

			@Override public void onStart() {}
			// A failed request leaves the cached points on screen with no message.
			@Override public void onFailure(Throwable e, String response) {}
			@Override public void onFinish() {}
		});
	}

	@Override
	public void onClick(View v) {
		// Each listed button id maps to the name of a page, which the parent tab group starts in
		// the tab stored in currentTabNumber; page stays null for any other id.
		String page = null;
		switch (v.getId()) {
		case R.id.userPointInfoButton: page = "KstarUserPointInfoActivity"; break;
		case R.id.userInfoPointHistoryButton: page = "KstarUserPointHistoryActivity"; break;
		case R.id.userInfoCashBackButton: page = "KstarUserCashBackActivity"; break;
		case R.id.userInfoInviteButton: page = "KstarSMSActivity"; break;
		case R.id.userTeacherInfoButton: page = "KstarUserTeacherInfoActivity"; break;
		}
		((KstarTabGroupActivity) getParent()).startChildActivity(getParent(), app.currentTabNumber, page);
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
