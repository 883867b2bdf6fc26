package com.jaldalix.kolkata;

public class TrainInfo {

	String number;
	String name;
	/** The days the train leaves its origin, 0 for Sunday through 6 for Saturday. */
	boolean[] runDays = new boolean[7];
}
