/*
 * Uses the Facebook Session SDK to log a user in with read access, obtain the publish_actions
 * permission and post a text status to the user's feed. getInstance returns a shared instance that
 * keeps the context, the text to post, the fetched GraphUser and a PendingAction recording a post
 * that is waiting for permission. initialFacebook must be called with an Activity first, because
 * login, the permission requests and onActivityResultSession cast that context to Activity. The
 * host Activity must also forward onActivityResult to onActivityResultSession. Results reach the
 * caller through OnFaceBookComplete.
 */
package com.calnobex.app.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.calnobex.app.config.Config;
import com.calnobex.app.helper.Logging;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	/**
	 * The only permission ever requested; hasPublishPermission looks for this same string in the
	 * session's permissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private final String PENDING_ACTION_BUNDLE_KEY = "com.kstartweet.facebook.test:PendingAction";

	private static FacebookManager instance = null;
	private Session.StatusCallback statusCallback;
	private Context context;
	
	private String editTextString;

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Set by every me-request callback; postStatusUpdate refuses to post while it is null.
	 */
	private GraphUser graphUser;

	/**
	 * Holds a post waiting for permission; handlePendingAction resets it to NONE before acting so
	 * the action runs once.
	 */
	private PendingAction pendingAction;

	private OnFaceBookComplete onRegisterComplete;

	public FacebookManager() {
		this.pendingAction = PendingAction.NONE;
		this.statusCallback = new SessionStatusCallback();
		this.context = null;
		this.editTextString = null;
	}

	public void setOnRegisterResponse(OnFaceBookComplete dr) {
		this.onRegisterComplete = dr;
	}

	public static FacebookManager getInstance() {
		if (null == instance) {
			instance = new FacebookManager();
		}

		return instance;
	}

	/**
	 * Clearing the static reference makes the next getInstance build a new manager with empty
	 * state. Closing the session and clearing its cached token forces a full login next time.
	 */
	public void resetFacebook() {
		if (instance != null) {
			instance = null;
		}

		if (Session.getActiveSession() != null) {
			Session session = Session.getActiveSession();
			session.closeAndClearTokenInformation();
			session.close();
		}

	}

	/**
	 * Three paths. With no active session it builds one that caches its token in SharedPreferences
	 * and opens it for read through web login with SSO suppressed; results arrive in
	 * SessionStatusCallback. An already opened session reports certification at once and, when
	 * Config.isFaceBookFirstInit is set, fetches the user and posts. A session in any other state
	 * is replaced by a new one opened the same way.
	 */
	public void initialFacebook(Context context) {
		this.context = context;

		Session session = Session.getActiveSession();

		if (session == null) {
			session = new Session.Builder(context).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(context)).build();
			Logging.show("1. new Session(this)");

			// context must be an Activity here, otherwise the cast throws ClassCastException.
			Session.OpenRequest request = new Session.OpenRequest((Activity) context);

			request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			// The host must pass this request code back through onActivityResultSession so the
			// session can finish opening.
			request.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
			request.setCallback(statusCallback);  // 인증관련 콜백이벤트 처리
			session.openForRead(request);
		} else {
			Logging.show("already Exist session : " + session);
			if (session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) { 
				// state : OPENED, OPENED_TOKEN_UPDATED 인 경우 이미 토큰을 받은 경우
				Logging.show("7");
				Session.setActiveSession(session);
				// Called without a null check, so setOnRegisterResponse must run before
				// initialFacebook.
				onRegisterComplete.onCertificationComplete();
				if (Config.isFaceBookFirstInit) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							graphUser = user;
							performPublish(PendingAction.POST_STATUS_UPDATE);
						};
					});
				}
			} else {
				Logging.show("8");

				session = new Session.Builder(context).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(context)).build();

				Session.OpenRequest request = new Session.OpenRequest((Activity) context);

				request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				request.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
				request.setCallback(statusCallback);

				session.openForRead(request);
			}
		}
	}

	/*
	 * 문구만 있는 피드 보내기
	 */
	public void publishFaceBookText() {
		// Fetches the user first so that postStatusUpdate has a non-null graphUser, then posts the
		// text from setEditTextString, which should be set beforehand.
		Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				graphUser = user;
				performPublish(PendingAction.POST_STATUS_UPDATE);
			};
		});
	}

	/**
	 * The action is recorded before the permission check, so it is still pending if a permission
	 * request has to be launched. With no active session nothing happens.
	 */
	private void performPublish(PendingAction action) {

		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				Logging.show("3. hasPublishPermission true");
				handlePendingAction();
			} else {
				Logging.show("3. hasPublishPermission false, then requestNewPublishPermissions");
				// Once granted, the session reports OPENED_TOKEN_UPDATED, and the callback posts
				// again only when Config.isFaceBookFirstInit is set.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, PERMISSIONS));
			}
		}
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		Logging.show("4. previouslyPendingAction : " + previouslyPendingAction);

		switch (previouslyPendingAction) {
		case POST_STATUS_UPDATE:
			postStatusUpdate();
		default:
			break;
		}
	}

	private void postStatusUpdate() {
		Logging.show("5. postStatusUpdate");
		// If the user is missing or permission is absent, nothing is sent and the post is marked
		// pending again.
		if (graphUser != null && hasPublishPermission()) {
			Logging.show("6. user != null && hasPublishPermission() REQUEST!!!!!");
			final String message = editTextString;
			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("name", "KstarTweet");
			params.putString("caption", "KstarTweet");
			params.putString("link", "http://store.example/m/StoreLink.php");
			params.putString("description", "Welcome to KstarTweet~!!!");
			params.putString("picture", "http://store.example/images/main_06.png");

			// onRegisterComplete fires only when the response carries a graph object with an "id".
			// A missing id raises JSONException, which is only logged, so on failure the caller
			// gets no callback.
			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					if (null != response) {
						GraphObject graphObject = response.getGraphObject();
						if (graphObject != null) {
							JSONObject graphResponse = graphObject.getInnerJSONObject();

							String postId = null;
							try {
								postId = graphResponse.getString("id");
								onRegisterComplete.onRegisterComplete();
							} catch (JSONException e) {
								Logging.show("JSON error " + e.getMessage());
							}
						}
						FacebookRequestError error = response.getError();
					} else {
						Logging.show("Request.Callback Response is Null");
					}

				};
			};
			// POSTs to me/feed, and RequestAsyncTask runs the network call off the calling thread.
			Request request = new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		} else {
			Logging.show("6. user == null && !hasPublishPermission() REQUEST FAIL!!!!!");
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	public String getBundleKey() {
		return PENDING_ACTION_BUNDLE_KEY;
	}

	public String getPendingName() {
		return pendingAction.name();
	}

	public void setEditTextString(String str) {
		this.editTextString = str;
	}

	public void onActivityResultSession(int requestCode, int resultCode, Intent data) {
		Logging.show("onActivityResultSession requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
		// Needs an active session and the Activity stored by initialFacebook.
		Session.getActiveSession().onActivityResult((Activity)context, requestCode, resultCode, data);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
			Logging.show("Session.StatusCallback call :  " + session + "  " + state);
			
			// The reporting session is made active first so that hasPublishPermission and
			// performPublish read it.
			Session.setActiveSession(session);

			// OPENING : 처리 없음
			if (state.toString().equals("OPENING")) {
			}
			// 로그인 실패
			else if(state.toString().equals("CLOSED_LOGIN_FAILED")) {

			}
			// OPENED : 로그인 성공
			else if (state.toString().equals("OPENED")) {
				// After login without publish permission, it asks for the permission with web
				// login, audience EVERYONE and the same request code. Otherwise it reports
				// certification.
				if (!hasPublishPermission()) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) context, PERMISSIONS)
							.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO).setDefaultAudience(SessionDefaultAudience.EVERYONE)
							.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);

					session.requestNewPublishPermissions(newPermissionsRequest);
				}
				else {
					onRegisterComplete.onCertificationComplete();
				}
			}
			// OPENED_TOKEN_UPDATED : 토큰 갱신
			else if (state.toString().equals("OPENED_TOKEN_UPDATED")) {
				// On a token update, for example after a permission grant, it reports
				// certification and, on first init, fetches the user and posts.
				onRegisterComplete.onCertificationComplete();
				if (Config.isFaceBookFirstInit) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							graphUser = user;
							performPublish(PendingAction.POST_STATUS_UPDATE);
						};
					});
				}
			}
			// ACTION_ACTIVE_SESSION_OPENED
			if (session.getState().equals("com.facebook.sdk.ACTIVE_SESSION_OPENED")) {
				onRegisterComplete.onCertificationComplete();
				Logging.show("(session.getState().equals(Session.ACTION_ACTIVE_SESSION_OPENED)");
				if (Config.isFaceBookFirstInit) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							graphUser = user;
							performPublish(PendingAction.POST_STATUS_UPDATE);
						};
					});
				}
			}
			// 세션 종료
			else if (session.getState().equals("com.facebook.sdk.ACTIVE_SESSION_CLOSED")) {
			
			}
		}
	}
	
	
	/**
	 * onCertificationComplete means a usable session exists, and onRegisterComplete means a feed
	 * post returned an id.
	 */
	public static abstract class OnFaceBookComplete {
		public abstract void onRegisterComplete();
		public abstract void onCertificationComplete();
	}
}
