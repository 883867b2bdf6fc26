package com.jaldalix.kolkata;

import android.app.Activity;

/**
 * Stand-in for the app's ad banner. The ad network is not rebuilt here: this class shows no ad and
 * only lets the screens that hold a banner run.
 */
public class AdBanner {

	public AdBanner(String unitId, int containerId) {
	}

	public void show(Activity activity) {
	}

	public void load(Activity activity) {
	}

	public void destroy() {
	}
}
