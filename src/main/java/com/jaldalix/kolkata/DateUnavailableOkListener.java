/*
 * Closes the dialog and finishes the results screen, as ErrorOkListener does.
 */
package com.jaldalix.kolkata;

public class DateUnavailableOkListener extends ErrorOkListener {

	public DateUnavailableOkListener(DayOrWeekView activity) {
		super(activity);
	}
}
