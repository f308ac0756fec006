/*
 * Runs a status update through twitter4j on a background thread, using a client from
 * TwitterActivity.newTwitter with the member's access token added. Back on the main thread it
 * shows a toast and then the optional callback.
 */
package com.calnobex.app.twitter;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calnobex.app.R;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.toast.ToastFactory;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Posts a status for the member: execute(token, tokenSecret, text). A toast tells whether Twitter
 * took it; onPosted runs after a post that was taken.
 */
public class RegistAsyncTask extends AsyncTask<String, Void, Boolean> {
	private final Activity activity;
	private Runnable onPosted = null;

	public RegistAsyncTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns this so the callback can be chained between the constructor and execute; it must be
	 * set before the task finishes, since onPostExecute reads it.
	 */
	public RegistAsyncTask setOnPosted(Runnable onPosted) {
		this.onPosted = onPosted;
		return this;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Each run builds a fresh client, so the token set here belongs to this task alone.
		Twitter twitter = TwitterActivity.newTwitter();
		twitter.setOAuthAccessToken(new AccessToken(params[0], params[1]));
		try {
			twitter.updateStatus(params[2]);
			return true;
		} catch (TwitterException e) {
			Logging.show("Twitter update : " + e.toString());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean posted) {
		ToastFactory.show(activity, activity.getString(posted ? R.string.starboard_shared_twitter : R.string.starboard_failed_twitter),
				Toast.LENGTH_SHORT);
		// The callback is skipped after a failure and when none was set.
		if (posted && onPosted != null) onPosted.run();
	}
}
