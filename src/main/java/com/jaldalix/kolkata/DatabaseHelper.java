package com.jaldalix.kolkata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads the downloaded timetable (schema: src/main/sql/timetable.sql). database is null when the
 * file cannot be opened, and every method then answers as for an empty timetable.
 */
public class DatabaseHelper {

	static final int ERROR_NO_TRAIN = 2345;
	static final int ERROR_NOT_AT_SOURCE = 2346;
	static final int ERROR_NOT_AT_DESTINATION = 2347;
	static final int ERROR_OPPOSITE_DIRECTION = 2348;
	static final int ERROR_NOT_ON_DATE = 2349;

	private static final String TRAIN_COLUMNS = "t.number, t.name, t.sun, t.mon, t.tue, t.wed, t.thu, t.fri, t.sat";
	private static final String STOP_QUERY = "SELECT s.train_no, s.station_code, st.name, s.time, s.day_offset"
			+ " FROM stop s JOIN station st ON st.code = s.station_code ";

	SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		try {
			database = SQLiteDatabase.openDatabase(databaseFile(context).getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			database = null;
		}
	}

	/** <external storage>/<package name>/DB_NAME, where RailTimeLauncher looks for the timetable. */
	static File databaseFile(Context context) {
		return new File(new File(Environment.getExternalStorageDirectory(), context.getPackageName()), Constants.DB_NAME);
	}

	public void close() {
		if (database != null)
			database.close();
	}

	private Cursor query(String sql, String... args) {
		return database == null ? null : database.rawQuery(sql, args);
	}

	private boolean exists(String sql, String... args) {
		Cursor c = query(sql, args);
		if (c == null)
			return false;
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/** Stations whose code or name starts with the typed text. */
	public ArrayList<Station> suggestStations(String text) {
		return pairs("SELECT code, name FROM station WHERE code LIKE ? OR name LIKE ? ORDER BY name", text);
	}

	/** Trains whose number or name starts with the typed text, as code and name pairs. */
	public ArrayList<Station> suggestTrains(String text) {
		return pairs("SELECT number, name FROM train WHERE number LIKE ? OR name LIKE ? ORDER BY number", text);
	}

	private ArrayList<Station> pairs(String sql, String text) {
		ArrayList<Station> list = new ArrayList<Station>();
		Cursor c = query(sql, text + "%", text + "%");
		if (c == null)
			return list;
		while (c.moveToNext())
			list.add(new Station(c.getString(0), c.getString(1), list.size()));
		c.close();
		return list;
	}

	/** The matching stations as "code-name" texts. */
	public ArrayList<Object> findStations(String name) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (Station station : suggestStations(name))
			list.add(station.code + "-" + station.name);
		return list;
	}

	public boolean isStationPresent(String name, String code) {
		return exists("SELECT 1 FROM station WHERE name = ? AND code = ?", name, code);
	}

	public boolean isTrainPresent(String code) {
		return exists("SELECT 1 FROM train WHERE number = ?", code);
	}

	/** Null when the train is not in the timetable. */
	public TrainInfo findTrain(String trainNo) {
		Cursor c = query("SELECT " + TRAIN_COLUMNS + " FROM train t WHERE t.number = ?", trainNo);
		if (c == null)
			return null;
		TrainInfo train = c.moveToFirst() ? readTrain(c) : null;
		c.close();
		return train;
	}

	private static TrainInfo readTrain(Cursor c) {
		TrainInfo train = new TrainInfo();
		train.number = c.getString(0);
		train.name = c.getString(1);
		for (int k = 0; k < 7; k++)
			train.runDays[k] = c.getInt(2 + k) != 0;
		return train;
	}

