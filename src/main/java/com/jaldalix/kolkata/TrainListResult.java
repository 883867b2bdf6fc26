/*
 * The trains found between two stations, with an error code.
 */
package com.jaldalix.kolkata;

import java.util.ArrayList;

public class TrainListResult {

	ArrayList<TrainMatch> matches;
	int errorCode;
}
