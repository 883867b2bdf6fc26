/*
 * Saves and restores the last search in private shared preferences. save writes both stations and
 * the train in one edit, and the getters read them back, giving null for anything missing.
 */
package com.jaldalix.kolkata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last search's stations and train, kept in the RECENT_SEARCHES preferences.
 */
public class RecentSearches {

	private final SharedPreferences prefs;

	private RecentSearches(Context context) {
		prefs = context.getSharedPreferences("RECENT_SEARCHES", 0);
	}

	/**
	 * Each call wraps the same preferences file in a new object.
	 */
	public static RecentSearches getInstance(Context context) {
		return new RecentSearches(context);
	}

	public Station getSource() {
		return getStation("SRC");
	}

	public Station getDestination() {
		return getStation("DST");
	}

	/** Null when no search has been saved. */
	public TrainRef getTrain() {
		String trainNo = prefs.getString("TRAIN_NO", null);
		return trainNo == null ? null : new TrainRef(trainNo, prefs.getString("TRAIN_NAME", ""));
	}

	void save(Station source, Station destination, TrainRef train) {
		SharedPreferences.Editor editor = prefs.edit();
		putStation(editor, "SRC", source);
		putStation(editor, "DST", destination);
		// train must not be null; its number is always written, so getTrain answers after any
		// save.
		editor.putString("TRAIN_NO", train.trainNo);
		editor.putString("TRAIN_NAME", train.trainName);
		editor.apply();
	}

	private Station getStation(String key) {
		String code = prefs.getString(key + "_CODE", null);
		// Restored stations get index 0, not their suggestion position.
		return code == null ? null : new Station(code, prefs.getString(key + "_NAME", ""), 0);
	}

	private static void putStation(SharedPreferences.Editor editor, String key, Station station) {
		// Removing the keys for a null station makes its getter return null instead of a station
		// from an older search.
		if (station == null) {
			editor.remove(key + "_CODE").remove(key + "_NAME");
		} else {
			editor.putString(key + "_CODE", station.code).putString(key + "_NAME", station.name);
		}
	}
}
