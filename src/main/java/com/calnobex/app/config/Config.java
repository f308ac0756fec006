package com.calnobex.app.config;

import android.os.Environment;

/**
 * App-wide settings and the state shared between screens.
 */
public class Config {
	/** Saved images and the detail screenshot; on external storage, as they are shared as files. */
	public static String LOCAL_STARIMAGE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kstartweet/image/";
	/** The contact cache of the SMS invitation. */
	public static String CONTACT_LOCAL_DB_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kstartweet/contact/";
	/** Raised when the bundled view_database.sqlite changes, so the old copy is replaced. */
	public static int UPDATE_REVISION = 1;

	public static String GCM_REG_ID = "";
	public static int USER_VALID_REMAIN_DAY = 0;

	/** Set to post facebook_using to the member's feed before the first start. */
	public static boolean isFaceBookFirstInit = false;
	/** Set while a Facebook or Twitter sign-in started by a tab child is open. */
	public static boolean isFacebookIntent = false;
	public static boolean isTwitterIntent = false;
	/** The first-run dialogs of the timeline show once per process. */
	public static boolean isInitFirstDialog = true;

	public static String twitToken = null;
	public static String twitSecretToken = null;
}
