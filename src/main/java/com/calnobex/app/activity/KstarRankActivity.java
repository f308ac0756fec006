/*
 * Shows a ranked list that switches between two kinds of JSON data: hot tweets for a day, week or
 * month period, and a translator ranking. The four buttons set currentRankType and call one of two
 * fetch methods. Each fetch shows a progress dialog, parses every element's "post" string into
 * items, then sets a fresh adapter on the one shared ListView and swaps the header rows. Tweets
 * live in the application object's rankTweetList, with rankTweetTransFlag and rankTweetViewCount
 * kept parallel to it by index, while translator rows live in transRankList. The activity runs
 * inside a tab group parent, whose context it uses for dialogs, image loading, navigation and back
 * handling.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.data.TransRankItems;
import com.calnobex.app.data.TweetDataItem;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogFactory.DialogResponse;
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
 * Implements OnClickListener so the four period and translator buttons share one handler that
 * branches on the view id.
 */
public class KstarRankActivity extends Activity implements OnClickListener {

	private CalnoBexApplication app = null;
	private KstarTransRankListAdapter transAdapter = null;
	/**
	 * Each adapter is rebuilt after every successful fetch of its kind, so these hold only the
	 * most recent instance.
	 */
	private KstarTweetRankListAdapter tweetAdapter = null;

	/**
	 * Built with the parent activity's context and shared by every tweet row to load star icons.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Rows for the translator ranking, rebuilt from the server on each translator fetch and read
	 * by KstarTransRankListAdapter.
	 */
	private ArrayList<TransRankItems> transRankList = new ArrayList<TransRankItems>();
	/**
	 * One entry per tweet in app.rankTweetList, same index; FLAG_KOREAN means the row shows the
	 * original text, FLAG_ENGLISH the translated text.
	 */
	private ArrayList<Integer> rankTweetTransFlag = new ArrayList<Integer>();
	/**
	 * View counts parsed alongside each tweet, index-aligned with app.rankTweetList.
	 */
	private ArrayList<Integer> rankTweetViewCount = new ArrayList<Integer>();

	private final int FLAG_KOREAN = 0;
	/**
	 * Only these two values are ever stored in rankTweetTransFlag; the tweet adapter flips between
	 * them.
	 */
	private final int FLAG_ENGLISH = 1;

	/**
	 * Marks translator mode in currentRankType; it is never sent to the server, unlike the three
	 * period codes below.
	 */
	private final String RANK_TRANS = "TRANS";
	/**
	 * The period codes are passed as-is to RequestUrl.getHotTweetWithParameter, so they must match
	 * what that URL builder expects.
	 */
	private final String RANK_TODAY = "d";
	private final String RANK_WEEK = "w";
	private final String RANK_MONTH = "m";

	/**
	 * Decides whether list clicks open a tweet and which period a retry refetches; every button
	 * case sets it before fetching.
	 */
	private String currentRankType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		FlurryAgent.logEvent("activity_rank");

		app = (CalnoBexApplication) getApplication();
		// getParent() is the hosting tab group activity; the loader is given that context rather
		// than this activity's.
		imageLoader = new ImageLoader(getParent());

		// The screen opens on the daily ranking, so the day button's highlight is expected to come
		// from the layout itself.
		currentRankType = RANK_TODAY;

		// Starts the request before the views below are wired; the response arrives asynchronously
		// and touches these views only in its callback.
		getRankDataWithType(currentRankType);

		LinearLayout transTopRowLayout = (LinearLayout) findViewById(R.id.transTopRowLayout);
		// The translator header row is hidden and the blank spacer shown, matching tweet mode; the
		// translator callback reverses both.
		transTopRowLayout.setVisibility(View.GONE);

		LinearLayout hotRankBlankLayout = (LinearLayout) findViewById(R.id.hotRankBlanklayout);
		hotRankBlankLayout.setVisibility(View.VISIBLE);

		Button transRankBtn = (Button) findViewById(R.id.transRankButton);
		transRankBtn.setOnClickListener(this);
		Button dayRankBtn = (Button) findViewById(R.id.dayRankButton);
		dayRankBtn.setOnClickListener(this);
		Button weekRankBtn = (Button) findViewById(R.id.weekRankButton);
		weekRankBtn.setOnClickListener(this);
		Button monthRankBtn = (Button) findViewById(R.id.monthRankButton);
		monthRankBtn.setOnClickListener(this);

