package com.facebook;

/** Stand-in for the Facebook SDK's settings: the stand-in logs nothing. */
public final class Settings {
	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
