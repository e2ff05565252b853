package com.drararix.schema.metadata;

/**
 * A database role: its name, whether it needs a password to be enabled, whether it holds DBA
 * rights, and, when the reader has it, the statement that creates it.
 */
public class Role extends DBObject {
	private String roleName = null;
	private boolean passwordRequired = false;
	private boolean dba = false;
	private String sql = null;

	public Role() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	public boolean isDba() {
		return dba;
	}

	public void setDba(boolean dba) {
		this.dba = dba;
	}

	/**
	 * @return the statement that creates the role, as the reader stored it with setSQL
	 */
	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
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
	 * A role belongs to the database, not to a schema, so this is null.
	 */
	@Override
	public String getSchema() {
		return null;
	}
}
