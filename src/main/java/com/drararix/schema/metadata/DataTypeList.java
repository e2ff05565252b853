package com.drararix.schema.metadata;

import java.util.ArrayList;

/**
 * Wrapper class. ArrayList of user-defined data types.
 */
public class DataTypeList {
	/**
	 * Stays null until the first add; size then reports 0.
	 */
	private ArrayList<DataType> list = null;

	public DataTypeList() {
	}

	public void add(DataType type) {
		if (list == null) {
			list = new ArrayList<DataType>();
		}
		list.add(type);
	}

	public int size() {
		return list != null ? list.size() : 0;
	}

	public DataType get(int idx) {
		// Throws NullPointerException if nothing has been added yet.
		return list.get(idx);
	}
}
