package com.jaldalix.kolkata;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Runs the search that DayOrWeekView's SearchState describes off the main thread, then hands the
 * result to the screen that fits the search and the button (Day or Week).
 */
public class LoadTrainDataTask extends AsyncTask<DayOrWeekView, Void, Object> {

	private DayOrWeekView view;
	private boolean day;

	@Override
	protected Object doInBackground(DayOrWeekView... views) {
		view = views[0];
		view.dbHelper = new DatabaseHelper(view.getApplicationContext());
		SearchState search = view.searchState;
		day = search.buttonId == R.id.buttonmain_relativetrainforday;

		if (!search.trainRef.trainNo.equals(""))
			return view.dbHelper.getTrainRoute(search.trainRef.trainNo, search, day);
		if (search.source != null && search.destination != null)
			return view.dbHelper.getTrainsBetween(search.source.code, search.destination.code);
		// A search with a destination alone is the same search for that station.
		if (search.source == null)
			search.source = search.destination;
		return view.dbHelper.getTrainsAtStation(search.source.code);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		view.loadingDialog.dismiss();
		SearchState search = view.searchState;

		if (result instanceof RouteResult) {
			RouteResult route = (RouteResult) result;
			if (search.source != null && search.destination != null) {
				if (day) view.showDirectTrain(route); else view.showTrainSchedule(route);
			} else if (search.source != null || search.destination != null) {
				if (day) view.showStationTimetable(route); else view.showStopTimes(route);
			} else {
				if (day) view.showStationTrains(route); else view.showWeeklyRuns(route);
			}
		} else if (result instanceof TrainListResult) {
			if (day) view.showTrainListResult((TrainListResult) result); else view.showTrainsBetween((TrainListResult) result);
		} else {
			ArrayList<StationStop> stops = (ArrayList<StationStop>) result;
			if (day) view.showPassingTrains(stops); else view.showPassingTrainsByDay(stops);
		}
	}
}