	/**
	 * The train's stops in route order. With a search, fromIndex and toIndex mark its source and
	 * destination, and the error codes tell a station the train misses, the wrong direction and,
	 * with checkDate, a train that does not run on the search's date at the first searched stop
	 * (the origin when the search names no station).
	 */
	public RouteResult getTrainRoute(String trainNo, SearchState search, boolean checkDate) {
		RouteResult result = new RouteResult();
		result.trainInfo = findTrain(trainNo);
		if (result.trainInfo == null) {
			result.errorCode = ERROR_NO_TRAIN;
			return result;
		}
		result.stops = getStops("WHERE s.train_no = ? ORDER BY s.seq", trainNo);
		if (search == null)
			return result;

		for (int k = 0; k < result.stops.size(); k++) {
			String code = result.stops.get(k).stationCode;
			if (search.source != null && result.fromIndex == -1 && code.equals(search.source.code))
				result.fromIndex = k;
			if (search.destination != null && code.equals(search.destination.code))
				result.toIndex = k;
		}

		if (search.source != null && result.fromIndex == -1)
			result.errorCode = ERROR_NOT_AT_SOURCE;
		else if (search.destination != null && result.toIndex == -1)
			result.errorCode = ERROR_NOT_AT_DESTINATION;
		else if (result.toIndex != -1 && result.fromIndex > result.toIndex)
			result.errorCode = ERROR_OPPOSITE_DIRECTION;
		else if (checkDate && !result.stops.isEmpty()) {
			int at = result.fromIndex != -1 ? result.fromIndex : Math.max(result.toIndex, 0);
			if (!runsOn(result.trainInfo, search.date, result.stops.get(at).dayOffset))
				result.errorCode = ERROR_NOT_ON_DATE;
		}
		return result;
	}

	/** Whether the train is at a stop dayOffset days after its origin on the given date. */
	static boolean runsOn(TrainInfo train, Calendar date, int dayOffset) {
		return train.runDays[(6 + date.get(Calendar.DAY_OF_WEEK) - dayOffset) % 7];
	}

	/** Every train that stops at the source and later at the destination. */
	public TrainListResult getTrainsBetween(String sourceCode, String destinationCode) {
		TrainListResult result = new TrainListResult();
		result.matches = new ArrayList<TrainMatch>();
		Cursor c = query("SELECT " + TRAIN_COLUMNS + ", a.time, b.time, a.day_offset FROM stop a"
				+ " JOIN stop b ON b.train_no = a.train_no AND b.seq > a.seq"
				+ " JOIN train t ON t.number = a.train_no"
				+ " WHERE a.station_code = ? AND b.station_code = ? ORDER BY a.time", sourceCode, destinationCode);
		if (c == null)
			return result;
		while (c.moveToNext()) {
			TrainMatch match = new TrainMatch();
			match.train = readTrain(c);
			match.arrival = c.getString(9);
			match.reach = c.getString(10);
			match.dayOffset = c.getInt(11);
			result.matches.add(match);
		}
		c.close();
		return result;
	}

	/** The stops of every train at the station. */
	public ArrayList<StationStop> getTrainsAtStation(String stationCode) {
		return getStops("WHERE s.station_code = ? ORDER BY s.time", stationCode);
	}

	private ArrayList<StationStop> getStops(String where, String arg) {
		ArrayList<StationStop> stops = new ArrayList<StationStop>();
		Cursor c = query(STOP_QUERY + where, arg);
		if (c == null)
			return stops;
		while (c.moveToNext()) {
			StationStop stop = new StationStop();
			stop.trainNo = c.getString(0);
			stop.stationCode = c.getString(1);
			stop.stationName = c.getString(2);
			stop.time = c.getString(3);
			stop.dayOffset = c.getInt(4);
			stops.add(stop);
		}
		c.close();
		return stops;
	}

	/** Null without a readable version row. */
	public DbVersionInfo getDbVersionInfo() {
		Cursor c = query("SELECT version, date FROM db_version");
		if (c == null)
			return null;
		DbVersionInfo info = null;
		if (c.moveToFirst()) {
			info = new DbVersionInfo();
			info.version = c.getInt(0);
			info.date = c.getString(1);
		}
		c.close();
		return info;
	}
}
