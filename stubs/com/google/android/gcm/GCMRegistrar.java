package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library (gcm.jar), which no registry serves, and for the push
 * service behind it, which cannot be had here. register() hands out a registration id at once and
 * keeps it on the device, where getRegistrationId() finds it, as the library does after the
 * service has answered. Only the members the app calls.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** The push service needs nothing of the device here. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare the permission that guards its push messages. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91-" + senderIds[0] + "-" + UUID.randomUUID();
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
