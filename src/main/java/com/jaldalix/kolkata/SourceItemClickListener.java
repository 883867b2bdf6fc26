/*
 * Fills a search field with the tapped suggestion as code, separator and name; subclasses choose
 * the field and the separator.
 */
package com.jaldalix.kolkata;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Fills the field with the picked suggestion as "code-name", the form the search checks.
 */
public class SourceItemClickListener implements AdapterView.OnItemClickListener {

	private final EditText field;
	private final String separator;

	/**
	 * By default the source station field is filled.
	 */
	public SourceItemClickListener(RailTime railTime) {
		this(railTime.srcNameField, "-");
	}

	SourceItemClickListener(EditText field, String separator) {
		this.field = field;
		this.separator = separator;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be Station objects, as StationSuggestAdapter holds.
		Station picked = (Station) parent.getItemAtPosition(position);
		field.setText(picked.code + separator + picked.name);
	}
}
