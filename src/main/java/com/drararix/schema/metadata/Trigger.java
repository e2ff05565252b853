package com.drararix.schema.metadata;

/**
 * A table trigger. The readers store either the trigger's full CREATE text as the body
 * (PostgreSQL family, SQL Server) or, for Oracle, the header in the description and the PL/SQL
 * block in the body, with the WHEN condition apart.
 */
public class Trigger extends DBObject {
	private String triggerName = null;
	private Table table = null;
	private String triggerType = null;
	private String triggeringEvent = null;
	private String body = "";
	private String description = null;
	private boolean whenClause = false;
	private String whenClauseDef = null;
	private String ownerName = null;
	private String tableOwnerName = null;

	/**
	 * Schema of the trigger when it has no table object; set when the trigger is added to a
	 * Schema.
	 */
	private String schemaName = null;

	public Trigger(String name) {
		this.triggerName = name;
	}

	/**
	 * @param table           the table the trigger fires on, may be null
	 * @param triggerType     the timing as the catalog gives it, e.g. BEFORE EACH ROW
	 * @param triggeringEvent the event as the catalog gives it, e.g. INSERT OR UPDATE
	 */
	public void setDetails(Table table, String triggerType, String triggeringEvent) {
		this.table = table;
		this.triggerType = triggerType;
		this.triggeringEvent = triggeringEvent;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return triggerName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the trigger header after CREATE TRIGGER, e.g. "trg BEFORE INSERT ON emp FOR EACH
	 *         ROW"
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return true when the trigger has a WHEN condition, see getWhenClauseDef
	 */
	public boolean isWhenClause() {
		return whenClause;
	}

	public void setWhenClause(boolean whenClause) {
		this.whenClause = whenClause;
	}

	/**
	 * @return the WHEN condition without the WHEN keyword and its parentheses
	 */
	public String getWhenClauseDef() {
		return whenClauseDef;
	}

	public void setWhenClauseDef(String whenClauseDef) {
		this.whenClauseDef = whenClauseDef;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setTableOwnerName(String tableOwnerName) {
		this.tableOwnerName = tableOwnerName;
	}

	void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getParent()
	 */
	@Override
	public DBObject getParent() {
		return table;
	}

	/**
	 * The schema of the trigger's table, or the schema it was added to when it has no table.
	 */
	@Override
	public String getSchema() {
		return table != null ? table.getSchema() : schemaName;
	}
}
