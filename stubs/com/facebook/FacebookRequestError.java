package com.facebook;

/** Stand-in for the Facebook SDK's request error (see Request). */
public final class FacebookRequestError {
	private final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorMessage;
	}
}
