package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A user-defined data type: an enumeration (its labels), a composite type (its attributes), or a
 * collection, i.e. a nested table or a varray (its element type and, for a varray, its size).
 */
public class DataType extends DBObject {

	/**
	 * The kinds of user-defined data types.
	 */
	public enum TypType {
		ENUMERATION, COMPOSITE, NESTED, VARRAY
	}

	private String typeName = null;
	private String schemaName = null;
	private TypType typType = null;

	private final List<String> labels = new ArrayList<String>();
	private final List<String[]> columns = new ArrayList<String[]>();
	/**
	 * Element type and size of a collection. The readers build enumerations and composite types
	 * only, so these keep their initial values.
	 */
	private String dataTypeForCollection = null;
	private int varray_size = 0;

	public DataType(String name, String schemaName, TypType typType) {
		this.typeName = name;
		this.schemaName = schemaName;
		this.typType = typType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return typeName;
	}

	public TypType getTypType() {
		return typType;
	}

	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * Adds the next label of an enumeration, in sort order.
	 */
	public void addLabel(String label) {
		labels.add(label);
	}

	/**
	 * Returns the labels as SQL literals joined with ", ", e.g. 'new', 'o''clock'. Embedded
	 * single quotes are doubled.
	 */
	public String getQuotedLabelList() {
		StringBuilder sb = new StringBuilder();
		for (String label : labels) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append('\'').append(label.replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	/**
	 * Adds the next attribute of a composite type.
	 *
	 * @param name     the attribute name, unquoted
	 * @param dataType the attribute's full type, e.g. numeric(10,2)
	 */
	public void addColumn(String name, String dataType) {
		columns.add(new String[] {name, dataType});
	}

	/**
	 * Returns the attributes as "name type" pairs joined with ", ", each name double-quoted so its
	 * case is kept, e.g. "id" integer, "Label" text.
	 */
	public String getQuotedColumnList() {
		StringBuilder sb = new StringBuilder();
		for (String[] column : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append('"').append(column[0].replace("\"", "\"\"")).append("\" ").append(column[1]);
		}
		return sb.toString();
	}

	/**
	 * @return the element type of a nested table or varray
	 */
	public String getDataTypeForCollection() {
		return dataTypeForCollection;
	}

	/**
	 * @return the maximum number of elements of a varray
	 */
	public int getVarray_size() {
		return varray_size;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getParent()
	 */
	@Override
	public DBObject getParent() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getSchema()
	 */
	@Override
	public String getSchema() {
		return schemaName;
	}
}
