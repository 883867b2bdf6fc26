package com.jaldalix.kolkata;

/**
 * Closes a message dialog of the search screen.
 */
public class NegativeClickListener extends DismissListener {

	public NegativeClickListener(RailTime activity) {
		super(activity);
	}
}
