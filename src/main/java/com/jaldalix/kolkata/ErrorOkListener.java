package com.jaldalix.kolkata;

import android.content.DialogInterface;

/**
 * The results screen's error dialogs are not cancelable: their buttons close the screen, which has
 * no result to show, back to the search.
 */
public class ErrorOkListener implements DialogInterface.OnClickListener {

	private final DayOrWeekView activity;

	public ErrorOkListener(DayOrWeekView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
