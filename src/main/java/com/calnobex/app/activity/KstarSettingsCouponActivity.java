/*
 * Lets a logged-in member buy 28, 180 or 365 days of membership through the store or redeem a
 * coupon code, and reports the server's verdict in a toast. A purchase runs in steps:
 * confirmPurchase asks in a dialog, records the chosen index in buying and starts PurchaseActivity
 * from the parent tab group. The group hands the result to onActivityResult, which clears buying
 * and, for a confirmed order, passes the order id to send. Coupons skip the store and go straight
 * to send. Both paths share send, which encrypts the message, posts it and turns a reply post of 1
 * into the success text.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PurchaseActivity;
import com.flurry.android.FlurryAgent;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.R;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The membership: buying 28, 180 or 365 days through the store's in-app billing, or entering a
 * coupon code. The store's answer comes back to the tab group, which hands it to onActivityResult;
 * a purchase the store confirms is registered with the server, which grants the days.
 */
public class KstarSettingsCouponActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code the parent passes back with the store's answer; onActivityResult ignores any
	 * other code, so other results handed to this screen do nothing here.
	 */
	static final int PURCHASE_REQUEST = 2001;
	/**
	 * DAYS, DAYS_TEXT and COMPLETE_TEXT are indexed alike by the item 0 to 2 that the three
	 * buttons pick. For example, item 1 asks the store for membership_180days, sends 180 to the
	 * server and shows the second completion text.
	 */
	private static final int[] DAYS = {28, 180, 365};
	private static final int[] DAYS_TEXT = {R.string.setting_coupon_28_days, R.string.setting_coupon_180_days, R.string.setting_coupon_365_days};
	private static final int[] COMPLETE_TEXT = {R.string.setting_coupon_purchase_1_complete,
			R.string.setting_coupon_purchase_2_complete, R.string.setting_coupon_purchase_3_complete};

	private CalnoBexApplication app = null;
	/**
	 * Index of the purchase in flight, or -1 when there is none; onActivityResult acts only while
	 * it is set.
	 */
	private int buying = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_purchase);
		FlurryAgent.logEvent("activity_setting_coupon");
		app = (CalnoBexApplication) getApplication();

		((Button) findViewById(R.id.coupon_btn_purchase1)).setOnClickListener(this);
		((Button) findViewById(R.id.coupon_btn_purchase2)).setOnClickListener(this);
		((Button) findViewById(R.id.coupon_btn_purchase3)).setOnClickListener(this);
		((Button) findViewById(R.id.coupon_btn_submit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every action needs a member id for the server message, so guests are stopped here before
		// any dialog or request.
		if (!app.isMemberLoggedIn) {
			ToastFactory.show(getParent(), getString(R.string.setting_coupon_login_first), Toast.LENGTH_SHORT);
			return;
		}
		switch (v.getId()) {
		case R.id.coupon_btn_purchase1: confirmPurchase(0); break;
		case R.id.coupon_btn_purchase2: confirmPurchase(1); break;
		case R.id.coupon_btn_purchase3: confirmPurchase(2); break;
		case R.id.coupon_btn_submit: enterCoupon(); break;
		}
	}

	/** Asks before going to the store (layout purchase_dialog). */
	private void confirmPurchase(final int item) {
		// The dialog and the store activity use the parent tab group as their context, because
		// this screen lives inside it; the store's result therefore reaches the group first.
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.purchase_dialog);
		((TextView) dialog.findViewById(R.id.dialogStateText)).setText(getString(DAYS_TEXT[item]));
		dialog.findViewById(R.id.coupon_purchase).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Set only once the member confirms, so cancelling the dialog leaves no pending
				// purchase.
				buying = item;
				findViewById(R.id.purchaseProgressBar).setVisibility(View.VISIBLE);
				getParent().startActivityForResult(new Intent(getParent(), PurchaseActivity.class)
						.putExtra(PurchaseActivity.EXTRA_ITEM, "membership_" + DAYS[item] + "days"), PURCHASE_REQUEST);
			}
		});
		dialog.findViewById(R.id.dialogNoBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The store's answer, handed on by the tab group. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Drops results when no purchase is pending, for example a second answer after buying was
		// already cleared.
		if (requestCode != PURCHASE_REQUEST || buying < 0) return;
		findViewById(R.id.purchaseProgressBar).setVisibility(View.GONE);
		// The index is copied and reset before any return, so each store answer is handled at most
		// once, whether it succeeded or not.
		final int item = buying;
		buying = -1;
		// The purchase counts as failed unless the store returned RESULT_OK with a response code
		// of 0; a missing response code reads as -1 and is a failure.
		if (resultCode != RESULT_OK || data == null || data.getIntExtra(PurchaseActivity.RESPONSE_CODE, -1) != 0) {
			ToastFactory.show(getParent(), getString(R.string.setting_coupon_purchase_requset_cancel), Toast.LENGTH_SHORT);
			return;
		}
		// Sends the days bought, the member id and the store's order id; the toast then uses the
		// COMPLETE_TEXT entry for that item.
		send(RequestUrl.PURCHASE_IAP_SECRET, RequestUrl.getPurchaseIAPSecretData(DAYS[item],
				String.valueOf(app.KstarLoggedInMemberId), data.getStringExtra("ORDER_ID")), COMPLETE_TEXT[item], R.string.setting_coupon_error_purchase);
	}

	private void enterCoupon() {
		// Surrounding spaces are trimmed, so a code made only of spaces counts as empty and
		// nothing is sent.
		String code = ((EditText) findViewById(R.id.coupon_txtf_enter)).getText().toString().trim();
		if (code.length() == 0) {
			ToastFactory.show(getParent(), getString(R.string.setting_field_empty), Toast.LENGTH_SHORT);
			return;
		}
		send(RequestUrl.ENTER_COUPON_SECRET, RequestUrl.getEnterCouponSecretData(String.valueOf(app.KstarLoggedInMemberId), code),
				R.string.setting_coupon_thank_valid, R.string.setting_coupon_failed);
	}

	/** Posts msg; a reply post of 1 shows done, anything else failed. */
	private void send(String url, String msg, final int done, final int failed) {
		// Shown before the post; both onSuccess and onFailure dismiss it.
		DialogProgress.showProgress(getParent());
		try {
			msg = AES256Cipher.AES_Encode(msg, "YOUR_AES256_KEY");
		} catch (Exception e) {
			Logging.show("Exception : " + e.toString());
		}
		RequestParams params = new RequestParams();
		params.put("msg", msg);
		PostAsyncHttpClient client = new PostAsyncHttpClient();
		client.requestHttpClient(url, params);
		client.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				DialogProgress.cancelProgress(getParent());
				int result = 0;
				// The loop keeps the post value of the last element that parses and skips elements
				// without an integer post. A null or empty array leaves result at 0: [] shows the
				// failed text, while [{"post":1}] shows the done text.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					try {
						result = jsonArray.getJSONObject(i).getInt("post");
					} catch (JSONException e) {
					}
				}
				ToastFactory.show(getParent(), getString(result == 1 ? done : failed), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(getParent());
				ToastFactory.show(getParent(), getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
			}

			@Override public void onStart() {}
			@Override public void onFinish() {}
		});
	}

	@Override
	public void onBackPressed() {
		// Back goes to the tab group that hosts this screen instead of to this activity.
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
