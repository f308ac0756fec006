/*
 * Signs a member in from a login form shown as a child screen inside a tab group, so dialogs,
 * toasts and navigation use the host from getParent(). Submitting encodes the credentials plus the
 * device id, posts them, and copies the returned member fields into public fields of the shared
 * application object. A member id other than -1 starts a second request that compares the device
 * id with the one the server holds: result 1 completes login, 0 offers to replace the stored id,
 * and -1 or any error shows a toast and finishes. setLoginSuccess then saves or clears remembered
 * credentials, marks the login state and rebuilds the current tab through LoginCompleteViewInit.
 * The screen also opens sign-up and sends forgot-password requests.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogOneTime;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.FreeViewManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.helper.TelephoneState;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs hosted inside a KstarTabGroupActivity; the casts of getParent() to that type assume this
 * host.
 */
public class KstarUserLoginActivity extends Activity {

	/**
	 * Shared application object whose public member fields hold the login result for other screens
	 * to read. It is assigned in onCreate before any listener is registered, so the callbacks
	 * below can rely on it.
	 */
	private CalnoBexApplication app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		FlurryAgent.logEvent("activity_login");

		this.app = (CalnoBexApplication) getApplication();

		final ToggleButton rememberMeCbx = (ToggleButton) findViewById(R.id.remember_me);

		// Login Info Save / Non Save
		if (LocalStore.loadBooleanWithDefaultTrue(this, LocalStore.KEY_REMEMBER)) {
			// This branch also runs on a first launch, because loadBooleanWithDefaultTrue yields
			// true when no remember flag has been stored yet.
			String login = LocalStore.loadString(this, LocalStore.KEY_LOGIN_ID);
			String upass = LocalStore.loadString(this, LocalStore.KEY_PASSWORD);

			// The form is prefilled only when both values were found; deleteLoginPref removes both
			// keys together.
			if ((login != null) && (upass != null)) {
				((EditText) findViewById(R.id.userlogin_txtf1)).setText(login);
				((EditText) findViewById(R.id.userlogin_txtf2)).setText(upass);
			}

			// The toggle's look is set by swapping its background drawable by hand, here and again
			// in its change listener. The listener is registered further down, so this setChecked
			// call does not trigger a save or delete.
			rememberMeCbx.setBackgroundResource(R.drawable.toggle_on);
			rememberMeCbx.setChecked(true);

		} else {
			rememberMeCbx.setBackgroundResource(R.drawable.toggle_off);
			rememberMeCbx.setChecked(false);
		}
		// End

