package com.calnobex.app.twitter;

import android.app.Activity;
import android.os.AsyncTask;

public class RegistAsyncTask extends AsyncTask<String, Void, Boolean> {
	public RegistAsyncTask(Activity activity) {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return false;
	}
}
