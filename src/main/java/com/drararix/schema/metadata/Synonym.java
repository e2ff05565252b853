package com.drararix.schema.metadata;

/**
 * A synonym: its name, owner, and the object it stands for (schema, name and, for a remote
 * object, the database link). The schema is the one being migrated, fixed at construction.
 */
public class Synonym extends DBObject {
	private final String schemaName;
	private String synname = null;
	private String synobjname = null;
	private String synObjSchema = null;
	private String dblink = null;
	private String table_owner = null;
	private String synowner = null;

	public Synonym(String schema) {
		this.schemaName = schema;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return synname;
	}

	public String getSynname() {
		return synname;
	}

	public void setSynname(String synname) {
		this.synname = synname;
	}

	/**
	 * @return the name of the object the synonym stands for; for a remote object the readers
	 *         append "@link"
	 */
	public String getSynobjname() {
		return synobjname;
	}

	public void setSynobjname(String synobjname) {
		this.synobjname = synobjname;
	}

	public String getSynObjSchema() {
		return synObjSchema;
	}

	public void setSynObjSchema(String synObjSchema) {
		this.synObjSchema = synObjSchema;
	}

	/**
	 * @return the database link of a remote object, null for a local one
	 */
	public String getDblink() {
		return dblink;
	}

	public void setDblink(String dblink) {
		this.dblink = dblink;
	}

	/**
	 * @return the owner of the object the synonym stands for
	 */
	public String getTable_owner() {
		return table_owner;
	}

	public void setTable_owner(String table_owner) {
		this.table_owner = table_owner;
	}

	public void setSynowner(String synowner) {
		this.synowner = synowner;
	}

	/**
	 * @return true when the synonym is owned by PUBLIC
	 */
	public boolean isPublic() {
		return "PUBLIC".equalsIgnoreCase(synowner);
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
