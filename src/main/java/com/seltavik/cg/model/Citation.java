package com.seltavik.cg.model;

public class Citation {

	private String title;
	private String author;
	private String summary;
	private String date;

	public Citation(String title,String author,String summary,String date){
		this.title = title;
		this.author = author;
		// the summary always ends with a full stop
		String s = summary.trim();
		// Reads the last character of the trimmed summary; an empty or all-space summary has none,
		// and a null summary throws.
		String lastChar = s.isEmpty() ? "" : Character.toString(s.charAt(s.length() - 1));
		if (lastChar.equalsIgnoreCase(".")){
			this.summary = summary;
		} else {
			this.summary = summary + ".";
		}
		// keep only the text after the first ", "
		this.date = date.substring(date.indexOf(",") +2, date.length());
	}

	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
	public String getSummary() {
		return summary;
	}
	public String getDate() {
		return date;
	}

	public String getLink() {
		return author;
	}

	public String getDescription() {
		return summary;
	}
}
