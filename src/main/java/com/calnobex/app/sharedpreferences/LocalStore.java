/*
 * Static helpers that read and write single values in one private SharedPreferences file named by
 * KEY; the other constants are entry keys that callers pass in. Each save opens an editor, writes
 * one entry and commits synchronously, returning whether the write reached storage. Loads never
 * return null: a missing string reads as "", a boolean as false unless the default-true variant is
 * used, and a number as 0.
 */
package com.calnobex.app.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {

	/**
	 * KEY names the preferences file, not an entry, so changing it makes every previously saved
	 * value unreadable.
	 */
	public static final String KEY = "kstartweet.shared_preferences.private-key";
	public static final String KEY_LOGIN_ID = "kstartweet.login_key";
	public static final String KEY_PASSWORD = "kstartweet.password_key";
	public static final String KEY_REMEMBER = "kstartweet.remember_key";

	public static final String KEY_BGM = "kstartweet.bgm_key";

	public static final String KEY_DIALOG_INIT = "kstartweet.dialog_init_key";
	public static final String KEY_DIALOG_TRANS = "kstartweet.dialog_trans_key";
	public static final String KEY_DIALOG_STARBOARD = "kstartweet.dialog_starboard_key";
	public static final String KEY_DIALOG_INVITE = "kstartweet.dialog_invite_key";
	public static final String KEY_FIRST_LOGIN = "kstartweet.first.login_key";
	public static final String KEY_FIRST_REVIEW_POP = "kstartweet.first.review_key";
	public static final String KEY_LAST_REVIEW_DATE = "kstartweet.last.review.date_key";
	public static final String KEY_GONE_REVIEW = "kstartweet.gone.review_key";
	public static final String KEY_NEW_TWEET_TOP_DATA = "kstartweet.newtweet_top_data";
	
	public static final String KEY_SQLITE = "kstartweet.sqlite_key";
	public static final String KEY_TOS = "kstartweet.tos_key";
	public static final String KEY_LOGIN_STATE = "kstartweet.login_state";
	
	public static final String KEY_UPDATE_REVISION = "kstartweet.update_revision_key";
	
	/***** String 값 Preferences *****/
	/**
	 * 
	 * @param key
	 *            datastorage key
	 * @param value
	 *            real value
	 * @return boolean success or failure
	 */
	public static boolean saveString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether it succeeded, and that result is passed
		// back to the caller.
		return editor.commit();
	}

	/**
	 * 
	 * @param key
	 *            datastorage key
	 * @return String load real value
	 */
	public static String loadString(Context context, String key) {
		String value = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.getString(key, null);
		// A stored empty string and a missing key both come back as "", so callers cannot tell
		// them apart.
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * 
	 * @param key
	 *            datastorage key
	 * @return boolean success or failure
	 */
	public static boolean removeString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// remove deletes the entry whatever its type, so this also clears boolean, int and long
		// keys.
		editor.remove(key);
		return editor.commit();
	}

	/***** boolean Preferences *****/
	/**
	 * 
	 * @param key
	 *            datastorage key
	 * @param data
	 *            real value
	 * @return boolean success or failure
	 */
	public static boolean saveBoolean(Context context, String key, boolean data) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, data);
		return editor.commit();
	}

	/**
	 * 
	 * @param key
	 *            datastorage key
	 * @return boolean load real value
	 */
	public static boolean loadBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// Behaves the same as loadBooleanWithDefaultFalse.
		return prefs.getBoolean(key, false);
	}

	/**
	 * 
	 * @param key
	 *            datastorage key
	 * @return boolean load real value
	 */
	public static boolean loadBooleanWithDefaultTrue(Context context, String key) {
		// Returns true when the key has never been saved.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.getBoolean(key, true);
	}
	
	public static boolean loadBooleanWithDefaultFalse(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	/***** int Preferences *****/

	public static boolean saveInteger(Context context, String key, int data) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, data);
		return editor.commit();
	}

	public static int loadInteger(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// A missing key reads as 0, so the review exit counter starts at 0. Reading a key stored
		// with another type throws ClassCastException.
		return prefs.getInt(key, 0);
	}

	
	public static boolean saveLong(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static long loadLong(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		// A missing key reads as 0L, which callers that compare timestamps see as the epoch.
		return prefs.getLong(key, 0);
	}
}
