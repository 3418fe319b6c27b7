package com.melvitro.cldto.base.shared;

/**
 * The definition of a DTO type: its table and, per field index, the field name and the column.
 * Field 0 is the primary key.
 */
public class DtoInfo {

	private final String table;
	private final String[] fieldNames;
	private final String[] columns;

	public DtoInfo(String table, String[] fieldNames, String[] columns) {
		this.table = table;
		this.fieldNames = fieldNames;
		this.columns = columns;
	}

	public String table() {
		return table;
	}

	public int fieldCount() {
		return fieldNames.length;
	}

	public String fieldName(int index) {
		return fieldNames[index];
	}

	public String column(int index) {
		return columns[index];
	}

	/** @return the columns in field order, separated by ", " */
	public String columnList() {
		return String.join(", ", columns);
	}

	/** @return the index of the field with this name */
	public int getFieldDefIndex(String fieldName) {
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(fieldName))
				return i;
		}
		throw new IllegalArgumentException("unknown field '" + fieldName + "' of DTO '" + table + "'");
	}
}
