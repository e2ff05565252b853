package com.drararix.schema.metadata;

/**
 * A rewrite rule with its complete CREATE RULE statement.
 */
public class Rule extends DBObject {
	private String ruleName = null;
	private String schemaName = null;
	private String definition = null;

	/**
	 * @param name       the rule name
	 * @param schemaName the schema of the rule's table
	 * @param definition the full statement, e.g. as pg_get_ruledef returns it
	 */
	public Rule(String name, String schemaName, String definition) {
		this.ruleName = name;
		this.schemaName = schemaName;
		this.definition = definition;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return ruleName;
	}

	public String getDefinition() {
		return definition;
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
