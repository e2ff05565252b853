package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * An enumeration type that a table column uses and that is created on the target before the
 * table: its name and its labels in order.
 */
public class EnumType extends DBObject {
	private String typeName = null;
	private final List<String> labels;

	/**
	 * @param name   the type name
	 * @param labels the labels in order; copied
	 */
	public EnumType(String name, List<String> labels) {
		this.typeName = name;
		this.labels = new ArrayList<String>(labels);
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

	public List<String> getLabels() {
		return labels;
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

	/**
	 * The type is created in the table's target schema, so it carries no schema of its own.
	 */
	@Override
	public String getSchema() {
		return null;
	}
}
