package com.drararix.schema.metadata;

/**
 * A user-defined object type: its source text and type code. Readers collect the source line by
 * line through setBody. Equality is identity, so several entries of one type name (spec, body,
 * ALTER statements) stay apart as map keys.
 */
public class ObjectType extends DBObject {
	private String typeName = null;
	private Schema parentSchema = null;
	private String typeCode = null;
	private String body = "";

	public ObjectType(String name) {
		this.typeName = name;
	}

	/**
	 * @param schema   the schema the type belongs to
	 * @param typeCode the catalog's type code, e.g. OBJECT or COLLECTION
	 */
	public void setDetails(Schema schema, String typeCode) {
		this.parentSchema = schema;
		this.typeCode = typeCode;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return typeName;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Appends to the source text, so successive source lines build up the whole text.
	 */
	public void setBody(String body) {
		this.body += body;
	}

	/**
	 * Replaces the whole source text.
	 */
	public void replaceBody(String body) {
		this.body = body;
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
		return parentSchema != null ? parentSchema.getName() : null;
	}
}
