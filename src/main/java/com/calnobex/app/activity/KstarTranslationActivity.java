/*
 * Shows a source tweet and up to ten user translations fetched from the server, with a live
 * countdown to the translation deadline. A logged-in user can submit a translation, like or unlike
 * one, refresh the list, and share an invite with a referral code. onCreate reads
 * app.translationPageParam and lays out the screen from its stored count; getTranslationData then
 * fills translationList, which the adapter reads directly, and rearranges the screen for the count
 * it received. setTimer starts a TimeThread that posts to handler once a second, and handler
 * redraws the countdown text. The thread is stopped on pause, on detach, at ten translations, and
 * when the deadline passes. Dialogs, progress and back presses go through getParent(), so the
 * screen runs inside a parent activity.
 */
package com.calnobex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.PostAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.AES256Cipher;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.toast.ToastFactory;
import com.loopj.android.http.RequestParams;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and edits the translations for one tweet; every dialog, progress indicator and back press
 * is routed to the hosting parent activity.
 */
public class KstarTranslationActivity extends Activity {
	
	/**
	 * Compared with the default locale's display country to choose word order in the countdown:
	 * for this country the "time left" label comes before the numbers, for any other it comes
	 * after.
	 */
	private final String STR_INDONESIA = "Indonesia";
	private Context mContext = null;
	private CalnoBexApplication app = null;

	/**
	 * Replaced by a new adapter on each successful non-empty load.
	 */
	private KstarTranslationListViewAdapter adapter = null;
	/**
	 * Shared by the loader and the adapter: getTranslationData clears and refills it, and the
	 * adapter reads it on every getCount and getView.
	 */
	private ArrayList<TranslationItems> translationList = new ArrayList<TranslationItems>();
	/**
	 * At most one countdown thread; null means none is ticking.
	 */
	private TimeThread thread = null;
	/**
	 * Deadline text from the page parameters in the "yyyy-MM-dd HH:mm:ss" format; the literal text
	 * "null" means there is no deadline and setTimer does nothing.
	 */
	private String endTimeString = null;
	private Calendar cal = null;
	private Date endDate = null;
	/**
	 * Deadline in epoch milliseconds, set by setTimer and read on every handler tick.
	 */
	private long endTime = -1;
	
	/**
	 * True until a load succeeds, so onResume skips reloading before the first result arrives;
	 * detaching sets it back to true.
	 */
	private boolean isFirst = true;
	
	private LayoutInflater layoutInflater = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Logging.show("Translation onCreate");
		setContentView(R.layout.activity_translation);
		
		FlurryAgent.logEvent("activity_translation");
		
		mContext = this;
		app = (CalnoBexApplication) getApplication();
		
		layoutInflater = getLayoutInflater();

		endTimeString = app.translationPageParam.getnTXDate();
		Logging.show("endTimeString : " + endTimeString);
		
