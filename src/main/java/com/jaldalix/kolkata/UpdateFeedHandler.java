/*
 * SAX callbacks build one UpdateFeed as the parser meets elements; read it with getUpdateFeed once
 * parsing ends.
 */
package com.jaldalix.kolkata;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update feed:
 * <pre>
 * &lt;updates serverCheckDate="16/Dec/2026"&gt;
 *   &lt;update appVersion="1" dbVersion="2" dbPath="http://..." dbSize="32768" dbDate="16/Dec/2026"/&gt;
 * &lt;/updates&gt;
 * </pre>
 */
public class UpdateFeedHandler extends DefaultHandler {

	private final UpdateFeed feed = new UpdateFeed();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Elements are matched by qualified name, and any other element is ignored.
		if (qName.equals("updates")) {
			feed.serverCheckDate = attributes.getValue("serverCheckDate");
		} else if (qName.equals("update")) {
			UpdateEntry entry = new UpdateEntry();
			// A missing or non-numeric number attribute makes parseInt throw
			// NumberFormatException, which ends the parse.
			entry.appVersion = Integer.parseInt(attributes.getValue("appVersion"));
			entry.dbVersion = Integer.parseInt(attributes.getValue("dbVersion"));
			entry.dbPath = attributes.getValue("dbPath");
			entry.dbSize = Integer.parseInt(attributes.getValue("dbSize"));
			entry.dbDate = attributes.getValue("dbDate");
			// Entries keep their document order.
			feed.updates.add(entry);
		}
	}

	public UpdateFeed getUpdateFeed() {
		return feed;
	}
}
