/*
 * Unlike the SDK, which sends requests to the Graph API, this answers in memory: a me request with
 * an open session gets one fixed user id, and only a POST to me/feed succeeds, needing
 * publish_actions; any other path gives an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Graph requests; the Graph API cannot be had here. The signed-in
 * user is one local user. A post to me/feed needs an open session with publish_actions; it is
 * kept in this process's feed and answered with its new id.
 */
public class Request {
	private static final String USER_ID = "100000000000001";
	private static final List<Bundle> feed = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session == null || !session.getState().isOpened()) {
					callback.onCompleted(null, new Response(null, new FacebookRequestError("session not open")));
					return;
				}
				final JSONObject user = new JSONObject();
				try {
					user.put("id", USER_ID);
				} catch (JSONException e) {
				}
				GraphUser graphUser = new GraphUser() {
					public JSONObject getInnerJSONObject() {
						return user;
					}
				};
				callback.onCompleted(graphUser, new Response(graphUser, null));
			}
		});
	}

	Response execute() {
		if (session == null || !session.getState().isOpened()) {
			return new Response(null, new FacebookRequestError("session not open"));
		}
		if (method != HttpMethod.POST || !graphPath.equals("me/feed")) {
			return new Response(null, new FacebookRequestError("unsupported request " + graphPath));
		}
		if (!session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError("publish_actions not granted"));
		}
		final JSONObject result = new JSONObject();
		synchronized (feed) {
			feed.add(parameters);
			try {
				result.put("id", USER_ID + "_" + feed.size());
			} catch (JSONException e) {
			}
		}
		return new Response(new GraphObject() {
			public JSONObject getInnerJSONObject() {
				return result;
			}
		}, null);
	}

	void complete(Response response) {
		if (callback != null) callback.onCompleted(response);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
