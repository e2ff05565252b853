package com.drararix.schema.metadata;

/**
 * A database link: its owner, name, remote user name and host (connect string).
 */
public class DBLink extends DBObject {
	private String owner = null;
	private String linkName = null;
	private String userName = null;
	private String host = null;

	public DBLink() {
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setName(String name) {
		this.linkName = name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return linkName;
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
	 * The owner of the link; PUBLIC for a public link.
	 */
	@Override
	public String getSchema() {
		return owner;
	}
}
