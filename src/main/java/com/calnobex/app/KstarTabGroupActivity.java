/*
 * Keeps a separate back history for each of up to five tabs inside one ActivityGroup. Child
 * activities are started by name through the LocalActivityManager. Each start records the name in
 * a static list and the child's window decor view on a per-instance stack for that tab. The back
 * key and a child's own finish both lead to finishFromChild, which pops the top entry of the
 * current tab and shows the view and title beneath it. Back, pop and finish handling pick the tab
 * from app.currentTabNumber, while starting and clearing use the tabNumber argument. Titles go to
 * KstarTabHostActivity through its static setTitle, keyed by the same name strings used to start
 * children.
 */
package com.calnobex.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.calnobex.app.activity.KstarDetailTweetActivity;
import com.calnobex.app.activity.KstarInfoPrivacyPolicyActivity;
import com.calnobex.app.activity.KstarInfoTermsConditionsActivity;
import com.calnobex.app.activity.KstarInfoTermsOfServiceActivity;
import com.calnobex.app.activity.KstarInfoToSActivity;
import com.calnobex.app.activity.KstarMyKTweetActivity;
import com.calnobex.app.activity.KstarNewTweetActivity;
import com.calnobex.app.activity.KstarRankActivity;
import com.calnobex.app.activity.KstarSMSAcitivty;
import com.calnobex.app.activity.KstarSettingsAccountActivity;
import com.calnobex.app.activity.KstarSettingsAccountDeleteActivity;
import com.calnobex.app.activity.KstarSettingsCouponActivity;
import com.calnobex.app.activity.KstarSettingsMainActivity;
import com.calnobex.app.activity.KstarSettingsNotifyActivity;
import com.calnobex.app.activity.KstarSettingsVersionActivity;
import com.calnobex.app.activity.KstarStarAllActivity;
import com.calnobex.app.activity.KstarStarSpaceTweetActivity;
import com.calnobex.app.activity.KstarTranslationActivity;
import com.calnobex.app.activity.KstarUserCashBackActivity;
import com.calnobex.app.activity.KstarUserInfoActivity;
import com.calnobex.app.activity.KstarUserLoginActivity;
import com.calnobex.app.activity.KstarUserPointHistoryActivity;
import com.calnobex.app.activity.KstarUserPointInfoActivity;
import com.calnobex.app.activity.KstarUserSignUpActivity;
import com.calnobex.app.activity.KstarUserTeacherInfoActivity;
import com.calnobex.app.config.Config;
import com.calnobex.app.helper.Logging;

import java.util.ArrayList;
import java.util.Stack;

public class KstarTabGroupActivity extends ActivityGroup {

	// Names of the child activities shown in each tab, in stack order
	public static ArrayList<String> viewName1 = new ArrayList<String>();
	/**
	 * viewName1 through viewName5 belong to tab numbers 0 through 4. They are public and static,
	 * so they are shared by every instance, and tabViewNameInit can replace them. Each list is
	 * kept the same length as the matching view stack, because every push and pop below changes
	 * both together.
	 */
	public static ArrayList<String> viewName2 = new ArrayList<String>();
	public static ArrayList<String> viewName3 = new ArrayList<String>();
	public static ArrayList<String> viewName4 = new ArrayList<String>();
	public static ArrayList<String> viewName5 = new ArrayList<String>();
	
	/**
	 * Set in onCreate. Its currentTabNumber picks the list and stack pair for back, pop and finish
	 * handling, so those paths need onCreate to have run first.
	 */
	private CalnoBexApplication app = null;
	
