package com.calnobex.app;

import android.app.TabActivity;

public class KstarTabHostActivity extends TabActivity {
	public static boolean isTab1InitRefresh = false;
	public static boolean isTab2InitRefresh = false;
	public static boolean isTab3InitRefresh = false;
	public static boolean isTab4InitRefresh = false;
	public static boolean isTab5InitRefresh = false;

	public static void setTitle(String title) {
	}

	public static void setUserInfo() {
	}

	public static void setAdmob() {
	}

	public static void setNewTweetImageText(int count) {
	}

	public static void bgmPlay() {
	}

	public static void bgmStop() {
	}
}
