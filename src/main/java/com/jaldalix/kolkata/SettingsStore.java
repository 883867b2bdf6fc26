package com.jaldalix.kolkata;

import android.content.Context;

/**
 * The receiver's preferences helper. The receiver reads and writes the "mydata" preferences
 * itself, so only the constructor is called.
 */
public class SettingsStore {

	public SettingsStore(Context context) {
	}
}
