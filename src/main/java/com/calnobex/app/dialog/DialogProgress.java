package com.calnobex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.calnobex.app.R;

/**
 * The one busy indicator (layout progress_dialog) shown while a request runs.
 */
public class DialogProgress {
	/** Cleared while a tab is rebuilt out of sight, so its requests show no indicator. */
	public static boolean isActived = true;

	private static Dialog progress = null;

	public static void showProgress(Context context) {
		if (!isActived || (progress != null && progress.isShowing())) return;
		progress = new Dialog(context);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progress.setContentView(R.layout.progress_dialog);
		progress.setCancelable(false);
		progress.show();
	}

	public static void cancelProgress(Context context) {
		if (progress != null) {
			if (progress.isShowing()) progress.dismiss();
			progress = null;
		}
	}
}
