package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's token cache: the stand-in session keeps no token. */
public class SharedPreferencesTokenCachingStrategy {
	public SharedPreferencesTokenCachingStrategy(Context context) {
	}
}
