package com.calnobex.app.data;

/**
 * A phone contact with a number. A header row of the list has the name "%%" + letter and no
 * number.
 */
public class Contact {
	private int _id;
	private String name;
	private String number;

	public Contact(int _id, String name, String number) {
		this._id = _id;
		this.name = name;
		this.number = number;
	}

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
