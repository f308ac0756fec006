/*
 * Shows only the terms of service, without the privacy policy, rendered from an HTML string
 * resource in a scrolling text view. Back presses go to the parent activity that hosts this one. A
 * Flurry session is kept open between onStart and onStop.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.R;

/**
 * 
 * Terms Of Service information activity from setting menu
 *
 */
public class KstarInfoToSActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_info_common);
		FlurryAgent.logEvent("activity_info_tos");
		
		((TextView)findViewById(R.id.info_txtview)).setMovementMethod(new ScrollingMovementMethod());
		((TextView)findViewById(R.id.info_txtview)).setText(Html.fromHtml(getString(R.string.terms_of_service)));
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled by the parent activity this one is embedded in, so getParent() must not
		// be null here.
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
