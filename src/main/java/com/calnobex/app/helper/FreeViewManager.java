/*
 * Meters content views for non-paying users with two static counters: a one-time allowance and,
 * for logged-in users, a daily allowance of 10. Both are stored in ViewManagerDB along with a
 * yyyyMMdd day stamp. setInitialFreeViewCount loads the counters, isFreeView spends one view per
 * call and shows the remaining count in a toast, and saveCurrentFreeViewCount writes the counters
 * back. Once both counters are used up, a dialog sends the user to the terms page (logged in) or
 * to the login page (logged out) in the current tab.
 */
package com.calnobex.app.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.db.ViewManagerDB;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogOneTime;
import com.calnobex.app.toast.ToastFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FreeViewManager {
	private static FreeViewManager instance = null;
	
	/**
	 * Used here only as the denominator in the toast; the actual allowance is whatever
	 * ViewManagerDB returns.
	 */
	public static final int INIT_FINAL_COUNT = 30;		// Application 초기 데이터 카운트 횟수
	/**
	 * Value the daily counter is reset to whenever the stored day is not today.
	 */
	public static final int TODAYS_FINAL_COUNT = 10;  	// Application Today 데이터 카운트 횟수
	
	/**
	 * Stays -1 until setInitialFreeViewCount runs; any value of 0 or less counts as used up.
	 */
	private static int initViewCount = -1;
	/**
	 * Set to -1 whenever the user is not logged in.
	 */
	private static int todaysViewCount = -1;
	
	private CalnoBexApplication app = null;
	
	public static FreeViewManager getInstance(){
		if(instance == null){
			instance = new FreeViewManager();
		}
			
		return instance;
	}
	
	/**
	 * Clears only the static reference; the static counters keep their values.
	 */
	public void initFreeViewManager(){
		if (instance != null) {
            instance = null;            
        }
	}
	
	/**
	 * If there is no daily row, it inserts today's row with 10 views. A row stamped today restores
	 * the saved count. A row from an earlier day resets the count to 10; for example, 3 views left
	 * yesterday become 10 today.
	 */
	public void setInitialFreeViewCount(boolean isLogged){
		Logging.show("Initial initViewCount : " + ViewManagerDB.getInstance().getInitView());
		initViewCount = ViewManagerDB.getInstance().getInitView(); 
		
		if(isLogged){
			// View 카운드 Update
			
			if(ViewManagerDB.getInstance().getTodaysLength() == 0){
				// Application Installed and 로그인
				ViewManagerDB.getInstance().insertTodaysView(String.valueOf(getCurrentCalendar()), TODAYS_FINAL_COUNT);
				todaysViewCount = ViewManagerDB.getInstance().getTodaysView();
				Logging.show("TodayView init create : " + ViewManagerDB.getInstance().getTodaysView());
			}
			else{
				// Application 로그인
				if(ViewManagerDB.getInstance().getTodaysToday().equals(String.valueOf(getCurrentCalendar()))){
					// 오늘 이미 Application 실행    				
					todaysViewCount = ViewManagerDB.getInstance().getTodaysView(); 
					Logging.show("TodayView remain : " + ViewManagerDB.getInstance().getTodaysView());
				}
				else{
					// 오늘 아직 Application 실행 안함.    				
					ViewManagerDB.getInstance().updateTodaysView(String.valueOf(getCurrentCalendar()), TODAYS_FINAL_COUNT);					
					todaysViewCount = TODAYS_FINAL_COUNT; 
					Logging.show("TodayView create : " + ViewManagerDB.getInstance().getTodaysView());
				}
			}
		}
		else{
			todaysViewCount = -1; 
		}
	}
	
	/**
	 * Always saves initViewCount. The daily count is saved only when a row exists; if the day has
	 * changed, the stored value becomes 10 while the in-memory counter keeps its value.
	 */
	public void saveCurrentFreeViewCount(boolean isLogged){
		// View 카운트 데이터 저장 DB
		Logging.show("onpause initViewCount : " + initViewCount);
		ViewManagerDB.getInstance().updateInitView(initViewCount);
		if(isLogged){
			if(ViewManagerDB.getInstance().getTodaysLength() != 0){
				if(ViewManagerDB.getInstance().getTodaysToday().equals(String.valueOf(getCurrentCalendar()))){
					ViewManagerDB.getInstance().updateTodaysView(String.valueOf(getCurrentCalendar()), todaysViewCount);
				}
				else{
					ViewManagerDB.getInstance().updateTodaysView(String.valueOf(getCurrentCalendar()), TODAYS_FINAL_COUNT);
				}					
			}
		}
	}
	
	/**
	 * A null context passes the cast and is skipped; a non-null context that is not the tab group
	 * activity throws ClassCastException.
	 */
	private void intentTabActivity(Context context, int tabIndex, String page){
		KstarTabGroupActivity parentActivity = ((KstarTabGroupActivity) context);
		if (parentActivity != null) {
			parentActivity.startChildActivity(
					context,
					tabIndex,
					page);
		}
	}
	
	@SuppressLint("ShowToast")
	public boolean isFreeView(Context context, boolean isLogged, boolean isValid){		
		
		if(!isValid){	// 유료 회원이 아닐경우 View 카운팅 함
			app = (CalnoBexApplication) context.getApplicationContext();
			if(initViewCount > 0){
				// 기본 데이터 카운트
				--initViewCount;						
				ViewManagerDB.getInstance().updateInitView(initViewCount);
				ToastFactory.show(context, context.getString(R.string.freeview_remain_view)+" "+String.valueOf(initViewCount)+" / " + INIT_FINAL_COUNT, Toast.LENGTH_SHORT);
				return true;
			}
			else{
				if(isLogged){
					// 기본 데이터 카운트가 다 소진되었으면 Today 데이터 카운트 처리
            		if(todaysViewCount > 0){
            			--todaysViewCount;
            			// Saves the daily count at once; if the day has rolled over, the stored
            			// value resets to 10 while the in-memory counter keeps the decremented
            			// number.
            			if(ViewManagerDB.getInstance().getTodaysLength() != 0){
            				if(ViewManagerDB.getInstance().getTodaysToday().equals(String.valueOf(getCurrentCalendar()))){
            					ViewManagerDB.getInstance().updateTodaysView(String.valueOf(getCurrentCalendar()), todaysViewCount);
            				}
            				else{
            					ViewManagerDB.getInstance().updateTodaysView(String.valueOf(getCurrentCalendar()), TODAYS_FINAL_COUNT);
            				}					
            			}
            			ToastFactory.show(context, context.getString(R.string.freeview_today_view)+" "+String.valueOf(todaysViewCount)+" / "+TODAYS_FINAL_COUNT, Toast.LENGTH_SHORT);
                		return true;
            		}
            		else{
            			// 팝업에 Today 데이터 카운트 소진 메시지 정보 보내기...
            			DialogFactory dialogFactory = new DialogFactory(context, context.getString(R.string.dialog_notice), context.getString(R.string.freeview_todayview_ended), 555);
            			dialogFactory.show();
            			dialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
            				@Override
            				public void onPostiveClick() {
            					// Tabs 0 to 3 each open the same page inside that tab; any other
            					// tab number does nothing.
            					switch(app.currentTabNumber){
									case 0:
										intentTabActivity(context, 0, "KstarInfoTermsConditionsActivity");
										break;
									case 1:
										intentTabActivity(context, 1, "KstarInfoTermsConditionsActivity");
										break;
									case 2:
										intentTabActivity(context, 2, "KstarInfoTermsConditionsActivity");
										break;
									case 3:
										intentTabActivity(context, 3, "KstarInfoTermsConditionsActivity");
										break;
            					}
            				}
            				@Override
            				public void onNeutralClick() {}
            				@Override
            				public void onNegativeClick() {}
        				});
            			return false;
            		}
				}
				else{	// 로그인 되지 않는 경우 로그인 페이지 팝업
					// Not logged in and the one-time allowance is used up, so it prompts for login
					// and returns false.
					DialogOneTime dialogOneTime = new DialogOneTime(context, null,
							context.getString(R.string.dialog_freeview_state), true, context.getString(R.string.dialog_freeview_button_text), true);
					dialogOneTime.show();
					dialogOneTime.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {
						
						@Override
						public void onConfirmClick() {
							switch(app.currentTabNumber){
								case 0:
									intentTabActivity(context, 0, "KstarUserLoginActivity");
									break;
								case 1:
									intentTabActivity(context, 1, "KstarUserLoginActivity");
									break;
								case 2:
									intentTabActivity(context, 2, "KstarUserLoginActivity");
									break;
								case 3:
									intentTabActivity(context, 3, "KstarUserLoginActivity");
									break;
							}
						
						}
						
						@Override
						public void onCloseClick() {}
					});				
					return false;
				}
			}			
		}
		return true;
	}
	
	@SuppressLint("SimpleDateFormat")
	private int getCurrentCalendar(){
		Calendar mCalendar = Calendar.getInstance();
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(mFormat.format(mCalendar.getTime()));
	}
}
