/*
 * A train's number and name; an empty number means no train.
 */
package com.jaldalix.kolkata;

public class TrainRef {

	String trainNo;
	String trainName;

	public TrainRef(String trainNo, String trainName) {
		this.trainNo = trainNo;
		this.trainName = trainName;
	}
}
