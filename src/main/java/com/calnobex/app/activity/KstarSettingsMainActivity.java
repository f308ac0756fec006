/*
 * Settings tab screen that runs as a child of a tab group activity. It shows the login state, logs
 * the user in or out, toggles background music, and opens the account, notice and version screens
 * or the app website. Child screens are started through the parent KstarTabGroupActivity with
 * index 4, and stored settings use the parent as context. Logout is a chain of two asynchronous
 * requests: the logout URL first, then a LOGOUT point log for the member's email. Only after the
 * point log succeeds is local login state cleared, the tab group told to finish its activities,
 * all four tab refresh flags raised and this screen's views redrawn.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.LogPointManager;
import com.calnobex.app.Json.LogPointManager.LogPointManagerResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.sharedpreferences.LocalStore;

import org.json.JSONArray;

public class KstarSettingsMainActivity extends Activity implements OnClickListener {
    /**
     * Cast once in onCreate. The listeners and checkLoginStateAndSetView read the login flag,
     * member value and email from it.
     */
    private CalnoBexApplication app = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_main);
        FlurryAgent.logEvent("activity_setting_main");
        
        // Must be set before checkLoginStateAndSetView runs at the end of onCreate, and before any
        // listener fires, since they all dereference app.
        this.app = (CalnoBexApplication) this.getApplication();
     // Apply song title text to textview marquee effect
    	findViewById(R.id.songTitleText).setSelected(true);
    	
    	// Clicks on these four rows go to onClick below, which switches on the view id.
    	findViewById(R.id.accountLayout).setOnClickListener(this);
    	findViewById(R.id.noticeLayout).setOnClickListener(this);
    	findViewById(R.id.versionLayout).setOnClickListener(this);
    	findViewById(R.id.aboutLayout).setOnClickListener(this);
    	
    	// Tapping the status text can only start a login; when a member is logged in it does
    	// nothing, so logout is reached only through loginButton.
    	findViewById(R.id.loginStateTextView).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!app.isMemberLoggedIn) {
					loginCheckDo();
				}
			}
    	});
    	
    	// One button both logs in and logs out: loginCheckDo chooses by app.isMemberLoggedIn, and
    	// checkLoginStateAndSetView sets the label to match.
    	findViewById(R.id.loginButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loginCheckDo();
			}
    	});
    	
    	// BGM SETTINGS
    	if (LocalStore.loadBooleanWithDefaultTrue(this.getParent(), LocalStore.KEY_BGM)) {
    		// The stored BGM flag counts as true when it was never saved, so music starts out on.
    		// The drawable and the checked state are set together so the look matches the state.
    		findViewById(R.id.setting_bgm_toggle).setBackgroundResource(R.drawable.toggle_on);
    		((ToggleButton) findViewById(R.id.setting_bgm_toggle)).setChecked(true);
    	} else {
    		findViewById(R.id.setting_bgm_toggle).setBackgroundResource(R.drawable.toggle_off);
    		((ToggleButton) findViewById(R.id.setting_bgm_toggle)).setChecked(false);
    	}
    	
    	((ToggleButton) findViewById(R.id.setting_bgm_toggle)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
    		@Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
    			// Each change saves the flag and starts or stops playback through
    			// KstarTabHostActivity at once.
    			if (isChecked) {
    				findViewById(R.id.setting_bgm_toggle).setBackgroundResource(R.drawable.toggle_on);
    				LocalStore.saveBoolean(getParent(), LocalStore.KEY_BGM, true);
    				KstarTabHostActivity.bgmPlay();
    			} else {
    				findViewById(R.id.setting_bgm_toggle).setBackgroundResource(R.drawable.toggle_off);
    				LocalStore.saveBoolean(getParent(), LocalStore.KEY_BGM, false);
    				KstarTabHostActivity.bgmStop();
    			}
    		}
    	});
    	
    	// Sets the login button text and status text from the current app state.
    	checkLoginStateAndSetView();
    }
    
    /**
     * When logged out, asks the parent to open the login screen; nothing happens if there is no
     * parent. When logged in, sends the logout request, and from its success callback sends the
     * point log request, whose listener is nested inside the first.
     */
    private void loginCheckDo() {
    	KstarTabGroupActivity parent = (KstarTabGroupActivity) getParent();
		if (!app.isMemberLoggedIn) {
			if (parent != null) {
				parent.startChildActivity(getParent(), 4, 
						"KstarUserLoginActivity");
			}
		} else {
			// The progress shown here is cancelled in the point log callbacks, or when the logout
			// request fails.
			DialogProgress.showProgress(this.getParent());
			
			JsonAsyncHttpClient json = new JsonAsyncHttpClient();
	    	// The logout URL is built from the member value held by app.
	    	json.requestHttpClient(RequestUrl.setLogoutURL(
	    			app.KstarLoggedInMember));
	    	json.setOnJsonResponse(new JsonResponse() {
				
				@Override
				public void onSuccess(JSONArray jsonArray, int requestCount) {
			    	// The point log runs only after the logout request succeeded; a failed logout
			    	// never reaches it.
			    	LogPointManager pointManager = new LogPointManager();
			    	pointManager.requestHttpClient(app.KstarLoggedInMemberEmail, LogPointManager.LOGOUT);
			    	pointManager.setOnPointManagerResponse(new LogPointManagerResponse() {
						
						@Override
						public void onSuccess(JSONArray jsonArray, int requestCount) {
							DialogProgress.cancelProgress(getParent());
							
							// A null or empty array skips the local reset, so the member stays
							// logged in on this device.
							if (jsonArray != null) {
								int count = jsonArray.length();
								try {
									if (count > 0) {
										// Both result branches run the same steps, so a result of
										// 1 or any other value logs the user out locally; the
										// steps repeat once per array element.
										for (int i=0; i<jsonArray.length(); i++) {
											int result = jsonArray.getJSONObject(i).getInt("result");
											
											if (result == 1) {
												  // Clears in-memory state, then the stored login
												  // flag, id and password.
												  app.initUserState();
												  LocalStore.saveBoolean(getParent(), LocalStore.KEY_LOGIN_STATE, false);
												  LocalStore.removeString(getParent(), LocalStore.KEY_LOGIN_ID);
												  LocalStore.removeString(getParent(), LocalStore.KEY_PASSWORD);
												  
												  KstarTabGroupActivity parent = (KstarTabGroupActivity) getParent();
												  if (parent != null) {
													  parent.FinishAllTheActivity();
												  }
												  
												  KstarTabHostActivity.isTab1InitRefresh = true;
												  KstarTabHostActivity.isTab2InitRefresh = true;
												  KstarTabHostActivity.isTab3InitRefresh = true;
												  KstarTabHostActivity.isTab4InitRefresh = true;
												  // Runs after initUserState has cleared the login
												  // flag, so the button shows the login text and the
												  // status view shows the login summary.
												  checkLoginStateAndSetView();
												  app.initUserState();
												  
												  // Static calls then update the tab host for the
												  // logged-out state.
												  KstarTabHostActivity.setAdmob();
												  KstarTabHostActivity.setUserInfo();
							        			        
											} else {
												  app.initUserState();
												  LocalStore.saveBoolean(getParent(), LocalStore.KEY_LOGIN_STATE, false);
												  LocalStore.removeString(getParent(), LocalStore.KEY_LOGIN_ID);
												  LocalStore.removeString(getParent(), LocalStore.KEY_PASSWORD);
												  
												  KstarTabGroupActivity parent = (KstarTabGroupActivity) getParent();
												  if (parent != null) {
													  parent.FinishAllTheActivity();
												  }
												  
												  KstarTabHostActivity.isTab1InitRefresh = true;
												  KstarTabHostActivity.isTab2InitRefresh = true;
												  KstarTabHostActivity.isTab3InitRefresh = true;
												  KstarTabHostActivity.isTab4InitRefresh = true;
												  checkLoginStateAndSetView();
												  app.initUserState();
												  
												  KstarTabHostActivity.setAdmob();
												  KstarTabHostActivity.setUserInfo();
							        				
											}
										}
									}
								} catch (Exception e) {
									
								}
							}
							
						}
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onFinish() {
							// Also closes the progress here, which covers the failure path below,
							// since that callback only shows the dialog.
							DialogProgress.cancelProgress(getParent());
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							// A failed point log shows the network dialog but keeps the local
							// login state, even though the logout request itself succeeded.
							DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), 
									getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
			    			dialogFactory.show();
						}
					});
				}
				
				@Override
				public void onStart() {
					
				}
				
				// Left empty: the progress stays up until a point log callback or onFailure closes
				// it.
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					// The logout request failed, so the progress closes and the user stays logged
					// in.
					DialogProgress.cancelProgress(getParent());
					DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), 
							getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
	    			dialogFactory.show();
				}
			});
		}
    }
   
	/**
	 * Receives clicks from the four rows registered in onCreate; checkLoginStateAndSetView
	 * registers the account row again.
	 */
	public void onClick(View v) {
		KstarTabGroupActivity parent = (KstarTabGroupActivity) getParent();
		switch(v.getId()) {
			case R.id.accountLayout:
				// The account screen needs a logged-in member. When logged out, this opens the
				// login screen instead and returns early.
				if (!app.isMemberLoggedIn) {
					if (parent != null) {
						parent.startChildActivity(getParent(), 4, 
								"KstarUserLoginActivity");
					}
					return;
				}
				if (parent != null) {
					parent.startChildActivity(getParent(), 4, 
							"KstarSettingsAccountActivity");
				}
				break;
		
			case R.id.noticeLayout:
				if (parent != null) {
					parent.startChildActivity(getParent(), 4, 
							"KstarSettingsNotifyActivity");
				}
				break;
			
			case R.id.versionLayout:
				if (parent != null) {
					parent.startChildActivity(getParent(), 4, 
							"KstarSettingsVersionActivity");
				}
				break;
			
			case R.id.aboutLayout:
				// Opens the website string resource with ACTION_VIEW, outside the tab group.
				Uri homepageUrl = Uri.parse(getResources().getString(R.string.setting_main_app_website));
				Intent intentKSTUrl = new Intent(android.content.Intent.ACTION_VIEW,homepageUrl);
				startActivity(intentKSTUrl);
				break;
			
			default: break;
		}
	}

	/**
	 * Registers the account row listener and selector background again on each call, both from
	 * onCreate and after logout.
	 */
	private void checkLoginStateAndSetView() {
		findViewById(R.id.accountLayout).setOnClickListener(this);
		findViewById(R.id.accountLayout).setBackgroundResource(R.drawable.setting_list_selector);
				
		if (app.isMemberLoggedIn) {
			((Button) findViewById(R.id.loginButton)).setText(getString(R.string.setting_main_logout));
			((TextView) findViewById(R.id.loginStateTextView)).setText(app.KstarLoggedInMemberEmail);
		} else {
			((Button) findViewById(R.id.loginButton)).setText(getString(R.string.setting_main_login));
			((TextView) findViewById(R.id.loginStateTextView)).setText(getResources()
					.getString(R.string.setting_main_login_summary));
		}
	}
	
	/**
	 * Back is forwarded to the parent tab group instead of finishing this child screen.
	 */
	public void onBackPressed() {
    	this.getParent().onBackPressed();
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
