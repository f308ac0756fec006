package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x session; Facebook's sign-in cannot be had here. openForRead
 * starts the sign-in screen (the stand-in LoginActivity) for a result: RESULT_OK opens the session
 * as if the user signed in, RESULT_CANCELED fails the login. Asking for more permissions grants
 * them. Each state change reaches the StatusCallback on the main thread. Only the members the app
 * calls.
 */
public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session activeSession = null;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback = null;
	private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void openForRead(OpenRequest request) {
		callback = request.callback;
		requestCode = request.requestCode;
		setState(SessionState.OPENING);
		request.activity.startActivityForResult(new Intent(request.activity, LoginActivity.class), requestCode);
	}

	/** Takes the sign-in screen's answer; false when the result is not the sign-in's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || state != SessionState.OPENING) return false;
		setState(resultCode == Activity.RESULT_OK ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED);
		return true;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!state.isOpened()) return;
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) permissions.add(permission);
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void close() {
		setState(SessionState.CLOSED);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		close();
	}

	private void setState(final SessionState newState) {
		state = newState;
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.call(Session.this, newState, null);
			}
		});
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTokenCachingStrategy(SharedPreferencesTokenCachingStrategy strategy) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback = null;
		private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
