package com.jaldalix.kolkata;

/**
 * Closes a message dialog of the search screen.
 */
public class PositiveClickListener extends DismissListener {

	public PositiveClickListener(RailTime activity) {
		super(activity);
	}
}
