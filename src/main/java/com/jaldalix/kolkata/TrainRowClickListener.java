package com.jaldalix.kolkata;

import android.content.Intent;
import android.view.View;

/**
 * Opens the details of the train whose row was tapped; the row's tag is the train number.
 */
public class TrainRowClickListener implements View.OnClickListener {

	private final DayOrWeekView activity;

	public TrainRowClickListener(DayOrWeekView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View row) {
		Intent intent = new Intent(activity, GeneralTrainDetails.class);
		intent.putExtra("TRAINNO", (String) row.getTag());
		activity.startActivity(intent);
	}
}
