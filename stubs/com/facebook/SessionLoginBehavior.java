package com.facebook;

/** Stand-in for the Facebook SDK's login behaviours (see Session); the stand-in has one sign-in. */
public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
