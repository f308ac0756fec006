package com.calnobex.app.data;

/**
 * Whether the contact with this id is selected (1) or not (0).
 */
public class SelectCheck {
	private int _id;
	private int selected;

	public SelectCheck(int _id, int selected) {
		this._id = _id;
		this.selected = selected;
	}

	public int get_id() {
		return _id;
	}

	public int getSelected() {
		return selected;
	}
}
