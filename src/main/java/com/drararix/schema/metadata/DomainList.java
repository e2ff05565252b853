package com.drararix.schema.metadata;

import java.util.ArrayList;

/**
 * Wrapper class. ArrayList of domains.
 */
public class DomainList {
	/**
	 * Stays null until the first add, unless a list is passed to the constructor. That list is
	 * kept as given, so changes show on both sides.
	 */
	private ArrayList list = null;

	public DomainList() {
	}

	public DomainList(ArrayList list) {
		this.list = list;
	}

	public void add(Domain domain) {
		if (list == null) {
			list = new ArrayList();
		}
		list.add(domain);
	}

	public int size() {
		return list != null ? list.size() : 0;
	}

	public Domain get(int idx) {
		// Throws NullPointerException if nothing has been added yet.
		return (Domain) list.get(idx);
	}
}
