/*
 * Runs the intro screen that prepares local data, checks the saved login and then opens the next
 * screen. On creation it either starts a Facebook setup, whose completion callback later calls
 * initActivity, or calls initActivity directly. initActivity records display metrics and shows the
 * version name. When external storage is present it starts a background task that creates folders
 * and copies a bundled SQLite file. When the network is reachable it chains HTTP requests: the
 * star list, then an encrypted login check, then a device check and, if the user agrees, a device
 * update. The login paths end in intentTabActivityWithRegiterGCM, and shared results are kept in
 * the application object, Config statics and LocalStore preferences.
 */
package com.calnobex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.PostAsyncHttpClient.PostAsyncResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.activity.KstarInfoTermsOfServiceActivity;
import com.calnobex.app.config.Config;
import com.calnobex.app.config.DeviceInfo;
import com.calnobex.app.config.NetworkState;
import com.calnobex.app.data.StarDataItem;
import com.calnobex.app.db.ConfigDB;
import com.calnobex.app.db.ViewManagerDB;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogFactory.DialogResponse;
import com.calnobex.app.facebook.FacebookManager;
import com.calnobex.app.facebook.FacebookManager.OnFaceBookComplete;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.FileManager;
import com.calnobex.app.helper.FreeViewManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.helper.TelephoneState;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalnoBexActivity extends Activity {
	/**
	 * Assigned in initActivity and null before it, so every callback that uses it must run after
	 * initActivity.
	 */
	private CalnoBexApplication app = null;
	/**
	 * Points at this activity once initActivity runs; dialogs, toasts and preference reads in the
	 * callbacks use it.
	 */
	private Context mContext = null;
	/**
	 * Created when the activity is constructed on the main thread, so the delayed runnable in
	 * intentTabActivityWithRegiterGCM runs on the UI thread and can touch views.
	 */
	private Handler mHandler = new Handler();
	private FileManager fManager = new FileManager();
	/**
	 * Set to true in the star-list request's onStart when remember-me is on and both an ID and a
	 * password are stored. It is never reset to false, and the login response is accepted only
	 * when it is true.
	 */
	private boolean isAutoLoginChecked = false;
	/**
	 * Stays -1 unless external storage is present and the package lookup succeeds.
	 */
	private int curVersionCode = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_droid);
		  
		// The flag is static, so it outlives this instance. While it is true, initActivity is
		// reached only through the Facebook completion callback or a cancelled authorization in
		// onActivityResult.
		if(Config.isFaceBookFirstInit){
			faceBookInit();
		}else{
			initActivity();
		}
	}
	
	/**
	 * Stores mContext and app first, because every later step and callback reads them.
	 */
	private void initActivity(){
		mContext = this;
		app = (CalnoBexApplication) getApplication();
		
		setDeviceInfo();
		((TextView) findViewById(R.id.introVersionTextView)).setText(getAppVersion());
		
		// Without external storage all folder and database work is skipped, but the network check
		// below still runs.
		if (fManager.isSdCheck()) {
			//SD 카드 확인 후 이미지 저장 및 SqlLite DB최신 버전 복사를 위한 UpdateRevision 확인
	    	try {
	    		PackageManager pm = getPackageManager();
	    		PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
	    		curVersionCode = pi.versionCode;
	    		
	    		//Local의 리비전을 읽은 후, UPDATE_REVISION 보다 낮을 경우
	    		//SqlLite 업데이트하기위한 이전 DB 파일 삭제 후 복사 작업 실행
	    		if(LocalStore.loadInteger(mContext, LocalStore.KEY_UPDATE_REVISION)
	    				< Config.UPDATE_REVISION) {
	    			// The new revision is saved before the file is deleted, so the delete happens
	    			// once per revision bump. For example, with a stored 2 and a Config value of 3
	    			// it saves 3 and deletes the file; on the next launch 3 < 3 is false and the
	    			// file is kept.
	    			LocalStore.saveInteger(mContext, LocalStore.KEY_UPDATE_REVISION, Config.UPDATE_REVISION);
					// The delete must come before the task starts, because SdInitTask copies the
					// bundled database only when this file is missing.
					fManager.deleteFile(new File(ViewManagerDB.LOCAL_VIEW_DB_FOLDER + ViewManagerDB.DB_FILENAME));
					SdInitTask mSdInitTask = new SdInitTask();
					mSdInitTask.execute();
	    		} else {
	    			// Runs the same task: it creates the folders if needed and copies the database
	    			// only if the file is absent.
	    			SdInitTask mSdInitTask = new SdInitTask();
					mSdInitTask.execute();
	    		}
				
			} catch (NameNotFoundException e1) {
				// If the package lookup fails, neither branch runs, so the folders and database
				// are not prepared on this launch.
				Logging.show("NameNotFoundException : " + e1.toString());
			}
		}
		
		//인터넷 연결되어있는지 상태체크
		if(NetworkState.isNetworkReachable(this)) {
			// createDataObject is called before the request whose success handler appends to
			// app.starDataList.
			app.createDataObject();
			getStarList();
		} else {
			DialogFactory dialog = new DialogFactory(this, 
					getString(R.string.dialog_notice), 
					getResources().getString(R.string.network_disconnected), 
					DialogFactory.DIALOG_OK);
			dialog.show();
			
			// The OK dialog reports through the neutral callback, which closes the app; the other
			// two callbacks do nothing.
			dialog.setOnDialogResponse(new DialogResponse() {
				@Override
				public void onPostiveClick() { }

				@Override
				public void onNeutralClick() {
				 finish();	
				}

				@Override
				public void onNegativeClick() { }
			});
		}
	}
	
	/*
	 * 기기의 해상도를 저장하기 위한 함수(밀도별 별표시 이미지 표시를 위해) 
	 */
	private void setDeviceInfo(){
		//기기 해상도 구해오기(밀도별 이미지 표시를 위해)
		DisplayMetrics dm = new DisplayMetrics();
		// The values are cached in DeviceInfo statics so other screens can pick images for the
		// screen density without a Context.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DeviceInfo.Device_Dpi = dm.densityDpi;
		// The cast drops the fraction, so a density of 1.5 is stored as 1 and 0.75 as 0.
		DeviceInfo.Device_Density = (int)dm.density;
		DeviceInfo.Device_X_Pixel = dm.widthPixels;
		DeviceInfo.Device_Y_Pixel = dm.heightPixels;
		
	}
	private void faceBookInit(){
		// Keeps the flag true so onActivityResult forwards results to FacebookManager until
		// registration completes.
		Config.isFaceBookFirstInit = true;
		//페이스북 기능 실행하기 위해 최초 initial
		FacebookManager.getInstance().initialFacebook(this);
		FacebookManager.getInstance().setEditTextString(getString(R.string.facebook_using));
		//페이스북 기능의 진행상태 결과값을 퍼블릭 인터페이스로 CallBack
		FacebookManager.getInstance().setOnRegisterResponse(new OnFaceBookComplete() {
			@Override
			public void onRegisterComplete() {
				
				// Cleared before initActivity runs, so onActivityResult stops forwarding and a
				// later onCreate skips the Facebook step.
				Config.isFaceBookFirstInit = false;
				//페이스북 업로드 완료 로그 표시 후 실제 액티비티실행
				Logging.show("KstarTweet을 이용하고 있습니다. 업로드 완료");
				
				initActivity();
			}
			@Override
			public void onCertificationComplete() {
				//페이스북 인증 완료 로그 표시
				Logging.show("KstarTweet facebook 인증완료");
			}
		});
	}
	
	
	/**
	 * GCMRegistrar.getRegistrationId returns an empty string when no ID is stored. An empty result
	 * starts a new registration, and any other value is copied into Config.GCM_REG_ID.
	 */
	public void registerGcm(){
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		final String regId = GCMRegistrar.getRegistrationId(this);
		if(regId.equals("")){
			//Project Number
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			
			Logging.show("Try GCM Service Register!");
		}else{
			//이미 등록된 GCM ID를 Config에 저장
			Config.GCM_REG_ID = regId;
			Logging.show("Already Registered GCM ID : " + Config.GCM_REG_ID);
		}
	}
	
	/**
	 * Shows the progress bar and requests the star list. onStart resets user state and decides
	 * auto-login, onSuccess fills app.starDataList and starts the login check, and onFailure
	 * offers a retry.
	 */
	private void getStarList() { 
		findViewById(R.id.progressbar_main).setVisibility(View.VISIBLE);
		JsonAsyncHttpClient mHttpClient = new JsonAsyncHttpClient();
		mHttpClient.requestHttpClient(RequestUrl.getStarListURL());
		mHttpClient.setOnJsonResponse(new JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray contents, int SuccessCode) {
				Logging.show("1. Succeeded Get StarList Data");
				
				try{
					if(contents == null){
					} else {
						JSONObject starJsonObject; 
						
						for (int i = 0; i < contents.length(); i++) {
							starJsonObject = contents.getJSONObject(i);
							// Each array element carries its fields as JSON text under "post", so
							// that string is parsed again into an object.
							starJsonObject = new JSONObject(starJsonObject.getString("post"));
							try {
							// An element that lacks one of the six fields, or has one of the wrong
							// type, is skipped and the rest are kept. For example, if three
							// elements arrive and the second has no LikeCount, two items are
							// added.
							app.starDataList.add(new StarDataItem(
									(starJsonObject.getInt("TwitUserTableId")),
									(starJsonObject.getInt("TwitUserId")),
									(starJsonObject.getString("EngName")),
									(starJsonObject.getString("KorName")),
									(starJsonObject.getString("TwitStarImageUrl")),
									(starJsonObject.getInt("LikeCount"))));
							} catch(JSONException e){
								continue;
							}
						}
						// The login check starts only after the whole list is parsed, so the list
						// is filled before the next screen opens.
						getUserLoginState();
					}
				}  catch(JSONException e){
					// A bad element or a missing "post" ends parsing early; items added so far
					// stay, and the login check still runs.
					getUserLoginState();
				}
			}
			
			@Override public void onStart() {  
				// Resets the user state before the stored remember flag, ID and password are read.
				// The remember flag defaults to true when it was never saved.
				app.initUserState();
				
				//미리 파일에 account_remember_me 와 account_id, account_password 가 각각 저장되어 있다면,
				if(LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_REMEMBER) &&
					LocalStore.loadString(mContext, LocalStore.KEY_LOGIN_ID) != null &&
					LocalStore.loadString(mContext, LocalStore.KEY_PASSWORD) != null) {
					//기존 로그인 정보가 저장되어 있음
					isAutoLoginChecked = true;
				} 
			}
			
			@Override public void onFailure(Throwable error, String Content) {
				Logging.show("1. Failed Get StarList Data");
				
				// Hides the progress bar before showing the dialog, and the retry button shows it
				// again.
				findViewById(R.id.progressbar_main).setVisibility(View.GONE);
				
				DialogFactory dialog = new DialogFactory(mContext, 
						getString(R.string.dialog_notice), 
						getString(R.string.network_server_no_response), 
						DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				
				dialog.setOnDialogResponse(new DialogResponse() {
					@Override
					public void onPostiveClick() {
						findViewById(R.id.progressbar_main).setVisibility(View.VISIBLE);
						// A retry builds a new client and registers fresh callbacks, so onStart
						// runs again and resets the user state.
						getStarList();
					}

					@Override
					public void onNeutralClick() { 
					}

					@Override
					public void onNegativeClick() {
						// The negative button closes the intro, and with it the app.
						finish();
					}
				});
				
			}
			
			@Override public void onFinish() { }
		});
	}
	
	/**
	 * Uses the saved login state to decide whether to post the stored credentials. Every outcome
	 * either opens the next screen, shows a retry dialog or closes the activity.
	 */
	private void getUserLoginState() {
		//미리 SharedPreferences 로부터 player의 로그인 유무 state를 가져온다
		final boolean tempLoginState = LocalStore.loadBooleanWithDefaultTrue(this, LocalStore.KEY_LOGIN_STATE);
		String secretMsg = "";
		
		if (tempLoginState == false) {
			// A saved logged-out state skips the network and moves straight to the next screen
			// with the member fields cleared.
			app.isMemberLoggedIn = false;
			app.isMemberValidityPresent = false;
			app.KstarLoggedInMemberPassWord = "";
			
			//로그인 장치 체크 실행 및 TabActivity 전환
			intentTabActivityWithRegiterGCM();
		} else {
			final String tempID = LocalStore.loadString(mContext, LocalStore.KEY_LOGIN_ID);
			final String tempPW = LocalStore.loadString(mContext, LocalStore.KEY_PASSWORD);
			// The device ID is sent with the ID and password so the server can tie the login to
			// this handset.
			final String deviceId = TelephoneState.getPhoneDeivceId(mContext);
			
			//로그인 정보 암호화 데이터 생성
			secretMsg = RequestUrl.getLoginSecretData(tempID, tempPW, deviceId);
			
			try {
				// The composed login message is AES-256 encoded before it is posted as the "msg"
				// parameter.
				secretMsg = AES256Cipher.AES_Encode(secretMsg, "YOUR_AES_256_KEY");
			} catch (Exception e) {
				Logging.show("AES256Cipher Exception : " + e.toString());
			}
			
			
			//암호화된 로그인 데이터 전송
			RequestParams params = new RequestParams(); 
			params.put("msg", secretMsg);
			PostAsyncHttpClient mHttpClient = new PostAsyncHttpClient();
			mHttpClient.requestHttpClient(RequestUrl.LOGIN_SECRET, params);
			mHttpClient.setOnPostResponse(new PostAsyncResponse() {
				
				@Override
				public void onStart() { }
				
                public void onSuccess(JSONArray resultContent, int Scussess) {
                	Logging.show("2. Succeeded Get User Login State Data");
                	
                	// The response is used only when auto-login was detected. Otherwise the user
                	// is treated as logged out, whatever the server returned.
                	if(isAutoLoginChecked) {
                		Logging.show("AUTO LOGIN CHECKED!");
	                	Logging.show("getUserLoginState Json Data : " + resultContent);
	                	
	                	try{
		        			if(resultContent != null){
		        				Logging.show("Json Length : " + resultContent.length());
		            			// Each element overwrites the same app fields, so the last
		            			// element's values remain.
		            			for(int i = 0; i < resultContent.length(); i++) {
		            				//json 정보 획득을 위해 앱 내부의 맨버변수에 데이터 저장
		            				//User Name과 Email 저장
		            				app.KstarLoggedInMember = resultContent.getJSONObject(i).getString("MemName");
		            				app.KstarLoggedInMemberEmail = resultContent.getJSONObject(i).getString("MemEMail");
		            				
		            				//만료 잔여 일자 구하기
		            				app.KstarLoggedInMemberRemainingDays = resultContent.getJSONObject(i).getInt("RemainDays");
		            				
		            				app.KstarLoggedInMemberId = resultContent.getJSONObject(i).getInt("MemId");
		            				app.KstarLoggedInMemberPoint = resultContent.getJSONObject(i).getInt("Point");
		            				app.KstarLoggedInMemberReferralCode = resultContent.getJSONObject(i).getString("RfrCode");
		            				app.KstarLoggedInMemberIsActived = resultContent.getJSONObject(i).getInt("IsActivated");
	            					Logging.show("KstarLoggedInMemberID : " + app.KstarLoggedInMemberId);
		            				//만료일자, 프리미엄 유무 중복값 보관
		            				Config.USER_VALID_REMAIN_DAY = app.KstarLoggedInMemberRemainingDays;
		            				
		            				// A MemId of -1 is treated as a failed login.
		            				if(app.KstarLoggedInMemberId != -1) {
		            					Logging.show("LOGIN SUCSESS!");
		            					
		            					//정상 로그인 상태 저장
		            					app.isMemberLoggedIn = true;
		            					app.KstarLoggedInMemberPassWord = LocalStore.loadString(mContext, LocalStore.KEY_PASSWORD);
		            					
		            					// A member counts as valid only with at least one day
		            					// left: 1 gives true, while 0 or a negative value gives
		            					// false.
		            					if(app.KstarLoggedInMemberRemainingDays > 0) {
		            						//사용 잔여 일수가 1일이라도 남아 있다면 유효 맴버임 확인 용
		            						app.isMemberValidityPresent = true;
		            					} else {
		            						app.isMemberValidityPresent = false;
		            					}
		            					
		            					app.KstarLoggedInTransTweetCount = resultContent.getJSONObject(i).getInt("TransTweetCount");
		    	            			app.KstarLoggedInApproveTweetCount = resultContent.getJSONObject(i).getInt("ApproveCount");
		    	            			// The ratio is scaled to a percentage and truncated, so
		    	            			// 0.456 becomes 45.
		    	            			app.KstarLoggedInApproveRatio = (int)(resultContent.getJSONObject(i).getDouble("ApproveRatio") * 100);
		    	            			app.KstarLoggedInMemberTPoint = resultContent.getJSONObject(i).getInt("T_Point");
		            					
		            					//최초 디바이스확인 실행 및 TabActivity 전환(callback)
			            				
		            					JsonAsyncHttpClient mJsonClient = new JsonAsyncHttpClient();
		            					// The device check sends the email from the response
		            					// together with the stored password and this device's ID.
		            					mJsonClient.requestHttpClient(RequestUrl.getDeviceCheckURL(app.KstarLoggedInMemberEmail, 
		            							LocalStore.loadString(mContext, LocalStore.KEY_PASSWORD), 
		            							TelephoneState.getPhoneDeivceId(mContext)));
		            					mJsonClient.setOnJsonResponse(new JsonResponse() {
											
											@Override
											public void onSuccess(JSONArray contents, int SuccessCode) {
												try{
													// The result code picks the path: -1 shows a toast
													// and closes, 0 asks whether to move the account to
													// this device, and 1 proceeds. Any other value falls
													// into the empty default.
													switch(contents.getJSONObject(0).getInt("Result")){
													case -1:
														ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
														finish();
														break;
													case 0:
														DialogFactory dialog = new DialogFactory(mContext, 
																getString(R.string.dialog_notice), 
																getString(R.string.device_check_dont_match), 
																DialogFactory.DIALOG_YES_NO);
														dialog.show();
														
														dialog.setOnDialogResponse(new DialogResponse() {
															@Override
															public void onPostiveClick() {
																
																// Yes sends a device update with the same email,
																// password and device ID.
																JsonAsyncHttpClient mUpdateJsonClient = new JsonAsyncHttpClient();
																mUpdateJsonClient.requestHttpClient(RequestUrl.getDeviceUpdateURL(app.KstarLoggedInMemberEmail, 
						            											LocalStore.loadString(mContext, LocalStore.KEY_PASSWORD), 
						            											TelephoneState.getPhoneDeivceId(mContext)));
																mUpdateJsonClient.setOnJsonResponse(new JsonResponse() {
																	
																	@Override
																	public void onSuccess(JSONArray contents,
																			int SuccessCode) {
																		try{
																			// Only a result of 1 proceeds to the next screen; -1
																			// and 0 both show the no-response toast and close.
																			switch(contents.getJSONObject(0).getInt("Result")){
																			case -1: 
																				ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
																				finish();
																				break;
																			case 0: 
																				ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
																				finish();
																			break;
																			case 1: 
																				ToastFactory.show(mContext, getString(R.string.device_new_updated), Toast.LENGTH_SHORT);
																				intentTabActivityWithRegiterGCM();
																				break;
																				default :
																			}
																		} catch(JSONException je){
																			// A missing or malformed Result field is handled
																			// like a server failure: a toast, then the activity
																			// closes.
																			ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
																			finish();
																		}
																	}
																	@Override public void onStart() { }
																	@Override public void onFinish() { }

																	@Override
																	public void onFailure(
																			Throwable error,
																			String Content) {
																		ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
																		finish();
																	}
																});
															}

															@Override
															public void onNeutralClick() { }

															@Override
															public void onNegativeClick() {
																// Declining the device change closes the app instead
																// of continuing on this device.
																finish();
															}
														});
														break;
													case 1:
														
														intentTabActivityWithRegiterGCM();
														break;
													default :
													}
												} catch(JSONException je){
													// An unreadable device-check reply shows the
													// no-response toast and closes the activity.
													ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
													finish();
												}
											}
											@Override public void onStart() {  }
											@Override public void onFinish() { }

											@Override
											public void onFailure(Throwable error, String Content) {
												ToastFactory.show(mContext, getString(R.string.network_server_no_response), Toast.LENGTH_SHORT);
												finish();
											}
										});
		            				} else {
		            					Logging.show("LOGIN FAIL!");
		            					
		            					app.isMemberLoggedIn = false;
		            					app.isMemberValidityPresent = false;
		            					app.KstarLoggedInMemberPassWord = "";
		            					
		            					//로그인 장치 체크 실행 및 TabActivity 전환
		            					intentTabActivityWithRegiterGCM();
		            				}
		    	            	}
		        			} else {
		        				// An empty (null) reply moves on without changing the login
		        				// fields.
		        				intentTabActivityWithRegiterGCM();
		        			}
	                	} catch(JSONException je){
	                		Logging.show("JSONException e : " + je.toString());
	                		// On a parse error the user is marked logged out and the flow still
	                		// moves to the next screen.
	                		app.isMemberLoggedIn = false;
	                		app.isMemberValidityPresent = false;
	                		intentTabActivityWithRegiterGCM();
	                	}
                	} else {
                		//미리 저장되어 있는 id, password를 이용해서 로그인 여부 파악한 결과, 자동로그인쪽에 체크 되어있지 않을 경우
                		//해당 로그인 패스워드를 아예 저장하지 않는다.
                		Logging.show("AUTO LOGIN NON CHECKED!");
                		
                		Logging.show("LOGIN FAIL!");
    					
    					// Without auto-login, the stored password is not kept in the app object.
    					app.isMemberLoggedIn = false;
    					app.isMemberValidityPresent = false;
    					app.KstarLoggedInMemberPassWord = "";
    					
    					//로그인 장치 체크 실행 및 TabActivity 전환 
    					intentTabActivityWithRegiterGCM();
                	}
				}
                
				@Override public void onFinish() { }
				
				@Override 
				public void onFailure(Throwable error, String Content) {
					Logging.show("2. Failed Get User Login State Data");
					
					// The retry button shows the progress bar again and calls getUserLoginState,
					// which re-reads the preferences and posts again.
					findViewById(R.id.progressbar_main).setVisibility(View.GONE);
					
					DialogFactory dialog = new DialogFactory(mContext, 
							getString(R.string.dialog_notice), 
							getString(R.string.network_server_no_response), 
							DialogFactory.DIALOG_RETRY_CLOSE);
					dialog.show();
					
					dialog.setOnDialogResponse(new DialogResponse() {
						@Override
						public void onPostiveClick() {
							findViewById(R.id.progressbar_main).setVisibility(View.VISIBLE);
							getUserLoginState();
						}

						@Override
						public void onNeutralClick() { 
						}

						@Override
						public void onNegativeClick() {
							finish();
						}
					});
				}
			});
		}
	}
	
	private void intentTabActivityWithRegiterGCM() {
		// GCM registration is started first; the screen change follows one second later on the UI
		// handler.
		registerGcm();
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				//Flurry Agent 보고서 확인을 위해 어플 실행 반응 체크
				FlurryAgent.logEvent("app_execute");
				//로그인 상태에 따른 무료 열람 횟수 초기화
				FreeViewManager.getInstance().setInitialFreeViewCount(app.isMemberLoggedIn);
			
				findViewById(R.id.progressbar_main).setVisibility(View.GONE);
				
				//프래퍼런스 이용 약관 사용자동의 유무 체크
				if(!LocalStore.loadBoolean(mContext, LocalStore.KEY_TOS)) {
					Intent intent = new Intent(mContext, KstarInfoTermsOfServiceActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(mContext, KstarTabHostActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 1000);
	}
	
	//Version Checking 후 큰 패치나 디비구조 바뀌었을 시 이쪽에서 SdBitmap이랑 DB초기화 시키면 됩니다.
	private class SdInitTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Runs off the UI thread and creates the three folders before copying the bundled view
		 * database. The task returns null and onPostExecute is empty, so nothing waits for it and
		 * the network chain runs at the same time.
		 */
		@Override
		protected Integer doInBackground(Void... unused) {
			//1. Make Folder for Star Bitmap (local -> SdCard and BitmapKey)
			fManager.createFolder(ConfigDB.LOCAL_DB_FILE_DIR);
			fManager.createFolder(Config.LOCAL_STARIMAGE_FOLDER);
			fManager.createFolder(ViewManagerDB.LOCAL_VIEW_DB_FOLDER);
			
			//2. VIEW DB 파일 복사(insert view_database.sqlite to local)
			File file = new File(ViewManagerDB.LOCAL_VIEW_DB_FOLDER + ViewManagerDB.DB_FILENAME);
			boolean exists = file.exists();
			
			// Copies only when the file is missing, so an existing database is kept unless
			// initActivity deleted it for a revision bump.
			if (!exists) {
			    Resources res = getResources();
			    AssetManager am = res.getAssets();
			    InputStream is;
				try {
					is = am.open("view_database.sqlite");
					OutputStream os = new FileOutputStream(ViewManagerDB.LOCAL_VIEW_DB_FOLDER + ViewManagerDB.DB_FILENAME);
					
					// Copies in 1024-byte chunks, writing only the bytes read. A 2500-byte asset
					// is written as 1024, 1024 and 452, and the loop ends when read returns -1.
					byte[] buffer = new byte[1024];
				    int length;
				    while ((length = is.read(buffer)) > 0){
				    	os.write(buffer, 0, length);
				    }
				    
				    os.flush();
				    os.close();
				    is.close();
				} catch (IOException e) {
				}
			}
			
		    return null;
		}
		
		@Override
		protected void onPostExecute(Integer unused) {
		}
	}
	
	/**
	 * Returns the package's versionName, or null when the package lookup fails.
	 */
	private String getAppVersion(){
		String mVersionNumber = null;
		try { 
			String pkg = getPackageName(); 
			mVersionNumber = getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (NameNotFoundException e) {
		}
		return mVersionNumber;
	}
	
	@Override
	protected void onPause() { 
		// Only calls super, so leaving the screen does not cancel pending requests or the delayed
		// runnable.
		super.onPause();
	}
	
	//인트로 화면에서는 뒤로 가기 무시
	@Override
	public void onBackPressed() {
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 Logging.show("requestCode : " + requestCode   + "  resultCode : " + resultCode + "  data : " + data);
				 
		// Results are forwarded to FacebookManager only while the Facebook setup is active.
		if(Config.isFaceBookFirstInit) {
			FacebookManager.getInstance().onActivityResultSession(requestCode, resultCode, data);
			if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE){
				if(resultCode != Activity.RESULT_OK) {
					// If Facebook authorization is cancelled, initActivity still runs so the app
					// can continue without Facebook; other non-OK results do not start it.
					if(resultCode == Activity.RESULT_CANCELED) initActivity();
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session is opened here and closed in onStop, so it covers the time the screen
		// is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); //API키값(Flurry API Key)
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this); 
	}

}
