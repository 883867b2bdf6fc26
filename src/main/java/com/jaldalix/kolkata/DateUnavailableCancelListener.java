/*
 * Closes the dialog and finishes the results screen, as ErrorOkListener does.
 */
package com.jaldalix.kolkata;

public class DateUnavailableCancelListener extends ErrorOkListener {

	public DateUnavailableCancelListener(DayOrWeekView activity) {
		super(activity);
	}
}
