/*
 * Plain holder for one call-log row, written through setters (the number by SetNumber) and read
 * through getters (the duration by getDuraton); nothing is checked, so unset strings stay null and
 * unset ints stay 0.
 */
package com.RenviMex.Nizcall000.db;

/**
 * One row of the app's call log; duration is in seconds.
 */
public class CallHistory {
	private int id;
	private int callType;
	private String name;
	private String number;
	private String date;
	private int duration;

	public void setId(int id) {
		this.id = id;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void SetNumber(String number) {
		this.number = number;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public int getCallType() {
		return callType;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public int getDuraton() {
		return duration;
	}
}
