package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which is not served by any registry: the app's analytics
 * calls are accepted and go nowhere. Only the members the app calls.
 */
public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
