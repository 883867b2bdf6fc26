package com.jaldalix.kolkata;

/**
 * One update of the feed: the database version offered for an app version, and where it is
 * fetched from.
 */
public class UpdateEntry {

	int appVersion;
	int dbVersion;
	String dbPath;
	int dbSize;
	String dbDate;
}
