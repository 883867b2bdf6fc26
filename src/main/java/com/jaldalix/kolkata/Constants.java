package com.jaldalix.kolkata;

/**
 * Intent keys and values, file names and addresses shared by the screens and the update receiver.
 */
public final class Constants {

	// Where the update feed is read; the update server's stand-in (stubs/) serves it here.
	public static final String UPDATE_FEED_URL = "http://127.0.0.1:8765/updates.xml";

	public static final String DB_NAME = "railtime.db";

	// The menu's Updates item sends this to DownloadHandlerReceiver.
	public static final String ACTION_MANUAL_CHECK = "com.download.railtimedb";
	public static final String ACTION_DATA_DOWNLOAD_COMPLETE = "com.jaldalix.kolkata.DATA_DOWNLOAD_COMPLETE";

	public static final String EXTRA_DOWNLOAD_TYPE = "UPGRADEREASON";
	public static final String DOWNLOAD_TYPE_DB = "DB_DOWNLOAD";
	public static final String DOWNLOAD_TYPE_APK = "APK_DOWNLOAD";

	public static final String EXTRA_DB_VERSION = "DB_VERSION";
	public static final String EXTRA_DB_PATH = "DB_PATH";
	public static final String EXTRA_DB_SIZE = "DB_SIZE";
	public static final String EXTRA_DB_DATE = "DB_DATE";

	public static final int NOTIFICATION_ID = 1;
}
