package com.calnobex.app.twitter;

import android.app.Activity;
import android.os.AsyncTask;

public class RegistAsyncTask extends AsyncTask<String, Void, Boolean> {
	private Runnable onPosted = null;

	public RegistAsyncTask(Activity activity) {
	}

	public RegistAsyncTask setOnPosted(Runnable onPosted) {
		this.onPosted = onPosted;
		return this;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return false;
	}
}
