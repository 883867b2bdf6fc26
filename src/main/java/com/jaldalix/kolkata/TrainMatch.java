package com.jaldalix.kolkata;

/** A train that stops at the source and later at the destination. */
public class TrainMatch {

	TrainInfo train;
	/** Time at the source. */
	String arrival;
	/** Time at the destination. */
	String reach;
	/** Day offset at the source. */
	int dayOffset;
}
