/*
 * Holds one ranking row, set once in the constructor and never changed, since the class has no
 * setters.
 */
package com.calnobex.app.data;

/**
 * One row of the translator ranking.
 */
public class TransRankItems {
	private int rank;
	private String userName;
	private int transPoint;
	private int transCount;
	private int transValue;

	/**
	 * Stores each value as given, with no checks; the arguments keep the order of the fields.
	 */
	public TransRankItems(int rank, String userName, int transPoint, int transCount, int transValue) {
		this.rank = rank;
		this.userName = userName;
		this.transPoint = transPoint;
		this.transCount = transCount;
		this.transValue = transValue;
	}

	public String getUserName() {
		return userName;
	}

	public int getTransPoint() {
		return transPoint;
	}

	public int getTransValue() {
		return transValue;
	}
}