		// With ten or more translations, participation is closed: the header is moved into the
		// list, the entry box is hidden and the end text shows completion instead of a countdown.
		if(app.translationPageParam.getTxCount() >= 10) {
			
			((ListView) findViewById(R.id.translationListView)).addHeaderView(layoutInflater.inflate(R.layout.activity_translation_header, null));
			((ListView) findViewById(R.id.translationListView)).setAdapter(null);
			
			// The header is added to the list before any adapter is set, the order older ListView
			// versions require, and the separate header layout is hidden so it does not appear
			// twice.
			findViewById(R.id.translationHeaderLayout).setVisibility(View.GONE);
			((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_participate_complete));
			findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.GONE);
		} else {
			
			// With no translations yet, the header stays as its own layout and the empty list is
			// hidden; the first result is what moves it into the list.
			if(app.translationPageParam.getTxCount() == 0) {
				
				findViewById(R.id.translationHeaderLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.translationListView).setVisibility(View.GONE);
				
			} else {
				
				((ListView) findViewById(R.id.translationListView)).addHeaderView(layoutInflater.inflate(R.layout.activity_translation_header, null));
				((ListView) findViewById(R.id.translationListView)).setAdapter(null);
				
				findViewById(R.id.translationHeaderLayout).setVisibility(View.GONE);
			}
			
			// Below ten translations the entry box stays open.
			findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.VISIBLE);
		}
		
		// Sets the tweet text before the load, so it is visible while the request is pending.
		setKorText();
		
		getTranslationData(app.translationPageParam.getKstarTweetId());
		
		// Guests see a hint asking them to log in, and both the input and the submit button are
		// disabled.
		if(!app.isMemberLoggedIn) {
			((EditText) findViewById(R.id.transEnterEditText)).setHint(getString(R.string.translation_request_login_use));
			findViewById(R.id.transEnterEditText).setEnabled(false);
			findViewById(R.id.transRegisterButton).setEnabled(false);
		}
		
		((EditText) findViewById(R.id.transEnterEditText)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		 // Called again after some loads; setOnClickListener keeps only one listener per view, so
		 // repeat calls replace the earlier ones rather than adding to them.
		 setButtonListener();
	}
	
	/**
	 * Wires the submit, refresh and invite buttons.
	 */
	private void setButtonListener() {
		findViewById(R.id.transRegisterButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Spaces are removed before counting, so "ab c d" counts as 4 and is rejected; at
				// least five non-space characters are needed.
				if(((EditText) findViewById(R.id.transEnterEditText)).getText().toString().replace(" ", "").length() >= 5) {
					
					// Asks for confirmation first; the text is read again when the user confirms,
					// so edits made while the dialog is open are the ones that get sent.
					final DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.translation_question_register), DialogFactory.DIALOG_YES_NO);
					dialog.show();
					dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {
						
						@Override
						public void onPostiveClick() {

							// The text is trimmed, then each double quote is escaped with a
							// backslash, so say "hi" becomes say \"hi\" before it goes into the
							// payload.
							String contentParam = ((EditText) findViewById(R.id.transEnterEditText)).getText().toString().trim();
							contentParam = contentParam.replace("\"", "\\\"");
							setTranslationData(app.translationPageParam.getKstarTweetId(), contentParam);
						}
						
						@Override
						public void onNeutralClick() { }
						
						@Override
						public void onNegativeClick() { }
					});
				} else {
					ToastFactory.show(mContext, getString(R.string.translation_more_five_characters), Toast.LENGTH_SHORT);
				}
			}
		});
		
		findViewById(R.id.transRefreshButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual refresh runs the same full load and layout update as the first load.
				getTranslationData(app.translationPageParam.getKstarTweetId());
			}
		});
		
		findViewById(R.id.transInviteTeacherButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Builds a plain-text share with the invite message, the member's referral code in
				// brackets, a line break and the store link, then shows a chooser.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, 
									getString(R.string.invite_teacher_message)	+ " "
									+ getString(R.string.referral_code)+ "[ "
									+ app.KstarLoggedInMemberReferralCode   + " ]" + "\n"
									+ getString(R.string.app_market_url));
			 	startActivity(Intent.createChooser(sendIntent, getString(R.string.kstar_detail_image_share)));
			}
		});
	}
	
	private void setKorText() {
		
		if(app.translationPageParam.getKoreanTweet().contains("http://")) {
			
			if(app.translationPageParam.getKoreanTweet().startsWith("http://")) {
				
				// a tweet that is only a link has no space after it
				int spaceIndex = app.translationPageParam.getKoreanTweet().indexOf(" ");
				// Without a space the whole text is the link, and replacing it leaves an empty
				// string.
				String setText = spaceIndex < 0 ? app.translationPageParam.getKoreanTweet() : app.translationPageParam.getKoreanTweet().substring(0, spaceIndex);
				((TextView) findViewById(R.id.transKoreanText)).setText(app.translationPageParam.getKoreanTweet().replace(setText, ""));
				
			} else {
				((TextView) findViewById(R.id.transKoreanText)).setText(app.translationPageParam.getKoreanTweet().substring(0, app.translationPageParam.getKoreanTweet().indexOf("http://")-1));
			}
		} else {
			((TextView) findViewById(R.id.transKoreanText)).setText(app.translationPageParam.getKoreanTweet());
		}
		
		// On touch, the list is asked not to take over the gesture, so the text view can scroll
		// itself; returning false still passes the event to the view.
		findViewById(R.id.transKoreanText).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				((ListView) findViewById(R.id.translationListView)).requestDisallowInterceptTouchEvent(true);
				return false;
			}
        });
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setTimer() {
		
		if(!endTimeString.equals("null")) {
			
			setStopTimer();
			
			if(thread == null)  {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Parsed as local time by the default-zone formatter, starting at index 0.
				endDate = sf.parse(endTimeString, new ParsePosition(0));
				endTime = endDate.getTime();
				thread = new TimeThread(handler);
				thread.start();
			}
		}
	}
	
	/**
	 * Stops and drops the countdown thread only if it is still running.
	 */
	private void setStopTimer() {
		if(thread != null && thread.isAlive()) {
			thread.stopForever();
			thread = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logging.show("Translation onResume()");
		
		if(!isFirst)
			getTranslationData(app.translationPageParam.getKstarTweetId());
	}
	
	protected void onRestart() {
		Logging.show("Translation onRestart");
		super.onRestart();
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logging.show("trans onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Submits a translation. The tweet id, member email and content are built into one payload,
	 * encrypted with AES256Cipher and posted as the "msg" parameter. The response result code
	 * picks a toast, and on success a second encrypted request refreshes the member's points.
	 */
	private void setTranslationData(final String twitId, final String content) {

		DialogProgress.showProgress(getParent());
		
		String secretParam=RequestUrl.getInputTransSecretData(twitId,
				app.KstarLoggedInMemberEmail,content);

		try {
			// An encryption failure is only logged; the request below is still made.
			secretParam=AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
		} catch (Exception e) {
			Logging.show("Exception : " + e.toString());
		}
			
		RequestParams params=new RequestParams();
		params.put("msg", secretParam);
		
		PostAsyncHttpClient asyncHttpClient = new PostAsyncHttpClient();
		
		asyncHttpClient.requestHttpClient(RequestUrl.INPUT_TRANS_SECRET, params);
		asyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {

			@Override
			public void onStart() {}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {

				DialogProgress.cancelProgress(getParent());
				
				Logging.show("jsonArray String : " + jsonArray.toString());
				
				if(jsonArray != null && jsonArray.length() > 0) {
					for(int i = 0; i < jsonArray.length(); i++) {
						try {
							
							Logging.show("jsonArray.getJSONObject(i) : " + jsonArray.getJSONObject(i).toString());
							
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
							Logging.show("jsonObject.getInt(result) : " + jsonObject.getInt("result"));
							// The codes -3, -2, -1 and 0 each show their own toast and change
							// nothing else; any other code shows nothing.
							switch (jsonObject.getInt("result")) {
								case -3:
									ToastFactory.show(mContext, getString(R.string.translation_register_today_end), Toast.LENGTH_SHORT);
									break;
									
								case -2:
									ToastFactory.show(mContext, getString(R.string.translation_register_already), Toast.LENGTH_SHORT);
									break;
									
								case -1:
									ToastFactory.show(mContext, getString(R.string.translation_register_complete), Toast.LENGTH_SHORT);
									break;
									
								case 0:
									ToastFactory.show(mContext, getString(R.string.translation_register_fail), Toast.LENGTH_SHORT);
									break;
									
								// On success the returned t_point is stored first, then the
								// member's current points are requested with a payload built and
								// encrypted the same way.
								case 1:
									ToastFactory.show(mContext, getString(R.string.translation_register_success), Toast.LENGTH_SHORT);
									
									app.KstarLoggedInMemberTPoint = jsonObject.getInt("t_point");
									
									String secretParam=RequestUrl.getUserPointSecretData(app.KstarLoggedInMemberEmail);
									
									try {
										secretParam=AES256Cipher.AES_Encode(secretParam, "YOUR_AES256_KEY");
									} catch (Exception e) {
										Logging.show("Exception : " + e.toString());
									}
								
								    RequestParams params=new RequestParams();
								    params.put("msg", secretParam);
								    
								    PostAsyncHttpClient asyncHttpClient = new PostAsyncHttpClient();
								    asyncHttpClient.requestHttpClient(RequestUrl.GET_POINT_SECRET, params);
								    asyncHttpClient.setOnPostResponse(new PostAsyncHttpClient.PostAsyncResponse() {
								    	
										@Override public void onStart() {}
										@Override public void onFinish() {}
										
										@Override
										public void onSuccess(JSONArray jsonArray, int responseCode) {
											// Each "post" object gives the new point total. The
											// tab host's user info is redrawn, the list is
											// reloaded and the input is cleared, so the input is
											// cleared only after this second request succeeds.
											if(jsonArray != null && jsonArray.length() > 0) {
												for(int i = 0; i < jsonArray.length(); i++) {
													JSONObject jsonObject;
													try {
														jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
														
														app.KstarLoggedInMemberPoint = jsonObject.getInt("point");
														KstarTabHostActivity.setUserInfo();
														
														getTranslationData(twitId);

														((EditText) findViewById(R.id.transEnterEditText)).setText("");
														
													} catch (JSONException e) {}
												} 
											}
										}
										
										@Override
										public void onFailure(Throwable e, String response) {}
									});
								    
									break;
							}
							
						} catch (JSONException e) {
							
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				
				DialogProgress.cancelProgress(getParent());
				final DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {

					@Override	public void onNeutralClick() {}
					
					@Override
					public void onPostiveClick() {
						setTranslationData(twitId, content);
					}
					
					@Override	public void onNegativeClick() {}
				});
			}
		});
		
	}
	
	/**
	 * Loads the translations for a tweet and rearranges the screen for the count received. Each
	 * element's "post" string is parsed into idx, MemName, Content, RegDate, LikeCount and
	 * Visible. Afterwards the list shows as full, as one to nine rows, or as the empty state.
	 */
	private void getTranslationData(final String twitId) {

		Logging.show("Translation getTranslationData()");

		DialogProgress.showProgress(getParent());
		
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getTranslationDataURL(twitId));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

			@Override public void onStart() {}

			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {

				Logging.show("jsonArray : " + jsonArray  + " length : " + jsonArray.length());
				
				if(jsonArray != null && jsonArray.length() > 0) {
					
					// The old rows are cleared only when the response has elements; an empty
					// response leaves the list as it was.
					if(translationList != null && translationList.size() > 0)
						translationList.clear();
					
					for(int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
							// An element missing any of these fields is dropped, so the final
							// count can be less than the array length.
							translationList.add(new TranslationItems(jsonObject.getInt("idx"), jsonObject.getString("MemName"), jsonObject.getString("Content"), jsonObject.getString("RegDate"), jsonObject.getInt("LikeCount"), jsonObject.getInt("Visible")));
							
						} catch (JSONException e) { }
					}

					DialogProgress.cancelProgress(getParent());
					
					// Stores the new count so the layout onCreate picks next time matches this
					// result.
					app.translationPageParam.setTxCount(translationList.size());

					Logging.show("translationList.size() : " + translationList.size());
					if(translationList.size() > 0) {
						// Ten or more means full: the entry box is hidden, the title shows
						// "(n/10)" and the countdown is stopped.
						if(translationList.size() >= 10) {
							
							// The completion text is set 1050 ms later rather than at once; the
							// timer is stopped below, so no later tick replaces it.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_participate_complete));
								}
							}, 1050);
							
							findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.GONE);
							
							((TextView) findViewById(R.id.transListTitleText)).setText(getString(R.string.translation_list_text) + " (" + translationList.size() + "/" + "10)");
							
							setStopTimer();
						} else {

							// Exactly one row means the screen may still be in the empty state
							// from an earlier load. If the separate header is visible it is moved
							// into the list, and the listeners, tweet text and timer are set up
							// again.
							if(translationList.size() == 1) {
								
								if(findViewById(R.id.translationHeaderLayout).getVisibility() == View.VISIBLE) {
									
									((ListView) findViewById(R.id.translationListView)).addHeaderView(layoutInflater.inflate(R.layout.activity_translation_header, null));
									((ListView) findViewById(R.id.translationListView)).setAdapter(null);
									
									findViewById(R.id.translationHeaderLayout).setVisibility(View.GONE);
							
									findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.VISIBLE);
								    findViewById(R.id.nothingTranslationTextView).setVisibility(View.GONE);
								    
									((TextView) findViewById(R.id.transListTitleText)).setText(getString(R.string.translation_list_text) + " (" + translationList.size() + "/" + "10)");

										
								} else {
	
									findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.VISIBLE);
								    findViewById(R.id.nothingTranslationTextView).setVisibility(View.GONE);
								    
									((TextView) findViewById(R.id.transListTitleText)).setText(getString(R.string.translation_list_text) + " (" + translationList.size() + "/" + "10)");
								}
				
								setButtonListener();
								setKorText();
								setTimer();
								
								
							} else {
							
								findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.VISIBLE);
								
								((TextView) findViewById(R.id.transListTitleText)).setText(getString(R.string.translation_list_text) + " (" + translationList.size() + "/" + "10)");
								
									// Between two and nine rows, only the entry box, the title and
									// the timer are refreshed.
									setTimer();
							}
						}
						
						// For any non-empty result the list is shown, the empty views are hidden
						// and a new adapter is bound.
						findViewById(R.id.translationListView).setVisibility(View.VISIBLE);
						findViewById(R.id.nothingTranslationTextView).setVisibility(View.GONE);
						findViewById(R.id.translationHeaderLayout).setVisibility(View.GONE);
						
						adapter = new KstarTranslationListViewAdapter();
						((ListView) findViewById(R.id.translationListView)).setAdapter(adapter);
						
						adapter.notifyDataSetChanged();
					}
				
				} else {
					
					// Empty state: the separate header and the "no translations" text are shown,
					// the entry box stays open and the timer runs.
					DialogProgress.cancelProgress(getParent());
					
					findViewById(R.id.translationHeaderLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.translationListView).setVisibility(View.GONE);

					((TextView) findViewById(R.id.transListTitleText)).setText(getString(R.string.translation_list_text) + " (" + translationList.size() + "/" + "10)");
					findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.nothingTranslationTextView).setVisibility(View.VISIBLE);
					
					setButtonListener();
					setTimer();
					setKorText();
				}
				// Set after any successful response, empty or not, which lets onResume reload from
				// then on.
				isFirst = false;
			}

			@Override
			public void onFailure(Throwable e, String response) {
				
				DialogProgress.cancelProgress(getParent());
				final DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {

					@Override	public void onNeutralClick() {}
					
					@Override
					public void onPostiveClick() {
						getTranslationData(twitId);
					}
					
					@Override	public void onNegativeClick() {}
				});
			}

			@Override public void onFinish() {}
		});
	}
	
	/**
	 * Binds translationList rows; it holds no copy of the data, so getCount and getView always see
	 * the list's current contents.
	 */
	public class KstarTranslationListViewAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;

		public KstarTranslationListViewAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override public int getCount() {
			return translationList.size();
		}

		@Override public TranslationItems getItem(int position) {
			return translationList.get(position);
		}

		@Override public long getItemId(int position) {
			// Row ids are not used and are always 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
         	final TranslationItems item = getItem(position);
			ViewHolder holder;
			
			if (convertView == null) {
				
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_translation_item, null);
				
				holder.transWholeLayout = (LinearLayout) convertView.findViewById(R.id.transWholeLayout);
				holder.transDivider = (ImageView) convertView.findViewById(R.id.transDivider);
				holder.translationRankTextView = (TextView) convertView.findViewById(R.id.translationRankTextView);
				holder.transItemLayout = (LinearLayout) convertView.findViewById(R.id.transItemLayout);
				holder.translationStateTextView = (TextView) convertView.findViewById(R.id.translationStateTextView);
				holder.translationLikeTextView = (TextView) convertView.findViewById(R.id.translationLikeTextView);
				holder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
				holder.translatedDateTextView = (TextView) convertView.findViewById(R.id.translatedDateTextView);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The rank is the position plus one, so the first row shows "1"; header views do not
			// shift adapter positions.
			holder.translationRankTextView.setText(position+1+"");
			
			Logging.show("item.getTransLationState() : " + item.getTransLationState());
			Logging.show("item.getId() : " + item.getId());
			
			Logging.show("app.KstarLoggedInMember: " + app.KstarLoggedInMember +" item.getUserName() : " + item.getUserName());
			// The logged-in member's own translation gets the highlighted background; every other
			// row, including any row when nobody is logged in, gets the normal one.
			if(app.KstarLoggedInMember != null && app.KstarLoggedInMember.equals(item.getUserName())) {
				holder.transItemLayout.setBackgroundResource(R.drawable.list_pressed_on);
			} else {
				holder.transItemLayout.setBackgroundResource(R.drawable.list_pressed_off);
			}
			
			holder.translationStateTextView.setText(item.getTransLationState());
			
			holder.userNameTextView.setText(item.getUserName());
			holder.translatedDateTextView.setText(item.getDate());
			holder.translationLikeTextView.setText(item.getLike()+"");
			// The listener is set again on every bind because rows are recycled; this keeps the
			// captured item matched to the row's current position.
			holder.translationLikeTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override public void onClick(View v) {
					listAndDislike(item);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views so a recycled row needs no repeated lookups.
		 */
		private class ViewHolder {
			
			public LinearLayout transWholeLayout = null;
			public ImageView transDivider = null;
			public TextView translationRankTextView = null;
			public LinearLayout transItemLayout = null;
			public TextView translationStateTextView = null;
			public TextView translationLikeTextView = null;
			public Button translationLikeBtn = null;
			public TextView userNameTextView = null;
			public TextView translatedDateTextView = null;
		}
	}
	
	/**
	 * Sends a like for one translation as the logged-in member. Each element's integer "post"
	 * gives the outcome: 1 shows a toast and reloads the list, 0 asks whether to withdraw an
	 * existing like, and -1 shows a failure toast.
	 */
	private void listAndDislike(final TranslationItems item) {

		DialogProgress.showProgress(getParent());
		
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getTranslationLikeURL(item.getId(), app.KstarLoggedInMemberEmail));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
			
			@Override public void onStart() {}
			
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				
				Logging.show("onSuccess : " + jsonArray.toString());
				
				DialogProgress.cancelProgress(getParent());
				
				if(jsonArray != null && jsonArray.length() > 0) {
					
					for(int i = 0; i < jsonArray.length(); i++) {
						
						try {
							Logging.show("return : " + jsonArray.getJSONObject(i).getInt("post"));

							switch(jsonArray.getJSONObject(i).getInt("post")) {
							
								case 1:		ToastFactory.show(mContext, getString(R.string.recommend_plus), Toast.LENGTH_SHORT);	getTranslationData(app.translationPageParam.getKstarTweetId());	break;
								case 0:		showCancelRecommend(item.getId()); break;
								case -1:		ToastFactory.show(mContext, getString(R.string.recommend_fail), Toast.LENGTH_SHORT); break;
							}
							
						} catch (JSONException e) { }
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				
				DialogProgress.cancelProgress(getParent());
				ToastFactory.show(mContext, getString(R.string.recommend_fail), Toast.LENGTH_SHORT);
			}

			@Override public void onFinish() {}
		});
	}
	
	/**
	 * After confirmation, withdraws the member's like on translation txid. A 1 shows a toast and
	 * reloads the list, and a 0 shows a failure toast.
	 */
	private void showCancelRecommend(final int txid) {
		
		final DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.translation_like_cancel_question), DialogFactory.DIALOG_YES_NO);
		dialog.show();
		dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {
			
			@Override
			public void onPostiveClick() {
				
				DialogProgress.showProgress(getParent());
				
				JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
				jsonAsyncHttpClient.requestHttpClient(RequestUrl.getTranslationLikeCancelURL(txid, app.KstarLoggedInMemberEmail));
				jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
					
					@Override public void onStart() {}
					
					@Override
					public void onSuccess(JSONArray jsonArray, int responseCode) {
						if(jsonArray != null && jsonArray.length() > 0) {
							
							for(int i = 0; i < jsonArray.length(); i++) {
								
								try {
									switch(jsonArray.getJSONObject(i).getInt("post")) {
									
										case 1:		ToastFactory.show(mContext, getString(R.string.recommend_minus), Toast.LENGTH_SHORT);	getTranslationData(app.translationPageParam.getKstarTweetId());	break;
										case 0:		ToastFactory.show(mContext, getString(R.string.recommend_fail), Toast.LENGTH_SHORT); break;
									}
								} catch (JSONException e) { }
							}
						}
						
						// The progress indicator is closed after all elements are handled,
						// including when the array is null or empty.
						DialogProgress.cancelProgress(getParent());
					}
					
					@Override
					public void onFailure(Throwable e, String response) {
						
						DialogProgress.cancelProgress(getParent());	
						ToastFactory.show(mContext, getString(R.string.recommend_fail), Toast.LENGTH_SHORT);
					}

					@Override public void onFinish() {}
				});
			}
			
			@Override	public void onNeutralClick() {}
			@Override	public void onNegativeClick() {}
		});
	}
	
	/**
	 * One translation row. The server's "Content" is kept as transLationState, "RegDate" as date,
	 * "LikeCount" as like and "Visible" as selected.
	 */
	public class TranslationItems {
		
		int id = -1;
		String userName = null;
		String transLationState = null;
		String date = null;
		int like = -1;
		int selected = -1;
		
		public TranslationItems(int id,  String userName, String transLationState, String date, int like, int selected) {
			
			this.id = id;
			this.userName = userName;
			this.transLationState = transLationState;
			this.date = date;
			this.like = like;
			this.selected = selected;
		}
		
		public int getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}
		
		public String getTransLationState() {
			return transLationState;
		}
		
		public String getDate() {
			return date;
		}
		
		public int getSelected() {
			return selected;
		}

		public int getLike() {
			return like;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Logging.show("Translation onPause()");
		
		if(thread != null && thread.isAlive()) {
			thread.stopForever();
			thread = null;
		}
	}
	
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        Logging.show("Translation onAttachedToWindow()");
        
        getTranslationData(app.translationPageParam.getKstarTweetId());
    }
	
	@Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logging.show("Translation onDetachedFromWindow()");
        
        isFirst = true;
        
        if(thread != null && thread.isAlive()) {
			thread.stopForever();
			thread = null;
		}
    }
	
	/**
	 * Back presses are handed to the hosting activity.
	 */
	@Override public void onBackPressed() { getParent().onBackPressed(); }
	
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
    
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update
	 * views for ticks sent from TimeThread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler =  new Handler() {
        
        @SuppressLint("SimpleDateFormat")
		@Override
        public void handleMessage(Message msg) {

            // Splits the time left into days, hours, minutes and seconds. For 90061000 ms: days =
            // 1; 90061000 % 86400000 = 3661000, giving 1 hour; 3661000 % 3600000 = 61000, giving 1
            // minute; 61000 % 60000 = 1000, giving 1 second.
            cal = Calendar.getInstance();
            Date curDate = cal.getTime();
            long curTime = curDate.getTime();
            
            long diffValue = endTime - curTime;

            // Below one day, the day count is set to 0.
            long diffDays = diffValue < 1000*60*60*24 ? 0 : diffValue / (24*60*60*1000);
        	long diffHours = diffValue % (24*60*60*1000) / (60*60*1000);
        	long diffMinute = diffValue % (24*60*60*1000) % (60*60*1000) / (60*1000);
        	long diffSeconds = diffValue % (24*60*60*1000) % (60*60*1000) % (60*1000) / 1000;
        	
        	Logging.show("Translation : " + diffDays + " " + diffHours + " " + diffMinute + " " + diffSeconds);
        	
        	// Each branch shows only the largest non-zero unit and the units below it, and only
        	// when all of those are positive. Any zero below breaks the match. For example, 2
        	// minutes 0 seconds fails every branch and falls to the last one, which shows "0 days
        	// 0 hours 2 minutes 0 seconds".
        	if(diffDays > 0 && diffHours > 0 && diffMinute > 0 && diffSeconds > 0) {
        		if(Locale.getDefault().getDisplayCountry().equals(STR_INDONESIA)) {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_time_left) + " " + diffDays + getString(R.string.translation_days) + " " + diffHours + getString(R.string.translation_hours) + " " + diffMinute + getString(R.string.translation_minutes) + " " + diffSeconds + getString(R.string.translation_seconds));
        		} else {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(diffDays + getString(R.string.translation_days) + " " + diffHours + getString(R.string.translation_hours)+ " " + diffMinute + getString(R.string.translation_minutes)+ " " + diffSeconds + getString(R.string.translation_seconds) + " " + getString(R.string.translation_time_left));
        		}
        	} else if(diffDays <= 0 && diffHours > 0 && diffMinute > 0 && diffSeconds > 0) {
        		if(Locale.getDefault().getDisplayCountry().equals(STR_INDONESIA)) {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_time_left) + " " + diffHours + getString(R.string.translation_hours)+ " " + diffMinute + getString(R.string.translation_minutes)+ " " + diffSeconds + getString(R.string.translation_seconds));
        		} else {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(diffHours + getString(R.string.translation_hours)+ " " + diffMinute + getString(R.string.translation_minutes)+ " " + diffSeconds + getString(R.string.translation_seconds) + " " + getString(R.string.translation_time_left));
        		}
        	} else if(diffDays <= 0 && diffHours <= 0 && diffMinute > 0 && diffSeconds > 0) {
        			if(Locale.getDefault().getDisplayCountry().equals(STR_INDONESIA)) {
        				((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_time_left) + " " + diffMinute + getString(R.string.translation_minutes)+ " " + diffSeconds + getString(R.string.translation_seconds));
        			} else {
        				((TextView) findViewById(R.id.endTitmeTextView)).setText(diffMinute + getString(R.string.translation_minutes)+ " " + diffSeconds + getString(R.string.translation_seconds) + " " + getString(R.string.translation_time_left));
        			}
        	} else if(diffDays <= 0 && diffHours <= 0 && diffMinute <= 0 && diffSeconds > 0) {
        		if(Locale.getDefault().getDisplayCountry().equals(STR_INDONESIA)) {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_time_left) + " " + diffSeconds + getString(R.string.translation_seconds));
        		} else {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(diffSeconds + getString(R.string.translation_seconds) + " " + getString(R.string.translation_time_left));
        		}
        	} else if(diffDays <= 0 && diffHours <= 0 && diffMinute <= 0 && diffSeconds <= 0) {
        		((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_timed));
        		
        		findViewById(R.id.transEnterRegisterBoxLayout).setVisibility(View.GONE);
        		
        		if(thread != null && thread.isAlive()) {
        			thread.stopForever();
	      			thread = null;
        		}
        	} else {
        		if(Locale.getDefault().getDisplayCountry().equals(STR_INDONESIA)) {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(getString(R.string.translation_time_left) + " " + diffDays + getString(R.string.translation_days) + " " + diffHours + getString(R.string.translation_hours) + " " + diffMinute + getString(R.string.translation_minutes) + " " + diffSeconds + getString(R.string.translation_seconds));
        		} else {
        			((TextView) findViewById(R.id.endTitmeTextView)).setText(diffDays + getString(R.string.translation_days) + " " + diffHours + getString(R.string.translation_hours)+ " " + diffMinute + getString(R.string.translation_minutes)+ " " + diffSeconds + getString(R.string.translation_seconds) + " " + getString(R.string.translation_time_left));
        		}
        	}
        };
    };
    
    /**
     * Background ticker that sends one empty message to its handler about once a second until
     * stopForever is called.
     */
    public class TimeThread extends Thread {

   	 /**
   	  * Loop flag; after it is cleared the loop ends once the current sleep finishes, so one more
   	  * tick can still arrive.
   	  */
   	 private boolean isRun = true;
   	 /**
   	  * When true, the loop blocks in wait() after its next sleep until pauseNResume(false) or
   	  * stopForever wakes it.
   	  */
   	 private boolean isWait = false;
   	 private Handler handler = null;
   	 
   	 public TimeThread(Handler handler) {
   		 super();
   		 this.handler = handler;
   	 }
   	 
   	 public void pauseNResume(boolean _isWait) {
   		 synchronized(this) {
   			 isWait = _isWait;
   			 notify();	// 대기상태의 쓰레드를 실행시킨다.
   		 }
   	 }
   	 
   	 public void stopForever() {
   		 synchronized(this) {
   			 this.isRun = false;
   			 this.notify();// 일시정지를 모두 꺼준다.
   		 }
   	 }
   	 
   	 public void run() {
   		// Sleeps first, so the first tick comes about one second after start; interrupting the
   		// sleep only ends it early.
   		while(isRun) {
   			try {
				 Thread.sleep(1000);
			} catch (Exception e) { }
   			
	   		if(isWait) {
	   			try {
	   			    synchronized(this) {
	   			    	wait();	// 카운트를 멈춘다.
	   			    }
   			 	} catch (Exception e) { }
	   		}
        
   			 // The handler ignores the message contents and recomputes the time left from the
   			 // clock on each tick.
   			 handler.sendEmptyMessage(0);
   		 }
   	 }
   }
    
}
