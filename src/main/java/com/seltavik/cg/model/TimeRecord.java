package com.seltavik.cg.model;

public class TimeRecord {
	/**
	 * The JSON field named "time" is mapped onto this field.
	 */
	@com.google.d.a.c_2(a = "time")
	private String time;

	public String getTime() {
		return time;
	}
}
