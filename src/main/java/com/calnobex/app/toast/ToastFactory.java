/*
 * Shows a toast with custom content by inflating toast_factory and putting the text into its
 * toastText view.
 */
package com.calnobex.app.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnobex.app.R;

/**
 * Shows a toast in the app's own box (layout toast_factory).
 */
public class ToastFactory {
	public static void show(Context context, String text, int duration) {
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_factory, null);
		((TextView) layout.findViewById(R.id.toastText)).setText(text);
		// The toast uses the application context while the layout uses the given one, so the toast
		// is not tied to the calling activity.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
