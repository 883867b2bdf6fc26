package com.jaldalix.kolkata;

import android.os.AsyncTask;

/**
 * The settings screen's update check: the receiver's manual check, which stores the latest
 * versions, then dialog 12 (feed failed), 15 (updates available) or 16 (latest versions).
 */
public class CheckUpdatesTask extends AsyncTask<Settings, Void, Boolean> {

	private Settings settings;

	@Override
	protected Boolean doInBackground(Settings... params) {
		settings = params[0];
		DownloadHandlerReceiver receiver = new DownloadHandlerReceiver();
		receiver.appContext = settings.getApplicationContext();
		DownloadHandlerReceiver.checkAndUpdateDbAndApp(receiver, true);
		return receiver.updateFeed != null;
	}

	@Override
	protected void onPostExecute(Boolean fetched) {
		settings.progressDialog.dismiss();
		settings.progressDialog = null;
		if (!settings.isStarted)
			return;
		// onResume shows the stored versions and enables Download and Upgrade for newer ones.
		settings.onResume();
		boolean newer = settings.findViewById(R.id.buttonSettingsDownload).isEnabled()
				|| settings.findViewById(R.id.buttonSettingsUpgrade).isEnabled();
		settings.showDialog(!fetched ? 12 : newer ? 15 : 16);
	}
}
