package com.jaldalix.kolkata;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the dialog whose button was pressed.
 */
public class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
