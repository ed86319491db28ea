package com.seltavik.cg.model;

/**
 * One change that a push message asks for: a column of an entity set to a value.
 */
public class UpdateEntry {

	/**
	 * Every part is text, the entity id too; a field whose setter is never called stays null.
	 */
	private String entityId;
	private String tableName;
	private String columnName;
	private String value;

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
