/*
 * Counts app exits in preferences to decide when to show a review prompt, and compares timestamps
 * to decide whether an update check is due. The counter is loaded once in the constructor and
 * written back on every setCountExit call.
 */
package com.calnobex.app.helper;

import android.content.Context;

import com.calnobex.app.sharedpreferences.LocalStore;

public class ReviewPopUpManager {

	private Context context = null;

	private static final String KEY_REVIEW_COUNT = "kstartweet.review_count";
	private int curExitCount = 0;
	private static final int INTERVAL_VALUE = 1;
	private static final long INTERVAL_DAYS = 1000 * 60 * 60 * 24 * 3;

	public ReviewPopUpManager(Context context) {
		this.context = context;
		curExitCount = LocalStore.loadInteger(context, KEY_REVIEW_COUNT);
	}

	public boolean setCountExit() {
		boolean value;
		// Starting from 0, calls return false, true, false, true, because the count resets after
		// reaching 1.
		if (curExitCount == INTERVAL_VALUE) {
			LocalStore.saveInteger(context, KEY_REVIEW_COUNT, 0);
			curExitCount = 0;
			value = true;
		} else {
			LocalStore.saveInteger(context, KEY_REVIEW_COUNT, ++curExitCount);
			value = false;
		}
		
		return value;
	}

	public static boolean isUpdateEnabled(long lastAppAccesd, long currentTime) {
		long diffTime = (currentTime) - lastAppAccesd;
		Logging.show("curTime : " + currentTime + " savedTime : "
				+ lastAppAccesd + " diffTime : " + diffTime);
		// One interval is 259,200,000 ms (3 days), and more than one whole interval is needed. A
		// gap of 5 days gives 1 and false; 7 days gives 2 and true.
		int pastDays = (int) (diffTime / INTERVAL_DAYS);
		return pastDays > INTERVAL_VALUE ? true : false;
	}

}
