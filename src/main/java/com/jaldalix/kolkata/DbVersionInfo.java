/*
 * The version number and date read from the timetable's db_version row.
 */
package com.jaldalix.kolkata;

public class DbVersionInfo {

	int version;
	String date;
}
