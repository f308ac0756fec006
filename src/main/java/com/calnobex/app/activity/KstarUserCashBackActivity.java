/*
 * Asks the server whether the logged-in member's points can be cashed, and shows the answer as a
 * small HTML page in a WebView. onCreate encrypts the member's email into the msg parameter and
 * posts it. On success, the post string of each array element is parsed as JSON and passed to
 * show. On failure, show gets the locally cached points with no minimum.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.R;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash back: the terms of turning points into cash, and whether the member's points are enough,
 * as the server counts them.
 */
public class KstarUserCashBackActivity extends Activity {
	private CalnoBexApplication app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashback);
		FlurryAgent.logEvent("activity_cashback");
		app = (CalnoBexApplication) getApplication();

		// Shown before the request; both callbacks dismiss it.
		DialogProgress.showProgress(getParent());
		String secretParam = RequestUrl.getCashbackCheckSecretData(app.KstarLoggedInMemberEmail);
		try {
			secretParam = AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
		} catch (Exception e) {
			Logging.show("Exception : " + e.toString());
		}
		RequestParams params = new RequestParams();
		params.put("msg", secretParam);
		PostAsyncHttpClient client = new PostAsyncHttpClient();
		client.requestHttpClient(RequestUrl.CASHBACK_CHECK, params);
		client.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				DialogProgress.cancelProgress(getParent());
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					try {
						// post holds a JSON object encoded as a string, so it is parsed a second
						// time. An element missing point, minimum or result is skipped without a
						// message. With several valid elements the page is drawn once for each,
						// and the last one stays.
						JSONObject post = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
						show(post.getInt("point"), post.getInt("minimum"), post.getInt("result") == 1);
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(getParent());
				// A minimum of -1 tells show to leave out the minimum line, and false selects the
				// not-enough-points text.
				show(app.KstarLoggedInMemberPoint, -1, false);
			}

			@Override public void onStart() {}
			@Override public void onFinish() {}
		});
	}

	/** The terms, the member's points and whether they can be cashed now. */
	private void show(int point, int minimum, boolean possible) {
		// Each resource string is HTML-escaped, so characters such as < or & show as text; only
		// the numbers go in unescaped. For example, show(1200, 1000, true) draws 1200 P, a 1000 P
		// minimum line and the can-cash text, while a negative minimum drops that line.
		String html = "<html><body><h3>" + TextUtils.htmlEncode(getString(R.string.title_cashback)) + "</h3>"
				+ "<p>" + TextUtils.htmlEncode(getString(R.string.user_point_info_terms_of_cashback)) + "</p>"
				+ "<p>" + TextUtils.htmlEncode(getString(R.string.user_point_info_current_user_point)) + " <b>" + point + " P</b></p>"
				+ (minimum >= 0 ? "<p>" + TextUtils.htmlEncode(getString(R.string.user_point_info_possible_cashback_point)) + " " + minimum + " P</p>" : "")
				+ "<p><b>" + TextUtils.htmlEncode(getString(possible ? R.string.user_point_info_paid_user_possible_cashback
						: R.string.user_point_info_have_not_point)) + "</b></p></body></html>";
		((WebView) findViewById(R.id.cashBackWebView)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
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
