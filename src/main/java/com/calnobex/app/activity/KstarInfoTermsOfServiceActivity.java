/*
 * Shows the terms of service followed by the privacy policy, both from HTML string resources, in
 * one scrolling text view. The agree button opens KstarTabHostActivity, saves the KEY_TOS flag as
 * true through LocalStore, and closes this screen. A Flurry analytics session is opened in onStart
 * and ended in onStop.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.sharedpreferences.LocalStore;

public class KstarInfoTermsOfServiceActivity extends Activity {
	
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tos);
		FlurryAgent.logEvent("activity_terms_of_service");
		
		// Kept so the anonymous click listener below has a Context to pass to
		// LocalStore.saveBoolean.
		mContext = this;
		// The title view is forced visible here because the layout may hide it.
		findViewById(R.id.tosTitleTextView).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.terms_conditions_txtview)).setMovementMethod(new ScrollingMovementMethod());
		((TextView)findViewById(R.id.terms_conditions_txtview)).setText(Html.fromHtml(getString(R.string.terms_of_service) + getString(R.string.privacy_policy)));
		
		findViewById(R.id.terms_agree_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(KstarInfoTermsOfServiceActivity.this, KstarTabHostActivity.class);
				startActivity(i);
				
				// The agreement is recorded under KEY_TOS after the tab host has been started, and
				// finish() then removes this screen from the back stack.
				LocalStore.saveBoolean(mContext, LocalStore.KEY_TOS, true);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period of this activity is one
		// Flurry session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
}
