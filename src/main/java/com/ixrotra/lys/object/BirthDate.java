/*
 * Holds a birth date exactly as given. Nothing here checks the day, month or year, so out-of-range
 * values are kept.
 */
package com.ixrotra.lys.object;

/**
 * A date of birth as day, month (1 to 12) and year.
 */
public class BirthDate {

	private int day;
	private int month;
	private int year;

	public BirthDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
