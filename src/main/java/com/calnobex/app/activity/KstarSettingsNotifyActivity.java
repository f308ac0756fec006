/*
 * Notice list screen. On creation it fetches notices from the server, parses each entry into a
 * NotifyData holding date, title and content, and shows them in a ListView through the inner
 * adapter. The adapter reads the activity's notifyList directly, so the list is filled before the
 * adapter is set. Each row shows title and date, and the content stays hidden until the title or
 * date is tapped. A progress dialog on the parent covers the request and is closed on success or
 * on failure.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.R;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KstarSettingsNotifyActivity extends Activity 
{
	/**
	 * Read-only notice entry whose three strings come from one parsed post.
	 */
	public class NotifyData {
		private String date = null;
		private String title = null;
		private String content = null;
		
		public NotifyData(String date, String title, String content)
		{
			this.date = date;
			this.title = title;
			this.content = content;
		}
		
		public String getDate()
		{
			return this.date;
		}
		
		public String getTitle()
		{
			return this.title;
		}
		
		public String getContent()
		{
			return this.content;
		}
	}
	
	/**
	 * Backed by the outer notifyList, not a copy, so it shows whatever that list holds when the
	 * ListView asks for rows.
	 */
	public class NotifyDataListAdapter extends BaseAdapter  
	{
		private LayoutInflater inflater = null;
		
		public NotifyDataListAdapter() 
		{
			// Calls the outer activity's getSystemService, so an adapter can only be built from an
			// instance of this activity.
			this.inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount() 
		{
			return notifyList.size();
		}
		
		public NotifyData getItem(int position) 
		{
			return notifyList.get(position);
		}
		
		public long getItemId(int position) 
		{
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final NotifyData item = this.getItem(position);
			final ViewHolder holder;
			// A recycled row keeps its three TextViews in the ViewHolder tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_setting_notify_item, null);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.notifyTitleTextView);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.notifyContentTextView);
				holder.dateTextView = (TextView) convertView.findViewById(R.id.notifyDateTextView);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleTextView.setText("- " + item.getTitle());
			holder.contentTextView.setText(item.getContent());
			holder.dateTextView.setText(item.getDate());
			// Content is hidden on every bind, so a recycled row never shows the previous item's
			// expanded text.
			holder.contentTextView.setVisibility(LinearLayout.GONE);
			// Listeners are replaced on each bind and capture this row's holder. Title and date
			// toggle the content, and tapping the content only hides it.
			holder.titleTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.contentTextView.getVisibility() == LinearLayout.GONE) {
						holder.contentTextView.setVisibility(LinearLayout.VISIBLE);
					} else {
						holder.contentTextView.setVisibility(LinearLayout.GONE);
					}
				}
			});
			holder.contentTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.contentTextView.setVisibility(LinearLayout.GONE);
				}
			});
			holder.dateTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.contentTextView.getVisibility() == LinearLayout.GONE) {
						holder.contentTextView.setVisibility(LinearLayout.VISIBLE);
					} else {
						holder.contentTextView.setVisibility(LinearLayout.GONE);
					}	
				}
			});
			
			return convertView;
		}			
		
		private class ViewHolder 
		{
			public TextView titleTextView = null;
			public TextView contentTextView = null;
			public TextView dateTextView = null;
		}
	}
	
	/**
	 * Filled in onSuccess and read by the adapter through getCount and getItem.
	 */
	private ArrayList<NotifyData> notifyList = new ArrayList<NotifyData>();
	private NotifyDataListAdapter adapter = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_notify);
        FlurryAgent.logEvent("activity_setting_notify");
        
        DialogProgress.showProgress(this.getParent());
        
        JsonAsyncHttpClient json = new JsonAsyncHttpClient();
    	json.requestHttpClient(RequestUrl.getNoticeURL());
    	json.setOnJsonResponse(new JsonResponse() {
    		
			@Override public void onStart() {}
			@Override public void onFinish() {}
			
			@Override
			public void onSuccess(JSONArray jsonArray, int requestCount) {
				DialogProgress.cancelProgress(getParent());
				
				// Initialize notice list
				if (notifyList != null && notifyList.size() > 0) {
					// Cleared first so that a repeated response replaces the rows instead of
					// appending duplicates.
					notifyList.clear();
				}
				
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i=0; i<jsonArray.length(); i++) {
						try {
							// Each element's "post" field is a JSON string that is parsed a second
							// time. A bad element is skipped alone: if elements 0 and 2 parse and
							// element 1 fails, two rows are shown.
							JSONObject jsonObject = new JSONObject(
									jsonArray.getJSONObject(i).getString("post"));
							
							notifyList.add(new NotifyData(
									jsonObject.getString("Date"),
									jsonObject.getString("Title"),
									jsonObject.getString("Content")
									));
						} catch (JSONException e) {}
					}
				}
				
				// A new adapter is set even when no entry parsed, which leaves the ListView empty.
				adapter = new NotifyDataListAdapter();
				((ListView) findViewById(R.id.notifyListView)).setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		
			@Override
			public void onFailure(Throwable error, String content) {
				// On failure no adapter is set, so the list shows nothing.
				DialogProgress.cancelProgress(getParent());
				
				DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), 
						getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
    			dialogFactory.show();
			}
		});
	}
	
	/**
	 * Back goes to the parent tab group.
	 */
	public void onBackPressed() {
    	this.getParent().onBackPressed();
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
