/*
 * Shows two pull-to-refresh tweet lists inside a tab, one of new tweets and one of translation
 * tweets, and switches between them with two tab buttons. Each list is loaded by an asynchronous
 * JSON request whose success handler fills a list held on the application object and then rebuilds
 * an inner adapter that reads that list directly. Flags for first load, pull-down refresh and
 * pull-up append decide whether the shared list is cleared, whether a progress dialog is shown and
 * whether the scroll position is restored. The new-tweet list keeps a parallel per-row language
 * list that must stay index-aligned with it. Screens open through the hosting tab group activity.
 */
package com.calnobex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.KstarTabHostActivity;
import com.calnobex.app.R;
import com.calnobex.app.config.Config;
import com.calnobex.app.config.NetworkState;
import com.calnobex.app.data.NewTweetDataItem;
import com.calnobex.app.data.TransTweetDataItem;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogOneTime;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.FreeViewManager;
import com.calnobex.app.helper.LocaleManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.helper.ReviewPopUpManager;
import com.calnobex.app.imageloader.ImageLoader;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;
import com.calnobex.app.ui.Rotate3dAnimation;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KstarNewTweetActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Tab identifiers; the active one is kept in currentTab and mirrored into app.currentTab1State
	 * for code outside this activity.
	 */
	public static final int TAB_NEWTWEET = 88;
	public static final int TAB_TRANSTWEET = 89;
	
    private CalnoBexApplication app = null;
    private Context mContext = null;
    private ArrayList<Integer> newTweetTransFrag = new ArrayList<Integer>();   // per-row language state of the new tweet list
    private ImageLoader imageLoader = null;
    private LayoutInflater inflater = null;
    /**
     * Offset sent as the first request argument; pull-up adds 15 to it and pull-down or a tab
     * reload sets it back to 0.
     */
    private int newPageStart = 0;
    /**
     * Always 15 when a request is made; the request receives it divided by 3, so 15 becomes 5.
     */
    private int newPageLast = 15;
    /**
     * Offset for the translation list request; every first load and reload sets it to 0 before
     * fetching, and pull-up adds 15.
     */
    private int transTweetItemSize = 15;
    private KstarNewTweetListViewAdapter newTweetListAdapter = null;
    private KstarTransTweetListViewAdapter transTweetListAdapter = null;
    /**
     * Values stored per row in newTweetTransFrag: FLAG_KOREAN shows getText(), FLAG_ENGLISH shows
     * getTextEng().
     */
    private final int FLAG_KOREAN = 0;
	private final int FLAG_ENGLISH = 1;
    private PullToRefreshListView newTweetlistView = null;
    private PullToRefreshListView transTweetlistView = null;
    /**
     * True only while a pull-down on the new list is in flight; it suppresses the progress dialog
     * and makes the handler replace the list.
     */
    private boolean isNewListTouchRefresh = false;
    /**
     * True only while a pull-up on the new list is in flight; the handler then appends and shows
     * an added-count toast.
     */
    private boolean isNewListTouchAdd = false;
    /**
     * True until the first successful non-empty load; while true the handler replaces the list,
     * skips restoring the scroll position and shows the ad once.
     */
    private boolean isNewFirstInit = true;
    private boolean isTransListTouchRefresh = false;
    private boolean isTransListTouchAdd = false;
    private boolean isTransFirstInit = true;
    /**
     * Decides which list a repeated tab tap reloads and which click position field isFreeViewCheck
     * writes.
     */
    private int currentTab = TAB_NEWTWEET;
    /**
     * Holds whichever half of the text flip animation was created last; each half replaces it.
     */
    private Rotate3dAnimation rotation = null;
    private AnimationDrawable frame = null; 
    
    @Override 
    public void onCreate(Bundle savedInstanceState)
    {        
        // The layout must be set before the findViewById calls below, and initActivity runs last
        // because it needs both list views and the listeners wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tweet_list);
        FlurryAgent.logEvent("activity_new_tweet");
        mContext = this;
        app = (CalnoBexApplication)getApplication();
        inflater = getLayoutInflater();
        // The hosting parent activity serves as the context here and for the dialogs, since this
        // activity runs inside a tab group.
        imageLoader = new ImageLoader(getParent());
        newTweetlistView = (PullToRefreshListView)findViewById(R.id.newTweetListView);
        transTweetlistView = (PullToRefreshListView)findViewById(R.id.transTweetListView);
        findViewById(R.id.newTweetTabButton).setOnClickListener(this);
        findViewById(R.id.transTweetTabButton).setOnClickListener(this);
        initActivity();
    }

	/**
	 * Handles the two tab buttons: it restyles both buttons, then either reloads the tab already
	 * showing or just swaps which list is visible.
	 */
	public void onClick(View v)
	{
    	switch (v.getId()) 
    	{
		    case R.id.newTweetTabButton :
		    
				// The flow text belongs only to the translation tab; clearing its selected state
				// also stops its marquee scrolling.
				findViewById(R.id.transFlowText).setVisibility(View.GONE);
				findViewById(R.id.transFlowText).setSelected(false);
		    	findViewById(R.id.newTweetTabButton).setBackgroundResource(R.drawable.menu_btn_on);
		    	findViewById(R.id.transTweetTabButton).setBackgroundResource(R.drawable.menu_btn_off);
		    	((Button)findViewById(R.id.newTweetTabButton)).setTypeface(null, Typeface.BOLD);
		    	((Button)findViewById(R.id.transTweetTabButton)).setTypeface(null, Typeface.NORMAL);
		    	
		    	// A tap on the tab that is already active reloads from the first page;
		    	// isNewFirstInit is set back to true so the handler clears the list and does not
		    	// restore the old scroll position.
		    	if(currentTab == TAB_NEWTWEET) 
		    	{
			    	isNewListTouchRefresh = false;
			    	isNewListTouchAdd = false;
			    	isNewFirstInit = true;
			    	newPageStart = 0;
			    	newPageLast = 15;
			    	getNewTweetDataWithIndex(newPageStart, newPageLast);
		    	}
		    	else
		    	{
		    		// Coming from the translation tab, the new list already holds data, so only
		    		// the visibility changes.
		    		newTweetlistView.setVisibility(View.VISIBLE);
		    		transTweetlistView.setVisibility(View.GONE);
		    	}
		    	
		    	currentTab = TAB_NEWTWEET;
		    	app.currentTab1State = TAB_NEWTWEET;
				break;
			case R.id.transTweetTabButton :
				
				findViewById(R.id.transFlowText).setVisibility(View.VISIBLE);
				findViewById(R.id.transFlowText).setSelected(true);
				
				findViewById(R.id.newTweetTabButton).setBackgroundResource(R.drawable.menu_btn_off);
		    	findViewById(R.id.transTweetTabButton).setBackgroundResource(R.drawable.menu_btn_on);
		    	((Button)findViewById(R.id.newTweetTabButton)).setTypeface(null, Typeface.NORMAL);
		    	((Button)findViewById(R.id.transTweetTabButton)).setTypeface(null, Typeface.BOLD);
		    	
				// Same reload as for the new tab: offset 0 and first-load state, so the
				// translation list is replaced.
				if(currentTab == TAB_TRANSTWEET) 
		    	{
			    	isTransListTouchRefresh = false;
			    	isTransListTouchAdd = false;
			    	isTransFirstInit = true;
			    	transTweetItemSize = 0;
			    	getTransTweetDataWithIndex(transTweetItemSize);
		    	}
		    	else 
		    	{
		    		// The translation list is not fetched at start-up, so the first visit loads
		    		// it; the success handler is what makes it visible.
		    		if(isTransFirstInit)
		    		{
		    			isTransListTouchRefresh = false;
				    	isTransListTouchAdd = false;
				    	isTransFirstInit = true;
				    	transTweetItemSize = 0;
				    	getTransTweetDataWithIndex(transTweetItemSize);
		    		}
		    		else 
			    	{
			    		newTweetlistView.setVisibility(View.GONE);
			    		transTweetlistView.setVisibility(View.VISIBLE);
			    	}
		    	}
		    	
				currentTab = TAB_TRANSTWEET;
				app.currentTab1State = TAB_TRANSTWEET;
				
				// The intro dialog keeps appearing on each switch to this tab until the user
				// confirms it; closing it leaves the stored flag true.
				if(LocalStore.loadBooleanWithDefaultTrue(getParent(), LocalStore.KEY_DIALOG_TRANS)==true)
				{
					final DialogOneTime dialogOneTime = new DialogOneTime(
							getParent(), getString(R.string.dialog_trans_intro_state), null, true, getString(R.string.dialog_trans_intro_button_text),true);
					dialogOneTime.show();
					dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse(){
						@Override
						public void onConfirmClick() 
						{	
							LocalStore.saveBoolean(getParent(), LocalStore.KEY_DIALOG_TRANS, false);
						}

						@Override
						public void onCloseClick() {}
					});						
				}
					
				break;
    	}
	}
	
	/**
	 * Runs once from onCreate; the refresh listeners are set before the first request so pulls
	 * work as soon as data arrives.
	 */
	private void initActivity() 
	{
		app.currentTab1State = TAB_NEWTWEET;
		setPullToRefreshListView();
        if(NetworkState.isNetworkReachable(getParent()))  // checked network state !!
        {
        	getNewTweetDataWithIndex(newPageStart, newPageLast);  //Получи новый список
        	Logging.show("Get NewTweetList Data Start!");
        }
        else
        {
        	// With no network only a notice is shown; no request is made and the list stays empty
        	// until the user pulls or taps the tab.
        	final DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice),
					getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
			dialogFactory.show();
        }
	}
	
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Requests one page of new tweets and merges it into app.newTweetList; the flags set by the
	 * caller decide whether it replaces, appends or just reloads.
	 */
	private void getNewTweetDataWithIndex(int start, int end)
	{
		// Pull gestures show their own indicator, so the modal progress dialog appears only for
		// first loads, tab reloads and retries.
		if (!isNewListTouchRefresh && !isNewListTouchAdd) 
		{
			DialogProgress.showProgress(getParent());
		}
		
		final JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		// With the usual values start=15 and end=15 this asks for offset 15 and 5.
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getNewTweetListWithIndex(start, end/3));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse()
		{
			@Override
			public void onSuccess(JSONArray jsonArray, int statusCode)
			{
				// Same test as when the dialog was shown, so it is dismissed only when it was
				// opened; the flags are still unchanged at this point.
				if(!isNewListTouchRefresh && !isNewListTouchAdd)
				{
					DialogProgress.cancelProgress(getParent());
				}
				
				// A pull-up keeps existing rows and appends; both lists are cleared together so
				// row i of the language list still belongs to row i of the tweets.
				if(isNewListTouchRefresh || isNewFirstInit)
				{
					if(app.newTweetList != null && app.newTweetList.size() > 0) app.newTweetList.clear();
					if(newTweetTransFrag != null && newTweetTransFrag.size() > 0) newTweetTransFrag.clear();
				}
				
				if(jsonArray.length() > 0)
				{
					for(int idex = 0; idex < jsonArray.length(); idex++)
					{
						try
						{
							// Each array element carries its tweet as JSON text under "post",
							// which is parsed a second time here.
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(idex).getString("post"));
							
							if(app.newTweetList != null) 
							{
								// New rows start with newItem 0; every occurrence of the fixed
								// handle text is removed from the English text.
								app.newTweetList.add(new NewTweetDataItem(jsonObject.getInt("TwitUserTableId"), jsonObject.getInt("TwitListTableId"), 
										jsonObject.getString("TwitId"), jsonObject.getString("TwitText"), jsonObject.getString("TwitTextEng").replaceAll("@KSTsv1 ", ""), 
										jsonObject.getString("PostDate"), jsonObject.getInt("TwitUserId"), 
										jsonObject.getString("TwitStarImageUrl"), jsonObject.getString("MediaUrl"), jsonObject.getString("TeacherName"), 0, jsonObject.getInt("t_grade")));
							}
							
							if(newTweetTransFrag != null) 
							{
								// Every row added to the tweet list gets a language entry,
								// starting in Korean, which keeps the two lists the same length.
								newTweetTransFrag.add(FLAG_KOREAN);
							}
							
						}
						catch (JSONException e) 
						{
							if(app.newTweetList != null) 
							{
								// A malformed element is skipped; the adapter is rebuilt with the
								// rows read so far and the loop moves on to the next element.
								newTweetListAdapter = new KstarNewTweetListViewAdapter();
								newTweetlistView.setAdapter(newTweetListAdapter);
								newTweetListAdapter.notifyDataSetChanged();
								Logging.show("Get NewTweet Fail..."+e.toString());
							}
							continue;
						}
					}
					
					// The stored id is the tweet that was on top after the previous load; when the
					// stored string is empty the current top is stored and no rows are marked.
					if(LocalStore.loadString(mContext, LocalStore.KEY_NEW_TWEET_TOP_DATA).equals(""))
					{
						if(app.newTweetList != null && app.newTweetList.size() > 0)
						{
							LocalStore.saveString(mContext, LocalStore.KEY_NEW_TWEET_TOP_DATA, app.newTweetList.get(0).getTwitId());
						}
					}
					else
					{
						if(app.newTweetList != null && app.newTweetList.size() > 0) 
						{
							// Stays -1 when the stored tweet is not in the list; otherwise it is
							// the count of rows received above it.
							int findIndex = -1;
							
							for(int i=0; i<app.newTweetList.size(); i++)
							{
								if(LocalStore.loadString(mContext, LocalStore.KEY_NEW_TWEET_TOP_DATA).equals(app.newTweetList.get(i).getTwitId()))
								{
									findIndex = i;
									break;
								}
							}
							
							// mark every item above the previously saved top tweet as new
							if(findIndex > 0)
							{
								for(int i=0; i<findIndex; i++)
								{
									// NewTweetDataItem is rebuilt with every field copied and
									// newItem set to 1, which the adapter draws with the
									// highlighted selector. Example: stored id found at index 3,
									// so rows 0, 1 and 2 are marked.
									app.newTweetList.set(i, new NewTweetDataItem(
										app.newTweetList.get(i).getStarWebId(), app.newTweetList.get(i).getTableId(), 
										app.newTweetList.get(i).getTwitId(),  app.newTweetList.get(i).getText(), app.newTweetList.get(i).getTextEng(), 
										app.newTweetList.get(i).getPostDate(), app.newTweetList.get(i).getStarTweetId(),
										app.newTweetList.get(i).getStarImageUrl(), app.newTweetList.get(i).getMediaUrl(), app.newTweetList.get(i).getTeacherName(), 1, app.newTweetList.get(i).getTeacherGrade()));
								}
								
								// The current top becomes the reference for the next load, so the
								// same rows are not marked again next time.
								LocalStore.saveString(mContext, LocalStore.KEY_NEW_TWEET_TOP_DATA, app.newTweetList.get(0).getTwitId());
							}
							else
							{
								LocalStore.saveString(mContext, LocalStore.KEY_NEW_TWEET_TOP_DATA, app.newTweetList.get(0).getTwitId());
							}
							
							// Gets the number of new rows when positive, 0 when the stored tweet
							// is still on top and -1 when it was not found; this runs only when an
							// id was stored.
							KstarTabHostActivity.setNewTweetImageText(findIndex);
						}
					}
					
					findViewById(R.id.networkFailTextView).setVisibility(View.GONE);
					
					// The position is captured before setAdapter, because a new adapter puts the
					// list back at its top.
					int savedPosition = newTweetlistView.getRefreshableView().getFirstVisiblePosition();
					View firstVisibleView = newTweetlistView.getChildAt(0);

					newTweetlistView.setVisibility(View.VISIBLE);
					transTweetlistView.setVisibility(View.GONE);
					
					if(app.newTweetList != null) 
					{
						// A new adapter is created on each load; it reads app.newTweetList
						// directly, so nothing is copied into it.
						newTweetListAdapter = new KstarNewTweetListViewAdapter();
						newTweetlistView.setAdapter(newTweetListAdapter);
						newTweetListAdapter.notifyDataSetChanged();
						
						if(!isNewFirstInit)
						{
							// The first child's top offset keeps the partial scroll of the row;
							// with no child it is 0.
							int listTop = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
							
							if(savedPosition > 0) newTweetlistView.getRefreshableView().setSelectionFromTop(savedPosition, listTop);
							else newTweetlistView.getRefreshableView().setSelectionFromTop((savedPosition-1), listTop);
						}
						else
						{
							// Later loads restore the scroll position from now on, and the tab
							// host's ad is requested only on this first load.
							isNewFirstInit = false;
							KstarTabHostActivity.setAdmob();
						}
						
						if(isNewListTouchRefresh)
						{
							// Ends the pull indicator; the flag is cleared so the next plain
							// reload shows the progress dialog again.
							newTweetlistView.onRefreshComplete();
							isNewListTouchRefresh = false;
						}
						if(isNewListTouchAdd) 
						{
							// The count is the number of array elements received, including any
							// that failed to parse.
							ToastFactory.show(mContext, jsonArray.length()+" "+getString(R.string.list_added_item), Toast.LENGTH_SHORT);
							newTweetlistView.onRefreshComplete();
							isNewListTouchAdd = false;
						}
					}
					
					// A process-wide flag, so the start-up dialogs run after only the first
					// non-empty load and not after later pulls or reloads.
					if(Config.isInitFirstDialog == true)
					{
						setInitDialogShow();
						Config.isInitFirstDialog = false;
					}
				}
				else 
				{
					// An empty page leaves the list as it was, or empty after a refresh, and ends
					// any pull in progress; isNewFirstInit stays true.
					if(app.newTweetList != null) 
					{
						newTweetListAdapter = new KstarNewTweetListViewAdapter();
						newTweetlistView.setAdapter(newTweetListAdapter);
						newTweetListAdapter.notifyDataSetChanged();
						
						ToastFactory.show(mContext, getString(R.string.list_added_no_item), Toast.LENGTH_SHORT);
					}
					newTweetlistView.onRefreshComplete();
					isNewListTouchRefresh = false;
					isNewListTouchAdd = false;
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) 
			{
				// Cancelled unconditionally, because the flags that decided whether it was shown
				// may have changed since.
				DialogProgress.cancelProgress(getParent());
		    	
		    	if(isNewListTouchAdd || isNewListTouchRefresh)
		    	{	
		    		newTweetlistView.onRefreshComplete();
					isNewListTouchRefresh = false;
					isNewListTouchAdd = false;
		    	}
		    	
		    	// Retry repeats the request with the current offsets, so a failed pull-up asks for
		    	// the same page again.
		    	final DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
		    	dialogFactory.show();
		    	dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse()
				{
					@Override
					public void onPostiveClick()
					{
						// The flags were cleared above, so this retry shows the modal progress
						// dialog instead of a pull indicator.
						getNewTweetDataWithIndex(newPageStart, newPageLast);
					}
					
					@Override
					public void onNeutralClick(){}
					
					@Override
					public void onNegativeClick() 
					{
						// A dropped pull-up gives its page back, so the next pull-up asks for it.
						if(newPageStart > 0) newPageStart -= 15;
						// The failure text is shown only when no rows are on screen: either the
						// first load never succeeded or the list is empty.
						if(isNewFirstInit)
						{
							findViewById(R.id.networkFailTextView).setVisibility(View.VISIBLE);
						}
						else
						{
							if(app.newTweetList.size() <= 0)
							{
								findViewById(R.id.networkFailTextView).setVisibility(View.VISIBLE);
							}
						}
					}
				});
		    }
			
			@Override
			public void onStart(){}
			
			@Override
			public void onFinish() {}
		});
	}
	
	/**
	 * Runs once after the first non-empty load. The intro dialog wins until the user dismisses it
	 * either way; after that, the review prompt may appear.
	 */
	private void setInitDialogShow()
	{
		if(LocalStore.loadBooleanWithDefaultTrue(getParent(), LocalStore.KEY_DIALOG_INIT)==true)
		{
			final DialogOneTime dialogOneTime = new DialogOneTime(
					getParent(), getString(R.string.dialog_init_title), getString(R.string.dialog_init_state), true, getString(R.string.dialog_init_button_text),true);
			dialogOneTime.show();
			dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse(){
				@Override
				public void onConfirmClick() 
				{
					LocalStore.saveBoolean(getParent(), LocalStore.KEY_DIALOG_INIT, false);

					// Confirming the intro also opens the login screen through the tab group;
					// closing only marks the intro as seen.
					KstarTabGroupActivity parentActivity = ((KstarTabGroupActivity)getParent());
					if (parentActivity != null)
					{
						parentActivity.startChildActivity(getParent(), 0, "KstarUserLoginActivity");
					}
				}

				@Override
				public void onCloseClick() 
				{
					LocalStore.saveBoolean(getParent(), LocalStore.KEY_DIALOG_INIT, false);
				}
			});
		}
		else 
		{
			// KEY_GONE_REVIEW stays true until the store page has actually been opened, so review
			// prompts continue until then.
			if(LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_GONE_REVIEW)==true) 
			{
				// The first review prompt depends on ReviewPopUpManager.setCountExit returning
				// true; the time is saved so later prompts can be spaced from it.
				if(LocalStore.loadBooleanWithDefaultTrue(mContext, LocalStore.KEY_FIRST_REVIEW_POP)==true)
				{
					ReviewPopUpManager reviewPopUpManager = new ReviewPopUpManager(this);
					boolean checkUpdate = reviewPopUpManager.setCountExit();
					
					if(checkUpdate==true)
					{
						long curTime = Calendar.getInstance().getTime().getTime();
						LocalStore.saveLong(mContext, LocalStore.KEY_LAST_REVIEW_DATE, curTime);
						
						final DialogOneTime dialogOneTime = new DialogOneTime(
								getParent(), getString(R.string.dialog_review_title), getString(R.string.dialog_review_state), true, getString(R.string.dialog_review_button_text),true);
						dialogOneTime.show();
						dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse(){
							@Override
							public void onConfirmClick() 
							{
								// Opens the app's store page with ACTION_VIEW; the review flag is
								// cleared only after startActivity succeeds, so a device that
								// cannot open it keeps being prompted.
								Uri uri = Uri.parse("market://details?id=com.calnobex.app");

								Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

								try 
								{
									startActivity(myAppLinkToMarket);
									LocalStore.saveBoolean(mContext, LocalStore.KEY_GONE_REVIEW, false);
								} 
								catch (ActivityNotFoundException e) 
								{
									Toast.makeText(mContext, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
								}					
							}

							@Override
							public void onCloseClick() {}
						});
					
						// After the first prompt has been shown, later checks take the time-based
						// branch below.
						LocalStore.saveBoolean(mContext, LocalStore.KEY_FIRST_REVIEW_POP, false);
					}

				}
				else 
				{
					// A stored time of 0 skips the prompt; otherwise
					// ReviewPopUpManager.isUpdateEnabled compares it with now, and the time is
					// reset each time the prompt shows.
					long savedTime = LocalStore.loadLong(mContext, LocalStore.KEY_LAST_REVIEW_DATE);
					long curTime = Calendar.getInstance().getTime().getTime();
					if(savedTime != 0)
					{
						boolean checkUpdate = ReviewPopUpManager.isUpdateEnabled(savedTime, curTime);

						if(checkUpdate==true)
						{						
							LocalStore.saveLong(mContext, LocalStore.KEY_LAST_REVIEW_DATE, curTime);

							final DialogOneTime dialogOneTime = new DialogOneTime(
									getParent(), getString(R.string.dialog_review_title), getString(R.string.dialog_review_state), true, getString(R.string.dialog_review_button_text),true);
							dialogOneTime.show();
							dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse(){
								@Override
								public void onConfirmClick() 
								{
									Uri uri = Uri.parse("market://details?id=com.calnobex.app");

									Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

									try 
									{
										startActivity(myAppLinkToMarket);
										LocalStore.saveBoolean(mContext, LocalStore.KEY_GONE_REVIEW, false);
									} 
									catch (ActivityNotFoundException e) 
									{
										Toast.makeText(mContext, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
									}					
								}

								@Override
								public void onCloseClick() {}
							});
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fetches translation tweets from the given item offset into app.transTweetList, then always
	 * fetches the notice text for the scrolling banner.
	 */
	private void getTransTweetDataWithIndex(int itemSize)
	{
		if (!isTransListTouchRefresh && !isTransListTouchAdd) 
		{
			DialogProgress.showProgress(getParent());
		}
		
		final JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getTransTweetListWithIndex(itemSize));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse()
		{
			@Override
			public void onSuccess(JSONArray jsonArray, int statusCode)
			{
				if(!isTransListTouchRefresh && !isTransListTouchAdd)
				{
					DialogProgress.cancelProgress(getParent());
				}
				
				// Only the tweet list is cleared; translation rows have no per-row language state.
				if(isTransListTouchRefresh || isTransFirstInit)
				{
					if(app.transTweetList != null && app.transTweetList.size() > 0) app.transTweetList.clear();
				}
				
				if(jsonArray.length() > 0)
				{
					try
					{
						// The loop sits inside one try, so the first malformed element ends
						// parsing for the rest of the page.
						for(int idex = 0; idex < jsonArray.length(); idex++)
						{
							// Same nested "post" JSON text as the new-tweet response, with a
							// different set of keys.
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(idex).getString("post"));
							app.transTweetList.add(new TransTweetDataItem(
									jsonObject.getInt("TwitUserTableId"), jsonObject.getInt("TableId"), jsonObject.getString("TeacherName"),
									jsonObject.getString("StarTwitterName"), jsonObject.getString("StarNickName"), jsonObject.getString("KoreanTweet"), 
									jsonObject.getString("EnglishTweet"), jsonObject.getString("ReplayCreatedDate"), jsonObject.getInt("ReplayTweetId"), 
									jsonObject.getString("KstarTweetId"), jsonObject.getInt("KstsvTweetId"), jsonObject.getString("StarKorName"), 
									jsonObject.getInt("TweetTranslateFlag"), jsonObject.getInt("IsApproved"), jsonObject.getInt("ViewCount"), jsonObject.getInt("XLBasicVer"), 
									jsonObject.getString("n_TwitUserId"), jsonObject.getInt("n_TransKstsvFlag"), jsonObject.getString("n_MediaUrl"), 
									jsonObject.getString("n_PostDate"), jsonObject.getString("n_dueDate"), jsonObject.getString("n_Reward"), 
									jsonObject.getString("TwitUserId"), jsonObject.getString("TwitUserLoginId"), jsonObject.getString("KorName"), 
									jsonObject.getInt("TXCount")));
						}
					
						findViewById(R.id.networkFailTextView).setVisibility(View.GONE);
						
						// The position is captured before the adapter is replaced so an append
						// keeps the user's place in the list.
						int savedPosition = transTweetlistView.getRefreshableView().getFirstVisiblePosition();
						View firstVisibleView = transTweetlistView.getChildAt(0);
						
						Logging.show("2 transTweetList size : " + app.transTweetList.size());
						newTweetlistView.setVisibility(View.GONE);
						transTweetlistView.setVisibility(View.VISIBLE);
						transTweetListAdapter = new KstarTransTweetListViewAdapter();
						transTweetlistView.setAdapter(transTweetListAdapter);
						transTweetListAdapter.notifyDataSetChanged();
						
						// Same rule as the new list: the first load starts at the top and clears
						// isTransFirstInit, and later loads restore the row and its offset.
						if(!isTransFirstInit)
						{
							int listTop = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
							
							if(savedPosition > 0) transTweetlistView.getRefreshableView().setSelectionFromTop(savedPosition, listTop);
							else transTweetlistView.getRefreshableView().setSelectionFromTop((savedPosition-1), listTop);
						}
						else
						{
							isTransFirstInit = false;
						}

						if(isTransListTouchRefresh)
						{
							transTweetlistView.onRefreshComplete();
							isTransListTouchRefresh = false;
						}
						if(isTransListTouchAdd) 
						{
							ToastFactory.show(mContext, jsonArray.length()+" "+getString(R.string.list_added_item), Toast.LENGTH_SHORT);
							transTweetlistView.onRefreshComplete();
							isTransListTouchAdd = false;
						}
					}
					catch (JSONException e) 
					{
						Logging.show("Get TransTweet Fail..."+e.toString());
						// The rows read before the bad one are shown, and the pull ends.
						newTweetlistView.setVisibility(View.GONE);
						transTweetlistView.setVisibility(View.VISIBLE);
						transTweetListAdapter = new KstarTransTweetListViewAdapter();
						transTweetlistView.setAdapter(transTweetListAdapter);
						transTweetlistView.onRefreshComplete();
						isTransListTouchRefresh = false;
						isTransListTouchAdd = false;
						isTransFirstInit = false;
					}
				}
				else 
				{
					// An empty page shows the no-item toast and ends any pull; isTransFirstInit is
					// left as it was.
					ToastFactory.show(mContext, getString(R.string.list_added_no_item), Toast.LENGTH_SHORT);
					transTweetlistView.onRefreshComplete();
					isTransListTouchRefresh = false;
					isTransListTouchAdd = false;
				}
				
				// Made after every successful list response, whether it was empty, full or failed
				// to parse; a failure of this request is ignored.
				final JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
				jsonAsyncHttpClient.requestHttpClient(RequestUrl.getTranslationNoticeURL());
				jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse()
				{
					@Override
					public void onSuccess(JSONArray jsonArray, int statusCode)
					{
						if(jsonArray.length() >= 0)
						{
							// Joins the "recent" value of every element; the text is set twice
							// with five spaces between the copies.
							StringBuilder flowText = new StringBuilder();
							try
							{
								for(int idex=0; idex < jsonArray.length(); idex++)
								{
									JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(idex).getString("post"));
									flowText.append(jsonObject.getString("recent"));
								}
								((TextView)findViewById(R.id.transFlowText)).setText(flowText+"     "+flowText);
							}
							catch(Exception e) 
							{
								((TextView)findViewById(R.id.transFlowText)).setText("Not response from server.");
							}
							// Selecting the TextView is what lets a marquee-style TextView scroll,
							// and the catch path keeps this call too.
							findViewById(R.id.transFlowText).setSelected(true);
						}
					}
					@Override
					public void onStart(){}
					@Override
					public void onFinish() {}
					@Override
					public void onFailure(Throwable e, String response){}
				});
			}
			
			@Override
			public void onFailure(Throwable e, String response) 
			{
				// Same failure handling as the new list: ends any pull and offers retry or close.
				DialogProgress.cancelProgress(getParent());
		    	
		    	if(isTransListTouchAdd || isTransListTouchRefresh)
		    	{	
		    		transTweetlistView.onRefreshComplete();
					isTransListTouchRefresh = false;
					isTransListTouchAdd = false;
		    	}
		    	
		    	final DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
		    	dialogFactory.show();
				dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse()
				{
					@Override
					public void onPostiveClick()
					{
						// Retries with the current offset, so a failed pull-up asks for the same
						// items again.
						getTransTweetDataWithIndex(transTweetItemSize);
					}
					
					@Override
					public void onNeutralClick(){}
					
					@Override
					public void onNegativeClick() 
					{
						// A dropped pull-up gives its page back, so the next pull-up asks for it.
						if(transTweetItemSize > 0) transTweetItemSize -= 15;
						if(isTransFirstInit) 
						{
							findViewById(R.id.networkFailTextView).setVisibility(View.VISIBLE);
						}
						else 
						{
							if(app.transTweetList.size() <= 0)
							{
								findViewById(R.id.networkFailTextView).setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
			
			@Override
			public void onStart(){}
			
			@Override
			public void onFinish() {}
		});
	}
	
	/**
	 * Wires both lists' pull gestures and item clicks; each pull sets its flags before requesting
	 * so the shared success handler knows how to merge.
	 */
	private void setPullToRefreshListView() 
	{
		newTweetlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
        	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) 
        	{
        		// Pull-down replaces the list from offset 0 and skips the progress dialog.
        		isNewListTouchRefresh = true;
		    	isNewListTouchAdd = false;
		    	newPageStart = 0;
		    	newPageLast = 15;
		    	getNewTweetDataWithIndex(newPageStart, newPageLast);
        	}
        	
        	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView)
        	{
        		isNewListTouchRefresh = false;
				isNewListTouchAdd = true;
				// Each pull-up moves the offset one page on, for example 0, 15, 30; the handler
				// appends the result.
				newPageStart += 15;
				newPageLast = 15;
				getNewTweetDataWithIndex(newPageStart, newPageLast);
        	}
        });
		
		newTweetlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				Logging.show("setOnItemClickListener : " + position);
				// Passes the list's raw position; isFreeViewCheck subtracts 1 before storing it as
				// the row index.
				isFreeViewCheck(position, true);
			}
		});
		
		transTweetlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
        	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) 
        	{
        		isTransListTouchRefresh = true;
        		isTransListTouchAdd = false;
        		// Offset 0 with the refresh flag makes the handler clear the translation list and
        		// reload.
        		transTweetItemSize = 0;
		    	getTransTweetDataWithIndex(transTweetItemSize);
        	}
        	
        	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView)
        	{
        		isTransListTouchRefresh = false;
        		isTransListTouchAdd = true;
				// Pull-up asks for the next 15 items after those already loaded.
				transTweetItemSize += 15;
				getTransTweetDataWithIndex(transTweetItemSize);
        	}
        });
		
		transTweetlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// List click positions are one above the data index, so 1 is subtracted; the
				// selected item is handed through the application object to the translation
				// screen.
				app.translationPageParam = app.transTweetList.get(position-1);
				KstarTabGroupActivity parentActivity = ((KstarTabGroupActivity)getParent());
			    if (parentActivity != null)
			    {
			    	parentActivity.startChildActivity(getParent(), 0, "KstarTranslationActivity");
			    }
			}
		});
	}
	
	/**
	 * Nothing happens unless FreeViewManager allows viewing; the row index is stored on the
	 * application object for the opened screen to read.
	 */
	private void isFreeViewCheck(int position, boolean isIntentAndTranslate)
	{
		if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent))
		{
			// Example: a tap reported at position 3 stores row 2.
			int row_id = position - 1;
			if(currentTab == TAB_NEWTWEET) app.newTweetItemClickPosition = row_id;
			else if(currentTab == TAB_TRANSTWEET) app.transTweetItemClickPosition = row_id;
			
			// Only the true form is called in this class, which opens the tweet detail screen; the
			// false form toggles the row's stored language.
			if(isIntentAndTranslate)
			{
				KstarTabGroupActivity parentActivity = ((KstarTabGroupActivity)getParent());
				if (parentActivity != null)
				{
					parentActivity.startChildActivity(getParent(), 0, "KstarDetailTweetActivity");
				}
			}
			else
			{
				if(currentTab == TAB_NEWTWEET)
				{
					if(newTweetTransFrag.get(position) == FLAG_KOREAN)
					{
						newTweetTransFrag.set(position, FLAG_ENGLISH);
					}
					else
					{
						newTweetTransFrag.set(position, FLAG_KOREAN);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the countdown label for a translation's end time, written as "yyyy-MM-dd HH:mm:ss" in
	 * the default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private String setTime(String endTimeString)
	{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long endTime = sf.parse(endTimeString, new ParsePosition(0)).getTime();
		Date curDate = Calendar.getInstance().getTime();
		long curTime = curDate.getTime();
		
		// Positive when the end time is still ahead and negative once it has passed.
		long diffValue = endTime - curTime;
		
		// Days are 0 below one full day; hours, minutes and seconds come from the remainder.
		// Example: 90061000 ms gives 1, 1, 1 and 1, so the first branch shows days, hours and
		// minutes.
		long diffDays = (diffValue < 86400000L ? 0 : diffValue/86400000L);
		long diffHours = diffValue % 86400000L / 3600000L;
		long diffMinute = diffValue % 86400000L % 3600000L / 60000L;
		long diffSeconds = diffValue % 86400000L % 3600000L % 60000L / 1000L;
		
		Logging.show("Translation : "+ diffDays + " " + diffHours + " " + diffMinute +" "+ diffSeconds);
		
		// A zero part blocks the earlier branches. Example: exactly 3600000 ms gives 0, 1, 0 and
		// 0, which matches none of the first five tests and reaches the final else.
		if(diffDays > 0 && diffHours > 0 && diffMinute > 0 && diffSeconds > 0) 
		{
			return getString(R.string.translation_ends)+" "+diffDays+getString(R.string.translation_d)+" "+diffHours+getString(R.string.translation_h)+" "+diffMinute+getString(R.string.translation_m);
		}
		else if(diffDays <= 0 && diffHours > 0 && diffMinute > 0 && diffSeconds > 0) 
		{
			return getString(R.string.translation_ends)+" "+diffHours+getString(R.string.translation_h)+" "+diffMinute+getString(R.string.translation_m);
		}
		else if(diffDays <= 0 && diffHours <= 0 && diffMinute > 0 && diffSeconds > 0) 
		{
			return getString(R.string.translation_ends)+" "+diffMinute+getString(R.string.translation_minutes);
		}
		else if(diffDays <= 0 && diffHours <= 0 && diffMinute <= 0 && diffSeconds > 0) 
		{
			return getString(R.string.translation_ends)+" "+diffSeconds+getString(R.string.translation_seconds);
		}
		else if(diffDays <= 0 && diffHours <= 0 && diffMinute <= 0 && diffSeconds <= 0) 
		{
			return getString(R.string.translation_time_ends);
		}
		else
		{
			return getString(R.string.translation_ends)+" "+diffDays+getString(R.string.translation_d)+" "+diffHours+getString(R.string.translation_h)+" "+diffMinute+getString(R.string.translation_m);
		}
	}
	
	/**
	 * First half of a text flip: turns the view from 0 to 90 degrees around its centre over 200 ms
	 * and holds it edge-on; when it ends, the second half starts.
	 */
	private void applyRotationOn(float start, float end, final TextView tweetTextView, final TextView tweetTempTextView, final String tweetText) 
    {
    	final float centerX = tweetTextView.getWidth() / 2.0f;
        final float centerY = tweetTextView.getHeight() / 2.0f;
        rotation = new Rotate3dAnimation(start, end, centerX, centerY, 90.0f, true, false);
        rotation.setDuration(200);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation)
            {
            	applyRotationOff(90.0f, 180.0f, tweetTextView, tweetTempTextView, tweetText);
            }
        });
        tweetTextView.startAnimation(rotation);
    }
    
    /**
     * Second half, from 90 to 180 degrees; the new text is written into both views as this half
     * starts, so the change happens while the view is edge-on.
     */
    private void applyRotationOff(float start, float end, final TextView tweetTextView, final TextView tweetTempTextView, final String tweetText) 
    {
    	final float centerX = tweetTextView.getWidth() / 2.0f;
        final float centerY = tweetTextView.getHeight() / 2.0f;
        rotation = new Rotate3dAnimation(start, end, centerX, centerY, 90.0f, false, true);
        rotation.setDuration(200);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() 
        {
        	public void onAnimationStart(Animation animation) 
        	{
        		tweetTextView.setText(tweetText);
        		tweetTempTextView.setText(tweetText);
        	}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {}
        });
        tweetTextView.startAnimation(rotation);
    }
	
	/**
	 * The back press is handed to the hosting parent activity instead of finishing this child.
	 */
	public void onBackPressed()
    {
    	getParent().onBackPressed();
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Opens the analytics session; onStop ends it, so every start is paired with a stop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    /**
     * Draws app.newTweetList; the row count and items are read live, so the list must not change
     * without a new adapter or a notify call.
     */
    private class KstarNewTweetListViewAdapter extends BaseAdapter 
	{
		public KstarNewTweetListViewAdapter() 
		{
			Logging.show("KstarNewTweetListViewAdapter Create");
		}
		@Override
		public int getCount() 
		{
			return app.newTweetList.size();
		}
		@Override
		public NewTweetDataItem getItem(int position) 
		{
			return app.newTweetList.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final ViewHolder holder;
			
			// Rows are recycled through a holder stored in the view's tag, so every field below is
			// reset on each bind.
			if ( convertView == null ) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_new_tweet_list_item, null);
				holder.newtweetListLayout = (LinearLayout) convertView.findViewById(R.id.newtweetListLayout);
				holder.starIconImageView = (ImageView) convertView.findViewById(R.id.imgViewUser);
				holder.teamNameTextView = (TextView) convertView.findViewById(R.id.teamNameTextView);
				holder.starNameTextView = (TextView) convertView.findViewById(R.id.starNameTextView);
				holder.tweetText = (TextView) convertView.findViewById(R.id.txtViewTweets);
				holder.tweetTempText = (TextView) convertView.findViewById(R.id.txtViewTmpText);
				holder.transLanguageLayout = (LinearLayout) convertView.findViewById(R.id.translate_layout);
				holder.transLanguageButton = (Button) convertView.findViewById(R.id.translate_btn);
				holder.txtTeacherLayout = (LinearLayout) convertView.findViewById(R.id.txtTeacherLayout);
				holder.txtTeacherIcon = (ImageView) convertView.findViewById(R.id.txtTeacherIcon);
				holder.txtTeacherName = (TextView) convertView.findViewById(R.id.txtTeacherName);
				holder.txtPostDate = (TextView) convertView.findViewById(R.id.txtViewTweetsPostDate);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final NewTweetDataItem item = getItem(position);
			// Rows marked new by the top-id comparison in the load handler get the highlighted
			// background.
			if(item.getNewItem() == 0)	holder.newtweetListLayout.setBackgroundResource(R.drawable.list_selector);
			else	holder.newtweetListLayout.setBackgroundResource(R.drawable.list_selector_new);
			
			String starName = app.getStarNameByWebId(item.getStarWebId());
			// Names containing "_" are split at the first underscore into team and star. Example:
			// "TEAM_Name" shows "TEAM" and " Name".
			if(starName.contains("_") == true)
			{
				holder.teamNameTextView.setVisibility(View.VISIBLE);
				holder.teamNameTextView.setText(starName.subSequence(0, starName.indexOf("_")));
				holder.starNameTextView.setText(" "+starName.subSequence(starName.indexOf("_")+1, starName.length()));
			}
			else
			{
				holder.teamNameTextView.setText("");
				holder.teamNameTextView.setVisibility(View.GONE);
				holder.starNameTextView.setText(starName);
			}
			
			// Draws the row in the language stored for it, so a recycled view shows the right text
			// and button label.
			if(newTweetTransFrag.get(position) == FLAG_ENGLISH)
			{
				holder.transLanguageButton.setText("KR");
				holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
				holder.tweetText.setText(item.getTextEng());
				holder.tweetTempText.setText(item.getTextEng());
			}
			else
			{
				holder.transLanguageButton.setText("EN");
				holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
				holder.tweetText.setText(item.getText());
				holder.tweetTempText.setText(item.getText());
			}
			
			// Both the language area and the button flip the row and animate; the area always
			// checks FreeViewManager first, while the button checks it only when switching to
			// English.
			holder.transLanguageLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent))
					{
						// The stored flag changes first and the text changes during the
						// animation's second half, so a later rebind already uses the new
						// language.
						if(newTweetTransFrag.get(position) == FLAG_KOREAN)
						{
							newTweetTransFrag.set(position, FLAG_ENGLISH);
							holder.transLanguageButton.setText("KR");
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
							applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getTextEng());
						}
						else
						{
							newTweetTransFrag.set(position, FLAG_KOREAN);
							holder.transLanguageButton.setText("EN");
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
							applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getText());
						}
					}
				}					
			});
			
			holder.transLanguageButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(newTweetTransFrag.get(position) == FLAG_KOREAN)
					{
						if(FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent))
						{	
							newTweetTransFrag.set(position, FLAG_ENGLISH);
							holder.transLanguageButton.setText("KR");
							holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
							applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getTextEng());
						}
					}
					else
					{
						newTweetTransFrag.set(position, FLAG_KOREAN);
						holder.transLanguageButton.setText("EN");
						holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
						applyRotationOn(0, 90, holder.tweetText, holder.tweetTempText, item.getText());
					}
				}
			});
			
			holder.txtPostDate.setText(LocaleManager.getDateForamt(Locale.getDefault(), item.getPostDate(), false));
			// Grade 0 hides the teacher line and grades 1 and 2 pick the small or large icon; any
			// other grade leaves the visibility the recycled view already had.
			switch(item.getTeacherGrade())
			{
				case 0 :
					holder.txtTeacherLayout.setVisibility(View.GONE);
					holder.txtTeacherIcon.setVisibility(View.GONE);
					holder.txtTeacherName.setVisibility(View.GONE);
					break;
				case 1 :
					holder.txtTeacherLayout.setVisibility(View.VISIBLE);
					holder.txtTeacherIcon.setBackgroundResource(R.drawable.newtweet_small_t);
					holder.txtTeacherIcon.setVisibility(View.VISIBLE);
					holder.txtTeacherName.setVisibility(View.VISIBLE);
					holder.txtTeacherName.setText(item.getTeacherName());
					break;
				case 2 :
					holder.txtTeacherLayout.setVisibility(View.VISIBLE);
					holder.txtTeacherIcon.setBackgroundResource(R.drawable.newtweet_large_t);
					holder.txtTeacherIcon.setVisibility(View.VISIBLE);
					holder.txtTeacherName.setVisibility(View.VISIBLE);
					holder.txtTeacherName.setText(item.getTeacherName());
					break;
			}
			
			// The placeholder is set before the asynchronous load so a recycled row does not show
			// the previous row's picture.
			holder.starIconImageView.setImageResource(R.drawable.icon_back);
			String starImageAdress = app.getStarImageByWebId(item.getStarWebId());
			imageLoader.DisplayImage(starImageAdress, R.drawable.icon_back, holder.starIconImageView);
			
			holder.starIconImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// getView's position is already the data index, so no 1 is subtracted here,
					// unlike in the list item clicks.
					app.newTweetItemClickPosition = position;
					
					KstarTabGroupActivity parentActivity = ((KstarTabGroupActivity)getParent());
					// Logged-in members open the star's page; everyone else is sent to the login
					// screen.
					if(app.isMemberLoggedIn)
					{
						parentActivity.startChildActivity(getParent(), 0, "KstarStarSpaceTweetActivity");
					}
					else 
					{
						parentActivity.startChildActivity(getParent(), 0, "KstarUserLoginActivity");
					}
				}
			});
			
			return convertView;				
		}
		
		private class ViewHolder 
		{
			public LinearLayout newtweetListLayout = null;
			public ImageView starIconImageView = null;
			public TextView teamNameTextView = null;
			public TextView starNameTextView = null;
			public TextView tweetText = null;
			public TextView tweetTempText = null;
			public LinearLayout transLanguageLayout = null;
			public Button transLanguageButton = null;
			public LinearLayout txtTeacherLayout = null;
			public ImageView txtTeacherIcon = null;
			public TextView txtTeacherName = null;
			public TextView txtPostDate = null;
		}
	}
	
	/**
	 * Draws app.transTweetList with the same holder recycling; every row reports item id 0.
	 */
	private class KstarTransTweetListViewAdapter extends BaseAdapter 
	{
		public KstarTransTweetListViewAdapter() 
		{
			Logging.show("KstarTransTweetListViewAdapter Object Create!");
		}
		
		public int getCount() 
		{
			return app.transTweetList.size();
		}
		
		public TransTweetDataItem getItem(int position) 
		{
			return app.transTweetList.get(position);
		}
		
		public long getItemId(int position) 
		{
			return 0;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Logging.show("getView");
			final ViewHolder holder;
			
			if ( convertView == null ) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_new_tweet_list_trans_item, null);
				holder.transStarIconImageView = (ImageView) convertView.findViewById(R.id.imgViewUser);
				holder.transTeamNameTextView = (TextView) convertView.findViewById(R.id.teamNameTextView);
				holder.transStarNameTextView = (TextView) convertView.findViewById(R.id.starNameTextView);
				holder.transTweetText = (TextView) convertView.findViewById(R.id.txtViewTweets);
				holder.transTranslatedStateTextView = (TextView) convertView.findViewById(R.id.translateStateText);
				holder.transPointTextView = (TextView) convertView.findViewById(R.id.pointTextView);
				holder.transEndTimeTextView = (TextView) convertView.findViewById(R.id.endTitmeTextView);
				holder.transX2TextView = (TextView) convertView.findViewById(R.id.pointX2TextView);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final TransTweetDataItem item = getItem(position);
			String starName = item.getStarNickName();
			if(starName.contains("_") == true)
			{
				holder.transTeamNameTextView.setVisibility(View.VISIBLE);
				holder.transTeamNameTextView.setText(starName.subSequence(0, starName.indexOf("_")));
				holder.transStarNameTextView.setText(" "+starName.subSequence(starName.indexOf("_")+1, starName.length()));
			}
			else
			{
				holder.transTeamNameTextView.setText("");
				holder.transTeamNameTextView.setVisibility(View.GONE);
				holder.transStarNameTextView.setText(starName);
			}
			Logging.show("trans item.getKoreanTweet() : " + item.getKoreanTweet());
			if(item.getKoreanTweet().contains("http://"))
			{
				if(item.getKoreanTweet().startsWith("http://"))
				{
					int spaceIndex = item.getKoreanTweet().indexOf(" ");
					String setText = (spaceIndex < 0) ? item.getKoreanTweet() : item.getKoreanTweet().substring(0, spaceIndex);
					holder.transTweetText.setText(item.getKoreanTweet().replace(setText,""));
				}
				else 
				{
					holder.transTweetText.setText(item.getKoreanTweet().substring(0, item.getKoreanTweet().indexOf("http://")-1));
				}
			}
			else 
			{
				holder.transTweetText.setText(item.getKoreanTweet());
			}
			
			holder.transStarIconImageView.setImageResource(R.drawable.icon_back);
			// Shows the translation count in red out of 10.
			holder.transTranslatedStateTextView.setText(Html.fromHtml("<FONT color=red>" + item.getTxCount() +"</FONT>/10"));
			holder.transPointTextView.setText(item.getnReward());
			if(app.isMemberValidityPresent)
			{
				holder.transX2TextView.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.transX2TextView.setVisibility(View.GONE);
			}
			
			// At 10 translations the row shows the complete text instead of a countdown built by
			// setTime.
			if(item.getTxCount() == 10)
			{
				holder.transEndTimeTextView.setText(getString(R.string.translation_complete_participation));
			}
			else 
			{
				holder.transEndTimeTextView.setText(setTime(item.getnTXDate()));
			}
			// Selected so the end-time label can scroll as a marquee when it is too long to fit.
			holder.transEndTimeTextView.setSelected(true);
			
			Logging.show("item : " + item.getTwitUserLoginId());
			Logging.show("item : " + item.getTwitUserId());
			Logging.show("item : " + item.getTableId());
			Logging.show("item : " + item.getnTwitUserId());
			Logging.show("item : " + item.getKstarTweetId());
			String starImageAdress = app.getStarImageByWebId(item.getStarWebId());
			imageLoader.DisplayImage(starImageAdress, R.drawable.icon_back, holder.transStarIconImageView);
			holder.transStarIconImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Stores the data index directly, because getView's position is not shifted by
					// the list's header.
					app.transTweetItemClickPosition = position;
					
					KstarTabGroupActivity parentActivity = ((KstarTabGroupActivity)getParent());
					if(app.isMemberLoggedIn)
					{
						parentActivity.startChildActivity(getParent(), 0, "KstarStarSpaceTweetActivity");
					}
					else 
					{
						parentActivity.startChildActivity(getParent(), 0, "KstarUserLoginActivity");
					}
				}
			});
			return convertView;				
		}
		
		private class ViewHolder 
		{
			public ImageView transStarIconImageView = null;
			public TextView transTeamNameTextView = null;
			public TextView transStarNameTextView = null;
			public TextView transTweetText = null;
			public TextView transTranslatedStateTextView = null;
			public TextView transPointTextView = null;
			public TextView transEndTimeTextView = null;
			public TextView transX2TextView = null;
		}
	}
}
