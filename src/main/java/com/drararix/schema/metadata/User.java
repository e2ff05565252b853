package com.drararix.schema.metadata;

/**
 * A database user: its name, whether it holds DBA rights, and its profile.
 */
public class User extends DBObject {
	private String userName = null;
	private boolean dba = false;
	private String profile = null;

	public User() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return userName;
	}

	public void setName(String name) {
		this.userName = name;
	}

	public boolean isDba() {
		return dba;
	}

	public void setDba(boolean dba) {
		this.dba = dba;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	/**
	 * @return true when the user has a non-blank profile name
	 */
	public boolean hasProfile() {
		return profile != null && !profile.trim().isEmpty();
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
	 * A user belongs to the database, not to a schema, so this is null.
	 */
	@Override
	public String getSchema() {
		return null;
	}
}
