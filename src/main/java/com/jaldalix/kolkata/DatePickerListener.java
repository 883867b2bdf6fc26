package com.jaldalix.kolkata;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Writes the picked date into the search screen's date field, in the pattern that it parses.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {

	private final RailTime railTime;

	public DatePickerListener(RailTime railTime) {
		this.railTime = railTime;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar picked = Calendar.getInstance();
		picked.set(year, month, dayOfMonth);
		railTime.dateField.setText(DateFormat.format("dd/MMM/yyyy", picked));
	}
}
