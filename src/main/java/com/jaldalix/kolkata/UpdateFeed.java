/*
 * The parsed feed: its updates in document order and the server's check date, null when absent.
 */
package com.jaldalix.kolkata;

import java.util.ArrayList;

public class UpdateFeed {

	final ArrayList<UpdateEntry> updates = new ArrayList<UpdateEntry>();
	String serverCheckDate;

	public ArrayList<UpdateEntry> getUpdatesAvailable() {
		return updates;
	}

	public String getServerCheckDate() {
		return serverCheckDate;
	}
}
