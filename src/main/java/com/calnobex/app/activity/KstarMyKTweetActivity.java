/*
 * Loads the logged-in member's saved tweets from the app server into the shared list
 * app.myTweetList and shows them in a ListView, or a no-tweet text when the list is empty.
 * myTweetTransFrag keeps one language flag per tweet at the same index. The adapter reads that
 * flag to choose Korean or English text and flips it when the translate control is tapped,
 * swapping the text halfway through a two-part 3D flip. A row tap opens the detail screen through
 * the parent KstarTabGroupActivity, and a long press confirms and then deletes the tweet on the
 * server. Dialogs, progress and image loading all use getParent(), so the activity must run inside
 * a parent.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.data.TweetDataItem;
import com.calnobex.app.db.MyKStarTweetListDB;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.FreeViewManager;
import com.calnobex.app.helper.LocaleManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.imageloader.ImageLoader;
import com.calnobex.app.ui.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * List of My KStar Tweets
 *
 */
public class KstarMyKTweetActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Application object shared across activities; holds the tweet list, the login flags, the
	 * member id and the last clicked position.
	 */
	private CalnoBexApplication app = null;
	private KstarMyTweetListViewAdapter adapter = null;
	private ImageLoader imageLoader = null;
	
	/**
	 * Values stored in myTweetTransFrag: 0 shows the Korean text of a row and 1 shows the English
	 * text.
	 */
	private final int FLAG_KOREAN = 0;
	private final int FLAG_ENGLISH = 1;
	/**
	 * Index-aligned with app.myTweetList. For example, switching row 3 to English sets index 3 to
	 * 1, and getView then renders row 3 from getTextEng().
	 */
	private ArrayList<Integer> myTweetTransFrag = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		FlurryAgent.logEvent("activity_my_k_tweet");
		
		app = (CalnoBexApplication)this.getApplication();
		// The image loader is built with the parent activity as its context.
		imageLoader = new ImageLoader(getParent());
		
		// The request runs asynchronously; the list view is filled only when onSuccess calls
		// setDataListView.
		getMyKTweetDataFromAppServer();
		
		((ListView)findViewById(R.id.newTweetListView)).setOnItemClickListener(this);
		((ListView)findViewById(R.id.newTweetListView)).setOnItemLongClickListener(this);
		// Needed for the long-press delete handled in onItemLongClick.
		findViewById(R.id.newTweetListView).setLongClickable(true);
	}
	
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		isFreeViewCheck(position);
	}
	
	/**
	 * Opens the detail screen only when FreeViewManager allows free viewing for the current login
	 * and validity flags. The position is stored on the application object so the child activity
	 * started in tab slot 2 can use it.
	 */
	private void isFreeViewCheck(int position) {
		if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)) {
			app.myTweetItemClickPosition = position;
			
			KstarTabGroupActivity parentActivity = (KstarTabGroupActivity)getParent();
			if (parentActivity != null) {
				parentActivity.startChildActivity(getParent(), 2, "KstarDetailTweetActivity");
			}
		}
	}
	
	
	/**
	 * Replaces app.myTweetList with the list read from the local database, then rebuilds the list
	 * view from it.
	 */
	private void getMyKTweetDataFromSQLite() {
		app.myTweetList = MyKStarTweetListDB.getInstance().getMyKStarListFromDB();
		setDataListView();
	}
	
	private void getMyKTweetDataFromAppServer() {
		// The progress dialog stays up until onSuccess or onFailure cancels it.
		DialogProgress.showProgress(getParent());
		
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(
				RequestUrl.getMyKStarTxdURL(String.valueOf(app.KstarLoggedInMemberId)));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonData, int httpStatusCode) {
				Logging.show("json Length : " + jsonData.length());
				
				// The tweet list and the flag list are cleared together, so the flags stay aligned
				// with the tweets.
				if(app.myTweetList != null && app.myTweetList.size() > 0) {
					app.myTweetList.clear();
					myTweetTransFrag.clear();
				}
				
				for(int i = 0 ; i < jsonData.length() ; i++) {
					try {
						// Each array element carries a "post" string that is itself JSON and is
						// parsed again here. If any field is missing, the JSONException skips that
						// entry before either the tweet or its flag is added, so both lists stay
						// the same length.
						JSONObject jObject = new JSONObject( jsonData.getJSONObject(i).getString("post"));
						
						// Every occurrence of "@KSTsv1 " is stripped from the English text. For
						// example, "@KSTsv1 Hello" becomes "Hello".
						app.myTweetList.add(new TweetDataItem(jObject.getInt("TwitStarTableId"),
								jObject.getInt("MyKTweetTableId"),
								jObject.getString("TweetId"),
								jObject.getString("TweetText"),
								jObject.getString("TweetTextEnglish").replaceAll("@KSTsv1 ", ""),
								jObject.getString("PostDate"),
								jObject.getInt("TwitStarId"),
								jObject.getString("ImageUrl"),
								jObject.getString("MediaUrl")));
						
						// Every fetched tweet starts out showing its Korean text.
						myTweetTransFrag.add(FLAG_KOREAN);
					} catch (JSONException e) {

					}
				}
				
				// The progress dialog is closed before the list is built, and an empty result
				// shows the no-tweet text.
				DialogProgress.cancelProgress(getParent());
				setDataListView();
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// On network failure the progress dialog is closed and an OK-only notice is shown;
				// the list view is left as it was.
				DialogProgress.cancelProgress(getParent());
				DialogFactory dialogFactory = 
						new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// The tweet is deleted only after the user confirms; the neutral and negative buttons do
		// nothing.
		DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.kstar_my_list_delete_post), DialogFactory.DIALOG_YES_NO);
		dialogFactory.show();
		dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
			
			@Override
			public void onPostiveClick() {
				// The tweet id is read from the shared list when Yes is pressed, using the
				// position captured at the time of the long press.
				deleteMyTweetInAppServer(String.valueOf(app.KstarLoggedInMemberId), app.myTweetList.get(position).getTwitId());
			}
			
			@Override
			public void onNeutralClick() {
			}
			
			@Override
			public void onNegativeClick() {
			}
		});
		
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}
	
	private void deleteMyTweetInAppServer(String memId, String twitId) {
		DialogProgress.showProgress(getParent());
		
		JsonAsyncHttpClient json = new JsonAsyncHttpClient();
		// Note the argument order: tweet id first, then member id.
		json.requestHttpClient(RequestUrl.setMyKStarDelURL(twitId, memId));
		json.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonData, int httpStatusCode) {
				DialogProgress.cancelProgress(getParent());
				// The local list is left unchanged here. The group activity in tab 3 then finishes
				// its child in slot 2 and starts KstarMyKTweetActivity there again.
				setDataListView();
				
				if(app.mKstarTabGroup3Activity != null) {
					app.mKstarTabGroup3Activity.FinishTheActivity(2);
					app.mKstarTabGroup3Activity.startChildActivity(app.mKstarTabGroup3Activity, 2, "KstarMyKTweetActivity");
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable error, String content) {
				DialogProgress.cancelProgress(getParent());
				DialogFactory dialogFactory = 
						new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
			}
		});
	}
	
	/**
	 * Shows the no-tweet text when the list is empty; otherwise it attaches a new adapter over
	 * app.myTweetList.
	 */
	private void setDataListView() {
		if(app.myTweetList.size() <= 0) {
			findViewById(R.id.newTweetListView).setVisibility(View.GONE);
			findViewById(R.id.noTweetTextView).setVisibility(View.VISIBLE);
			
		} else {
			findViewById(R.id.newTweetListView).setVisibility(View.VISIBLE);
			findViewById(R.id.noTweetTextView).setVisibility(View.GONE);
			
			adapter = new KstarMyTweetListViewAdapter();
			adapter.notifyDataSetChanged();
			((ListView)findViewById(R.id.newTweetListView)).setAdapter(adapter);
		}
	}
	
	/**
	 * Reads app.myTweetList directly, so its row count always follows the shared list rather than
	 * a copy.
	 */
	public class KstarMyTweetListViewAdapter extends BaseAdapter {

		/**
		 * Caches the row's child views on the row through setTag, so recycled rows skip the
		 * findViewById calls.
		 */
		private class ViewHolder {
			public ImageView starIconImageView = null;
			public TextView teamNameTextView = null;
			public TextView starNameTextView = null;
			public TextView tweetText = null;
			public TextView tweetTempText = null;
			public LinearLayout transLanguageLayout = null;
			public Button transLanguageButton = null;
			public TextView txtPostDate = null;
		}
		
		public LayoutInflater inflater = null;
		
		public KstarMyTweetListViewAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return app.myTweetList.size();
		}

		@Override
		public TweetDataItem getItem(int position) {
			return app.myTweetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used by this list; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// A view is inflated only when none is offered for recycling. Its button starts with
			// the EN background, and the flag check further down corrects it.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_bookmark_item, null);
				viewHolder.starIconImageView = (ImageView)convertView.findViewById(R.id.imgViewUser);
				viewHolder.teamNameTextView = (TextView)convertView.findViewById(R.id.teamNameTextView);
				viewHolder.starNameTextView = (TextView)convertView.findViewById(R.id.starNameTextView);
				viewHolder.tweetText = (TextView)convertView.findViewById(R.id.txtViewTweets);
				viewHolder.tweetTempText = (TextView)convertView.findViewById(R.id.txtViewTmpText);
				viewHolder.transLanguageLayout = (LinearLayout)convertView.findViewById(R.id.translate_layout);
				viewHolder.transLanguageButton = (Button)convertView.findViewById(R.id.translate_btn);
				viewHolder.txtPostDate = (TextView)convertView.findViewById(R.id.txtViewTweetsPostDate);
				viewHolder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
				
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final TweetDataItem item = getItem(position);
			// Final copies, so the click listeners below can reach this row's views and tweet.
			final ViewHolder holder = viewHolder;
			
			// 트윗 아이템의 한글/영문 전환
			
			holder.transLanguageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Switching to English is gated by the free-view check, while switching back
					// to Korean always works. The flag changes before the animation, so a redraw
					// during the flip shows the new language.
					if(myTweetTransFrag.get(position) == FLAG_KOREAN) {
						if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)) {
							myTweetTransFrag.set(position, FLAG_ENGLISH);
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
							holder.transLanguageButton.setText("KR");
							applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getTextEng());	
						}
					} else {
						myTweetTransFrag.set(position, FLAG_KOREAN);
						holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
						holder.transLanguageButton.setText("EN");
						applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getText());
					}	
				}
			});		
			
			// Same toggle as the layout listener, so a tap on either the button or its surrounding
			// layout behaves the same way.
			holder.transLanguageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{	
					if(myTweetTransFrag.get(position) == FLAG_KOREAN) {
						if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)) {
							myTweetTransFrag.set(position, FLAG_ENGLISH);
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
							holder.transLanguageButton.setText("KR");
							applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getTextEng());	
						}
					} else {
						myTweetTransFrag.set(position, FLAG_KOREAN);
						holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
						holder.transLanguageButton.setText("EN");
						applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getText());
					}	
				}
			});						
			
			// Names that contain "_" are split at the first underscore. For example,
			// "TeamA_Member" shows "TeamA" as the team and " Member" as the star name.
			String starName = app.getStarNameByWebId(item.getStarWebId());
			
			if(starName.contains("_")) {			// 그룹타입
				viewHolder.teamNameTextView.setVisibility(View.VISIBLE);
				
				viewHolder.teamNameTextView.setText(starName.subSequence(0, starName.indexOf("_")));
				viewHolder.starNameTextView.setText(" " + starName.subSequence(starName.indexOf("_") + 1, starName.length()));
			} else {								// 개인 타입
				viewHolder.teamNameTextView.setText("");
				viewHolder.teamNameTextView.setVisibility(View.GONE);
				
				viewHolder.starNameTextView.setText(starName);
			}
			
			// The button is tagged with its row position as a string.
			viewHolder.transLanguageButton.setTag(position + "");
			
			// Reapplies the stored flag on every bind, so a recycled row shows the language chosen
			// for this position and not for the previous one.
			if(myTweetTransFrag.get(position) == FLAG_ENGLISH) {
				viewHolder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
				viewHolder.transLanguageButton.setText("KR");
				viewHolder.tweetText.setText(item.getTextEng());
				viewHolder.tweetTempText.setText(item.getTextEng());
			} else {
				viewHolder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
				viewHolder.transLanguageButton.setText("EN");
				viewHolder.tweetText.setText(item.getText());
				viewHolder.tweetTempText.setText(item.getText());
			}
			// The post date is formatted for the device's default locale.
			viewHolder.txtPostDate.setText(LocaleManager.getDateForamt(Locale.getDefault(), item.getPostDate(), false));
			
			// A placeholder is set first, so a recycled row does not keep the previous row's image
			// while the new one loads.
			viewHolder.starIconImageView.setImageResource(R.drawable.icon_back);
			String starImageAdress = app.getStarImageByWebId(item.getStarWebId());
			imageLoader.DisplayImage(starImageAdress, R.drawable.icon_back, viewHolder.starIconImageView);			
			viewHolder.starIconImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the star icon opens the star space screen when logged in, and the
					// login screen otherwise. There is no free-view check here.
					app.myTweetItemClickPosition = position;
					
					KstarTabGroupActivity parentActivity = (KstarTabGroupActivity)getParent();

					if(app.isMemberLoggedIn) {
						parentActivity.startChildActivity(getParent(), 2, "KstarStarSpaceTweetActivity");
					} else {
						parentActivity.startChildActivity(getParent(), 2, "KstarUserLoginActivity");
					}	
				}
			});
			
			return convertView;
		}
		
		/**
		 * Holds the most recently started flip; each half of the flip replaces it.
		 */
		private Rotate3dAnimation rotation = null;
		/**
		 * First half of the flip: it rotates the tweet text from start to end (0 to 90 as called),
		 * leaving it edge-on, then starts the second half from 90 to 180 with the new text.
		 */
		private void applyRotationOn(float start, float end, final TextView tweetText, final TextView tempText, final String text) {
			// The pivot is the view's centre at call time; it is 0 until the view has been laid
			// out.
			final float centerX = tweetText.getWidth() / 2.0f;
			final float centerY = tweetText.getHeight() / 2.0f;
			
			rotation = new Rotate3dAnimation(start, end, centerX, centerY, 90f, true, false);
			rotation.setDuration(200);
			// setFillAfter keeps the 90-degree pose until the second half begins, so the text does
			// not flash back between the halves.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					applyRotationOff(90, 180, tweetText, tempText, text);
				}
			});
			
			tweetText.startAnimation(rotation);
		}
		
		private void applyRotationOff(float start, float end, final TextView newsTweetText, final TextView tempText, final String text) {
			final float centerX = newsTweetText.getWidth() / 2.0f;
			final float centerY = newsTweetText.getHeight() / 2.0f;
			
			// The two boolean flags are reversed compared with the first half.
			rotation = new Rotate3dAnimation(start, end, centerX, centerY, 90f, false, true);
			rotation.setDuration(200);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The text is swapped while the view is still edge-on, so the change is not
					// seen. The temporary text view gets the same string, so both stay in sync.
					newsTweetText.setText(text);
					tempText.setText(text);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			
			newsTweetText.startAnimation(rotation);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Each activity in this group opens its own Flurry session and closes it in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
}
