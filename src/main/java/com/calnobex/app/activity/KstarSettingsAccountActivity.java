/*
 * Shows a logged-in member's account details and lets them change their password from inside a tab
 * group. onCreate wires three buttons. When a member is logged in, it also posts an encrypted
 * account-info request, and the reply fills the used-days, remaining-days and email views. A
 * password change strips whitespace from three fields, checks them locally, then posts an
 * encrypted request; a reply code of 1 stores the new password and clears the fields. Navigation,
 * dialogs and progress all go through the parent KstarTabGroupActivity that hosts this activity.
 * An analytics session spans onStart to onStop.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KstarSettingsAccountActivity extends Activity  {

	/**
	 * Shared application object holding the login flags, member name, email, id and the current
	 * tab index read throughout this class.
	 */
	private CalnoBexApplication app = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account);
		
		FlurryAgent.logEvent("activity_setting_account");
		

		app = (CalnoBexApplication)getApplication();
		
		// Both branches start the child in tab index 4. From tab 4 it opens
		// KstarInfoTermsConditionsActivity, and from any other tab it opens
		// KstarSettingsMainActivity.
		findViewById(R.id.settings_AccBtn_purchase).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(app.currentTabNumber){
				case 4 :
					KstarTabGroupActivity parentActivity = (KstarTabGroupActivity)getParent();			
					if(parentActivity!=null){
						parentActivity.startChildActivity(getParent(), 4, "KstarInfoTermsConditionsActivity");
					}
					break;
				default :
					parentActivity = (KstarTabGroupActivity)getParent();
					if(parentActivity!=null){
						parentActivity.startChildActivity(getParent(), 4, "KstarSettingsMainActivity");
					}
										
					break;
				}
			}
			
		});	

		findViewById(R.id.settings_AccBtn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The login check comes first, so the member name is read only for a logged-in
				// member.
				if(!app.isMemberLoggedIn){
					ToastFactory.show(KstarSettingsAccountActivity.this, getString(R.string.setting_account_login_first),Toast.LENGTH_LONG);
				}
				else{
					String username = app.KstarLoggedInMember;
					// \p{Space} removes every whitespace character, inner ones included, so "ab c"
					// is checked and sent as "abc".
					String password = ((TextView)findViewById(R.id.settings_account_curpword)).getText().toString().replaceAll("\\p{Space}","");
					String new_password = ((TextView)findViewById(R.id.settings_account_newpword)).getText().toString().replaceAll("\\p{Space}","");
					String confirm_password = ((TextView)findViewById(R.id.settings_account_confirmpword)).getText().toString().replaceAll("\\p{Space}","");		

					if( (username.length()==0) || (password.length()==0) || (new_password.length()==0) || (confirm_password.length()==0) )			
					{
						ToastFactory.show(KstarSettingsAccountActivity.this,getResources().getString(R.string.setting_field_empty),Toast.LENGTH_LONG);
					}
					else if(!new_password.equals(confirm_password)){
						DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.setting_password_not_match),DialogFactory.DIALOG_OK_NOT_RESPONSE);
						dialogFactory.show();
					}
					else if(new_password.length()<6){
						DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.user_signup_wrong_password_length),DialogFactory.DIALOG_OK_NOT_RESPONSE);
						dialogFactory.show();
					}
					else{
						DialogProgress.showProgress(getParent());
						// The payload uses the member email, not the name checked above. The
						// current and new passwords are read and stripped again, giving the same
						// values that were validated.
						String secretParam = RequestUrl.getChangePasswordSecretData(
								app.KstarLoggedInMemberEmail, 
								((TextView)findViewById(R.id.settings_account_curpword)).getText().toString().replaceAll("\\p{Space}",""),
								((TextView)findViewById(R.id.settings_account_newpword)).getText().toString().replaceAll("\\p{Space}","")
								);
						try {
							secretParam = AES256Cipher.AES_Encode(secretParam, "AES256_SECRET_KEY_PLACEHOLDER");
						} catch (Exception e) {
							Logging.show("Exception : "+e.toString());	
						}
						RequestParams params = new RequestParams();
						// The encoded payload travels as the single form field "msg".
						params.put("msg",secretParam); 
						
						PostAsyncHttpClient asyncHttpClient = new PostAsyncHttpClient();
						asyncHttpClient.requestHttpClient(RequestUrl.CHANGE_PASSWORD_SECRET, params);
						asyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse(){
	
							@Override
							public void onStart() {
								
							}
	
							@Override
							public void onFinish() {
							
							}
	
							@Override
							public void onSuccess(JSONArray jsonArray, int responseCode) {
								
								Logging.show("jsonArray : "+jsonArray.toString() + " responseCode : " + responseCode);	
								// The progress dialog is dismissed before either result dialog
								// appears.
								DialogProgress.cancelProgress(getParent());
								//result =1
								if(responseCode==1){											
									// The new password is saved before the fields are cleared on
									// the next lines; in the reverse order an empty string would
									// be stored.
									LocalStore.saveString(getParent(),LocalStore.KEY_PASSWORD , ((TextView)findViewById(R.id.settings_account_newpword)).getText().toString().replaceAll("\\p{Space}",""));
									((TextView)findViewById(R.id.settings_account_curpword)).setText("");
									((TextView)findViewById(R.id.settings_account_newpword)).setText("");
									((TextView)findViewById(R.id.settings_account_confirmpword)).setText("");
									DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.setting_account_password_changed),DialogFactory.DIALOG_OK_NOT_RESPONSE);
									dialogFactory.show();									
								}
								else{
									DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.setting_account_password_wrong),DialogFactory.DIALOG_OK_NOT_RESPONSE);
									dialogFactory.show();									
								}
								
								
							}
	
							@Override
							public void onFailure(Throwable e, String response) {
								// A transport failure dismisses the progress dialog and shows the
								// disconnected notice; the fields are left as typed.
								DialogProgress.cancelProgress(getParent());
								DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.network_disconnected),DialogFactory.DIALOG_OK_NOT_RESPONSE);
								dialogFactory.show();							
							}
							
						});					
					}
				}
			}
		});	
		
		// Opens the deletion screen as a child of tab index 4.
		findViewById(R.id.settings_account_delete_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KstarTabGroupActivity parentActivity = (KstarTabGroupActivity)getParent();			
				if(parentActivity!=null){
					parentActivity.startChildActivity(getParent(), 4, "KstarSettingsAccountDeleteActivity");
				}
			}
			
		});		
		
		// The request is sent only for a logged-in member; otherwise the info views keep their
		// layout contents.
		if(app.isMemberLoggedIn){			
			DialogProgress.showProgress(getParent());			
			// The account-info payload is keyed by member id and sent the same way as the password
			// change, as an encoded "msg" field.
			String secretParam = RequestUrl.getAcountInfoSecretData(app.KstarLoggedInMemberId);
			Logging.show("secretParam : "+secretParam);	
			try {
				secretParam = AES256Cipher.AES_Encode(secretParam, "AES256_SECRET_KEY_PLACEHOLDER");
			} catch (Exception e) {
				Logging.show("Exception : "+e.toString());	
			}
			RequestParams params = new RequestParams();
			params.put("msg",secretParam);			
			
			PostAsyncHttpClient asyncHttpClient = new PostAsyncHttpClient();
			asyncHttpClient.requestHttpClient(RequestUrl.GET_ACOUNT_SECRET, params);
			asyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse(){
	
				@Override
				public void onStart() {
					
				}
	
				@Override
				public void onFinish() {
				
				}
	
				@Override
				public void onSuccess(JSONArray jsonArray, int responseCode) {
					DialogProgress.cancelProgress(getParent());
					Logging.show("jsonArray : "+jsonArray.toString());						
					// Each element's "post" value is a JSON string that is parsed again. Every
					// element writes the same three views, so the last parseable one wins, and an
					// element that throws JSONException is skipped.
					for(int i=0; i<jsonArray.length(); i++){
						try {
							
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
							((TextView)findViewById(R.id.settings_account_useddays)).setText(jsonObject.getString("UsedDays"));
							((TextView)findViewById(R.id.settings_account_remaineddays)).setText(jsonObject.getString("RemainDays"));
							((TextView)findViewById(R.id.settings_account_email)).setText(jsonObject.getString("Email")+" ("+app.KstarLoggedInMember+")");
						} catch (JSONException e) {
					
						}	
					}											
				}
	
				@Override
				public void onFailure(Throwable e, String response) {
					DialogProgress.cancelProgress(getParent());
					DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.network_disconnected),DialogFactory.DIALOG_OK_NOT_RESPONSE);
					dialogFactory.show();							
				}
				
			});			
		}


	}

	@Override
	public void onBackPressed() {
		// Back is handed to the parent group, which manages the child stack.
		getParent().onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Starts the analytics session for the visible span; onStop ends it.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
	}
 
	@Override
 	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
}
