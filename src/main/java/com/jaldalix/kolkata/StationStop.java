package com.jaldalix.kolkata;

public class StationStop {

	String trainNo;
	String stationCode;
	String stationName;
	/** "HH:mm" */
	String time;
	/** Days after the day the train left its origin. */
	int dayOffset;
}
