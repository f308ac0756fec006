package com.facebook;

/** Stand-in for the Facebook SDK's request methods (see Request). */
public enum HttpMethod {
	GET, POST
}
