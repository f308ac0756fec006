package com.facebook;

/** Stand-in for the Facebook SDK's post audiences (see Session). */
public enum SessionDefaultAudience {
	EVERYONE
}
