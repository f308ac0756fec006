package com.calnobex.app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Gives a view a pressed look: its background is onId while a finger is down, offId otherwise.
 */
public class ButtonChanger {
	public static void touchChanger(TextView view, final int offId, final int onId) {
		view.setBackgroundResource(offId);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(onId);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(offId);
					break;
				}
				// The click listener still gets the touch.
				return false;
			}
		});
	}
}
