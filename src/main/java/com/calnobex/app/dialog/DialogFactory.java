/*
 * Builds and shows a non-cancelable custom dialog from the dialog_yesno layout, and the type code
 * passed at construction decides which buttons it shows. The constructor only stores the context,
 * texts and type. Nothing is inflated until show() calls initDialog, so each show() builds a new
 * Dialog. Each button click dismisses the dialog first and then forwards to the DialogResponse set
 * through setOnDialogResponse.
 */
package com.calnobex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.app.R;
import com.calnobex.app.config.DeviceInfo;

public class DialogFactory {
	/**
	 * Type codes matched in initDialog's switch. Any other value still shows the dialog, but with
	 * the layout's own button visibility and no click handlers attached.
	 */
	public final static int DIALOG_OK_NOT_RESPONSE = 333;
	public final static int DIALOG_OK = 444;
	public final static int DIALOG_YES_NO = 555;
	public final static int DIALOG_RETRY_CLOSE = 666;

	private Context mContext = null;
	private CharSequence mTitle = null;
	private CharSequence mMessage = null;
	private int mType = 0;

	/**
	 * Read only when a button is tapped, so it may be set after show() as long as it is set before
	 * the user taps. DIALOG_OK_NOT_RESPONSE never reads it.
	 */
	private DialogResponse dialogResponse;

	public DialogFactory(Context context, CharSequence title, CharSequence message, int type) {
		mContext = context;
		mTitle = title;
		mMessage = message;
		mType = type;
	}

	public void setOnDialogResponse(DialogResponse dr) {
		this.dialogResponse = dr;
	}

	/**
	 * Every call inflates a new layout and creates a new Dialog, so calling it twice shows two
	 * stacked dialogs.
	 */
	public void show() {
		initDialog(mTitle, mMessage, mType);
	}

	private void initDialog(CharSequence title, CharSequence message, int type) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogLayout = inflater.inflate(R.layout.dialog_yesno, null);
		TextView dialogTitleText = (TextView) dialogLayout.findViewById(R.id.dialogTitleText);
		TextView dialogStateText = (TextView) dialogLayout.findViewById(R.id.dialogStateText);
		Button dialogOkBtn = (Button) dialogLayout.findViewById(R.id.dialogOkBtn);
		Button dialogYesBtn = (Button) dialogLayout.findViewById(R.id.dialogYesBtn);
		Button dialogNoBtn = (Button) dialogLayout.findViewById(R.id.dialogNoBtn);

		dialogTitleText.setText(title);

		dialogStateText.setText(message);

		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(dialogLayout);
		// Back presses and outside touches do not close it; only the button handlers set below
		// call dismiss().
		mDialog.setCancelable(false);
		mDialog.show();

		// Applied after show(). The box width is the device's horizontal pixel count divided by
		// 1.1, so 1080 px gives (int) 981.8 = 981 px, and the height wraps the content.
		LinearLayout dialogBox = (LinearLayout) dialogLayout.findViewById(R.id.dialogLayout);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (DeviceInfo.Device_X_Pixel / 1.1), FrameLayout.LayoutParams.WRAP_CONTENT);
		dialogBox.setLayoutParams(param);

		switch (type) {
			// Retry/close uses the same Yes/No buttons and the same positive/negative callbacks as
			// DIALOG_YES_NO; only the type code differs.
			case DIALOG_RETRY_CLOSE:
				dialogYesBtn.setVisibility(View.VISIBLE);
				dialogYesBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dismissing before the callback means the dialog is already gone even if
						// the callback throws or opens another dialog.
						mDialog.dismiss();
						dialogResponse.onPostiveClick();
					}
				});
				dialogNoBtn.setVisibility(View.VISIBLE);
				dialogNoBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						dialogResponse.onNegativeClick();
					}
				});
				dialogOkBtn.setVisibility(View.GONE);
				break;
			case DIALOG_OK:
				dialogYesBtn.setVisibility(View.GONE);
				dialogNoBtn.setVisibility(View.GONE);
				dialogOkBtn.setVisibility(View.VISIBLE);
				dialogOkBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						dialogResponse.onNeutralClick();
					}
				});
				break;

			// Shows only OK, which just dismisses the dialog, so no DialogResponse is needed for
			// this type.
			case DIALOG_OK_NOT_RESPONSE:
				dialogYesBtn.setVisibility(View.GONE);
				dialogNoBtn.setVisibility(View.GONE);
				dialogOkBtn.setVisibility(View.VISIBLE);
				dialogOkBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				break;
			case DIALOG_YES_NO:
				dialogYesBtn.setVisibility(View.VISIBLE);
				dialogYesBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						dialogResponse.onPostiveClick();
					}
				});
				dialogNoBtn.setVisibility(View.VISIBLE);
				dialogNoBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						dialogResponse.onNegativeClick();
					}
				});
				dialogOkBtn.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Yes buttons call onPostiveClick, No buttons call onNegativeClick, and the single OK button
	 * of DIALOG_OK calls onNeutralClick.
	 */
	public static abstract class DialogResponse {
		public abstract void onPostiveClick();
		public abstract void onNegativeClick();
		public abstract void onNeutralClick();
	}
}
