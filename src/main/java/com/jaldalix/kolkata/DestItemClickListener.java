/*
 * Fills the destination field with the picked station as code-name.
 */
package com.jaldalix.kolkata;

public class DestItemClickListener extends SourceItemClickListener {

	public DestItemClickListener(RailTime railTime) {
		super(railTime.destField, "-");
	}
}
