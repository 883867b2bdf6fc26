package com.jaldalix.kolkata;

import android.app.Activity;
import android.os.Bundle;

/**
 * Static screen with the app's name and version, from the about layout.
 */
public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
