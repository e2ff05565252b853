package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * An enumeration type that a table column uses and that is created on the target before the
 * table: its name and its labels in order.
 */
public class EnumType {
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

	public String getName() {
		return typeName;
	}

	public List<String> getLabels() {
		return labels;
	}
}
