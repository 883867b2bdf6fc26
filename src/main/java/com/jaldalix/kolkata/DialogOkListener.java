package com.jaldalix.kolkata;

/**
 * Closes a message dialog of the settings screen.
 */
public class DialogOkListener extends DismissListener {

	public DialogOkListener(Settings activity) {
		super(activity);
	}
}
