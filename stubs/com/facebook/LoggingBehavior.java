package com.facebook;

/** Stand-in for the Facebook SDK's logging switches (see Settings). */
public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