	/**
	 * Decor views of the started children, parallel to the name list with the same number. Unlike
	 * the name lists, these stacks belong to this instance only.
	 */
	private Stack<View> viewStack1 = new Stack<View>();
	private Stack<View> viewStack2 = new Stack<View>();
	private Stack<View> viewStack3 = new Stack<View>();
	private Stack<View> viewStack4 = new Stack<View>();
	private Stack<View> viewStack5 = new Stack<View>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The cast requires the application class to be CalnoBexApplication, or creation fails
        // here.
        app = (CalnoBexApplication) getApplication();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logging.show("KstarTabGroupActivity onResume");
	}
	
	/**
	 * Trims the current tab's history until it holds selectIndex entries, removing from the top of
	 * both the stack and the name list. For example, 5 entries with selectIndex 2 gives total 3,
	 * so three pops leave entries 0 and 1. The tab comes from app.currentTabNumber. This method
	 * does not change the shown view or the title, and it does not finish any child activity.
	 */
	public void selectPop(int selectIndex, int tabNumber)
	{
		try
		{
			// If selectIndex is at least the current size, total is zero or negative and the loop
			// does nothing. A negative selectIndex makes the stack run empty, and the resulting
			// EmptyStackException is caught and logged below.
			int total = 0;
			
			switch (app.currentTabNumber) {
			case 0:
				total = viewName1.size()-selectIndex;
				
				for(int idx=0;idx<total;idx++)
				{
					viewStack1.pop();
					
					viewName1.remove(viewName1.size()-1);
				} 
				break;
			case 1:
				total = viewName2.size()-selectIndex;
				for(int idx=0;idx<total;idx++)
				{
					viewStack2.pop();
					
					viewName2.remove(viewName2.size()-1);
				}
				break;
			case 2:
				total = viewName3.size()-selectIndex;
				for(int idx=0;idx<total;idx++)
				{
					viewStack3.pop();
					
					viewName3.remove(viewName3.size()-1);
				}
				break; 
			case 3:
				total = viewName4.size()-selectIndex;
				for(int idx=0;idx<total;idx++)
				{
					viewStack4.pop();
					
					viewName4.remove(viewName4.size()-1);
				}
				break;
			case 4:
				total = viewName5.size()-selectIndex;
				for(int idx=0;idx<total;idx++)
				{
					viewStack5.pop();
					
					viewName5.remove(viewName5.size()-1);
				}
				break;
			}
		}
		catch(Exception e){
			Logging.show("Select Pop Exception : " + e.toString());
		}
	}
	
	/**
	 * Called when a child activity finishes, including finishes started by onBackPressed and
	 * FinishTheActivity. It does not call super, so the group itself stays open instead of being
	 * finished along with the child.
	 */
	@Override
	public void finishFromChild(Activity child) 
	{
		// total ends up as the index of the new top entry. With 3 entries, it goes 3 → 2, the pop
		// leaves 2 entries, and then total is 1, which is the last remaining index.
		int total = 0;
		
		switch (app.currentTabNumber) {
		case 0:
			total = viewName1.size();
			
			// An empty history, for example after FinishTheActivity cleared it, means there is
			// nothing to pop, so the finished child's view is left as it was.
			if(total > 0)
			{
				total = total - 1;
				
				if(viewName1.size() > 0)
				{
					viewStack1.pop();
					viewName1.remove(viewName1.size()-1);
				}
				
				total = total -1;
				
				// With only one entry before the pop, total becomes -1 and nothing is shown. The
				// now-empty tab keeps whatever content view it had.
				if(total >= 0 && !viewStack1.empty())
				{
					// Shows the previous child's decor view again and restores its title from the
					// name list, which stays aligned with the stack.
					setContentView(viewStack1.peek());
					setTabTitle(KstarTabGroupActivity.viewName1.get(total));					
				}
			}
			break;
		case 1:
			total = viewName2.size();
			
			if(total > 0)
			{
				total = total - 1;
				
				if(viewName2.size() > 0)
				{
					viewStack2.pop();
					viewName2.remove(viewName2.size()-1);
				}
				
				total = total -1;
				
				if(total >= 0 && !viewStack2.empty())
				{
					setContentView(viewStack2.peek());
					setTabTitle(KstarTabGroupActivity.viewName2.get(total));
				}
			}
			break;
		case 2:
			total = viewName3.size();
			
			if(total > 0)
			{
				total = total - 1;
				
				if(viewName3.size() > 0)
				{
					viewStack3.pop();
					viewName3.remove(viewName3.size()-1);
				}
				
				total = total -1;
				
				if(total >= 0 && !viewStack3.empty())
				{
					setContentView(viewStack3.peek());
					setTabTitle(KstarTabGroupActivity.viewName3.get(total));
				}
			}
			break;
		case 3:
			total = viewName4.size();
			
			if(total > 0)
			{
				total = total - 1;
				
				if(viewName4.size() > 0)
				{
					viewStack4.pop();
					viewName4.remove(viewName4.size()-1);
				}
				
				total = total -1;
				
				if(total >= 0 && !viewStack4.empty())
				{
					setContentView(viewStack4.peek());
					setTabTitle(KstarTabGroupActivity.viewName4.get(total));
				}
			}			
			break;
		case 4:
			total = viewName5.size();
			
			if(total > 0)
			{
				total = total - 1;
				
				if(viewName5.size() > 0)
				{
					viewStack5.pop();
					viewName5.remove(viewName5.size()-1);
				}
				
				total = total -1;
				
				if(total >= 0 && !viewStack5.empty())
				{
					setContentView(viewStack5.peek());
					setTabTitle(KstarTabGroupActivity.viewName5.get(total));
				}
			}
			break;
		}

	}
	
	/**
	 * Maps a child name to its title string and sets it on the tab host. Names not listed here
	 * leave the title unchanged. The keys must match the ones used in startChildActivity, so that
	 * going back restores the same title that was shown on start.
	 */
	void setTabTitle(String ActivityName){
		if (ActivityName.equals("KstarDetailTweetActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_detail_tweet));	
		} 
		else if (ActivityName.equals("KstarInfoPrivacyPolicyActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_privacy_policy));	
		} 
		else if (ActivityName.equals("KstarInfoTermsConditionsActivity")) 
		{
			// Three different names share the terms-of-service title.
			KstarTabHostActivity.setTitle(getString(R.string.title_terms_of_service));	
		}
		else if (ActivityName.equals("KstarInfoToSActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_terms_of_service));	
		}
		else if (ActivityName.equals("KstarInfoTermsOfServiceActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_terms_of_service));	
		}
		else if (ActivityName.equals("KstarMyKTweetActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_bookmark));	
		} 
		else if (ActivityName.equals("KstarNewTweetActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_new_tweet));	
		} 
		else if (ActivityName.equals("KstarStarSpaceTweetActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_star_space));	
		} 
		else if (ActivityName.equals("KstarSettingsAccountActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_setting_account));	
		} 
		else if (ActivityName.equals("KstarSettingsCouponActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_purchase));	
		} 
		else if (ActivityName.equals("KstarSettingsAccountDeleteActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_setting_account_delete));	
		} 
		else if (ActivityName.equals("KstarSettingsMainActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_setting_main));	
		} 
		else if (ActivityName.equals("KstarSettingsNotifyActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_setting_notice));	
		}
		else if (ActivityName.equals("KstarSettingsVersionActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.setting_main_version));	
		}
		else if (ActivityName.equals("KstarStarAllActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_star_list));	
		}
		else if (ActivityName.equals("KstarHotRankActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_ranking_tweet));
		}
		else if (ActivityName.equals("KstarUserLoginActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_user_login));	
		}
		else if (ActivityName.equals("KstarUserSignUpActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_user_signup));	
		}
		else if (ActivityName.equals("KstarUserPointInfoActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_user_point));	
		}
		else if (ActivityName.equals("KstarUserPointHistoryActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_user_point_history));	
		} 
		else if (ActivityName.equals("KstarUserCashBackActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_cashback));	
		} 
		else if (ActivityName.equals("KstarSMSActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_contact));	
		} 
		else if (ActivityName.equals("KstarTranslationActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_translation));	
		}
		else if (ActivityName.equals("KstarUserTeacherInfoActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_teacher));	
		}
		else if (ActivityName.equals("KstarUserInfoActivity")) 
		{
			KstarTabHostActivity.setTitle(getString(R.string.title_user));	
		}
	}
	
	/**
	 * Starts the named child, sets its title, records it on the history of tab tabNumber, and
	 * shows it. The name also serves as the LocalActivityManager id, so starting the same name
	 * again reuses that id. Any exception inside is caught and logged, so the declared exceptions
	 * do not reach callers from this body.
	 */
	public void startChildActivity(Context context, int tabNumber, String ActivityName) throws RuntimeException, ActivityNotFoundException {
		try {
			Intent intent = null;
			
			// Each branch picks the activity class and the tab title for one name string. The
			// title is set before the activity starts, even if the start then fails.
			if (ActivityName.equals("KstarDetailTweetActivity")) 
			{
				intent = new Intent(this, KstarDetailTweetActivity.class);
				// Only this child receives the tab number, as the tabNo extra.
				intent.putExtra("tabNo", tabNumber);
				
				KstarTabHostActivity.setTitle(getString(R.string.title_detail_tweet));
			} 
			else if (ActivityName.equals("KstarInfoPrivacyPolicyActivity")) 
			{
				intent = new Intent(this, KstarInfoPrivacyPolicyActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_privacy_policy));
			} 
			else if (ActivityName.equals("KstarInfoTermsConditionsActivity")) 
			{
				intent = new Intent(this, KstarInfoTermsConditionsActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_terms_of_service));
			}
			else if (ActivityName.equals("KstarInfoToSActivity")) 
			{
				intent = new Intent(this, KstarInfoToSActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_terms_of_service));
			}
			else if (ActivityName.equals("KstarInfoTermsOfServiceActivity")) 
			{
				intent = new Intent(this, KstarInfoTermsOfServiceActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_terms_of_service));
			}
			else if (ActivityName.equals("KstarMyKTweetActivity")) 
			{
				intent = new Intent(this, KstarMyKTweetActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_bookmark));
			} 
			else if (ActivityName.equals("KstarNewTweetActivity")) 
			{
				intent = new Intent(this, KstarNewTweetActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_new_tweet));
			} 
			else if (ActivityName.equals("KstarStarSpaceTweetActivity")) 
			{
				intent = new Intent(this, KstarStarSpaceTweetActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_star_space));
			} 
			else if (ActivityName.equals("KstarSettingsAccountActivity")) 
			{
				intent = new Intent(this, KstarSettingsAccountActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_setting_account));
			} 
			else if (ActivityName.equals("KstarSettingsCouponActivity")) 
			{
				intent = new Intent(this, KstarSettingsCouponActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_purchase)); 
			} 
			else if (ActivityName.equals("KstarSettingsAccountDeleteActivity")) 
			{
				intent = new Intent(this, KstarSettingsAccountDeleteActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_setting_account_delete));
			} 
			else if (ActivityName.equals("KstarSettingsMainActivity")) 
			{
				intent = new Intent(this, KstarSettingsMainActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_setting_main));
			} 
			else if (ActivityName.equals("KstarSettingsNotifyActivity")) 
			{
				intent = new Intent(this, KstarSettingsNotifyActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_setting_notice));
			}
			else if (ActivityName.equals("KstarSettingsVersionActivity")) 
			{
				intent = new Intent(this, KstarSettingsVersionActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.setting_main_version));
			}
			else if (ActivityName.equals("KstarStarAllActivity")) 
			{
				intent = new Intent(this, KstarStarAllActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_star_list));
			}
			else if (ActivityName.equals("KstarHotRankActivity")) 
			{
				intent = new Intent(this, KstarRankActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_ranking_tweet));
			}
			else if (ActivityName.equals("KstarUserLoginActivity")) 
			{
				intent = new Intent(this, KstarUserLoginActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_user_login));
			}
			else if (ActivityName.equals("KstarUserSignUpActivity")) 
			{
				intent = new Intent(this, KstarUserSignUpActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_user_signup));
			}
			else if (ActivityName.equals("KstarUserPointInfoActivity")) 
			{
				intent = new Intent(this, KstarUserPointInfoActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_user_point));
			}
			else if (ActivityName.equals("KstarUserPointHistoryActivity")) 
			{
				intent = new Intent(this, KstarUserPointHistoryActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_user_point_history));
			} 
			else if (ActivityName.equals("KstarUserCashBackActivity")) 
			{
				intent = new Intent(this, KstarUserCashBackActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_cashback));
			} 
			else if (ActivityName.equals("KstarSMSActivity")) 
			{
				intent = new Intent(this, KstarSMSAcitivty.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_contact));
			} 
			else if (ActivityName.equals("KstarTranslationActivity")) 
			{
				intent = new Intent(this, KstarTranslationActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_translation));
			}
			else if (ActivityName.equals("KstarUserTeacherInfoActivity")) 
			{
				intent = new Intent(this, KstarUserTeacherInfoActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_teacher));
			}
			else if (ActivityName.equals("KstarUserInfoActivity")) 
			{
				intent = new Intent(this, KstarUserInfoActivity.class);
				KstarTabHostActivity.setTitle(getString(R.string.title_user));
			}
			
			// A name with no matching branch leaves intent null. addFlags then throws, the catch
			// logs it, and no history entry is recorded.
			Window w = getLocalActivityManager().startActivity(ActivityName, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			// The name and view are recorded only when a window came back. A tabNumber outside 0
			// to 4 still shows the view through the default branch but records nothing, so back
			// handling will not know about it.
			if (w != null) {
				switch (tabNumber) {
				case 0:
					viewName1.add(ActivityName);
					Logging.show("viewName1 Added : " + ActivityName);
					
					viewStack1.push(w.getDecorView());
					break;
				case 1:
					viewName2.add(ActivityName);
					Logging.show("viewName2 Added : " + ActivityName);
					
					viewStack2.push(w.getDecorView());
					break;
				case 2:
					viewName3.add(ActivityName);
					Logging.show("viewName3 Added : " + ActivityName);
					
					viewStack3.push(w.getDecorView());
					break;
				case 3:
					viewName4.add(ActivityName);
					Logging.show("viewName4 Added : " + ActivityName);
					
					viewStack4.push(w.getDecorView());
					break;
				case 4:
					viewName5.add(ActivityName);
					Logging.show("viewName5 Added : " + ActivityName);
					
					viewStack5.push(w.getDecorView());
					break;
				default:
					break;
				}

				// The new child's decor view replaces the group's content, so the top of the stack
				// is what is displayed.
				setContentView(w.getDecorView());
			}
		} 
		catch (Exception ex) {
				Logging.show("startChildActivity exeption : " + ex.toString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and sent to onBackPressed, so back handling goes through
		// the group's per-tab history rather than straight to the child.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
        } 
		else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * Empties both the names and the views of tab tabNumber before finishing the current child.
	 * When that tab is the current one, finishFromChild then sees an empty list and leaves the
	 * screen unchanged.
	 */
	public void FinishTheActivity(int tabNumber)
	{
		viewClearWithTabNumber(tabNumber);
		viewStackClearWithTabNumber(tabNumber);
		
		Activity current;
		try 
		{
			current = getLocalActivityManager().getCurrentActivity();
			// If the manager has no current child, the failure is caught and only its stack trace
			// is printed. The history has already been cleared by then.
			current.finish();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties only the static name list of one tab. The view stack is cleared separately by
	 * viewStackClearWithTabNumber, and callers need both to keep the pair aligned.
	 */
	public void viewClearWithTabNumber(int tabNumber)
	{
		switch (tabNumber) {
		case 0:
			if(viewName1 != null && viewName1.size() > 0)
					viewName1.clear();
			break;
		case 1:
			if(viewName2 != null && viewName2.size() > 0)
				viewName2.clear();
			break;
		case 2:
			if(viewName3 != null && viewName3.size() > 0)
				viewName3.clear();
			break;
		case 3:
			if(viewName4 != null && viewName4.size() > 0)
				viewName4.clear();		
			break;
		case 4:
			if(viewName5 != null && viewName5.size() > 0)
				viewName5.clear();
			break;
		}
	}
	
	/**
	 * Empties all five name lists but no view stacks. FinishAllTheActivity pops the stacks right
	 * after calling this.
	 */
	public void viewAllClear()
	{
		if(viewName1 != null && viewName1.size() > 0)
				viewName1.clear();
		if(viewName2 != null && viewName2.size() > 0)
			viewName2.clear();
		if(viewName3 != null && viewName3.size() > 0)
			viewName3.clear();
		if(viewName4 != null && viewName4.size() > 0)
			viewName4.clear();
		if(viewName5 != null && viewName5.size() > 0)
			viewName5.clear();
	}
	
	/**
	 * Pops every view of one tab. Out-of-range tab numbers do nothing.
	 */
	public void viewStackClearWithTabNumber(int tabNumber)
	{
		switch (tabNumber) {
		case 0:
			while (!viewStack1.empty()) 
			{					
				viewStack1.pop();					
			}
			break;
		case 1:
			while (!viewStack2.empty()) 
			{					
				viewStack2.pop();					
			}
			break;
		case 2:
			while (!viewStack3.empty()) 
			{					
				viewStack3.pop();					
			}
			break;
		case 3:
			while (!viewStack4.empty()) 
			{					
				viewStack4.pop();					
			}
			break;
		case 4:
			while (!viewStack5.empty()) 
			{					
				viewStack5.pop();					
			}
			break;
		}
	}
	
	/**
	 * Destroys every child held by the local activity manager, then empties all names and all view
	 * stacks. After this, every tab starts with no history.
	 */
	public void FinishAllTheActivity()
	{
		// All Activity Removed
		getLocalActivityManager().removeAllActivities();
		
		// All viewName Clear
		viewAllClear();
		
		while (!viewStack1.empty()) 
		{					
			viewStack1.pop();					
		}
		
		while (!viewStack2.empty()) 
		{					
			viewStack2.pop();					
		}
		
		while (!viewStack3.empty()) 
		{					
			viewStack3.pop();					
		}
		
		while (!viewStack4.empty()) 
		{					
			viewStack4.pop();					
		}
		
		while (!viewStack5.empty()) 
		{					
			viewStack5.pop();					
		}		
	}
	
	@Override
	public void onBackPressed() 
	{	
		// cnt stays -1 when currentTabNumber is outside 0 to 4, and that case falls through to the
		// parent.
		int cnt = -1;
		
		switch (app.currentTabNumber) {
		case 0:
			cnt = viewName1.size();
			break;
		case 1:
			cnt = viewName2.size();
			break;
		case 2:
			cnt = viewName3.size();
			break;
		case 3:
			cnt = viewName4.size();
			break;
		case 4:
			cnt = viewName5.size();
			break;
		}
		
		// With at least two entries, finishing the current child makes finishFromChild pop it and
		// show the one beneath. With one entry or none, the back press goes to the parent activity
		// instead, so the tab's first screen is never popped here.
		if (cnt > 1) 
		{
			Activity current;
			try 
			{
				current = getLocalActivityManager().getCurrentActivity();
				current.finish();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			
		}
		else
			getParent().onBackPressed();
	}
	
	/**
	 * Replaces each static name list with a new empty list. Clearing the old list first also
	 * empties it for any code still holding a reference to it. The view stacks of existing
	 * instances are not touched, so the caller must reset those itself.
	 */
	public static void tabViewNameInit()
	{
		if(viewName1 != null) 
		{
			viewName1.clear();
			viewName1 = null;
			viewName1 = new ArrayList<String>();
		}
		else
			viewName1 = new ArrayList<String>();
		
		if(viewName2 != null) 
		{
			viewName2.clear();
			viewName2 = null;
			viewName2 = new ArrayList<String>();
		}
		else
			viewName2 = new ArrayList<String>();
		
		if(viewName3 != null) 
		{
			viewName3.clear();
			viewName3 = null;
			viewName3 = new ArrayList<String>();
		}
		else
			viewName3 = new ArrayList<String>();
		
		if(viewName4 != null) 
		{
			viewName4.clear();
			viewName4 = null;
			viewName4 = new ArrayList<String>();
		}
		else
			viewName4 = new ArrayList<String>();
		
		if(viewName5 != null) 
		{
			viewName5.clear();
			viewName5 = null;
			viewName5 = new ArrayList<String>();
		}
		else
			viewName5 = new ArrayList<String>();
	}
	
	/**
	 * Forwards a result to the current child according to the Config flags. The Twitter flag is
	 * checked first, then the Facebook flag, and the coupon screen is the fallback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Config.isTwitterIntent)
		{
			Logging.show("Twitter Resultcode : " + resultCode);
			
			// The child type is matched by a substring of toString, which by default contains the
			// class name. Both checks run, so at most the matching type receives the call. A null
			// current activity would throw here.
			if(getLocalActivityManager().getCurrentActivity().toString().contains("KstarDetailTweetActivity"))
			{							
				KstarDetailTweetActivity act = (KstarDetailTweetActivity)getLocalActivityManager().getCurrentActivity();
				act.onActivityResult(requestCode, resultCode, data);
			}
			
			if(getLocalActivityManager().getCurrentActivity().toString().contains("KstarStarSpaceTweetActivity"))
			{
				KstarStarSpaceTweetActivity act = (KstarStarSpaceTweetActivity)getLocalActivityManager().getCurrentActivity();
				act.onActivityResult(requestCode, resultCode, data);
			}
		}
		else if(Config.isFacebookIntent)
		{
			Logging.show("onActivityResult getLocalActivityManager : " + getLocalActivityManager().getCurrentActivity());
			
			if(getLocalActivityManager().getCurrentActivity().toString().contains("KstarDetailTweetActivity"))
			{							
				KstarDetailTweetActivity act = (KstarDetailTweetActivity)getLocalActivityManager().getCurrentActivity();
				act.onActivityResult(requestCode, resultCode, data);
			}
			
			if(getLocalActivityManager().getCurrentActivity().toString().contains("KstarStarSpaceTweetActivity"))
			{
				KstarStarSpaceTweetActivity act = (KstarStarSpaceTweetActivity)getLocalActivityManager().getCurrentActivity();
				act.onActivityResult(requestCode, resultCode, data);
			}
		}
		else
		{	
			// This path requires the current child to be KstarSettingsCouponActivity. Any other
			// type makes the cast throw, and nothing here catches it.
			if(!Config.isFaceBookFirstInit)
			{
				KstarSettingsCouponActivity act = (KstarSettingsCouponActivity)getLocalActivityManager().getCurrentActivity();
				act.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
