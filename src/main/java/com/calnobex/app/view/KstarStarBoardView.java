package com.calnobex.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class KstarStarBoardView {
	private View view;

	public KstarStarBoardView(Activity activity, LayoutInflater inflater, Bundle savedInstanceState, int starTwitId) {
		view = new View(activity);
	}

	public View getView() {
		return view;
	}

	public void setTwitterCanceled() {
	}

	public void setTwitterInfo(String token, String tokenSecret) {
	}

	public void setFacebookCanceled() {
	}
}
