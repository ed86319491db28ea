/*
 * Holds one template row as fields fixed by the constructor. Getters read back the id, message,
 * product line, key column and separator; the key and type are stored but have no getter.
 */
package com.seltavik.cg.model;

/**
 * A "term of the day" notification template (a row of word_of_the_day).
 */
public class RandomMessage {

	private int id;
	private String key;
	private String type;
	private String message;
	private String productLine;
	private String keyColumn;
	private String separator;

	public RandomMessage(int id, String key, String type, String message, String productLine, String keyColumn,
			String separator) {
		this.id = id;
		this.key = key;
		this.type = type;
		this.message = message;
		this.productLine = productLine;
		this.keyColumn = keyColumn;
		this.separator = separator;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getProductLine() {
		return productLine;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public String getSeparator() {
		return separator;
	}
}
