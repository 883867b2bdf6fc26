package com.jaldalix.kolkata;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * One search: what the search screen asks and the results screen shows.
 */
public class SearchState {

	final Context context;

	Station source;
	Station destination;
	TrainRef trainRef = new TrainRef("", "");
	Calendar date;
	int buttonId;
	boolean isToday;
	boolean reload;
	Object results;
	String trainNameForSearch;
	boolean considerNearby;

	public SearchState(Context context) {
		this.context = context;
	}

	/** Puts the search into the extras that DayOrWeekView reads and keeps it as the last search. */
	void writeTo(Intent intent) {
		if (source != null) {
			intent.putExtra("SRC_ST_CODE", source.code);
			intent.putExtra("SRC_ST_NAEM", source.name);
			intent.putExtra("SRC_INDEX", source.index);
		}
		if (destination != null) {
			intent.putExtra("DST_ST_CODE", destination.code);
			intent.putExtra("DST_ST_NAEM", destination.name);
			intent.putExtra("DST_INDEX", destination.index);
		}
		intent.putExtra("DATE_MILLIS", date.getTimeInMillis());
		intent.putExtra("TRAIN_NO", trainRef.trainNo);
		intent.putExtra("TRAIN_NAME", trainRef.trainName);
		intent.putExtra("BTN_ID", buttonId);
		intent.putExtra("CONSIDER_NEARBY_STATIONS", considerNearby);
		if (trainNameForSearch != null)
			intent.putExtra("TR_NAME_FOR_SEARCH", trainNameForSearch);

		RecentSearches.getInstance(context).save(source, destination, trainRef);
	}

	/** Clears the stations, the train and the results once a screen has shown them. */
	void reset() {
		source = null;
		destination = null;
		trainRef = new TrainRef("", "");
		trainNameForSearch = null;
		results = null;
	}
}
