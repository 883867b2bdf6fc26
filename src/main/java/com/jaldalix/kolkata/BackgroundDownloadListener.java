package com.jaldalix.kolkata;

/**
 * Hides the download's progress dialog; the download runs on and onResume shows the dialog again.
 */
public class BackgroundDownloadListener extends DismissListener {

	public BackgroundDownloadListener(DownloadApkOrDb activity) {
		super(activity);
	}
}
