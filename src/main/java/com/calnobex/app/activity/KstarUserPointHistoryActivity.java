/*
 * Shows the member's point log as a list that loads in pages of STEP entries. getHistory posts the
 * email with an offset and a count, appends each returned entry to history and refreshes the
 * adapter. The scroll listener calls it again, with history.size() as the offset, once scrolling
 * stops on the last row. isLoading keeps a second request from starting while one is out.
 * isLastPage is set when a page comes back short, and from then on later scrolls show a
 * no-more-entries toast instead.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.R;
import com.calnobex.app.Json.LogPointManager;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's points as they were earned and spent, newest first, a page of 20 at a time as the
 * list is scrolled to its end.
 */
public class KstarUserPointHistoryActivity extends Activity {
	/**
	 * Page size sent to the server, and also the test for the last page: fewer than 20 parsed
	 * entries back means there are no more.
	 */
	private static final int STEP = 20;

	private CalnoBexApplication app = null;
	/**
	 * Entries in the order the server sent them, each the parsed post object of one reply element;
	 * the list only grows by appending, so its size is the offset of the next page.
	 */
	private final ArrayList<JSONObject> history = new ArrayList<JSONObject>();
	private BaseAdapter adapter = null;
	/**
	 * Recomputed from each successful reply; while true, reaching the end only shows a toast.
	 */
	private boolean isLastPage = false;
	/**
	 * Set before a request and cleared in both callbacks, so the scroll listener starts at most
	 * one request at a time.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_point_history);
		FlurryAgent.logEvent("activity_user_point_history");
		app = (CalnoBexApplication) getApplication();

		((TextView) findViewById(R.id.historyCurrentPointTextView)).setText(
				getString(R.string.user_point_info_current_user_point) + " " + app.KstarLoggedInMemberPoint + " P");

		ListView list = (ListView) findViewById(R.id.userPointHistoryListView);
		adapter = new BaseAdapter() {
			@Override public int getCount() { return history.size(); }
			@Override public Object getItem(int position) { return history.get(position); }
			@Override public long getItemId(int position) { return position; }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused, and every field is set below, so a recycled row never keeps an
				// old entry's text.
				if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.activity_user_point_history_item, null);
				JSONObject entry = history.get(position);
				String date = entry.optString("RegDate");
				// RegDate is cut at its first space, so a value of the form D T shows only D; a
				// value with no space, or one that starts with a space, is shown whole. A zero or
				// positive point gets a plus sign: 10 shows +10, 0 shows +0 and -50 shows -50.
				int point = entry.optInt("Point");
				((TextView) convertView.findViewById(R.id.historyDateTextView)).setText(date.indexOf(' ') > 0 ? date.substring(0, date.indexOf(' ')) : date);
				((TextView) convertView.findViewById(R.id.historyNameTextView)).setText(actionName(entry.optInt("Action")));
				((TextView) convertView.findViewById(R.id.historyPointStateTextView)).setText((point >= 0 ? "+" : "") + point);
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops with the last loaded row visible; with an empty
				// history, size - 1 is -1, so any stop qualifies.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= history.size() - 1 && !isLoading) {
					if (isLastPage) {
						ToastFactory.show(getParent(), getString(R.string.user_point_history_not_more), Toast.LENGTH_SHORT);
					} else {
						// The offset is the count already held, so after two full pages it asks
						// for entries starting at 40.
						getHistory(history.size());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {}
		});
		// The first page starts at offset 0.
		getHistory(0);
	}

	/** What a LogPointManager action code stands for. */
	private int actionName(int action) {
		// Any code not listed falls back to the bonus text instead of failing.
		switch (action) {
		case LogPointManager.SIGNUP: return R.string.user_point_state_signup;
		case LogPointManager.LOGIN: return R.string.user_point_state_login;
		case LogPointManager.LOGOUT: return R.string.user_point_state_logout;
		case LogPointManager.SB_WRITE: return R.string.user_point_state_board_write;
		case LogPointManager.SB_DEL: return R.string.user_point_state_board_delete;
		case LogPointManager.IAP_28D: return R.string.user_point_state_purchase_28_days;
		case LogPointManager.IAP_180D: return R.string.user_point_state_purchase_180_days;
		case LogPointManager.IAP_365D: return R.string.user_point_state_purchase_365_days;
		case LogPointManager.INVITE_REQ: return R.string.user_point_state_invite_friends;
		case LogPointManager.INVITE_OK: return R.string.user_point_state_invite_ok;
		case LogPointManager.SNS_FB: return R.string.user_point_state_sns_facebook;
		case LogPointManager.SNS_TWIT: return R.string.user_point_state_sns_twitter;
		case LogPointManager.TRANSLATION: return R.string.user_point_state_translation;
		case LogPointManager.TRANSLATION_SELETED: return R.string.user_point_state_translation_selected;
		case LogPointManager.TRANSLATION_DEL: return R.string.user_point_state_translation_deleted;
		default: return R.string.user_point_state_bonus_point;
		}
	}

	private void getHistory(int from) {
		// Set first, so a scroll stop while this request is out cannot start another one.
		isLoading = true;
		DialogProgress.showProgress(getParent());
		String secretParam = RequestUrl.getPointHistorySecretData(app.KstarLoggedInMemberEmail, from, STEP);
		try {
			secretParam = AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
		} catch (Exception e) {
			Logging.show("Exception : " + e.toString());
		}
		RequestParams params = new RequestParams();
		params.put("msg", secretParam);
		PostAsyncHttpClient client = new PostAsyncHttpClient();
		client.requestHttpClient(RequestUrl.POINT_HISTORY_SECRET, params);
		client.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				DialogProgress.cancelProgress(getParent());
				isLoading = false;
				int added = 0;
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					try {
						// Each element's post string is parsed into one entry; an element that
						// fails to parse is skipped and not counted.
						history.add(new JSONObject(jsonArray.getJSONObject(i).getString("post")));
						added++;
					} catch (JSONException e) {
					}
				}
				// Only parsed entries count, so 20 elements with one malformed give 19 and end the
				// paging.
				isLastPage = added < STEP;
				adapter.notifyDataSetChanged();
				// The empty-state text shows only when nothing has loaded at all; a later empty
				// page keeps the list as it is.
				findViewById(R.id.stateText).setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(getParent());
				isLoading = false;
				// isLastPage is left unchanged, so scrolling to the end again retries the same
				// offset.
				ToastFactory.show(getParent(), getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
			}

			@Override public void onStart() {}
			@Override public void onFinish() {}
		});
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
