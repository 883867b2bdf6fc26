package com.jaldalix.kolkata;

/**
 * Hides the check's progress dialog; the check runs on and onResume shows the dialog again.
 */
public class BackgroundClickListener extends DismissListener {

	public BackgroundClickListener(Settings activity) {
		super(activity);
	}
}
