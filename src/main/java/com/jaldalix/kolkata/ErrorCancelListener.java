/*
 * Closes the dialog and finishes the results screen, as ErrorOkListener does.
 */
package com.jaldalix.kolkata;

public class ErrorCancelListener extends ErrorOkListener {

	public ErrorCancelListener(DayOrWeekView activity) {
		super(activity);
	}
}
