/*
 * Checks by exact package name whether an app is installed, and builds an intent that launches it
 * or falls back to a store search for that name.
 */
package com.calnobex.app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class CheckSetupApp {
	
	private Context context = null;
	
	public CheckSetupApp(Context context){
		this.context = context;
	}
	
	/**
	 * Scans every installed application and returns true on the first package name that matches
	 * exactly.
	 */
	public boolean isSetupComplete(String packageInfo){	
		List<ApplicationInfo> packageInfos = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		boolean isSetup = false;
		for(ApplicationInfo packageinfo : packageInfos){
			if(packageInfo.equals(packageinfo.packageName)){
				isSetup = true;
				break;
			}
		}
		
		return isSetup;
	}
	
	public Intent intentPackageApp(String packageInfo){
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packageInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		Intent startApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+packageInfo));
		
		for(ApplicationInfo packageinfo : packageInfos){
			if(packageInfo.equals(packageinfo.packageName)){
				// A package with no launcher activity keeps the store search.
				Intent launch = pm.getLaunchIntentForPackage(packageinfo.packageName);
				if(launch != null) startApp = new Intent(launch);
				break;
			}
		}
		
		return startApp;
	}

}