		// The one ListView serves both modes; only its adapter is swapped.
		ListView rankListView = (ListView) findViewById(R.id.hotRankListView);
		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In translator mode positions index transRankList, not the tweet list, so clicks
				// are ignored to avoid opening an unrelated tweet.
				if(!currentRankType.equals(RANK_TRANS)){
					Logging.show("listView ItemClick position : " + position);
					isFreeViewCheck(position);
				}
			}
		});

	}

	/**
	 * Every case follows the same order: store the new mode, start its fetch, then mark the
	 * pressed button with the on background and bold text and reset the other three to off and
	 * normal.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dayRankButton:
			currentRankType = RANK_TODAY;
			getRankDataWithType(currentRankType);

			findViewById(R.id.transRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.dayRankButton).setBackgroundResource(R.drawable.menu_btn_on);
			findViewById(R.id.weekRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.monthRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			((Button) findViewById(R.id.monthRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.transRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.dayRankButton)).setTypeface(null, Typeface.BOLD);
			((Button) findViewById(R.id.weekRankButton)).setTypeface(null, Typeface.NORMAL);

			break;			

		case R.id.weekRankButton:
			currentRankType = RANK_WEEK;
			getRankDataWithType(currentRankType);

			findViewById(R.id.transRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.dayRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.weekRankButton).setBackgroundResource(R.drawable.menu_btn_on);
			findViewById(R.id.monthRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			((Button) findViewById(R.id.monthRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.transRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.dayRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.weekRankButton)).setTypeface(null, Typeface.BOLD);

			break;			
		case R.id.monthRankButton:
			currentRankType = RANK_MONTH;
			getRankDataWithType(currentRankType);

			findViewById(R.id.transRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.dayRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.weekRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.monthRankButton).setBackgroundResource(R.drawable.menu_btn_on);
			((Button) findViewById(R.id.monthRankButton)).setTypeface(null, Typeface.BOLD);
			((Button) findViewById(R.id.transRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.dayRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.weekRankButton)).setTypeface(null, Typeface.NORMAL);

			break;			

		case R.id.transRankButton:
			currentRankType = RANK_TRANS;
			// Translator data comes from a separate endpoint and parser, unlike the three period
			// cases that share getRankDataWithType.
			getRankTransData();

			findViewById(R.id.transRankButton).setBackgroundResource(R.drawable.menu_btn_on);
			findViewById(R.id.dayRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.weekRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			findViewById(R.id.monthRankButton).setBackgroundResource(R.drawable.menu_btn_off);
			((Button) findViewById(R.id.monthRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.transRankButton)).setTypeface(null, Typeface.BOLD);
			((Button) findViewById(R.id.dayRankButton)).setTypeface(null, Typeface.NORMAL);
			((Button) findViewById(R.id.weekRankButton)).setTypeface(null, Typeface.NORMAL);
			break;
		}
	}

	/**
	 * Fetches the translator ranking and fills transRankList; on failure offers a retry dialog
	 * whose positive button simply calls this method again.
	 */
	private void getRankTransData(){
		// The progress dialog is cancelled in both onSuccess and onFailure, so every request path
		// closes it.
		DialogProgress.showProgress(getParent());

		JsonAsyncHttpClient jsHttpClient = new JsonAsyncHttpClient();
		// The request is started before the response listener is attached; delivery of the
		// callbacks relies on JsonAsyncHttpClient invoking them asynchronously after this method
		// returns.
		jsHttpClient.requestHttpClient(RequestUrl.getRankTeacherURL());
		jsHttpClient.setOnJsonResponse(new JsonResponse() {

			@Override
			public void onSuccess(JSONArray jArray, int statusCode) {

				Logging.show(" jsonArray length : " + jArray.length());
				// An empty array leaves transRankList untouched, so the previous ranking is shown
				// again with a new adapter.
				if(jArray.length() > 0){
					if(transRankList != null && transRankList.size() > 0){			
						transRankList.clear();
					}

					// Each element wraps its record as a JSON string under "post", so it is parsed
					// a second time; elements that fail either step are skipped.
					for(int i = 0; i < jArray.length() ; i++){
						JSONObject jObject;
						try {
							jObject = new JSONObject(jArray.getJSONObject(i).getString("post"));
						} catch (JSONException e) {
							continue;
						}
						try {
							// Rank is the array index plus one, so a skipped element still uses up
							// its number. The last value is the approval percentage in integer
							// math: 7 approvals of 9 translations gives 700 / 9 = 77; a zero count
							// gives 0 instead of dividing by zero.
							transRankList.add(new TransRankItems(i+1,
									jObject.getString("Name"),
									jObject.getInt("T_Point"),
									jObject.getInt("TransTweetCount"),
									jObject.getInt("TransTweetCount") == 0 ? 0 : jObject.getInt("ApproveCount") * 100 / jObject.getInt("TransTweetCount")
									));
							Logging.show("added");
						} catch (JSONException e) {

						}
					}

				}

				DialogProgress.cancelProgress(getParent());
				// A new adapter is created on each success and set on the list, replacing the
				// tweet adapter if one was showing.
				transAdapter = new KstarTransRankListAdapter();

				((ListView) findViewById(R.id.hotRankListView)).setAdapter(transAdapter);

				transAdapter.notifyDataSetChanged();

				// Translator mode shows the column header row and hides the blank spacer used in
				// tweet mode.
				LinearLayout transTopRowLayout = (LinearLayout) findViewById(R.id.transTopRowLayout);
				transTopRowLayout.setVisibility(View.VISIBLE);

				LinearLayout hotRankBlankLayout = (LinearLayout) findViewById(R.id.hotRankBlanklayout);
				hotRankBlankLayout.setVisibility(View.GONE);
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

				// DIALOG_RETRY_CLOSE gives retry and close choices; only the positive (retry)
				// callback does anything here.
				DialogFactory dialog = new DialogFactory(getParent(), 
						getString(R.string.dialog_notice), 
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogResponse(){

					@Override
					public void onNeutralClick() {

					}

					@Override
					public void onPostiveClick() {
						getRankTransData();
					}

					@Override
					public void onNegativeClick() {

					}

				});
			}
		});
	}

	/**
	 * Fetches the hot tweet ranking for the given period code, fills app.rankTweetList and its
	 * parallel lists, and rebinds the list to a new tweet adapter.
	 */
	private void getRankDataWithType(String type) {
		DialogProgress.showProgress(getParent());

		JsonAsyncHttpClient jsHttpClient = new JsonAsyncHttpClient();
		jsHttpClient.requestHttpClient(RequestUrl.getHotTweetWithParameter(type));
		jsHttpClient.setOnJsonResponse(new JsonResponse() {

			@Override
			public void onSuccess(JSONArray jArray, int statusCode) {
				// On a null or empty array the existing tweets stay in place and are shown again.
				if(jArray != null && jArray.length() > 0){
					// The three lists are cleared together so they stay index-aligned; the clear
					// runs only when the shared tweet list already has entries.
					if(app.rankTweetList != null && app.rankTweetList.size() > 0){
						app.rankTweetList.clear();
						rankTweetTransFlag.clear();
						rankTweetViewCount.clear();
					}

					for(int i = 0; i < jArray.length() ; i++){
						try {
							// As with the translator data, each record is a JSON string under
							// "post" that needs a second parse.
							final JSONObject jObject = new JSONObject(jArray.getJSONObject(i).getString("post"));

							final TweetDataItem tweetData = new TweetDataItem(jObject.getInt("TwitUserTableId"), 
									jObject.getInt("TwitListTableId"),
									jObject.getString("TwitId"),
									jObject.getString("TwitText"),
									jObject.getString("TwitTextEng").replaceAll("@KSTsv1 ", ""),
									jObject.getString("PostDate"),
									jObject.getInt("TwitUserId"),
									jObject.getString("TwitStarImageUrl"),
									jObject.getString("MediaUrl")
									);

							// The three adds happen after every field has parsed, so a
							// JSONException anywhere in the record skips it without leaving one
							// list longer than the others.
							rankTweetViewCount.add(jObject.getInt("ViewCount"));
							app.rankTweetList.add(tweetData);
							// Every new tweet starts in original-text mode.
							rankTweetTransFlag.add(FLAG_KOREAN);
						} catch (JSONException e) {

						}
					}
				}

				DialogProgress.cancelProgress(getParent());
				tweetAdapter = new KstarTweetRankListAdapter();

				((ListView) findViewById(R.id.hotRankListView)).setAdapter(tweetAdapter);

				tweetAdapter.notifyDataSetChanged();

				// Tweet mode hides the translator header row and shows the blank spacer, the
				// reverse of the translator callback.
				LinearLayout transTopRowLayout = (LinearLayout) findViewById(R.id.transTopRowLayout);
				transTopRowLayout.setVisibility(View.GONE);

				LinearLayout hotRankBlankLayout = (LinearLayout) findViewById(R.id.hotRankBlanklayout);
				hotRankBlankLayout.setVisibility(View.VISIBLE);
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

				DialogFactory dialog = new DialogFactory(getParent(), 
						getString(R.string.dialog_notice), 
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogResponse(){

					@Override
					public void onNeutralClick() {

					}

					@Override
					public void onPostiveClick() {
						// Retries with the current mode rather than the failed type, so if the
						// user switched period meanwhile the newer choice is fetched.
						getRankDataWithType(currentRankType);
					}

					@Override
					public void onNegativeClick() {

					}

				});
			}
		});
	}

	/**
	 * Opens the detail screen for a tweet only when FreeViewManager allows viewing for the current
	 * login and validity state; otherwise nothing happens here.
	 */
	private void isFreeViewCheck(int position){
		if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)){
			// The detail screen is given the tweet through this shared application field rather
			// than an intent extra, so it must be set before the child activity starts.
			app.rankTweetItemClickPosition = position;

			// The cast assumes the parent is the tab group; the null check only covers a missing
			// parent.
			KstarTabGroupActivity kstarParentActivity = (KstarTabGroupActivity)getParent();
			if(kstarParentActivity != null){
				kstarParentActivity.startChildActivity(getParent(), 3, "KstarDetailTweetActivity");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Back is forwarded to the tab group so it can handle its own child stack instead of finishing
	 * this activity alone.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts the analytics session for this visible period; onStop ends it so starts and ends
		// stay paired.
		FlurryAgent.onStartSession(KstarRankActivity.this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(KstarRankActivity.this);
	}

	/**
	 * Adapter over transRankList showing rank, user name, points and approval percentage per
	 * translator.
	 */
	public class KstarTransRankListAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;

		public KstarTransRankListAdapter(){
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return transRankList.size();
		}

		@Override
		public TransRankItems getItem(int position) {
			return transRankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; nothing here relies on ids, and the click handler uses the
			// position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TransRankItems transItem = getItem(position);

			final ViewHolder holder;
			// Standard view-holder reuse: a recycled row already carries its holder as a tag, so
			// lookups by id happen once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_ranking_trans_item, null);

				holder.rankImageView =  (ImageView)convertView.findViewById(R.id.rankImageView);
				holder.rankTextView = (TextView)convertView.findViewById(R.id.rankTextView);
				holder.transUserNameTextView = (TextView)convertView.findViewById(R.id.transUserNameTextView);
				holder.transPointTextView = (TextView)convertView.findViewById(R.id.transPointTextView);
				holder.transValueTextView = (TextView)convertView.findViewById(R.id.transValueTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(transItem.getUserName().equals(transRankList.get(position).getUserName())){
				// The first three rows get a medal image and hide the number; later rows hide the
				// image and show position plus one, so row 4 reads "4". Both views are set in
				// every branch because a recycled row may come from the other case.
				switch(position){
				case 0:
					holder.rankImageView.setVisibility(View.VISIBLE);
					holder.rankImageView.setBackgroundResource(R.drawable.rank_trans_1);

					holder.rankTextView.setVisibility(View.GONE);
					break;
				case 1:
					holder.rankImageView.setVisibility(View.VISIBLE);
					holder.rankImageView.setBackgroundResource(R.drawable.rank_trans_2);

					holder.rankTextView.setVisibility(View.GONE);
					break;
				case 2:
					holder.rankImageView.setVisibility(View.VISIBLE);
					holder.rankImageView.setBackgroundResource(R.drawable.rank_trans_3);

					holder.rankTextView.setVisibility(View.GONE);
					break;
				default:
					holder.rankImageView.setVisibility(View.GONE);

					holder.rankTextView.setVisibility(View.VISIBLE);
					holder.rankTextView.setText(String.valueOf(position + 1));
					break;
				}
			}

			holder.transUserNameTextView.setText(transItem.getUserName());
			holder.transPointTextView.setText(String.valueOf(transItem.getTransPoint()));
			holder.transValueTextView.setText(String.valueOf(transItem.getTransValue()));

			return convertView;
		}

		private class ViewHolder {
			public ImageView rankImageView = null;

			public TextView rankTextView = null;
			public TextView transUserNameTextView = null;
			public TextView transPointTextView = null;
			public TextView transValueTextView = null;
		}
	};

	/**
	 * Adapter over app.rankTweetList that shows each tweet with its rank, star name, date and
	 * icon, and lets each row flip between original and translated text with a two-step 3D turn.
	 */
	public class KstarTweetRankListAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;
		/**
		 * Holds the most recent animation; each half of a flip replaces it.
		 */
		private Rotate3dAnimation rotation = null;

		public KstarTweetRankListAdapter(){
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the application-wide list, which getRankDataWithType refills before creating
			// this adapter.
			return app.rankTweetList.size();
		}

		@Override
		public TweetDataItem getItem(int position) {
			return app.rankTweetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TweetDataItem item = getItem(position);

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_ranking_item, null);

				holder.rankTextView = (TextView)convertView.findViewById(R.id.rankTextView);
				holder.starIconImageView = (ImageView)convertView.findViewById(R.id.imgViewUser);
				holder.rankMarkImageView = (ImageView)convertView.findViewById(R.id.rankMarkImageView);

				holder.teamNameTextView = (TextView)convertView.findViewById(R.id.teamNameTextView);
				holder.starNameTextView = (TextView)convertView.findViewById(R.id.starNameTextView);

				holder.tweetText = (TextView)convertView.findViewById(R.id.txtViewTweets);
				holder.tweetTempText = (TextView)convertView.findViewById(R.id.txtViewTmpText);

				holder.transLanguageLayout = (LinearLayout)convertView.findViewById(R.id.translate_layout);
				holder.transLanguageButton = (Button)convertView.findViewById(R.id.translate_btn);

				holder.txtPostDate = (TextView)convertView.findViewById(R.id.txtViewTweetsPostDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(item.getText().equals(app.rankTweetList.get(position).getText())){
				Logging.show("Hot Rank position : " + position);
				// Only the top three rows get a rank mark; the default branch hides it so a
				// recycled row does not keep an old mark.
				switch(position){
				case 0:
					holder.rankMarkImageView.setVisibility(View.VISIBLE);
					holder.rankMarkImageView.setBackgroundResource(R.drawable.rank_1);
					break;
				case 1:
					holder.rankMarkImageView.setVisibility(View.VISIBLE);
					holder.rankMarkImageView.setBackgroundResource(R.drawable.rank_2);
					break;
				case 2:
					holder.rankMarkImageView.setVisibility(View.VISIBLE);
					holder.rankMarkImageView.setBackgroundResource(R.drawable.rank_3);
					break;
				default:
					holder.rankMarkImageView.setVisibility(View.GONE);
					break;
				}
			}

			// Listeners are re-attached on every bind because a recycled row now stands for a
			// different position, item and holder captured here.
			holder.transLanguageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching to the translated text is gated by FreeViewManager, while
					// switching back to the original is always allowed. The flag is stored per
					// position so the choice survives scrolling.
					if(rankTweetTransFlag.get(position) == FLAG_KOREAN){
						if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)){
							rankTweetTransFlag.set(position, FLAG_ENGLISH);
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
							holder.transLanguageButton.setText("KR");
							// The final text is handed to the flip rather than set now, so it
							// changes only when the view is edge-on at 90 degrees.
							applyRotationOn(0.0f, 90.0f, holder.tweetText, holder.tweetTempText, item.getTextEng());
						}
					}else{
						rankTweetTransFlag.set(position, FLAG_KOREAN);
						holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
						holder.transLanguageButton.setText("EN");
						applyRotationOn(0.0f, 90.0f, holder.tweetText, holder.tweetTempText, item.getText());
					}
				}
			});

			// Same toggle as the layout listener above, so tapping either the button or its
			// surrounding layout flips the text.
			holder.transLanguageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(rankTweetTransFlag.get(position) == FLAG_KOREAN){
						if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)){
							rankTweetTransFlag.set(position, FLAG_ENGLISH);
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
							holder.transLanguageButton.setText("KR");
							applyRotationOn(0.0f, 90.0f, holder.tweetText, holder.tweetTempText, item.getTextEng());
						}
					}else{
						rankTweetTransFlag.set(position, FLAG_KOREAN);
						holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
						holder.transLanguageButton.setText("EN");
						applyRotationOn(0.0f, 90.0f, holder.tweetText, holder.tweetTempText, item.getText());
					}
				}
			});

			// Rank label is position plus one, e.g. position 0 shows "1. ".
			holder.rankTextView.setText(String.valueOf(position+1) + ". ");
			String starName = app.getStarNameByWebId(item.getStarWebId());
			// A star name of the form "Team_Name" is split at the first underscore: "Team" goes in
			// the team view and " Name" with a leading space in the star view; a name without an
			// underscore hides the team view and is shown whole.
			if(starName.contains("_")) {
				holder.teamNameTextView.setVisibility(View.VISIBLE);
				holder.teamNameTextView.setText(starName.subSequence(0, starName.indexOf("_")));
				holder.starNameTextView.setText(" " + starName.subSequence(starName.indexOf("_") + 1, starName.length()));
			} else {
				holder.teamNameTextView.setText("");
				holder.teamNameTextView.setVisibility(View.GONE);
				holder.starNameTextView.setText(starName);
			}

			// The button's tag records its row position as a string.
			holder.transLanguageButton.setTag(String.valueOf(position));
			// Restores the text and button for the stored language, since the row view may have
			// been left showing another tweet or language; the button always offers the other
			// language.
			if(rankTweetTransFlag.get(position) == FLAG_ENGLISH){
				holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
				holder.transLanguageButton.setText("KR");
				holder.tweetText.setText(item.getTextEng());
				holder.tweetTempText.setText(item.getTextEng());
			}else{
				holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
				holder.transLanguageButton.setText("EN");
				holder.tweetText.setText(item.getText());
				holder.tweetTempText.setText(item.getText());
			}

			holder.txtPostDate.setText(LocaleManager.getDateForamt(Locale.getDefault(), item.getPostDate(), false));

			// Resets to the placeholder first so a recycled row does not show the previous star's
			// picture while the new one loads.
			holder.starIconImageView.setImageResource(R.drawable.icon_back);

			String imageAddress = app.getStarImageByWebId(item.getStarWebId());
			imageLoader.DisplayImage(imageAddress, R.drawable.icon_back, holder.starIconImageView);

			holder.starIconImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// As with the detail screen, the target activity finds the tweet through this
					// shared position, so it is set before navigation.
					app.rankTweetItemClickPosition = position;
					KstarTabGroupActivity kstarParentActivity = (KstarTabGroupActivity)getParent();
					// Logged-in users go to the star's page; others are sent to the login screen
					// instead.
					if(app.isMemberLoggedIn){
						kstarParentActivity.startChildActivity(getParent(), 3, "KstarStarSpaceTweetActivity");
					}else{
						kstarParentActivity.startChildActivity(getParent(), 3, "KstarUserLoginActivity");
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			public TextView rankTextView = null;
			public ImageView starIconImageView = null;
			public ImageView rankMarkImageView = null;
			public TextView teamNameTextView = null;
			public TextView starNameTextView = null;
			public TextView tweetText = null;
			public TextView tweetTempText = null;
			public LinearLayout transLanguageLayout = null;
			public Button transLanguageButton = null;
			public TextView txtPostDate = null;
		}

		/**
		 * First half of the flip: turns the tweet view from start to end (0 to 90 degrees at the
		 * call sites) around its centre over 200 ms, then chains the second half when it ends. A
		 * 300 by 80 view turns around (150, 40).
		 */
		private void applyRotationOn(float start, float end, final TextView tweetTextView, final TextView tweetTempTextView, final String tweetText){
			final float centerX = tweetTextView.getWidth() / 2.0f;
			final float centerY = tweetTextView.getHeight() / 2.0f;

			rotation =	new Rotate3dAnimation(start, end, centerX, centerY, 90.0f, true, false);
			rotation.setDuration(200);
			// Fill-after keeps the view at 90 degrees, edge-on, until the second half starts, so
			// the old text does not flash back.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The second half continues from 90 to 180 degrees and carries the new text
					// along.
					applyRotationOff(90.0f, 180.0f, tweetTextView, tweetTempTextView, tweetText);
				}
			});
			tweetTextView.startAnimation(rotation);
		}

		/**
		 * Second half of the flip: runs from start to end (90 to 180 degrees) with the same
		 * duration and centre rule, swapping the text at its start.
		 */
		private void applyRotationOff(float start, float end, final TextView tweetTextView, final TextView tweetTempTextView, final String tweetText){
			final float centerX = tweetTextView.getWidth() / 2.0f;
			final float centerY = tweetTextView.getHeight() / 2.0f;

			rotation =	new Rotate3dAnimation(start, end, centerX, centerY, 90.0f, false, true);
			rotation.setDuration(200);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Setting both views at the start means the text changes while the view is
					// still edge-on, so the swap is not seen.
					tweetTextView.setText(tweetText);
					tweetTempTextView.setText(tweetText);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			tweetTextView.startAnimation(rotation);
		}
	};
}
