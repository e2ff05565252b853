package com.drararix.schema.metadata;

import java.util.ArrayList;

/**
 * Wrapper class. ArrayList of roles.
 */
public class RoleList {
	/**
	 * Stays null until the first add; size then reports 0.
	 */
	private ArrayList<Role> list = null;

	public RoleList() {
	}

	public void add(Role role) {
		if (list == null) {
			list = new ArrayList<Role>();
		}
		list.add(role);
	}

	public int size() {
		return list != null ? list.size() : 0;
	}

	public Role get(int idx) {
		// Throws NullPointerException if nothing has been added yet.
		return list.get(idx);
	}
}
