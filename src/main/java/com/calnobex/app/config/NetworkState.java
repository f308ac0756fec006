/*
 * Answers whether the device is online by asking the system connectivity service for its active
 * network.
 */
package com.calnobex.app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {
	/**
	 * True when a network is connected.
	 */
	public static boolean isNetworkReachable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not reachable rather than failing.
		return info != null && info.isConnected();
	}
}
