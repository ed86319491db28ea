/*
 * Gson reads the JSON "time" field into a single string, exposed read-only.
 */
package com.seltavik.cg.model;

public class TimeRecord {
	@com.google.gson.annotations.SerializedName("time")
	private String time;

	public String getTime() {
		return time;
	}
}
