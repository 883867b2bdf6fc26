/*
 * Cancel button of the database download's progress dialog: it stops the task and closes the
 * dialog.
 */
package com.jaldalix.kolkata;

import android.content.DialogInterface;

/**
 * Stops the database download and drops its progress dialog.
 */
public class CancelDownloadListener implements DialogInterface.OnClickListener {

	private final DownloadApkOrDb activity;

	public CancelDownloadListener(DownloadApkOrDb activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadTask.cancel(true);
		dialog.dismiss();
		// DownloadTask's progress and end steps skip a null dialog.
		activity.progressDialog = null;
	}
}
