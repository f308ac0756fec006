/*
 * Runs a sign-up form that lives as a child screen inside a tab group, so all of its dialogs,
 * toasts and progress indicators are shown on getParent(). The email, nickname and referral code
 * fields are each checked against the server through checkUserInfo, which sets a per-field flag
 * and changes the check button's text to "O". Text watchers clear a flag as soon as its field is
 * edited, which forces the user to check again. Submit runs local checks, requires the email and
 * nickname flags, then calls setSignInformationToServer. That method encrypts and posts the form
 * and, when the server returns a positive member id, resets the current tab to the login screen.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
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
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;

public class KstarUserSignUpActivity extends Activity implements View.OnClickListener{
	private CalnoBexApplication app = null;
	
	/**
	 * Request-type codes passed to checkUserInfo. Its response callback switches on them to decide
	 * which flag, button and message to update.
	 */
	private final int USER_NAME_CHECK = 1;
	private final int NICK_NAME_CHECK = 2;
	private final int RECOMMEND_CODE_CHECK = 3;
	
	/**
	 * Trimmed form values, captured only by the submit branch of onClick once the flag checks
	 * pass. setSignInformationToServer reads them, so they must be filled before it runs,
	 * including on retry.
	 */
	private String userEmail = null;
	private String dafaultPassword = null;
	private String confirmPassword = null;
	private String userNickName = null;
	private String referralCode = null;
	
	/**
	 * Set to true only by a successful server check. The text watchers reset them to false, so a
	 * true flag means the field has not changed since it passed.
	 */
	private boolean isEmailCheck = false;
	private boolean isNickNameCheck = false;
	private boolean isRecommendCodeCheck = false;
	

	/**
	 * Baselines the text watchers compare against. Any text that differs from the stored value
	 * clears the matching check flag.
	 */
	private String tmpEmailString = null;
	private String tmpNickNameString = null;
	private String tmpRecommendCodeString = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign_up);

		FlurryAgent.logEvent("activity_signup");

		// The application object holds the shared login state that a successful sign-up
		// overwrites.
		app = (CalnoBexApplication)getApplication();
		
		Button signUpSubmitButton = (Button)findViewById(R.id.signUpSubmitButton);
		signUpSubmitButton.setOnClickListener(this);
		
		Button emailCheckButton = (Button)findViewById(R.id.emailCheckButton);
		emailCheckButton.setOnClickListener(this);
		
		Button nickNameCheckButton = (Button)findViewById(R.id.nickNameCheckButton);
		nickNameCheckButton.setOnClickListener(this);
		
		Button recommendCodeCheckButton = (Button)findViewById(R.id.recommendCodeCheckButton);
		recommendCodeCheckButton.setOnClickListener(this);
		setEditTextAddTextChangedListener();
	}
	
	/**
	 * Posts the sign-up data as a single encrypted "msg" parameter. The retry dialog on failure
	 * calls this method again, re-sending the same field values.
	 */
	private void setSignInformationToServer() {
		DialogProgress.showProgress(getParent());
		
		// Only the confirmation password is sent. Before this runs, onClick has already ensured it
		// equals dafaultPassword and is at least six characters long.
		String secretParam = RequestUrl.getSignUpSecretData(userEmail, userNickName, confirmPassword,
				TelephoneState.getPhoneDeivceId(getParent()), referralCode);
		
		// On success the AES-256 encoded string replaces secretParam. An exception is only logged,
		// and execution continues to the request.
		try {
			secretParam = AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
		}catch(Exception e) {
			Logging.show("Exception : "+ e.toString());
		}
		
		RequestParams params = new RequestParams();
		params.put("msg", secretParam);
		
		PostAsyncHttpClient postAsyncHttpClient = new PostAsyncHttpClient();
		postAsyncHttpClient.requestHttpClient(RequestUrl.SIGN_UP_SECRET, params);
		postAsyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				// Progress is dismissed before any toast or dialog, so the result is not left
				// behind a spinner.
				DialogProgress.cancelProgress(getParent());
				
				// A null or empty array only dismisses progress and shows no message.
				if (jsonArray != null && jsonArray.length() > 0) {
					Logging.show("jsonArray : "+ jsonArray.toString());
					// Login state is cleared before parsing: member id becomes -1, the password
					// empty and validity false. Only a positive memId from the server can lead to
					// the success path.
					app.isMemberValidityPresent = false;
					app.KstarLoggedInMemberId = -1;
					app.KstarLoggedInMemberPassWord = "";
					// Each element is parsed in turn. A missing or non-integer memId is swallowed
					// and leaves the previous id in place (-1 for the first element). Each element
					// then drives its own success or failure branch.
					for (int i=0; i<jsonArray.length(); i++) {
						try {
							app.KstarLoggedInMemberId = jsonArray.getJSONObject(i).getInt("memId");
						} catch (JSONException e) {}
						
						// A positive id means the account was created. For example, [{"memId":42}]
						// takes the success path, while [{"memId":0}] shows the failure dialog.
						if(app.KstarLoggedInMemberId >0) {
							ToastFactory.show(getParent(), getString(R.string.dialog_signup_comlete_state), Toast.LENGTH_LONG);
							KstarTabGroupActivity activity = (KstarTabGroupActivity)getParent();
							
							// For the current tab n from 0 to 4, every other tab is flagged to
							// refresh, the group's child activities are finished, tab n's view is
							// cleared and the login activity is started in tab n. A tab number
							// outside 0–4 matches no case, so only the toast appears.
							switch (app.currentTabNumber) {
							case 0 :	
								KstarTabHostActivity.isTab2InitRefresh = true;
								KstarTabHostActivity.isTab3InitRefresh = true;
								KstarTabHostActivity.isTab4InitRefresh = true;
								KstarTabHostActivity.isTab5InitRefresh = true;
								if (activity != null) {
									activity.FinishAllTheActivity();
								}
								
								activity.viewClearWithTabNumber(0);
								activity.startChildActivity(KstarUserSignUpActivity.this.getParent(), 0, "KstarUserLoginActivity");
								break;
							case 1 :	
								KstarTabHostActivity.isTab1InitRefresh = true;
								KstarTabHostActivity.isTab3InitRefresh = true;
								KstarTabHostActivity.isTab4InitRefresh = true;
								KstarTabHostActivity.isTab5InitRefresh = true;
								if (activity != null) {
									activity.FinishAllTheActivity();
								}
								
								activity.viewClearWithTabNumber(1);
								activity.startChildActivity(KstarUserSignUpActivity.this.getParent(), 1, "KstarUserLoginActivity");
								break;
							case 2 :	
								KstarTabHostActivity.isTab1InitRefresh = true;
								KstarTabHostActivity.isTab2InitRefresh = true;
								KstarTabHostActivity.isTab4InitRefresh = true;
								KstarTabHostActivity.isTab5InitRefresh = true;
								if (activity != null) {
									activity.FinishAllTheActivity();
								}
								
								activity.viewClearWithTabNumber(2);
								activity.startChildActivity(KstarUserSignUpActivity.this.getParent(), 2, "KstarUserLoginActivity");
								break;
							case 3 :	
								KstarTabHostActivity.isTab1InitRefresh = true;
								KstarTabHostActivity.isTab2InitRefresh = true;
								KstarTabHostActivity.isTab3InitRefresh = true;
								KstarTabHostActivity.isTab5InitRefresh = true;
								if (activity != null) {
									activity.FinishAllTheActivity();
								}
								
								activity.viewClearWithTabNumber(3);
								activity.startChildActivity(KstarUserSignUpActivity.this.getParent(), 3, "KstarUserLoginActivity");
								break;
							case 4 :	
								KstarTabHostActivity.isTab1InitRefresh = true;
								KstarTabHostActivity.isTab2InitRefresh = true;
								KstarTabHostActivity.isTab3InitRefresh = true;
								KstarTabHostActivity.isTab4InitRefresh = true;
								
								if (activity != null) {
									activity.FinishAllTheActivity();
								}
								
								activity.viewClearWithTabNumber(4);
								activity.startChildActivity(KstarUserSignUpActivity.this.getParent(), 4, "KstarUserLoginActivity");
								break;
							}
							
						} else {
							// The server answered but gave no positive member id, so an OK-only
							// notice is shown and the form stays as it is.
							DialogFactory dialogFactory = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_failed), DialogFactory.DIALOG_OK_NOT_RESPONSE);
							dialogFactory.show();
						}
						
					}
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(getParent());
				DialogFactory dialogFactory = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialogFactory.show();
				
				dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
					
					@Override
					public void onPostiveClick() {
						setSignInformationToServer();
					}
					
					@Override
					public void onNeutralClick() {
					}
					
					@Override
					public void onNegativeClick() {
					}
				});
			}
		});
	}

	/**
	 * Null returns false. Otherwise the whole string must match the platform's e-mail address
	 * pattern, since matches() is anchored at both ends.
	 */
	private boolean isValidEmailType(CharSequence target) {
		if (target == null) {
			return false;
		} else {
		    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Returns true when the string contains at least one disallowed character. checkString must be
	 * non-null because matches() is called on it directly. For example, "kim_01" returns true
	 * because of the underscore, and "홍길동abc" returns false.
	 */
	public boolean isContainRegexCheck(String checkString) {
		boolean result = false;
		
		result = checkString.matches(getCurrentRegex());
		return result;
	}
	
    private String getCurrentRegex(){
        // The leading and trailing .* let matches() succeed whenever any single character falls
        // outside the Hangul syllable range U+AC00–U+D7A3, ASCII letters and digits.
        String regex = ".*[^\uac00-\ud7a3a-zA-Z0-9].*"; //okay for englishi and Korean
       return regex;
    }
	
	/**
	 * Requests url and reads ResponseCode. The meaning of 1 is inverted by request type: for email
	 * and nickname it means already taken, so the flag becomes false. For the referral code it
	 * means valid, so the flag becomes true. Any other code flips each case.
	 */
	private void checkUserInfo(final int requestType, final String url) {
		DialogProgress.showProgress(getParent());
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(url);
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				Logging.show("checkUserInfo onSuccess");
				DialogProgress.cancelProgress(getParent());
				
				// Starts at 0, and the loop keeps the last element's ResponseCode. An empty array
				// is therefore handled as "not 1": email and nickname count as available, and the
				// referral code as invalid.
				int tmpResResponseCode = 0;
				try{
					for (int i=0; i < jsonArray.length(); i++) {
						tmpResResponseCode = jsonArray.getJSONObject(i).getInt("ResponseCode");
					}
					
					// For example, an email check returning [{"ResponseCode":1}] leaves
					// isEmailCheck false, restores the button text and shows the "exists" dialog.
					// [{"ResponseCode":0}] sets the flag true and shows "O".
					if (tmpResResponseCode == 1) {
						switch (requestType) {
						case USER_NAME_CHECK :
							isEmailCheck = false;
							
							Button emailCheckButton = (Button)findViewById(R.id.emailCheckButton);
							emailCheckButton.setText(getString(R.string.user_signup_check));
							
							DialogFactory dialogFactory = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_email_exists), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					        dialogFactory.show();
							break;
							
						case NICK_NAME_CHECK :
							isNickNameCheck = false;
							Button nickNameCheckButton = (Button)findViewById(R.id.nickNameCheckButton);
							nickNameCheckButton.setText(getString(R.string.user_signup_check));
							
							DialogFactory dialogFactory1 = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_nickname_exists), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					        dialogFactory1.show();
							break;
							
						case RECOMMEND_CODE_CHECK :
							isRecommendCodeCheck = true;
							
							Button recommendCodeCheckButton = (Button)findViewById(R.id.recommendCodeCheckButton);
							recommendCodeCheckButton.setText("O");
							
							DialogFactory dialogFactory2 = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_recommend_code_ok), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					        dialogFactory2.show();
							break;
						}
					} else {
						switch (requestType) {
						case USER_NAME_CHECK :
							isEmailCheck = true;
							Button emailCheckButton = (Button)findViewById(R.id.emailCheckButton);
							emailCheckButton.setText("O");
							
							DialogFactory dialogFactory = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_not_match_id), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					        dialogFactory.show();
							break;
							
						case NICK_NAME_CHECK :
							isNickNameCheck = true;
							Button nickNameCheckButton = (Button)findViewById(R.id.nickNameCheckButton);
							nickNameCheckButton.setText("O");
							
							DialogFactory dialogFactory1 = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_not_match_nickname), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					        dialogFactory1.show();
							break;
							
						case RECOMMEND_CODE_CHECK :
							isRecommendCodeCheck = false;
							
							Button recommendCodeCheckButton = (Button)findViewById(R.id.recommendCodeCheckButton);
							recommendCodeCheckButton.setText(getString(R.string.user_signup_check));
							// An invalid referral code also empties its field. That edit fires the
							// referral-code watcher, which keeps isRecommendCodeCheck false.
							EditText recommendCodeEditText = (EditText)findViewById(R.id.recommendCodeEditText);
							recommendCodeEditText.setText("");
							
							DialogFactory dialogFactory2 = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
									getString(R.string.user_signup_recommend_code_no), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					        dialogFactory2.show();
							break;
						}
						
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			// Offers retry, which repeats the same request type and URL, so a retried result still
			// updates the right field.
			@Override
			public void onFailure(Throwable e, String response) {
				Logging.show("checkUserInfo onFailure");
				DialogProgress.cancelProgress(getParent());
				DialogFactory dialogFactory = new DialogFactory(KstarUserSignUpActivity.this.getParent(), getString(R.string.dialog_notice),
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialogFactory.show();
				dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
					
					@Override
					public void onPostiveClick() {
						checkUserInfo(requestType, url);
					}
					
					@Override
					public void onNeutralClick() {
					}
					
					@Override
					public void onNegativeClick() {
					}
				});
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id to one of the three server checks or to the final
		// submit.
		switch (view.getId()) {
		case R.id.emailCheckButton :
			EditText emailEditText = (EditText)findViewById(R.id.emailEditText);
			String emailString = emailEditText.getText().toString().replaceAll("\\p{Space}", "");
			
			if (emailString != null && emailString.equals("")) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_fill_the_blank), Toast.LENGTH_SHORT);
				return;
			}
			
			// The format is checked locally first, so malformed addresses never reach the server.
			if (emailString != null && !isValidEmailType(emailString)) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_wrong_id_format), Toast.LENGTH_SHORT);
				return;
			}
			
			String emailCheckUrl = RequestUrl.getEmailCheckURL(emailString);
			checkUserInfo(USER_NAME_CHECK, emailCheckUrl);
			break;
			
		case R.id.nickNameCheckButton :
			EditText nickNameEditText = (EditText)findViewById(R.id.nickNameEditText);
			String nickNameString = nickNameEditText.getText().toString().replaceAll("\\p{Space}", "");
			
			if (nickNameString.equals("")) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_fill_the_blank), Toast.LENGTH_SHORT);
				return;
			}
			
			// The bounds are 3 to 20 inclusive, counted in UTF-16 units after whitespace is
			// stripped. "ab" is rejected and "abc" passes.
			if (nickNameString.length() < 3 || nickNameString.length() > 20) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_below_20_word), Toast.LENGTH_SHORT);
				return;
			}
			
			// Rejects any nickname containing a character outside Hangul syllables, ASCII letters
			// and digits.
			if (isContainRegexCheck(nickNameString)) {
				Logging.show("특수문자 포함");
				ToastFactory.show(getParent(), getString(R.string.user_signup_not_special_character), Toast.LENGTH_SHORT);
				return;
			}
			
			String nickCheckUrl = RequestUrl.getNickCheckURL(nickNameString);
			checkUserInfo(NICK_NAME_CHECK, nickCheckUrl);
			break;
			
		case R.id.recommendCodeCheckButton :
			EditText recommendCodeEditText = (EditText)findViewById(R.id.recommendCodeEditText);
			// The referral code only has to be non-empty locally; its validity is decided by the
			// server response in checkUserInfo.
			String recommendCodeString = recommendCodeEditText.getText().toString().replaceAll("\\p{Space}", "");
			
			if (recommendCodeString.equals("")) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_fill_the_blank), Toast.LENGTH_SHORT);
				return;
			}
			
			String recommendCodeCheckUrl = RequestUrl.getRecommendCheckURL(recommendCodeString);
			checkUserInfo(RECOMMEND_CODE_CHECK, recommendCodeCheckUrl);
			
			break;
			
		case R.id.signUpSubmitButton :
			EditText emailEditText1 = (EditText)findViewById(R.id.emailEditText);
			EditText passwordEditText1 = (EditText)findViewById(R.id.password1EditText);
			EditText passwordEditText2 = (EditText)findViewById(R.id.password2EditText);
			EditText nickNameEditText2 = (EditText)findViewById(R.id.nickNameEditText);
			
			// Every required field must be non-empty after whitespace is stripped. The referral
			// code is optional and is not part of this test.
			if (emailEditText1.getText().toString().replaceAll("\\p{Space}", "").equals("")
					|| passwordEditText1.getText().toString().replaceAll("\\p{Space}", "").equals("")
					|| passwordEditText2.getText().toString().replaceAll("\\p{Space}", "").equals("")
					|| nickNameEditText2.getText().toString().replaceAll("\\p{Space}", "").equals("")) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_fill_the_blank), Toast.LENGTH_SHORT);
				return;
			}
			
			// The server checks must have passed and not been invalidated by edits since, because
			// the watchers reset these flags on change.
			if (!isEmailCheck) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_duplicate_email), Toast.LENGTH_SHORT);
				return;
			}
			
			if (!isNickNameCheck) {
				ToastFactory.show(getParent(), getString(R.string.user_signup_duplicate_nickname), Toast.LENGTH_SHORT);
				return;
			}
			
			// Values are re-read and stripped into the fields that setSignInformationToServer
			// sends. Passwords lose inner spaces too, so "abc def" is stored as "abcdef".
			userEmail = ((EditText)findViewById(R.id.emailEditText)).getText().toString().replaceAll("\\p{Space}", "");
			dafaultPassword = ((EditText)findViewById(R.id.password1EditText)).getText().toString().replaceAll("\\p{Space}", "");
			confirmPassword = ((EditText)findViewById(R.id.password2EditText)).getText().toString().replaceAll("\\p{Space}", "");
			userNickName = ((EditText)findViewById(R.id.nickNameEditText)).getText().toString().replaceAll("\\p{Space}", "");
			referralCode = ((EditText)findViewById(R.id.recommendCodeEditText)).getText().toString().replaceAll("\\p{Space}", "");
			
			// The match test runs before the length test. "abc12" typed twice passes the match but
			// then fails because its length of 5 is under 6.
			if (!dafaultPassword.equals(confirmPassword)) {
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice),
						getString(R.string.setting_password_not_match), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
				return;
			}
			
			if (dafaultPassword.length() < 6) {
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice),
						getString(R.string.user_signup_wrong_password_length), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
				return;
			}
			
			// A verified referral code submits. An unverified but non-empty code blocks with a
			// toast. An empty code submits with referralCode set to "".
			if (isRecommendCodeCheck) {
				setSignInformationToServer();
			} else {
				if (!referralCode.equals("")) {
					ToastFactory.show(getParent(), getString(R.string.user_signup_check_referral_code), Toast.LENGTH_SHORT);
					return;
				}
				
				setSignInformationToServer();
			}
			
			break;
		}
	}
	
	/**
	 * Only afterTextChanged acts. Any edit whose resulting text differs from the stored baseline
	 * clears that field's flag and restores the button label, so the field must be checked again.
	 * This includes the programmatic setText("") done in checkUserInfo.
	 */
	private void setEditTextAddTextChangedListener() {
		EditText emailEditText = (EditText)findViewById(R.id.emailEditText);
		emailEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(tmpEmailString)) {
					isEmailCheck = false;
					Button emailCheckButton = (Button)findViewById(R.id.emailCheckButton);
					emailCheckButton.setText(getString(R.string.user_signup_check));
				}
			}
		});
		
		EditText nickNameEditText = (EditText)findViewById(R.id.nickNameEditText);
		nickNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(tmpNickNameString)) {
					isNickNameCheck = false;
					Button nickNameCheckButton = (Button)findViewById(R.id.nickNameCheckButton);
					nickNameCheckButton.setText(getString(R.string.user_signup_check));
				}
			}
		});
		
		EditText recommendCodeEditText = (EditText)findViewById(R.id.recommendCodeEditText);
		recommendCodeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(tmpRecommendCodeString)) {
					isRecommendCodeCheck = false;
					Button recommendCodeCheckButton = (Button)findViewById(R.id.recommendCodeCheckButton);
					recommendCodeCheckButton.setText(getString(R.string.user_signup_check));
				}
			}
		});
	}
	
	/**
	 * Back is handed to the hosting tab group, so navigation follows that tab's stack instead of
	 * closing this child alone.
	 */
	@Override
	public void onBackPressed() {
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
