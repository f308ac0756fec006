/*
 * Shows the logged-in member's point total and translation adoption stats, and below them a
 * pull-to-refresh list of their translation history, fetched 20 entries at a time. When logged in,
 * onCreate fills the header from values cached on the application object, refreshes them from the
 * login endpoint, and only then loads history; otherwise it loads history at once. Every history
 * response lands in tPointDataList, which the inner adapter reads directly. Offset 0 replaces the
 * list and a larger offset appends to it. Progress and retry dialogs are attached to the parent
 * activity, which also receives back presses.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.Logging;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KstarUserTeacherInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared state: the header and both request URLs read the member fields here, and the login
	 * response writes them back.
	 */
	private CalnoBexApplication app = null;
	private ArrayList<TeacherHistoryData> tPointDataList = new ArrayList<TeacherHistoryData>();
	private TeacherPointDataListAdapter tPointDataListAdapter = null;
	/**
	 * Paging offset sent to the history request; 0 means a fresh load, and each pull-up advances
	 * it by 20.
	 */
	private int index = 0;
	/**
	 * Makes the progress dialog appear only for the first history load, not for later pulls.
	 */
	private boolean isFirstInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_teacher_info);
		
		FlurryAgent.logEvent("activity_teacher_info");
		
		app = (CalnoBexApplication) getApplication();
		
		// Fills the header right away from cached values, before the server refresh replaces them.
		if( app.isMemberLoggedIn ) {
			((TextView)findViewById(R.id.userInfoCurrentTeacherPointTextView)).setText(Html.fromHtml(getString(R.string.user_t_point_info_current_user_point) +" "+ "<font color=\"#999999\">" + makeStringComma(String.valueOf(app.KstarLoggedInMemberTPoint)) + "</font>"));
			((TextView)findViewById(R.id.userInfoSelectedPointTextView)).setText(Html.fromHtml(getString(R.string.user_t_point_translation_adoption) +" "+ "<font color=\"#99CCFF\">" + app.KstarLoggedInApproveTweetCount + "/" + app.KstarLoggedInTransTweetCount + "(" + app.KstarLoggedInApproveRatio + "%)" + "</font>"));
		}
		
		((PullToRefreshListView)findViewById(R.id.userInfoGetTeacherPointListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		((PullToRefreshListView)findViewById(R.id.userInfoGetTeacherPointListView)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the success handler clear the list, so a pull-down replaces
				// its contents.
				index = 0;
				getMyTranslationData(index);	
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Offsets run 0, 20, 40 and so on; the new page is appended to what is already
				// shown.
				index = index + 20;
				getMyTranslationData(index);				
			}
			
		});
		
		// When logged in, history is requested from the login success callback, so the header
		// stats come first.
		if( app.isMemberLoggedIn ) {
			getLoginUserInformation();
		} else {
			getMyTranslationData(index);
		} 		
	}	
	
	/**
	 * Re-fetches the member's counts through the login URL, redraws the header, then starts the
	 * history load at the current offset.
	 */
	private void getLoginUserInformation() {
		DialogProgress.showProgress(getParent());
		
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getLoginUrl(app.KstarLoggedInMemberEmail, app.KstarLoggedInMemberPassWord));
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonArray, int state) {
				DialogProgress.cancelProgress(getParent());
				
				if( jsonArray != null && jsonArray.length() > 0 ) {
					// Each element overwrites the same fields, so the last one wins; a malformed
					// element leaves the earlier values in place.
					for( int i = 0; i < jsonArray.length(); i++ ) {
						try {
							app.KstarLoggedInTransTweetCount = jsonArray.getJSONObject(i).getInt("TransTweetCount");
							app.KstarLoggedInApproveTweetCount = jsonArray.getJSONObject(i).getInt("ApproveCount");
							// The ratio arrives as a fraction and is truncated to a whole percent,
							// e.g. 0.456 becomes 45.
							app.KstarLoggedInApproveRatio = (int)(jsonArray.getJSONObject(i).getDouble("ApproveRatio")*100);
							app.KstarLoggedInMemberTPoint = jsonArray.getJSONObject(i).getInt("T_Point");
						} catch (JSONException e) {
						}
					}
				}
				
				((TextView)findViewById(R.id.userInfoCurrentTeacherPointTextView)).setText(Html.fromHtml(getString(R.string.user_t_point_info_current_user_point) +" "+ "<font color=\"#999999\">" + makeStringComma(String.valueOf(app.KstarLoggedInMemberTPoint)) + "</font>"));
				((TextView)findViewById(R.id.userInfoSelectedPointTextView)).setText(Html.fromHtml(getString(R.string.user_t_point_translation_adoption) +" "+ "<font color=\"#99CCFF\">" + app.KstarLoggedInApproveTweetCount + "/" + app.KstarLoggedInTransTweetCount + "(" + app.KstarLoggedInApproveRatio + "%)" + "</font>"));
				
				// History is loaded only after login data succeeds; on failure it waits until a
				// retry succeeds.
				getMyTranslationData(index);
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
				
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE); 
				dialogFactory.show();
				dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
					
					@Override
					public void onPostiveClick() {
						// Retry repeats the whole login fetch, which again ends by loading
						// history.
						getLoginUserInformation();
					}
					
					@Override
					public void onNegativeClick() {
						
					}
					
					@Override
					public void onNeutralClick() {
						
					}
				});
			}
			
		});
	}
	
	/**
	 * The parameter shadows the field and is captured by the callbacks, so the retry repeats this
	 * same page.
	 */
	private void getMyTranslationData(final int index) {
		if( isFirstInit ) DialogProgress.showProgress(getParent());
		
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		
		Logging.show("getMyTranslationData url : " + RequestUrl.getTeacherHistoryURL(app.KstarLoggedInMemberEmail, index));
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getTeacherHistoryURL(app.KstarLoggedInMemberEmail, index));
		
		jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonArray, int state) {
				// A first-page response replaces the list, and later pages append to it.
				if( index == 0 ) {
					if( tPointDataList != null && tPointDataList.size() > 0 ) tPointDataList.clear();
				}
				
				if( jsonArray != null && jsonArray.length() > 0 ) {
					for( int i = 0; i < jsonArray.length(); i++ ) {						
						try {
							// Each element carries its data as a JSON string under "post", so it
							// is parsed a second time; an element that fails to parse is skipped.
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
							tPointDataList.add(new TeacherHistoryData(jsonObject.getString("KrTweet"), jsonObject.getString("Content"), jsonObject.getString("LikeCount"), jsonObject.getString("RegDate"), jsonObject.getInt("Approval")));
						} catch (JSONException e) {
						}
					}
				}
				
				// Only the first load showed the progress dialog, so only it cancels the dialog
				// and clears the flag.
				if( isFirstInit ) {
					DialogProgress.cancelProgress(getParent());
					isFirstInit = false;
				}
			
				Logging.show("tPointDataList length : " + tPointDataList.size());
				
				// With no rows at all, the list is hidden and the empty-state text is shown
				// instead.
				if( tPointDataList.size() > 0 ) {
					// The adapter is set once, so a pull-up keeps the list where it was.
					if( tPointDataListAdapter == null ) {
						tPointDataListAdapter = new TeacherPointDataListAdapter();
						((PullToRefreshListView)findViewById(R.id.userInfoGetTeacherPointListView)).setAdapter(tPointDataListAdapter);
					}
					tPointDataListAdapter.notifyDataSetChanged();
					((PullToRefreshListView)findViewById(R.id.userInfoGetTeacherPointListView)).onRefreshComplete();
					
					findViewById(R.id.userInfoGetTeacherPointListView).setVisibility(View.VISIBLE);
					findViewById(R.id.userInfoNothingTextView).setVisibility(View.GONE);
				} else {
					findViewById(R.id.userInfoNothingTextView).setVisibility(View.VISIBLE);
					findViewById(R.id.userInfoGetTeacherPointListView).setVisibility(View.GONE);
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
				((PullToRefreshListView)findViewById(R.id.userInfoGetTeacherPointListView)).onRefreshComplete();
				
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE); 
				dialogFactory.show();
				dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
					
					@Override
					public void onPostiveClick() {
						// Retries the failed page at the same offset.
						getMyTranslationData(index);
					}
					
					@Override
					public void onNegativeClick() {
						
					}
					
					@Override
					public void onNeutralClick() {
						
					}
				});
			}
			
		});		
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Adds grouping separators to a whole number, e.g. "1234567" becomes "1,234,567"; an empty
	 * string gives "".
	 */
	private String makeStringComma(String str) {
		if( str.length() == 0 ) return "";
		
		long value = Long.parseLong(str);
		DecimalFormat format = new DecimalFormat("###,###");
		
		return format.format(value);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back is handed to the parent activity that hosts this one.
		getParent().onBackPressed();
	}
	
	/**
	 * One history row: source text, translation, like count and registration date as received,
	 * plus the approval flag.
	 */
	public class TeacherHistoryData{
		private String koreanText = null;
		private String englishText = null;
		private String likeCount = null;
		private String seletedDate = null;
		private int isApproved = 0;
		
		public TeacherHistoryData(String korean, String english, String receivedTeacherPoint, String chosenDate, int isApproved) {
			koreanText = korean;
			englishText = english;
			likeCount = receivedTeacherPoint;
			seletedDate = chosenDate;
			this.isApproved = isApproved;
		}
		
		public String getKoreanText() {
			return koreanText;
		}
		
		public String getEnglishText() {
			return englishText;
		}
		
		public String getLikeCount() {
			return likeCount;
		}
		
		public String getSelectedDate() {
			return seletedDate;
		}
		
		public int getIsApproved() {
			return isApproved;
		}
		
	}
	
	/**
	 * Reads tPointDataList directly rather than a copy, so notifyDataSetChanged must follow every
	 * change to that list.
	 */
	public class TeacherPointDataListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		
		public TeacherPointDataListAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return tPointDataList.size();
		}

		@Override
		public TeacherHistoryData getItem(int position) {
			return tPointDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View view = convertView;
			TeacherHistoryData item = getItem(position);
			
			// A new row view is inflated only when no recycled view is given; its child views are
			// looked up once and kept in the tag.
			if( view == null ) {
				viewHolder = new ViewHolder();
				
				view = inflater.inflate(R.layout.activity_user_teacher_info_item, null);
				
				viewHolder.teacherInfoItemLayout = (LinearLayout)view.findViewById(R.id.teacherInfoItemLayout);
				viewHolder.teacherKoreanTextView = (TextView)view.findViewById(R.id.teacherKoreanTextView);
				viewHolder.teacherEnglishTextView = (TextView)view.findViewById(R.id.teacherEnglishTextView);
				viewHolder.teacherLikeTextView = (TextView)view.findViewById(R.id.teacherLikeTextView);
				viewHolder.teacherDateTextView = (TextView)view.findViewById(R.id.teacherDateTextView);
				
				view.setTag(viewHolder);				
			} else {
				viewHolder = (ViewHolder)view.getTag();
			}
			
			// An approval value of 0 gets the off background; any other value gets the on
			// background.
			if( item.getIsApproved() == 0 ) viewHolder.teacherInfoItemLayout.setBackgroundResource(R.drawable.list_pressed_off);
			else viewHolder.teacherInfoItemLayout.setBackgroundResource(R.drawable.list_pressed_on);
			
			String setKoreanString = item.getKoreanText();
			Logging.show("origin : " + setKoreanString);
			
			// strip every http:// link from the text
			while( setKoreanString.contains("http://") ) {
				Logging.show("0 tmpString : " + setKoreanString);
				
				String tmpString = setKoreanString.substring(setKoreanString.indexOf("http://"), setKoreanString.length());
				Logging.show("1 tmpString : " + tmpString);
				Logging.show("2 tmpString indexOf(http://) : " + tmpString.indexOf("http://") + " indexOf( ) : " + tmpString.indexOf(" "));
				
				if( tmpString.indexOf(" ") == -1 ) {
					// 뒤에 잘할 문자 없는경우
					tmpString = tmpString.substring(tmpString.indexOf("http://"), tmpString.length());
				} else {
					// 뒤에 잘라야 할 문자 있는 경우
					tmpString = tmpString.substring(tmpString.indexOf("http://"), tmpString.indexOf(" "));
				}
				Logging.show("3 tmpString : " + tmpString);
				
				setKoreanString = setKoreanString.replace(tmpString, "").replace("\n","");
				Logging.show("4 tmpString : " + setKoreanString);
			}
			
			viewHolder.teacherKoreanTextView.setText(setKoreanString);
			viewHolder.teacherEnglishTextView.setText(item.getEnglishText());
			viewHolder.teacherLikeTextView.setText(getString(R.string.user_t_point_recommend) + "(" + item.getLikeCount() + ")");
			// Shows only the part of the date before the first space.
			viewHolder.teacherDateTextView.setText(item.getSelectedDate().substring(0, item.getSelectedDate().indexOf(" ")));
			
			return view;
		}
		
		private class ViewHolder {
			public LinearLayout teacherInfoItemLayout = null;
			public TextView teacherKoreanTextView = null;
			public TextView teacherEnglishTextView = null;
			public TextView teacherLikeTextView = null;
			public TextView teacherDateTextView = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Flurry analytics sessions are opened here and closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