		findViewById(R.id.userlogin_btn_submit).setOnClickListener(new View.OnClickListener() {
			// Login submit: builds an encoded payload, posts it, and handles the result in nested
			// callbacks.
			public void onClick(View v) {

				String username = ((TextView) findViewById(R.id.userlogin_txtf1)).getText().toString();
				String password = ((TextView) findViewById(R.id.userlogin_txtf2)).getText().toString();

				// The typed name is kept as the member email only if neither field contains a
				// space; a valid response overwrites it below anyway.
				if (!username.contains(" ") && !password.contains(" "))
					app.KstarLoggedInMemberEmail = username;

				// The payload ties the credentials to this device through the host activity's
				// device id, then is AES-256 encoded before sending.
				String secretParam = RequestUrl.getLoginSecretData(username, password, TelephoneState.getPhoneDeivceId(getParent()));

				try {
					secretParam = AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
				} catch (Exception e) {
					Logging.show("Exception : " + e.toString());
				}

				RequestParams params = new RequestParams();
				// The whole encoded payload travels as one form parameter named msg.
				params.put("msg",secretParam);

				// The progress dialog opened here is cancelled first thing in both onFailure and
				// onSuccess.
				DialogProgress.showProgress(getParent());

				PostAsyncHttpClient postAsyncHttpClient = new PostAsyncHttpClient();

				postAsyncHttpClient.requestHttpClient(RequestUrl.LOGIN_SECRET, params);
				postAsyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {

					public void onFinish() {
					}

					public void onStart() {
					}

					// Every transport failure is reported as a network disconnect, whatever e or
					// response hold.
					public void onFailure(Throwable e, String response) {
						DialogProgress.cancelProgress(getParent());
						DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
						dialogFactory.show();
					}

					public void onSuccess(JSONArray jsonArray, int statusCode) {
						DialogProgress.cancelProgress(getParent());

						// A null or empty array changes no member state and shows nothing beyond
						// closing the progress dialog.
						if ((jsonArray != null) && (jsonArray.length() > 0)) {
							Logging.show("jsonArray String : " + jsonArray.toString());

							try {
								// Each element overwrites the same app fields, so with several
								// entries the last one decides the final state, and every entry
								// with a valid MemId starts its own device check.
								for (int i = 0; i < jsonArray.length(); i++) {
									app.KstarLoggedInMember = jsonArray.getJSONObject(i).getString("MemName");
									app.KstarLoggedInMemberEmail = jsonArray.getJSONObject(i).getString("MemEMail");
									app.KstarLoggedInMemberId = jsonArray.getJSONObject(i).getInt("MemId");
									app.KstarLoggedInMemberRemainingDays = jsonArray.getJSONObject(i).getInt("RemainDays");
									app.KstarLoggedInMemberPoint = jsonArray.getJSONObject(i).getInt("Point");
									app.KstarLoggedInMemberReferralCode = jsonArray.getJSONObject(i).getString("RfrCode");
									app.KstarLoggedInMemberIsActived = jsonArray.getJSONObject(i).getInt("IsActivated");

									// A MemId of -1 takes the failure branch; any other value
									// counts as accepted credentials.
									if (app.KstarLoggedInMemberId != -1) {
										Logging.show("Login Success");

										app.isMemberLoggedIn = true;
										// The typed password is kept in memory because the device
										// check and device update URLs are built from email,
										// password and device id.
										app.KstarLoggedInMemberPassWord = password;

										// Membership counts as valid only for a positive day
										// count; 0 or a negative number clears it.
										if (app.KstarLoggedInMemberRemainingDays > 0)
											app.isMemberValidityPresent = true;
										else
											app.isMemberValidityPresent = false;

										app.KstarLoggedInTransTweetCount = jsonArray.getJSONObject(i).getInt("TransTweetCount");
										app.KstarLoggedInApproveTweetCount = jsonArray.getJSONObject(i).getInt("ApproveCount");
										// ApproveRatio is read as a double, scaled by 100 and
										// truncated by the int cast, so 0.257 becomes 25.7 and
										// then 25.
										app.KstarLoggedInApproveRatio = (int) (jsonArray.getJSONObject(i).getDouble("ApproveRatio") * 100);

										app.KstarLoggedInMemberTPoint = jsonArray.getJSONObject(i).getInt("T_Point");

										// isMemberLoggedIn is already true here, but the login is
										// finalized only when this device check, or the update
										// that may follow it, returns 1 and calls setLoginSuccess.
										JsonAsyncHttpClient idCheckJasonAsyncHttpClient = new JsonAsyncHttpClient();
										idCheckJasonAsyncHttpClient.requestHttpClient(RequestUrl.getDeviceCheckURL(app.KstarLoggedInMemberEmail, app.KstarLoggedInMemberPassWord,
												TelephoneState.getPhoneDeivceId(getParent())));
										idCheckJasonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

											public void onFinish() {
											}

											public void onStart() {
											}

											// A failed device check request shows a no-response
											// toast and closes this screen.
											public void onFailure(Throwable e, String response) {
												ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
												finish();
											}

											public void onSuccess(JSONArray jsonArray, int statusCode) {
												try {
													// Only the first element's Result is read: 1 means
													// the device matches, 0 means another device id is
													// stored, -1 is shown as no server response; any
													// other value matches no case and nothing happens.
													switch (jsonArray.getJSONObject(0).getInt("Result")) {
													case -1:
														ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
														finish();
														break;
													case 0:

														// 기기번호가 서버와 맞지 않음 ( 자동으로 기기번호를 업데이트 할것인지 물어본다 .)
														DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.device_check_dont_match), DialogFactory.DIALOG_YES_NO);

														dialogFactory.show();

														dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {

															public void onNeutralClick() {
															}

															// Yes asks the server to store this device id for
															// the member; only Result 1 completes the login,
															// while 0, -1, a parse error or a failed request
															// each show a toast and finish.
															public void onPostiveClick() {

																JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
																jsonAsyncHttpClient.requestHttpClient(RequestUrl.getDeviceUpdateURL(app.KstarLoggedInMemberEmail,
																		app.KstarLoggedInMemberPassWord, TelephoneState.getPhoneDeivceId(getParent())));
																jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

																	public void onSuccess(JSONArray jsonArray, int statusCode) {
																		try {
																			switch (jsonArray.getJSONObject(0).getInt("Result")) {
																			case -1:
																				ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																				finish();
																				break;
																			case 0:
																				ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																				finish();
																				break;
																			case 1:
																				ToastFactory.show(getParent(), getString(R.string.device_new_updated), 0);
																				setLoginSuccess();
																				break;
																			}
																		} catch (JSONException jsonException) {
																			ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																			finish();
																		}
																	}

																	public void onStart() {
																	}

																	public void onFinish() {
																	}

																	public void onFailure(Throwable e, String response) {
																		ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																		finish();
																	}
																});

															}

															// No resets the flags, password, remaining days and
															// the tweet counters and ratio to their logged-out
															// values (-1 for the counters, 0 days) and keeps the
															// form open; name, email, MemId, points and referral
															// code stay as returned.
															public void onNegativeClick() {

																// 앱을 종료하지 못하고 백키를 눌렀을 경우 하나만 제외하고는 로그인실패 상태로 만들어야 한다.
																app.isMemberLoggedIn = false;
																app.KstarLoggedInMemberPassWord = "";
																app.isMemberValidityPresent = false;
																app.KstarLoggedInMemberRemainingDays = 0;
																app.KstarLoggedInTransTweetCount = -1;
																app.KstarLoggedInApproveTweetCount = -1;
																app.KstarLoggedInApproveRatio = -1;
																app.KstarLoggedInMemberTPoint = -1;

																ToastFactory.show(getParent(), getString(R.string.user_login_fail), 0);

															}
														});

														break;
													case 1:
														// Device matches: the login completes without asking
														// anything.
														setLoginSuccess();
														break;
													}
												} catch (JSONException jsonException) {
													ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
													finish();
												}
											}
										});
									} else {
										// Rejected credentials clear the login and validity flags
										// and the in-memory password, while the other fields read
										// from this response stay set.
										app.isMemberLoggedIn = false;
										app.isMemberValidityPresent = false;
										app.KstarLoggedInMemberPassWord = "";

										DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.user_login_failed), DialogFactory.DIALOG_OK_NOT_RESPONSE);
										dialogFactory.show();

