/*
 * Confirms and performs deletion of the logged-in member's account. The button checks login and
 * asks a yes/no question; only the positive answer calls setDeleteAccountToServer, which posts the
 * encrypted member email and device id. When a reply element's "post" value equals 1, it clears
 * user state and stored credentials and refreshes the tab host's user info and ad.
 * LoginCompleteViewInit then resets the current tab to its root screen and flags the other tabs
 * for refresh. A network failure shows a dialog whose neutral callback runs the same tab reset,
 * leaving the account data untouched locally.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.helper.TelephoneState;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;

public class KstarSettingsAccountDeleteActivity extends Activity {

	private CalnoBexApplication app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account_delete);

		FlurryAgent.logEvent("activity_setting_account_delete");
		
		app = (CalnoBexApplication)getApplication();
				
		findViewById(R.id.settings_delacc_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!app.isMemberLoggedIn){
					ToastFactory.show(KstarSettingsAccountDeleteActivity.this, getString(R.string.setting_del_account_login_first),Toast.LENGTH_LONG);
				}
				else{
					// A yes/no dialog hosted by the parent. Negative and neutral answers do
					// nothing, so deletion needs an explicit positive click.
					DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.setting_del_account_question_delete),DialogFactory.DIALOG_YES_NO);
					dialogFactory.show();	
					dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse(){
					
						@Override
						public void onPostiveClick() {
							FlurryAgent.logEvent("click_delete_account");
							setDeleteAccountToServer();
						}
					
						@Override
						public void onNegativeClick() {
						}
					
						@Override
						public void onNeutralClick() {
						}
					});
				}
			}
		});
	}
	
	/**
	 * This is reached only from the positive click after the login check, so app holds the
	 * member's email.
	 */
	private void setDeleteAccountToServer(){
		DialogProgress.showProgress(getParent());
		// The payload combines the member email with the device id from TelephoneState, then is
		// encoded and sent as "msg", like the other settings requests.
		String secretParam = RequestUrl.getDeleteAccountSecretData(app.KstarLoggedInMemberEmail,TelephoneState.getPhoneDeivceId(getParent()));
		Logging.show("secretParam : "+secretParam);	
		try {
			secretParam = AES256Cipher.AES_Encode(secretParam, "AES256_SECRET_KEY_PLACEHOLDER");
		} catch (Exception e) {
			Logging.show("Exception : "+e.toString());	
		}
		RequestParams params = new RequestParams();
		params.put("msg",secretParam);			
		PostAsyncHttpClient asyncHttpClient = new PostAsyncHttpClient();
		asyncHttpClient.requestHttpClient(RequestUrl.DELETE_ACCOUNT_SECRET, params);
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
				// Each element whose "post" is 1 triggers the full reset, so several such elements
				// repeat it. Other values or unparseable elements change nothing, and no message
				// is shown because the progress dialog is already gone.
				for(int i=0; i<jsonArray.length(); i++){
					try {		
						if(jsonArray.getJSONObject(i).getInt("post")==1){
							// The application's user state is reset first. Then the stored login
							// id and password are removed, so they no longer hold the deleted
							// account. Only after that are the tab host's static user info and ad
							// refreshed and the tab view reset.
							app.initUserState();
							
							LocalStore.removeString(getParent(), LocalStore.KEY_LOGIN_ID);
							LocalStore.removeString(getParent(), LocalStore.KEY_PASSWORD);
							KstarTabHostActivity.setUserInfo();
							KstarTabHostActivity.setAdmob();
							LoginCompleteViewInit();
						}
						
					} catch (JSONException e) {
				
					}	
				}											
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(getParent());
				// Unlike the confirmation, this uses DIALOG_OK. The tab reset is attached to the
				// neutral callback, and the positive and negative callbacks are empty.
				DialogFactory dialogFactory = new DialogFactory(getParent(),getString(R.string.dialog_notice),getString(R.string.network_disconnected),DialogFactory.DIALOG_OK);
				dialogFactory.show();	
				dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse(){
				
					@Override
					public void onPostiveClick() {
					}
				
					@Override
					public void onNegativeClick() {
					}
				
					@Override
					public void onNeutralClick() {
						LoginCompleteViewInit();
					}
				});			
			}
			
		});
	}
	
	/**
	 * For tab indexes 0–4, sets the refresh flags of the other four tabs, numbered 1–5 for tabs
	 * 0–4, then finishes the group's children, clears that tab's view and starts its root
	 * activity. For example, tab 2 sets flags 1, 2, 4 and 5 and starts KstarMyKTweetActivity. Any
	 * other index does nothing.
	 */
	private void LoginCompleteViewInit(){
		final KstarTabGroupActivity parentActivity = (KstarTabGroupActivity)getParent();
		switch(app.currentTabNumber){
		case 0 :
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;
			// Existing children are finished and the tab view is cleared before the root activity
			// starts, so the root opens on an emptied tab.
			if(parentActivity!=null) parentActivity.FinishAllTheActivity();
			parentActivity.viewClearWithTabNumber(0);
			parentActivity.startChildActivity(getParent(), 0, "KstarNewTweetActivity");
			

			break;
		case 1 :
			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;
			if(parentActivity!=null) parentActivity.FinishAllTheActivity();
			parentActivity.viewClearWithTabNumber(1);
			parentActivity.startChildActivity(getParent(), 1, "KstarStarAllActivity");
					
			break;		
		case 2 :
			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;
			if(parentActivity!=null) parentActivity.FinishAllTheActivity();
			parentActivity.viewClearWithTabNumber(2);
			parentActivity.startChildActivity(getParent(), 2, "KstarMyKTweetActivity");

			break;
		case 3 :
			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;
			if(parentActivity!=null) parentActivity.FinishAllTheActivity();
			parentActivity.viewClearWithTabNumber(3);
			parentActivity.startChildActivity(getParent(), 3, "KstarHotRankActivity");
			break;
		case 4 :
			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			if(parentActivity!=null) parentActivity.FinishAllTheActivity();
			parentActivity.viewClearWithTabNumber(4);
			parentActivity.startChildActivity(getParent(), 4, "KstarSettingsMainActivity");
					
			break;						
		default :
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the parent group, as in the other settings screens.
		getParent().onBackPressed();
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		// Opens the analytics session; onStop closes it.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
	}
 
	@Override
 	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

}
