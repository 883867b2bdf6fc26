/*
 * Runs the database download off the main thread. doInBackground finds the address, streams the
 * file into a partial file while it publishes percentages, then copies it into place.
 * onProgressUpdate and onPostExecute then update the screen's progress dialog, which the cancel
 * and background listeners may close or null in the meantime.
 */
package com.jaldalix.kolkata;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the database into the folder that the storage choice allows first (0: external
 * storage, else internal), then copies it to where RailTimeLauncher looks for it. Shows dialog 11
 * or 12 at the end, while the screen is visible.
 */
public class DownloadTask extends AsyncTask<DownloadApkOrDb, Integer, Boolean> {

	private final int storage;
	private DownloadApkOrDb activity;

	public DownloadTask(int storage) {
		this.storage = storage;
	}

	@Override
	protected Boolean doInBackground(DownloadApkOrDb... params) {
		activity = params[0];
		String dbPath = activity.dbPath;
		int dbSize = activity.dbSize;
		if (dbPath == null) {
			// No update check has run yet: take the feed's newest database for this app version.
			UpdateEntry newest = newestDatabase();
			if (newest == null)
				return false;
			dbPath = newest.dbPath;
			dbSize = newest.dbSize;
		}

		// With storage 0 both folders are the same, so the partial file sits beside the final one.
		File dbDir = DatabaseHelper.databaseFile(activity).getParentFile();
		File firstDir = storage == 0 ? dbDir : activity.getFilesDir();
		dbDir.mkdirs();
		firstDir.mkdirs();
		File part = new File(firstDir, Constants.DB_NAME + ".part");
		try {
			URLConnection connection = new URL(dbPath).openConnection();
			// Percentages use the server's Content-Length first and fall back to the feed's
			// dbSize; with neither, no progress is published.
			int total = connection.getContentLength() > 0 ? connection.getContentLength() : dbSize;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				// The loop also ends on cancel, and the result below then reports failure.
				while (!isCancelled() && (len = in.read(buffer)) >= 0) {
					out.write(buffer, 0, len);
					done += len;
					// done is a long, so done*100 cannot overflow: 16384 of 32768 bytes gives 50.
					if (total > 0)
						publishProgress((int) (done * 100 / total));
				}
			}
			return !isCancelled()
					&& DownloadHandlerReceiver.copyFile(firstDir, part.getName(), dbDir.getPath(), Constants.DB_NAME);
		} catch (IOException e) {
			return false;
		} finally {
			// The partial file is removed after success, failure and cancel alike.
			part.delete();
		}
	}

	private UpdateEntry newestDatabase() {
		UpdateFeed feed = DownloadHandlerReceiver.fetchUpdateInfo();
		if (feed == null)
			return null;
		DownloadHandlerReceiver receiver = new DownloadHandlerReceiver();
		receiver.appContext = activity;
		int appVersion = receiver.getAppVersionCode();
		UpdateEntry newest = null;
		for (UpdateEntry entry : feed.getUpdatesAvailable()) {
			// Only entries for the installed app version count, and the highest dbVersion wins:
			// with app version 3, the entries (3,5), (3,7) and (4,9) pick 7.
			if (entry.appVersion == appVersion && (newest == null || entry.dbVersion > newest.dbVersion))
				newest = entry;
		}
		return newest;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (activity.progressDialog != null)
			activity.progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
		activity.progressDialog = null;
		if (done)
			activity.sendBroadcast(new Intent(Constants.ACTION_DATA_DOWNLOAD_COMPLETE));
		if (activity.isVisible)
			activity.showDialog(done ? 11 : 12);
	}
}
