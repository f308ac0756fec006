package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the store's in-app billing (Google Play), which cannot be had here. The app starts
 * this screen for a result with the product in EXTRA_ITEM; the store answers at once that the
 * purchase did not happen: RESULT_CANCELED with RESPONSE_CODE 3 (billing unavailable). No purchase
 * ever succeeds, so nobody becomes a paying member through it.
 */
public class PurchaseActivity extends Activity {
	public static final String EXTRA_ITEM = "ITEM_ID";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
				.putExtra(EXTRA_ITEM, getIntent().getStringExtra(EXTRA_ITEM)));
		finish();
	}
}
