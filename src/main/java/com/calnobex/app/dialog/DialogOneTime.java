/*
 * Shows a non-cancelable custom dialog from the dialog_onetime layout with up to two buttons. A
 * confirm button with caller-chosen text and a close button are each turned on by a constructor
 * flag. The constructor only stores values, and each show() inflates a new layout and Dialog. A
 * null title or message hides its text view instead of showing blank text. Each click dismisses
 * the dialog and then calls the DialogOneTimeResponse set through setOnDialogResponse.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnobex.app.R;
import com.calnobex.app.config.DeviceInfo;

public class DialogOneTime {
	private Context mContext = null;
	private CharSequence mTitle = null;
	private CharSequence mMessage = null;
	private CharSequence buttonText = null;
	private boolean isConfirm = false;
	private boolean isClose = false;

	private DialogOneTimeResponse dialogOneTimeResponse;

	/**
	 * buttonText is used only when isConfirm is true; otherwise the confirm button is hidden and
	 * the text is ignored.
	 */
	public DialogOneTime(Context context, CharSequence title, CharSequence message, boolean isConfirm, CharSequence buttonText, boolean isClose) {
		mContext = context;
		mTitle = title;
		this.buttonText = buttonText;
		mMessage = message;
		this.isConfirm = isConfirm;
		this.isClose = isClose;
	}

	public void setOnDialogResponse(DialogOneTimeResponse dr) {
		this.dialogOneTimeResponse = dr;
	}

	public void show() {
		initDialog(mTitle, mMessage);
	}

	private void initDialog(CharSequence title, CharSequence message) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogLayout = inflater.inflate(R.layout.dialog_onetime, null);
		TextView dialogTitleText = (TextView) dialogLayout.findViewById(R.id.dialogTitleText);
		TextView dialogStateText = (TextView) dialogLayout.findViewById(R.id.dialogStateText);
		Button dialogConfirmBtn = (Button) dialogLayout.findViewById(R.id.dialogConfirmBtn);
		Button dialogCloseBtn = (Button) dialogLayout.findViewById(R.id.dialogCloseBtn);

		// A null title collapses the title view (GONE), so it takes no space in the layout.
		if (title != null)
			dialogTitleText.setText(title);
		else
			dialogTitleText.setVisibility(View.GONE);

		if (message != null)
			dialogStateText.setText(message);
		else
			dialogStateText.setVisibility(View.GONE);

		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(dialogLayout);
		mDialog.setCancelable(false);
		mDialog.show();

		RelativeLayout dialogBox = (RelativeLayout) dialogLayout.findViewById(R.id.dialogLayout);
		// Same width rule as the yes/no dialog: device width in pixels divided by 1.1 and
		// truncated, for example 720 px gives 654 px.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (DeviceInfo.Device_X_Pixel / 1.1), FrameLayout.LayoutParams.WRAP_CONTENT);
		dialogBox.setLayoutParams(param);

		if (isConfirm) {
			dialogConfirmBtn.setText(buttonText);
			dialogConfirmBtn.setVisibility(View.VISIBLE);
			dialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					dialogOneTimeResponse.onConfirmClick();
				}
			});
		} else {
			dialogConfirmBtn.setVisibility(View.GONE);
			// A hidden button is left with no click handler, so it cannot reach the dialog or the
			// response object.
			dialogConfirmBtn.setOnClickListener(null);
		}

		if (isClose) {
			dialogCloseBtn.setVisibility(View.VISIBLE);
			dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					dialogOneTimeResponse.onCloseClick();
				}
			});
		} else {
			dialogCloseBtn.setVisibility(View.GONE);
			dialogCloseBtn.setOnClickListener(null);
		}
	}

	/**
	 * onConfirmClick is called only when isConfirm was true, and onCloseClick only when isClose
	 * was true, each after the dialog is dismissed.
	 */
	public static abstract class DialogOneTimeResponse {
		public abstract void onConfirmClick();
		public abstract void onCloseClick();
	}
}
