/*
 * Version screen. It shows the installed version name and fetches the latest released version from
 * the server. Its rows open the store page, the terms and privacy screens inside the tab group,
 * and an email chooser for feedback. The local version is read from PackageManager during
 * onCreate, while the remote one is filled in when the request answers.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KstarSettingsVersionActivity extends Activity implements OnClickListener 
{
	/**
	 * Set only in onSuccess, and null until then.
	 */
	private String latestRelesedVersion = null;
	private String latestRelesedVersionInfo = null;
	/**
	 * Holds IsFutureVersion from the response.
	 */
	@SuppressWarnings("unused")
	private int futureVersion;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_version);
        FlurryAgent.logEvent("activity_setting_version");
        
        findViewById(R.id.lastVersionLayout).setOnClickListener(this);
        findViewById(R.id.tosLayout).setOnClickListener(this);
        findViewById(R.id.ppLayout).setOnClickListener(this);
        findViewById(R.id.peedbackLayout).setOnClickListener(this);
        
        // Shown on the parent before the request and closed in onSuccess or onFailure.
        DialogProgress.showProgress(this.getParent());
		
		JsonAsyncHttpClient json = new JsonAsyncHttpClient();
    	json.requestHttpClient(RequestUrl.getVersionURL());
    	json.setOnJsonResponse(new JsonResponse() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray, int requestCount) {
				DialogProgress.cancelProgress(getParent());
				
				// Only the first element is read, and its "post" field is itself a JSON string. A
				// parse error shows "?" as the latest version.
				try {
					// An empty array makes getJSONObject(0) throw JSONException, so that case also
					// ends with "?".
					JSONObject jsonObject = new JSONObject(
							jsonArray.getJSONObject(0).getString("post"));
					latestRelesedVersion = jsonObject.getString("VersionNumber");
					latestRelesedVersionInfo = jsonObject.getString("VersionInformation");
					futureVersion = jsonObject.getInt("IsFutureVersion");
				} catch (JSONException e) {
					// Any JSONException replaces the version with "?", even if VersionNumber was
					// read before a later key failed. The info field keeps whatever it already
					// held.
					latestRelesedVersion = "?";
				}
				
				((TextView) findViewById(R.id.lastVersionTextView)).setText(
						getString(R.string.setting_version_latest_version) + 
						" " + latestRelesedVersion
				);
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				DialogProgress.cancelProgress(getParent());
				
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), 
						getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
    			dialogFactory.show();
			}
		});
        
        // Built as the label, a space and versionName; if the package cannot be found, the label
        // is followed by "?".
        String mVersionNumber = getResources().getString(R.string.setting_version_my_version) + " ";
		String pkg, ver;
		try {
		    pkg = this.getPackageName();
		    ver = getPackageManager().getPackageInfo(pkg, 0).versionName;
		    mVersionNumber += ver;
		} catch (PackageManager.NameNotFoundException e) {
			mVersionNumber += "?";
		}
		((TextView) findViewById(R.id.myVersionTextView)).setText(mVersionNumber);
    }	
	
	@Override
	public void onBackPressed() {
		// Back goes to the parent tab group, as in the other settings screens.
		this.getParent().onBackPressed();
	}
    
	public void onClick(View v) {
		KstarTabGroupActivity parent = (KstarTabGroupActivity) getParent();
		switch(v.getId()) {        	
        	case R.id.lastVersionLayout:
        		// Opens this package's store listing through ACTION_VIEW, outside the tab group.
        		Uri sGooglePlayUrl = Uri.parse("market://details?id=com.calnobex.app");
            	Intent intentGooglePlay = new Intent(android.content.Intent.ACTION_VIEW,sGooglePlayUrl);
            	startActivity(intentGooglePlay);
        		break;
        		
        	case R.id.tosLayout:
        		// Terms and privacy open as child screens of the tab group with index 4, the same
        		// value the other settings screens pass.
        		KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) getParent();
        		if (parentActivity != null) {
        			parentActivity.startChildActivity(
        					this.getParent(),
        					4, 
        					"KstarInfoToSActivity");
        			}
        		break;
        		
        	case R.id.ppLayout:
        		parentActivity = (KstarTabGroupActivity) getParent();
        		if (parentActivity != null) {
        			parentActivity.startChildActivity(
        					this.getParent(),
        					4, 
        					"KstarInfoPrivacyPolicyActivity");
        			}
        		break;
        		
        	case R.id.peedbackLayout:
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The recipient list is the feedback address from resources plus an empty second
                // entry.
                String[] recipients = new String[]{getResources().getString(
        				R.string.setting_version_app_email), ""};
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[KSTARTWEET]Feedback");
                emailIntent.setType("text/plain");
                // A chooser lets the user pick the app that sends the text/plain message.
                this.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
                break;
            
        	default: break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
