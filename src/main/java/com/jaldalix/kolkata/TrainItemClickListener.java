package com.jaldalix.kolkata;

/**
 * Fills the train field with the picked train as "code:name".
 */
public class TrainItemClickListener extends SourceItemClickListener {

	public TrainItemClickListener(RailTime railTime) {
		super(railTime.trainNoField, ":");
	}
}
