package com.drararix.schema.metadata;

/**
 * A group role and the names of its member roles.
 */
public class Group extends DBObject {
	private String groupName = null;
	private String[] members = null;

	/**
	 * @param name    the group name
	 * @param members the member role names, may be null when the group has none
	 */
	public Group(String name, String[] members) {
		this.groupName = name;
		this.members = members;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return groupName;
	}

	public String[] getMembers() {
		return members;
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
	 * A group belongs to the database, not to a schema, so this is null.
	 */
	@Override
	public String getSchema() {
		return null;
	}
}