										KstarTabHostActivity.setAdmob();
									}
								}
							} catch (JSONException e) {
								// A missing key or wrong type only prints the stack trace; the
								// progress dialog is already closed, so no message appears.
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

		/* If New Member */
		findViewById(R.id.settings_btn_sigup).setOnClickListener(new View.OnClickListener() {
			// Opens sign-up inside the current tab by activity name through the host group; if
			// there is no host, the click does nothing.
			public void onClick(View v) {
				KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) getParent();
				if (parentActivity != null)
					parentActivity.startChildActivity(getParent(), app.currentTabNumber, "KstarUserSignUpActivity");

			}
		});

		((ToggleButton) findViewById(R.id.remember_me)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Turning the toggle on saves whatever is typed in both fields at that moment, even
			// before any login; turning it off removes the stored id and password right away.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					findViewById(R.id.remember_me).setBackgroundResource(R.drawable.toggle_on);
					saveLoginPref();
				} else {
					findViewById(R.id.remember_me).setBackgroundResource(R.drawable.toggle_off);
					deleteLoginPref();
				}
			}
		});

		/* Forgot a Password */
		findViewById(R.id.settings_btn_forgotPW).setOnClickListener(new View.OnClickListener() {
			// Forgot password: sends the typed id so the server can send a reset message.
			public void onClick(View v) {
				String userId = ((EditText) findViewById(R.id.userlogin_txtf1)).getText().toString();
				
				// Only a completely empty id is rejected here; an id made of spaces is still sent.
				if(((EditText) findViewById(R.id.userlogin_txtf1)).getText().toString().equals("")){
					DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.user_login_forgot_password_failed), DialogFactory.DIALOG_OK_NOT_RESPONSE);
					dialogFactory.show();
					
				}else{

					DialogProgress.showProgress(getParent());
					
					// Same scheme as login: the payload is AES-256 encoded and posted as the msg
					// parameter.
					String secretParam = RequestUrl.getForgetPasswordSecretData(userId);
					
					Logging.show("secretParam : " + secretParam);
					
					try {
						secretParam = AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
					} catch (Exception e) {
						Logging.show("Exception : " + e.toString());
					}
					
					RequestParams params = new RequestParams();
					params.put("msg",secretParam);
					
					PostAsyncHttpClient postAsyncHttpClient = new PostAsyncHttpClient();
					postAsyncHttpClient.requestHttpClient(RequestUrl.FORGET_PASSWORD_SECRET, params);
					postAsyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {

						public void onFinish() {
						}

						public void onStart() {
						}

						public void onFailure(Throwable e, String response) {
							DialogProgress.cancelProgress(getParent());
							DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
							dialogFactory.show();							
						}

						public void onSuccess(JSONArray jsonArray, int statusCode) {
							DialogProgress.cancelProgress(getParent());
							// A JSON error ends here without any message, after the progress
							// dialog has been closed.
							try {
								// result starts at 0, so an empty array counts as failure; with
								// several entries the last post value decides.
								int result = 0;
								
								for (int i = 0; i < jsonArray.length(); i++) {
									result = jsonArray.getJSONObject(i).getInt("post");
								}
								
								// Only a post value of 1 counts as sent; every other value shows
								// the failure dialog.
								if(result == 1){
									DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.user_login_forgot_password_sent), DialogFactory.DIALOG_OK_NOT_RESPONSE);
									dialogFactory.show();
								}else{
									DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.user_login_forgot_password_failed), DialogFactory.DIALOG_OK_NOT_RESPONSE);
									dialogFactory.show();
								}
								
							} catch (JSONException e) {}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Logs in through RequestUrl.getLoginUrl built from the plain username and password, instead
	 * of an encoded post. The response handling mirrors the submit listener with two differences:
	 * ApproveRatio is read as an int without scaling, and No in the device dialog finishes the
	 * screen.
	 */
	private void requestLoginServicePast() {
		String username = ((TextView) findViewById(R.id.userlogin_txtf1)).getText().toString();
		String password = ((TextView) findViewById(R.id.userlogin_txtf2)).getText().toString();

		if (!username.contains(" ") && !password.contains(" "))
			app.KstarLoggedInMemberEmail = username;

		DialogProgress.showProgress(getParent());

		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getLoginUrl(username, password));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

			public void onStart() {
				// Resetting MemId at start means a response with no entries leaves the member
				// marked as not logged in instead of keeping an earlier id.
				app.KstarLoggedInMemberId = -1;
			}

			public void onFinish() {
			}

			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(getParent());
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
			}

			public void onSuccess(JSONArray jsonArray, int statusCode) {
				DialogProgress.cancelProgress(getParent());
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						app.KstarLoggedInMember = jsonArray.getJSONObject(i).getString("MemName");
						app.KstarLoggedInMemberEmail = jsonArray.getJSONObject(i).getString("MemEMail");
						app.KstarLoggedInMemberId = jsonArray.getJSONObject(i).getInt("MemId");
						app.KstarLoggedInMemberRemainingDays = jsonArray.getJSONObject(i).getInt("RemainDays");
						app.KstarLoggedInMemberPoint = jsonArray.getJSONObject(i).getInt("Point");
						app.KstarLoggedInMemberReferralCode = jsonArray.getJSONObject(i).getString("RfrCode");

						if (app.KstarLoggedInMemberId != -1) {
							Logging.show("Login Success");

							app.isMemberLoggedIn = true;
							app.KstarLoggedInMemberPassWord = password;

							if (app.KstarLoggedInMemberRemainingDays > 0)
								app.isMemberValidityPresent = true;
							else
								app.isMemberValidityPresent = false;

							app.KstarLoggedInTransTweetCount = jsonArray.getJSONObject(i).getInt("TransTweetCount");
							app.KstarLoggedInApproveTweetCount = jsonArray.getJSONObject(i).getInt("ApproveCount");
							// Read as an int here, while the submit path reads a double and scales
							// it by 100.
							app.KstarLoggedInApproveRatio = jsonArray.getJSONObject(i).getInt("ApproveRatio");
							
							app.KstarLoggedInMemberTPoint = jsonArray.getJSONObject(i).getInt("T_Point");

							JsonAsyncHttpClient idCheckJasonAsyncHttpClient = new JsonAsyncHttpClient();
							idCheckJasonAsyncHttpClient.requestHttpClient(RequestUrl.getDeviceCheckURL(app.KstarLoggedInMemberEmail, app.KstarLoggedInMemberPassWord,
									TelephoneState.getPhoneDeivceId(getParent())));
							idCheckJasonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

								public void onStart() {
								}

								public void onFinish() {
								}

								public void onFailure(Throwable e, String response) {
									ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
									finish();
								}

								public void onSuccess(JSONArray jsonArray, int statusCode) {

									try {
										switch (jsonArray.getJSONObject(0).getInt("Result")) {
										case -1:
											ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
											finish();
											break;
										case 0:
											// 기기번호가 서버와 맞지 않음 ( 자동으로 기기번호를 업데이트 할것인지 물어본다 .)
											DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.device_check_dont_match), DialogFactory.DIALOG_YES_NO);
											dialogFactory.show();

											dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {

												public void onNeutralClick() {
												}

												public void onPostiveClick() {
													JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
													jsonAsyncHttpClient.requestHttpClient(RequestUrl.getDeviceUpdateURL(app.KstarLoggedInMemberEmail, app.KstarLoggedInMemberPassWord,
															TelephoneState.getPhoneDeivceId(getParent())));
													jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

														public void onSuccess(JSONArray jsonArray, int statusCode) {
															try {
																switch (jsonArray.getJSONObject(0).getInt("Result")) {
																case -1:
																	ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																	finish();
																	break;
																case 0:
																	ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																	finish();
																	break;
																case 1:
																	ToastFactory.show(getParent(), getString(R.string.device_new_updated), 0);
																	setLoginSuccess();
																	break;
																}
															} catch (JSONException jsonException) {
																ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
																finish();
															}
														}

														public void onStart() {
														}

														public void onFinish() {
														}

														public void onFailure(Throwable e, String response) {
															ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
															finish();
														}
													});

												}

												public void onNegativeClick() {
													// No closes the screen here, while the submit path
													// resets member state and keeps the form open.
													finish();
												}
											});

											break;
										case 1:
											setLoginSuccess();
											break;
										}
									} catch (JSONException jsonException) {
										ToastFactory.show(getParent(), getString(R.string.network_server_no_response), 0);
										finish();
									}
								}
							});
							
							
						} else {
							app.isMemberLoggedIn = false;
							app.isMemberValidityPresent = false;
							app.KstarLoggedInMemberPassWord = "";

							DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.user_login_failed), DialogFactory.DIALOG_OK_NOT_RESPONSE);
							dialogFactory.show();

							KstarTabHostActivity.setAdmob();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Every call comes after a device Result of 1, either directly or after a successful device
	 * update. Stored credentials follow the toggle, the login state is persisted, free-view counts
	 * are saved and reset using isMemberLoggedIn, which is true at this point, the tab host
	 * refreshes its user info, and the current tab is rebuilt last.
	 */
	private void setLoginSuccess() {
		if (((ToggleButton) findViewById(R.id.remember_me)).isChecked()) {
			saveLoginPref();
			Logging.show("isChecked saveLoginPref()");
		} else {
			deleteLoginPref();
			Logging.show("isNotChecked deleteLoginPref()");
		}
		
		// local data settings - login state
		LocalStore.saveBoolean(getParent(), LocalStore.KEY_LOGIN_STATE, true);
		
		// free view count check with local database and server 
		FreeViewManager.getInstance().saveCurrentFreeViewCount(app.isMemberLoggedIn);  
		FreeViewManager.getInstance().setInitialFreeViewCount(app.isMemberLoggedIn);  		
		KstarTabHostActivity.setUserInfo();
		LoginCompleteViewInit();
	}

	/**
	 * Saves the raw text of both fields rather than the values the server accepted, which lets the
	 * toggle listener call it before any login.
	 */
	private void saveLoginPref() {
		LocalStore.saveBoolean(this, LocalStore.KEY_REMEMBER, true);
		LocalStore.saveString(this, LocalStore.KEY_LOGIN_ID, ((EditText) findViewById(R.id.userlogin_txtf1)).getText().toString());
		LocalStore.saveString(this, LocalStore.KEY_PASSWORD, ((EditText) findViewById(R.id.userlogin_txtf2)).getText().toString());
	}

	/**
	 * Clears the remember flag and both stored keys together, so the prefill check in onCreate
	 * finds neither value.
	 */
	private void deleteLoginPref() {
		LocalStore.saveBoolean(this, LocalStore.KEY_REMEMBER, false);
		LocalStore.removeString(this, LocalStore.KEY_LOGIN_ID);
		LocalStore.removeString(this, LocalStore.KEY_PASSWORD);
	}

	/**
	 * Shows a one-time welcome dialog on the first successful login, then restarts the current tab
	 * at its root screen and marks every other tab for refresh.
	 */
	private void LoginCompleteViewInit() {

		final KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) getParent();

		// The first-login flag also defaults to true when never stored, so the dialog appears on
		// the first successful login on this install.
		if (LocalStore.loadBooleanWithDefaultTrue(this, LocalStore.KEY_FIRST_LOGIN)) {

			DialogOneTime dialogOneTime = new DialogOneTime(getParent(), getString(R.string.dialog_first_login_text), null, true, getString(R.string.dialog_first_login_button_text), true);
			dialogOneTime.show();

			dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {

				public void onConfirmClick() {
					// Confirm opens the user info screen in the current tab; Close does nothing
					// more.
					if (parentActivity != null)
						parentActivity.startChildActivity(getParent(), app.currentTabNumber, "KstarUserInfoActivity");
				}

				public void onCloseClick() {
				}
			});

			// The flag is cleared right after the dialog is shown, not on confirm, so closing the
			// dialog still counts as having seen it.
			LocalStore.saveBoolean(this, LocalStore.KEY_FIRST_LOGIN, false);
		}

		// Each case flags the four other tabs for refresh (flags count 1 to 5, tab numbers 0 to
		// 4), empties this tab's stack and starts its root screen; for tab 2, flags 1, 2, 4 and 5
		// are set and KstarMyKTweetActivity starts. Numbers outside 0 to 4 match no case, so
		// nothing is restarted.
		switch (this.app.currentTabNumber) {

		case 0:

			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;

			if (parentActivity != null)
				parentActivity.FinishAllTheActivity();

			parentActivity.viewClearWithTabNumber(0);
			parentActivity.startChildActivity(getParent(), 0, "KstarNewTweetActivity");

			break;
		case 1:

			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;

			if (parentActivity != null)
				parentActivity.FinishAllTheActivity();

			parentActivity.viewClearWithTabNumber(1);
			parentActivity.startChildActivity(getParent(), 1, "KstarStarAllActivity");

			break;
		case 2:

			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;

			if (parentActivity != null)
				parentActivity.FinishAllTheActivity();

			parentActivity.viewClearWithTabNumber(2);
			parentActivity.startChildActivity(getParent(), 2, "KstarMyKTweetActivity");

			break;
		case 3:

			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab5InitRefresh = true;

			if (parentActivity != null)
				parentActivity.FinishAllTheActivity();

			parentActivity.viewClearWithTabNumber(3);
			parentActivity.startChildActivity(getParent(), 3, "KstarHotRankActivity");

			break;
		case 4:

			KstarTabHostActivity.isTab1InitRefresh = true;
			KstarTabHostActivity.isTab2InitRefresh = true;
			KstarTabHostActivity.isTab3InitRefresh = true;
			KstarTabHostActivity.isTab4InitRefresh = true;

			if (parentActivity != null)
				parentActivity.FinishAllTheActivity();

			parentActivity.viewClearWithTabNumber(4);
			parentActivity.startChildActivity(getParent(), 4, "KstarSettingsMainActivity");

			break;
		}

	}

	/**
	 * Back is passed to the host group activity instead of finishing this child screen directly.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	// Flurry session start
	@Override
	protected void onStart() {
		super.onStart();
		// Starting the session in onStart and ending it in onStop makes each visible period of
		// this screen one analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	// Flurry session end
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
