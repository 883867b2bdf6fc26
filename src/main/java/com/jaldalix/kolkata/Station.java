/*
 * A station or train as code, name and suggestion-list position.
 */
package com.jaldalix.kolkata;

public class Station {

	public String code;
	public String name;
	public int index;

	public Station(String code, String name, int index) {
		this.code = code;
		this.name = name;
		this.index = index;
	}
}
