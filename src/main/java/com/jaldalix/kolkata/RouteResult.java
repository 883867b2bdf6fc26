package com.jaldalix.kolkata;

import java.util.ArrayList;

/**
 * A train's stops in route order. fromIndex and toIndex point into stops, -1 when absent.
 * errorCode is 0 or one of the DatabaseHelper.ERROR_ codes.
 */
public class RouteResult {

	TrainInfo trainInfo;
	ArrayList<StationStop> stops;
	int fromIndex = -1;
	int toIndex = -1;
	int errorCode;
}
