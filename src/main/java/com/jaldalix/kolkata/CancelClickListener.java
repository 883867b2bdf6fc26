package com.jaldalix.kolkata;

import android.content.DialogInterface;

/**
 * Stops the settings screen's update check and drops its progress dialog.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

	private final Settings settings;

	public CancelClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		settings.updateTask.cancel(true);
		dialog.dismiss();
		settings.progressDialog = null;
	}
}
