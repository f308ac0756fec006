package com.calnobex.app.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnobex.app.R;
import com.calnobex.app.helper.Logging;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in: gets a request token, shows Twitter's authorization page, and when that page
 * comes back to CALLBACK trades the verifier for the member's access token. Answers RESULT_OK
 * with "token", "tokenSecret" and "nick", or RESULT_CANCELED when the member cancels, goes back
 * or Twitter cannot be reached.
 */
public class TwitterActivity extends Activity {
	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	static final String CALLBACK = "calnobex://twitter";

	private Twitter twitter = null;
	private RequestToken requestToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login);
		setResult(RESULT_CANCELED);

		twitter = newTwitter();
		final WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK)) return false;
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					finish();
				} else {
					new AccessTokenTask().execute(verifier);
				}
				return true;
			}
		});

		new AsyncTask<Void, Void, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					return twitter.getOAuthRequestToken(CALLBACK);
				} catch (TwitterException e) {
					Logging.show("Twitter request token : " + e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken token) {
				requestToken = token;
				if (token == null) {
					finish();
				} else {
					webView.loadUrl(token.getAuthorizationURL());
				}
			}
		}.execute();
	}

	/** A client with the app's consumer key; RegistAsyncTask adds the member's token. */
	static Twitter newTwitter() {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}

	private class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... verifier) {
			try {
				return twitter.getOAuthAccessToken(requestToken, verifier[0]);
			} catch (TwitterException e) {
				Logging.show("Twitter access token : " + e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken token) {
			if (token != null) {
				setResult(RESULT_OK, new Intent().putExtra("token", token.getToken())
						.putExtra("tokenSecret", token.getTokenSecret()).putExtra("nick", token.getScreenName()));
			}
			finish();
		}
	}
}
