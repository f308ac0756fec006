/*
 * Shows the privacy-policy string as HTML in a text view that scrolls by itself, and logs an
 * analytics event. A FlurryAgent session opens in onStart and closes in onStop. Back presses are
 * handed to the parent activity that hosts this screen.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.R;

public class KstarInfoPrivacyPolicyActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info_common);
        
        FlurryAgent.logEvent("activity_privacy_policy");
         				
		((TextView) findViewById(R.id.info_txtview)).setMovementMethod(new ScrollingMovementMethod());
		((TextView) findViewById(R.id.info_txtview)).setText(Html.fromHtml(getString(R.string.privacy_policy)));
	}
	
	@Override
	public void onBackPressed() {
		// Delegating keeps back navigation inside the host's stack of child screens.
		getParent().onBackPressed();
	}
	
	/** Called when the activity is starting. */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/** Called when the activity is ending. */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
