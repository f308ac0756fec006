/*
 * Shows the terms of service followed by the privacy policy as one HTML text, with the title
 * hidden. Agreeing makes the hosting KstarTabGroupActivity go back and then start
 * "KstarSettingsCouponActivity" in the tab given by the application's currentTabNumber. Back
 * presses and analytics sessions work as on the privacy screen.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;

public class KstarInfoTermsConditionsActivity extends Activity 
{
	private CalnoBexApplication app = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tos);
        
        FlurryAgent.logEvent("activity_terms_conditions");
        
		// The title view from the shared layout is hidden on this screen.
		findViewById(R.id.tosTitleTextView).setVisibility(View.GONE);
		((TextView) findViewById(R.id.terms_conditions_txtview)).setMovementMethod(new ScrollingMovementMethod());
		((TextView) findViewById(R.id.terms_conditions_txtview)).setText(Html.fromHtml(getString(R.string.terms_of_service)+getString(R.string.privacy_policy)));
		
		app = (CalnoBexApplication) getApplication();
		
		findViewById(R.id.terms_agree_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cast throws if the host is not a KstarTabGroupActivity. A null parent makes
				// the button do nothing.
				KstarTabGroupActivity parent = (KstarTabGroupActivity)getParent();
	            if (parent != null)
	            {
	            	// The host first handles a back press and then starts the coupon screen in the
	            	// current tab.
	            	getParent().onBackPressed();
					parent.startChildActivity(getParent(), app.currentTabNumber, "KstarSettingsCouponActivity");
	            }
			}
		});
	
	}
	
	@Override
	public void onBackPressed() {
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
