/*
 * Keeps one event's five text columns as the constructor sets them; only the title and detail are
 * read back through getters.
 */
package com.seltavik.cg.model;

/**
 * A historical event: columns 1 to 5 of the event table.
 */
public class EventItem {

	private String title;
	private String detail;
	private String day;
	private String month;
	private String year;

	public EventItem(String title, String detail, String day, String month, String year) {
		this.title = title;
		this.detail = detail;
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
}
