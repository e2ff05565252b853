package com.drararix.schema.metadata;

/**
 * A PL/SQL package: the source of its specification (header) and of its body. Both start empty.
 * Callers outside this package write the class name fully qualified, since it clashes with
 * java.lang.Package.
 */
public class Package extends DBObject {
	private String packageName = null;
	private String schemaName = null;
	private String headerSQL = "";
	private String bodySQL = "";

	public Package(String name, String schema) {
		this.packageName = name;
		this.schemaName = schema;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return packageName;
	}

	/**
	 * @return the specification source, without the leading CREATE
	 */
	public String getHeaderSQL() {
		return headerSQL;
	}

	public void setHeaderSQL(String headerSQL) {
		this.headerSQL = headerSQL;
	}

	/**
	 * @return the body source, without the leading CREATE; may be empty or null when the package
	 *         has no body
	 */
	public String getBodySQL() {
		return bodySQL;
	}

	public void setBodySQL(String bodySQL) {
		this.bodySQL = bodySQL;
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
