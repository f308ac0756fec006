/*
 * Shows a list of stars inside a parent tab-group activity: the member's own stars come first,
 * then every other star in the shared app.starDataList, and typing in the search box swaps in a
 * locally filtered list. onCreate wires the two list views, the jump-to-top button and the search
 * watcher, then calls getStarAllDataFromServer, whose reply fills myStarList and calls
 * setListRefresh. setListRefresh rebuilds allStarList and either reattaches the full-list adapter
 * or reruns serchListRefresh, depending on isSerchMode. The add, delete and like requests all end
 * the same way: they update myStarList or app.starDataList, then call setListRefresh, so every
 * redraw goes through that one method.
 */
package com.calnobex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.data.StarDataItem;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogFactory.DialogResponse;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.ContryWord;
import com.calnobex.app.helper.HangulUtils;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.imageloader.ImageLoader;
import com.calnobex.app.ui.ButtonChanger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KstarStarAllActivity extends Activity {
	/**
	 * Shared application object: starDataList is read by clicks, search and refresh, and starLike
	 * clears and refills it in place; starListClickPosition, isMemberLoggedIn and the member id
	 * and email also live here.
	 */
	public CalnoBexApplication app = null;
	private ListView allStarListview;
	/**
	 * Stays null until the first successful refresh outside search mode; setListRefresh creates a
	 * new adapter each time it runs in that mode.
	 */
	private AllStarListAdapter allStarListAdapter = null;
	private SerchStarListAdapter serchStarListAdapter = null;
	
	/**
	 * The member's stars as the server last returned them, fully replaced by the fetch, add and
	 * delete responses; both adapters read it to place headers and to pick the added or not-added
	 * icon.
	 */
	private ArrayList<StarDataItem> myStarList = new ArrayList<StarDataItem>();
	/**
	 * Rows of the full list: myStarList in reverse order, then every global star whose English
	 * name is not among them; onCreate seeds it with the global list and setListRefresh rebuilds
	 * it.
	 */
	private ArrayList<StarDataItem> allStarList = new ArrayList<StarDataItem>();
	/**
	 * Search results, rebuilt from app.starDataList on each call to serchListRefresh.
	 */
	private ArrayList<StarDataItem> serchStarList = new ArrayList<StarDataItem>();
	
	private ImageLoader imageLoader=null;
	private ListView serchStarListView=null;
	/**
	 * True while the search box holds text; setListRefresh uses it to decide which list to redraw
	 * after a server reply.
	 */
	private boolean isSerchMode=false;
	/**
	 * Last non-empty search text; it keeps its old value after the box is cleared, but
	 * serchListRefresh is then not called.
	 */
	private String serchString=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_star_all_list);
		FlurryAgent.logEvent("activity_starlist");
		app = (CalnoBexApplication) getApplication();
		
		// The image loader is built on the parent tab-group activity, not on this child activity.
		imageLoader=new ImageLoader(getParent());
		allStarListview = (ListView)findViewById(R.id.allStarListView);
		serchStarListView=(ListView)findViewById(R.id.serchStarListView);
		
		allStarListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped row back to its index in app.starDataList by matching
				// getStarWebId, because intentSelStar stores a global position; if no global star
				// matches, the tap does nothing.
				for(int i=0; i<app.starDataList.size(); i++) {
					if(allStarList.get(position).getStarWebId() == app.starDataList.get(i).getStarWebId()) {
						intentSelStar(i);
						break;
					}
				}
			}
		});
		
		//검색결과를 나타내주 리스트
		serchStarListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Search rows are converted to a global index through app.getStarDataPosition,
				// since serchStarList order differs from app.starDataList order.
				intentSelStar(app.getStarDataPosition(serchStarList.get(position).getStarWebId()));
			}
		});
		
		serchStarListAdapter=new SerchStarListAdapter();
		// Looks up the same view already held in serchStarListView and attaches the search adapter
		// to it.
		ListView serchStar=(ListView)findViewById(R.id.serchStarListView);
		serchStar.setAdapter(serchStarListAdapter);
		

		
		// This seed is not displayed by itself: the full-list adapter is attached only in
		// setListRefresh, which clears and rebuilds allStarList.
		allStarList.addAll(app.starDataList);
		
		allStarListview.setOnScrollListener(new OnScrollListener() {
			// Updated by onScroll with the first visible row, so it holds the position from the
			// latest scroll callback.
			int first=-1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//리스트뷰 스크롤 중에 상태변경
				if (scrollState == SCROLL_STATE_IDLE) {
					// Both branches of each check on first set the same visibility, so the top
					// button follows only the scroll state: it appears during a fling and is
					// hidden once scrolling goes idle.
					if ( first == 0 ) { 
						//최상단 일때
						Button btn=(Button)findViewById(R.id.allStarListTopMoveButton);
						btn.setVisibility(View.GONE);
					} else {
						//최상단이 아닙니다.
						
					
						Button btn=(Button)findViewById(R.id.allStarListTopMoveButton);
						btn.setVisibility(View.GONE);
					} 
				} else if (scrollState == SCROLL_STATE_FLING) {
					if ( first == 0 ) {
						//최상단 일때
				
						Button btn=(Button)findViewById(R.id.allStarListTopMoveButton);
						btn.setVisibility(View.VISIBLE);
					} else {
						//최상단이 아닙니다.
						
						Button btn=(Button)findViewById(R.id.allStarListTopMoveButton);
						btn.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				first=firstVisibleItem;
			}
		});
		
		Button btn=(Button)findViewById(R.id.allStarListTopMoveButton);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps only when the full list is showing; in search mode or with no results that
				// list is GONE and the tap does nothing.
				if(allStarListview!=null&&allStarListview.getVisibility()==View.VISIBLE)
					allStarListview.setSelection(0);
			}
		});
		
		//키워드 검색
		EditText sertEditText=(EditText)findViewById(R.id.sertEditText);
		sertEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			//텍스트가 바뀌고
			@SuppressLint("DefaultLocale") 
			@Override
			public void afterTextChanged(Editable s) {
				// An empty box leaves search mode, restores the full list and its two headers, and
				// fetches the member list again. Any other text filters locally with no network
				// call.
				if(s.length()==0){
					isSerchMode=false;
					
					if(serchStarList!=null&&serchStarList.size()>0){
						serchStarList.clear();
					}
					serchStarListView.setVisibility(View.GONE);
					findViewById(R.id.notResultTextView).setVisibility(View.GONE);
					allStarListview.setVisibility(View.VISIBLE);
					findViewById(R.id.myListBar).setVisibility(View.VISIBLE);
					findViewById(R.id.starListBar).setVisibility(View.VISIBLE);
					getStarAllDataFromServer();
				}else{
					isSerchMode=true;
					serchString=s.toString();
					serchListRefresh();
				}
			}
		});
		
		// First fetch; the list stays without an adapter until this reply arrives and reaches
		// setListRefresh.
		getStarAllDataFromServer();
	}

	/**
	 * 검색모드
	 */
	private void serchListRefresh(){
		// Filters app.starDataList, not allStarList, so results keep the global order rather than
		// putting the member's stars first.
		if(serchStarList!=null&&serchStarList.size()>0){
			serchStarList.clear();
		}
			for(int i=0; i<app.starDataList.size(); i++) {
				boolean isAdd=false;
			// Only names for which ContryWord.wordCheck returns one of its three codes can appear in the
			// results. Any other code leaves the star out.
			switch (ContryWord.wordCheck(app.starDataList.get(i).getStarNameEng())) {
			case ContryWord.ENGLISH_WORD:
				// Case-insensitive substring match on the English name with underscores read as
				// spaces: "Team_Name" becomes "team name", so the query "m n" matches. A query
				// that is only whitespace adds every star, and a query with a leading space must
				// match that space.
				if(serchString!=null&&!"".equals(serchString.trim())){
					if(app.starDataList.get(i).getStarNameEng().replace("_", " ").toLowerCase().contains(serchString.toLowerCase()))
						isAdd=true;
				}else{
					isAdd=true;
				}
				if(isAdd)
					serchStarList.add(app.starDataList.get(i));
				break;
				
			case ContryWord.HANGUL_WORD:
				//초성
				if(serchString!=null&&!"".equals(serchString.trim())){
					// Asks HangulUtils for a string built from the name and the query, and keeps
					// the star when the query occurs in what it returns.
					String iniName=HangulUtils.getHangulInitialSound(app.starDataList.get(i).getStarNameEng().replace("_", " "), serchString);
					if(iniName.indexOf(serchString)>=0){
						isAdd=true;
					}
				}else{
					isAdd=true;
				}
				if(isAdd)
					serchStarList.add(app.starDataList.get(i));
				break;
				
			case ContryWord.OTHER_WORD:
				// Same matching as the ENGLISH_WORD case.
				if(serchString!=null&&!"".equals(serchString.trim())){
					if(app.starDataList.get(i).getStarNameEng().replace("_", " ").toLowerCase().contains(serchString.toLowerCase()))
						isAdd=true;
				}else{
					isAdd=true;
				}
				if(isAdd)
					serchStarList.add(app.starDataList.get(i));
				break;
			}
		}
			Logging.show("serchStarList.size() : "+serchStarList.size());
			// The search adapter is notified only when there are results. With none, both lists
			// and both headers are hidden and only notResultTextView is shown.
			if(serchStarList.size()>0){
				serchStarListAdapter.notifyDataSetChanged();
				serchStarListView.setVisibility(View.VISIBLE);
				allStarListview.setVisibility(View.GONE);
				findViewById(R.id.myListBar).setVisibility(View.GONE);
				findViewById(R.id.starListBar).setVisibility(View.GONE);
				findViewById(R.id.notResultTextView).setVisibility(View.GONE);
			}else{
				serchStarListView.setVisibility(View.GONE);
				allStarListview.setVisibility(View.GONE);
				findViewById(R.id.notResultTextView).setVisibility(View.VISIBLE);
				findViewById(R.id.myListBar).setVisibility(View.GONE);
				findViewById(R.id.starListBar).setVisibility(View.GONE);
			}
	}
	
	
	private void intentSelStar(int position) {
		// The selected global index goes into the application object for the next screen to read.
		app.starListClickPosition=position;
		// The cast requires this activity to run as a child of KstarTabGroupActivity; otherwise it
		// throws ClassCastException.
		KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) getParent();
		// Logged-in members open the star's tweet screen; everyone else is sent to the login
		// screen, in both cases through the parent tab group.
		if(app.isMemberLoggedIn) {
			parentActivity.startChildActivity(getParent(), 1, "KstarStarSpaceTweetActivity");
		} else {
			parentActivity.startChildActivity(getParent(), 1, "KstarUserLoginActivity");
		}
	}
	
	private void getStarAllDataFromServer() {
		// Shows a progress dialog on the parent and requests the member's star list for
		// KstarLoggedInMemberId; each reply path below dismisses the dialog.
		DialogProgress.showProgress(getParent());
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getMyStarURL(app.KstarLoggedInMemberId));
		Logging.show("getStarAllDataFromServer : " + app.KstarLoggedInMemberId);
		jsonAsyncHttpClient.setOnJsonResponse(new JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				// The old list is cleared even when the reply is null, in which case myStarList
				// stays empty and no refresh follows.
				if(myStarList!=null&&myStarList.size()>0)
					myStarList.clear();

				Logging.show("jsonArray : "+ jsonArray);
				
				if(jsonArray!=null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// Each array element holds its star under "post" as a JSON string,
							// which is parsed a second time. An element that fails to parse is
							// skipped without notice.
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
							
							// The like count comes from app.getStarLikeCount for the table id, not
							// from this reply.
							myStarList.add(new StarDataItem(jsonObject.getInt("TwitUserTableId"),jsonObject.getInt("TwitUserId"),jsonObject.getString("EngName"),
									jsonObject.getString("KorName"),jsonObject.getString("TwitStarImageUrl") ,app.getStarLikeCount(jsonObject.getInt("TwitUserTableId"))));
						} catch (JSONException e) {
						
						}
					}
						// The list is redrawn only for a non-null array; a null reply just closes
						// the progress dialog.
						DialogProgress.cancelProgress(getParent());
						setListRefresh();
				} else {
					DialogProgress.cancelProgress(getParent());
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
				// On network failure the dialog is closed and a notice is shown; the lists keep
				// their previous contents and nothing retries.
				DialogProgress.cancelProgress(getParent());
				DialogFactory dialogFactory=new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
			}
		});
	}
	
	private void setListRefresh() {
		if(allStarList.size()>0)
			allStarList.clear();
		
		// Rebuilds each of the member's items with the like count currently held by the
		// application, so counts reloaded by starLike show up here too.
		for(int i=0; i<myStarList.size(); i++) 
			myStarList.set(i, new StarDataItem(myStarList.get(i).getStarWebId(), myStarList.get(i).getStarTwitId(), myStarList.get(i).getStarNameEng(), myStarList.get(i).getStarNameKor(), 
													myStarList.get(i).getStarImageUrl(),app.getStarLikeCount(myStarList.get(i).getStarWebId()) ));
		
		// Reverses the member's stars: a reply of [A, B, C] starts allStarList as C, B, A.
		for(int j=myStarList.size()-1; j>=0; j--){
			allStarList.add(myStarList.get(j));
		}
		
		// Appends each global star whose English name matches none of the member's stars. Matching
		// is by name, not web id. Example: global [A, B, D] with mine [A, B] gives [B, A, D]. The
		// header logic relies on the member's stars filling the first myStarList.size() rows.
		for(int i=0; i<app.starDataList.size(); i++) {
			boolean isExist = false;
			for(int j=0; j<myStarList.size(); j++) {
				if(app.starDataList.get(i).getStarNameEng().equals(myStarList.get(j).getStarNameEng())) {
					isExist = true;
					Logging.show("starDataList : " + app.starDataList.get(i).getStarNameEng() + "  myStarList : " + myStarList.get(j).getStarNameEng());
				}
			}
			
			if(!isExist)
				allStarList.add(app.starDataList.get(i));
		}
		
		if(isSerchMode){
			//키워드가 입력되어 있는 검색된 리스트를 보여줘야함
			int serchSavedPosition = serchStarListView.getFirstVisiblePosition();
			View serchFirstVisibleView = serchStarListView.getChildAt(0);
			int serchSavedListTop;
			
			serchListRefresh();
			
			if (serchFirstVisibleView == null){
				serchSavedListTop = 0;
			}else{
				serchSavedListTop = serchFirstVisibleView.getTop();
			}
			// For a saved position above 0 the same row is restored; at position 0 the call
			// receives -1 with the saved offset.
			if(serchSavedPosition > 0) 
				serchStarListView.setSelectionFromTop(serchSavedPosition, serchSavedListTop);
			else 
				serchStarListView.setSelectionFromTop(serchSavedPosition-1, serchSavedListTop);
		}else{
			//아닐경우 키워드가 없다면 모든 전체 리스트 
			int savedPosition = allStarListview.getFirstVisiblePosition();
			View firstVisibleView = allStarListview.getChildAt(0);
			int savedListTop;

			// Attaching a new adapter resets the scroll position, which is why the first visible
			// row and its offset were captured just before.
			allStarListAdapter = new AllStarListAdapter();
			allStarListview.setAdapter(allStarListAdapter);
			allStarListAdapter.notifyDataSetChanged();
			
			
			if (firstVisibleView == null) 
				savedListTop = 0;
			else 
				savedListTop = firstVisibleView.getTop();
			
			// Restores the captured row; a list that was at row 0 passes -1, as in the search
			// branch.
			if(savedPosition > 0) 
				allStarListview.setSelectionFromTop(savedPosition, savedListTop);
			else
				allStarListview.setSelectionFromTop(savedPosition-1, savedListTop);
		}
	}
	
	private void addMyStarList(int starTwitId) {
		// Asks the server to add the star for the member; the reply is treated as the member's
		// full updated list and is parsed the same way as in getStarAllDataFromServer.
		DialogProgress.showProgress(getParent());
		JsonAsyncHttpClient json = new JsonAsyncHttpClient();		
		json.requestHttpClient(RequestUrl.setMyStarAddURL(app.KstarLoggedInMemberId, starTwitId));
		
		json.setOnJsonResponse(new JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				if(jsonArray!=null){ 
					Logging.show("jsonArray : "+jsonArray);
					if(myStarList!=null&&myStarList.size()>0)
						myStarList.clear();
				}
				
				// Unlike the fetch, setListRefresh runs even on a null reply, redrawing with
				// whatever myStarList already held.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));

						myStarList.add(new StarDataItem(jsonObject.getInt("TwitUserTableId"),jsonObject.getInt("TwitUserId"),jsonObject.getString("EngName"),
									jsonObject.getString("KorName"),jsonObject.getString("TwitStarImageUrl") ,app.getStarLikeCount(jsonObject.getInt("TwitUserTableId")) ));
					} catch (JSONException e) {
						
					}
				}
				DialogProgress.cancelProgress(getParent());
				setListRefresh();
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
				DialogFactory dialogFactory=new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
			}
		});
	}
	
	private void deleteMyStarList(int starTwitId) {
		// Asks the server to remove the star and reads the reply as the member's updated list;
		// both reply branches redraw, and a null reply leaves myStarList unchanged.
		DialogProgress.showProgress(getParent());
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
	    jsonAsyncHttpClient.requestHttpClient(RequestUrl.setMyStarDelURL(app.KstarLoggedInMemberId, starTwitId));
	    
	    jsonAsyncHttpClient.setOnJsonResponse(new JsonResponse() {
			
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				if(jsonArray!=null){
					if(myStarList!=null&&myStarList.size()>0)
						myStarList.clear();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
							
							myStarList.add(new StarDataItem(jsonObject.getInt("TwitUserTableId"),jsonObject.getInt("TwitUserId"),jsonObject.getString("EngName"),
									jsonObject.getString("KorName"),jsonObject.getString("TwitStarImageUrl") ,app.getStarLikeCount(jsonObject.getInt("TwitUserTableId"))));
						} catch (JSONException e) {
							
						}
					}
					DialogProgress.cancelProgress(getParent());
					setListRefresh();
				} else {
					DialogProgress.cancelProgress(getParent());
					setListRefresh();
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
				DialogFactory dialogFactory=new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialogFactory.show();
			}
		});
	}
	
	/**
	 * Backs the full list from allStarList. Rows are matched by position, because every row
	 * reports id 0.
	 */
	private class AllStarListAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;
		
		public AllStarListAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return allStarList.size();
		}

		@Override
		public StarDataItem getItem(int position) {
			return allStarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Caches each row's child views in the view's tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public TextView myStarList = null;
			public TextView allStarList = null;
			public ImageView starListDivider = null;
			
			public ImageView starIconImageView = null;
			public TextView  starTeamNameTextView = null;
			public ImageView txtDividerImageView = null;
			public TextView starNameTextView = null;
			public RelativeLayout addedButtonLayout = null;
			public ImageView addedButton = null;
			public Button likeButton= null;
			public TextView likeCountTextView = null;
		}

		/** 하는 일: 디자인 가져다가 붙이는 작업 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final StarDataItem item = getItem(position);
			final ViewHolder holder;
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_star_all_list_item, null);
				
				holder.myStarList = (TextView)convertView.findViewById(R.id.myListBar);
				holder.allStarList = (TextView)convertView.findViewById(R.id.starListBar);
				holder.starListDivider = (ImageView)convertView.findViewById(R.id.starListDivider);
				
				holder.starIconImageView = (ImageView)convertView.findViewById(R.id.imgViewStar);
				holder.starTeamNameTextView = (TextView)convertView.findViewById(R.id.txtViewStarTeamName);
				holder.txtDividerImageView = (ImageView)convertView.findViewById(R.id.txtDividerImageView);
				holder.starNameTextView = (TextView)convertView.findViewById(R.id.txtViewStarNameAll);
				holder.addedButtonLayout = (RelativeLayout)convertView.findViewById(R.id.imgViewRatingsLayout);
				holder.addedButton = (ImageView)convertView.findViewById(R.id.imgViewRatingsAll);
				holder.likeButton = (Button)convertView.findViewById(R.id.starlistLikeButton);
				holder.likeCountTextView = (TextView)convertView.findViewById(R.id.starlistListCountTextView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			//내 스타 목록과 전체 스타 목록이 시작되는 항목에만 헤더를 보여준다.
			if(myStarList.size() > 0) {
				if(position == 0) {
					holder.myStarList.setVisibility(View.VISIBLE);
					holder.starListDivider.setVisibility(View.GONE);
				}
				else {
					holder.myStarList.setVisibility(View.GONE);
					holder.starListDivider.setVisibility(View.VISIBLE);
				}
				
				if(position == myStarList.size()) {
					holder.allStarList.setVisibility(View.VISIBLE);
					holder.starListDivider.setVisibility(View.GONE);
				}
				else {
					holder.allStarList.setVisibility(View.GONE);
				}
			}
			else {
				if(position == 0) {
					holder.allStarList.setVisibility(View.VISIBLE);
					holder.starListDivider.setVisibility(View.GONE);
				}
				else {
					holder.allStarList.setVisibility(View.GONE);
					holder.starListDivider.setVisibility(View.VISIBLE);
				}
				
				holder.myStarList.setVisibility(View.GONE);
			}
			
			//하트 가져옴
			ButtonChanger.touchChanger(holder.likeCountTextView, R.drawable.starlist_heart_off, R.drawable.starlist_heart_on);
			// For members the like count doubles as the like control. The like button is hidden,
			// but it still gets the same listener.
			if(app.isMemberLoggedIn) {
				holder.likeCountTextView.setVisibility(View.VISIBLE);
				holder.likeCountTextView.setText(item.getStarLikeCount()+"");
				holder.likeCountTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						starLike(item.getStarTwitId());
					}
				});
				
				holder.likeButton.setVisibility(View.GONE);
				holder.likeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						starLike(item.getStarTwitId());
					}
				});
				
				// The loop stops at the first web-id match with add_on; each non-matching entry
				// before it sets the plain add icon.
				for(int i = 0; i < myStarList.size(); i++) {
					if(item.getStarWebId() == myStarList.get(i).getStarWebId()) {
						holder.addedButton.setBackgroundResource(R.drawable.starlist_add_on);
						break;
					}
					holder.addedButton.setBackgroundResource(R.drawable.starlist_add);
				}
				
				holder.addedButton.setVisibility(View.VISIBLE);
				// The tap checks membership against myStarList when it happens, not when the row
				// was drawn, then adds or deletes by twit id; the icon changes only after the
				// server reply redraws the list.
				holder.addedButtonLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isExist = false;
						for(int i = 0; i < myStarList.size(); i++) {
							if(item.getStarWebId() == myStarList.get(i).getStarWebId()) {
								isExist = true;
								break;
							}
						}
						
						if(isExist) {
							deleteMyStarList(item.getStarTwitId());
						}
						else {
							addMyStarList(item.getStarTwitId());
						}
					}
				});
				
				holder.addedButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isExist = false;
						for(int i = 0; i < myStarList.size(); i++) {
							if(item.getStarWebId() == myStarList.get(i).getStarWebId()) {
								isExist = true;
								break;
							}
						}
						
						if(isExist) {
							deleteMyStarList(item.getStarTwitId());
						}
						else {
							addMyStarList(item.getStarTwitId());
						}
					}
				});
			}
			else {
				// Listeners are cleared as well as hidden, so a recycled row can't keep a
				// logged-in row's handlers.
				holder.likeCountTextView.setVisibility(View.GONE);
				holder.likeCountTextView.setOnClickListener(null);
				holder.likeButton.setVisibility(View.GONE);
				holder.likeButton.setOnClickListener(null);
				holder.addedButtonLayout.setOnClickListener(null);
				holder.addedButton.setVisibility(View.GONE);
				holder.addedButton.setOnClickListener(null);
			}
			
			
			// The name is split at the first underscore: "Team_Name" shows team "Team" and name
			// "Name". A name with no underscore hides the divider and blanks the team text.
			if(item.getStarNameEng().contains("_")) {
				holder.txtDividerImageView.setVisibility(View.VISIBLE);
				holder.starTeamNameTextView.setText(item.getStarNameEng().substring(0, item.getStarNameEng().indexOf("_")));
				holder.starNameTextView.setText(item.getStarNameEng().substring(item.getStarNameEng().indexOf("_")+1, item.getStarNameEng().length()));
				//자동으로 흘려 보냄
				holder.starNameTextView.setSelected(true);
			}
			else {
				holder.txtDividerImageView.setVisibility(View.GONE);
				holder.starTeamNameTextView.setText("");
				holder.starNameTextView.setText(item.getStarNameEng());
				//자동으로 흘려 보냄
				holder.starNameTextView.setSelected(true);
			}
			
			// The placeholder is set first, so a recycled row does not show the previous star's
			// picture while DisplayImage loads the new one.
			holder.starIconImageView.setImageResource(R.drawable.icon_back);
			imageLoader.DisplayImage(item.getStarImageUrl(),R.drawable.icon_back,holder.starIconImageView);
			
			
			return convertView;
		}
	}
	/**
	 * Backs the search list from serchStarList with the same row layout, but with no headers and
	 * no web-id lookup on tap.
	 */
	private class SerchStarListAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;
		
		public SerchStarListAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return serchStarList.size();
		}

		@Override
		public StarDataItem getItem(int position) {
			return serchStarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private class ViewHolder {
			public ImageView imgStarID=null;
			public TextView txtViewStarTeamName=null;
			public ImageView  txtDividerImageView=null;
			public TextView txtViewStarName=null;
			public ImageView imgstarRatings=null;
			public Button starlistLikeButton=null;
			public TextView starlistListCountTextView=null;
		}

		/** 하는 일: 디자인 가져다가 붙이는 작업 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			final StarDataItem item = getItem(position);
			final ViewHolder holder;
			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_star_all_list_item, null);
				
				holder.imgStarID = (ImageView)convertView.findViewById(R.id.imgViewStar);
				holder.txtViewStarTeamName =  (TextView)convertView.findViewById(R.id.txtViewStarTeamName);
				holder.txtDividerImageView = (ImageView)convertView.findViewById(R.id.txtDividerImageView);
				holder.txtViewStarName = (TextView)convertView.findViewById(R.id.txtViewStarNameAll);
				holder.imgstarRatings = (ImageView)convertView.findViewById(R.id.imgViewRatingsAll);
				holder.starlistLikeButton = (Button)convertView.findViewById(R.id.starlistLikeButton);
				holder.starlistListCountTextView = (TextView)convertView.findViewById(R.id.starlistListCountTextView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Members see the like count and the add icon; the like button stays hidden.
			if(app.isMemberLoggedIn) {
				holder.starlistListCountTextView.setVisibility(View.VISIBLE);
				holder.starlistLikeButton.setVisibility(View.GONE);
		        holder.starlistListCountTextView.setText(item.getStarLikeCount()+"");
		        holder.starlistListCountTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						starLike(item.getStarTwitId());
					}
				});
		        holder.starlistLikeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						starLike(item.getStarTwitId());
					}
				});
		        holder.imgstarRatings.setVisibility(View.VISIBLE);
			}else{
				holder.starlistListCountTextView.setVisibility(View.GONE);
				holder.starlistListCountTextView.setOnClickListener(null);
				holder.starlistLikeButton.setVisibility(View.GONE);
				holder.starlistLikeButton.setTag(null);
				holder.starlistLikeButton.setOnClickListener(null);
				
				holder.imgstarRatings.setVisibility(View.GONE);
			}
			
			if(item.getStarNameEng().contains("_")) {
				holder.txtDividerImageView.setVisibility(View.VISIBLE);
				holder.txtViewStarTeamName.setText(item.getStarNameEng().substring(0, item.getStarNameEng().indexOf("_")));
				holder.txtViewStarName.setText(item.getStarNameEng().substring(item.getStarNameEng().indexOf("_")+1, item.getStarNameEng().length()));
			}
			else {
				holder.txtDividerImageView.setVisibility(View.GONE);
				holder.txtViewStarTeamName.setText("");
				holder.txtViewStarName.setText(item.getStarNameEng());
			}
			
			 // The plain add icon is set before the loop, so an empty myStarList still leaves a
			 // defined icon; the first web-id match switches it to add_on.
			 holder.imgstarRatings.setBackgroundResource(R.drawable.starlist_add);
			 for(int i = 0; i < myStarList.size(); i++) {
		        	if(item.getStarWebId() == myStarList.get(i).getStarWebId()) {
		        		holder.imgstarRatings.setBackgroundResource(R.drawable.starlist_add_on);
		        		break;
		        	}
		        	holder.imgstarRatings.setBackgroundResource(R.drawable.starlist_add);
		         }
			 
			 // The click flips the icon at once without waiting for the server. The reply then
			 // reaches setListRefresh, which reruns serchListRefresh in search mode and redraws
			 // from the server's list.
			 final ViewHolder itemHolder=holder;
			holder.imgstarRatings.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	boolean isExist = false;
					        for(int i = 0; i < myStarList.size(); i++) {
					        	if(item.getStarWebId() == myStarList.get(i).getStarWebId()) {
					        		isExist = true;
					        		break;
					        	}
					        }
					        
					        if(isExist) {
					        	deleteMyStarList(item.getStarTwitId());
					        	itemHolder.imgstarRatings.setBackgroundResource(R.drawable.starlist_add);
					        }
					        else {
					        	addMyStarList(item.getStarTwitId());
					        	itemHolder.imgstarRatings.setBackgroundResource(R.drawable.starlist_add_on);
					        }
				        }
				      });			
			 holder.imgStarID.setImageResource(R.drawable.icon_back);
			 imageLoader.DisplayImage(item.getStarImageUrl(),R.drawable.icon_back,holder.imgStarID);
			 
			return convertView;
		}
	}
	
	/**
	 * Sends a like for the star using the member's email. No progress dialog is shown and network
	 * failure is ignored.
	 */
	private void starLike(int starTwitId) {
		JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
		jsonAsyncHttpClient.requestHttpClient(RequestUrl.getStarLikeWithParameter(app.KstarLoggedInMemberEmail, starTwitId));
		
		jsonAsyncHttpClient.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(JSONArray jsonArray, int responseCode) {
				if(jsonArray!=null) {
					Logging.show("jsonArray toString : " + jsonArray.toString() + " jsonArray Length : " + jsonArray.length());
					
					for(int i=0; i<jsonArray.length(); i++) {
						try {
							// Reads "post" as an int for logging too, so a non-numeric value
							// throws here and the catch below skips that element with no dialog.
							Logging.show("1 " + jsonArray.getJSONObject(i).getString("post") + "  2 "  + jsonArray.getJSONObject(i).getInt("post"));
							// A value of 1 means the like was counted and shows the plus notice;
							// any other number shows the already-liked notice.
							if(jsonArray.getJSONObject(i).getInt("post")==1) {
								DialogFactory dialogFactory=new DialogFactory(getParent(), getParent().getString(R.string.dialog_notice), getString(R.string.star_like_plus), DialogFactory.DIALOG_OK);
								dialogFactory.show();
								dialogFactory.setOnDialogResponse(new DialogResponse() {
									
									@Override
									public void onPostiveClick() {

									}
									
									@Override
									public void onNegativeClick() {
									
									}
									
									@Override
									public void onNeutralClick() {
										//좋아요 플러스 숫자 가져와야 된다.

										JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
										// Reloads the whole star list so the new like count
										// appears; this runs only from the plus dialog's neutral
										// callback.
										jsonAsyncHttpClient.requestHttpClient(RequestUrl.getStarListURL());
										jsonAsyncHttpClient.setOnJsonResponse(new JsonResponse() {

											@Override
											public void onStart() {
											
												
											}

											@Override
											public void onSuccess(JSONArray jsonArray, int responseCode) {

												if (jsonArray != null) {
													try {
														if (app.starDataList != null && app.starDataList.size() > 0) {
															// The shared global list is emptied before parsing.
															// A JSONException stops the loop part-way, yet
															// setListRefresh still runs on whatever was added.
															app.starDataList.clear();
														}
														for (int i = 0; i < jsonArray.length(); i++) {
															JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(i).getString("post"));

															// This reply carries LikeCount directly;
															// setListRefresh copies these counts into the
															// member's items through app.getStarLikeCount.
															app.starDataList.add(new StarDataItem(jsonObject.getInt("TwitUserTableId"), jsonObject.getInt("TwitUserId"),
																	jsonObject.getString("EngName"), jsonObject.getString("KorName"), jsonObject.getString("TwitStarImageUrl"),jsonObject.getInt("LikeCount")));
														}
													} catch (JSONException e) {

													}
													setListRefresh();
												}
											}

											@Override
											public void onFailure(Throwable error, String content) {

												// A failed reload shows a retry-or-close notice
												// whose callbacks do nothing; app.starDataList keeps
												// its previous contents.
												DialogFactory dialogFactory = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
												dialogFactory.show();
												dialogFactory.setOnDialogResponse(new DialogResponse() {
													@Override
													public void onPostiveClick() {

													}

													@Override
													public void onNegativeClick() {

													}

													@Override
													public void onNeutralClick() {

													}
												});
											}

											@Override
											public void onFinish() {

											}
										});
										
									}
								});
							}
							else {
								DialogFactory dialogFactory=new DialogFactory(getParent(), getParent().getString(R.string.dialog_notice), getString(R.string.star_like_already), DialogFactory.DIALOG_OK);
								dialogFactory.show();
								dialogFactory.setOnDialogResponse(new DialogResponse() {
									
									@Override
									public void onPostiveClick() {
									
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
						catch(Exception e) {
							
						}
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
			
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// In search mode, back leaves search instead of leaving the screen. setText("") also fires
		// afterTextChanged, whose empty-text branch does the same reset and fetch.
		if(isSerchMode){
			isSerchMode=false;
			((EditText)findViewById(R.id.sertEditText)).setText("");
		
			if(serchStarList!=null&&serchStarList.size()>0){
				serchStarList.clear();
			}
			serchStarListView.setVisibility(View.GONE);
			findViewById(R.id.notResultTextView).setVisibility(View.GONE);
			findViewById(R.id.myListBar).setVisibility(View.VISIBLE);
			findViewById(R.id.starListBar).setVisibility(View.VISIBLE);
			allStarListview.setVisibility(View.VISIBLE);
			getStarAllDataFromServer();
		}else{
			// Outside search mode, back goes to the parent tab group.
			this.getParent().onBackPressed();
		}
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session when the activity becomes visible; onStop closes it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
