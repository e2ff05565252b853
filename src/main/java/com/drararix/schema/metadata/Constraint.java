package com.drararix.schema.metadata;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table constraint: primary key, unique key, check, foreign key or exclusion constraint. The
 * type is the catalog letter the readers use: P, U, C, R or F (foreign key), X (exclusion); see
 * MTKConstants.CONST_*. The referencing columns and, for a foreign key, the referenced columns are
 * kept in the order the reader adds them, so the two lists pair up by position.
 */
public class Constraint extends DBObject {
	private Table parentTable = null;
	private String constraintName = null;
	private boolean caseSensitive = false;
	private char type;

	/**
	 * Created on first use by getColumns or addColumn, so callers never see null from getColumns.
	 */
	private ColumnList columns = null;
	private ColumnList refIntColumns = null;

	private String refIntegrityTable = null;
	private String refIntSchemaName = null;

	/**
	 * Referential actions as the reader gives them: SQL words (CASCADE, SET NULL, NO ACTION) from
	 * the Oracle, SQL Server and Sybase readers, or the pg_constraint letters (a, r, c, n, d) from
	 * the PostgreSQL-family readers. Both start as NO ACTION, the SQL default, which every
	 * transformer understands.
	 */
	private String deleteRule = "NO ACTION";
	private String updateRule = "NO ACTION";

	/**
	 * Foreign key match type as a pg_constraint letter: f (FULL), p (PARTIAL) or s (SIMPLE, the
	 * SQL default).
	 */
	private String fkMatchType = "s";

	private String searchCondition = null;
	private boolean deferrable = false;
	private boolean deferred = false;
	private boolean systemGenerated = false;
	private String indexName = null;
	private boolean indexUnique = false;
	private String fillFactor = null;

	private String exclusionConstraintAccessName = null;

	/**
	 * Column (or expression) to operator of an exclusion constraint, in key order.
	 */
	private final Map<String, String> exclusionColumnsWithOperatorsMap = new LinkedHashMap<String, String>();

	/**
	 * @param parentTable   the table the constraint is defined on
	 * @param name          the constraint name as read from the catalog
	 * @param caseSensitive whether the name must be double-quoted in DDL
	 */
	public Constraint(Table parentTable, String name, boolean caseSensitive) {
		this.parentTable = parentTable;
		this.constraintName = name;
		this.caseSensitive = caseSensitive;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return constraintName;
	}

	/**
	 * Returns the name, double-quoted when asked for and the name is case sensitive. A name that
	 * is already enclosed in double quotes is returned as it is; a null name stays null.
	 */
	public String getName(boolean quoted) {
		if (quoted && caseSensitive && constraintName != null && !Utility.isDoubleQuoteEnclosed(constraintName)) {
			return "\"" + constraintName + "\"";
		}
		return constraintName;
	}

	public void setName(String name) {
		this.constraintName = name;
	}

	/**
	 * @return the constraint type letter (P, U, C, R, F or X)
	 */
	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getParent()
	 */
	@Override
	public DBObject getParent() {
		return parentTable;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getSchema()
	 */
	@Override
	public String getSchema() {
		return parentTable != null ? parentTable.getSchema() : null;
	}

	/**
	 * @return the name of the table the constraint is defined on, null without a table
	 */
	public String getTableName() {
		return parentTable != null ? parentTable.getName() : null;
	}

	/**
	 * @return the short name of the table the constraint is defined on, null without a table
	 */
	public String getTableShortName() {
		return parentTable != null ? parentTable.getShortName() : null;
	}

	/**
	 * Returns schema.table of the constraint's table. The schema is double-quoted when the schema
	 * is case sensitive; the table name is used as the reader stored it.
	 */
	public String getSchemaQualifiedTableName() {
		String schemaName = null;
		if (parentTable != null && parentTable.getParentSchema() != null) {
			schemaName = parentTable.getParentSchema().getName(true);
		}
		return schemaName != null ? schemaName + "." + getTableName() : getTableName();
	}

	public ColumnList getColumns() {
		if (columns == null) {
			columns = new ColumnList();
		}
		return columns;
	}

	public void addColumn(Column column) {
		getColumns().add(column);
	}

	/**
	 * @return the referenced columns of a foreign key, in the order of the referencing columns
	 */
	public ColumnList getRefIntegrityColumns() {
		if (refIntColumns == null) {
			refIntColumns = new ColumnList();
		}
		return refIntColumns;
	}

	public void addRefIntegrityColumn(Column column) {
		getRefIntegrityColumns().add(column);
	}

	/**
	 * @return the referenced table name of a foreign key, as the reader stored it
	 */
	public String getRefIntegrityTable() {
		return refIntegrityTable;
	}

	public void setRefIntegrityTable(String refIntegrityTable) {
		this.refIntegrityTable = refIntegrityTable;
	}

	/**
	 * Returns the schema of the referenced table. When the reader gave none, the referenced table
	 * is taken to be in the constraint's own schema.
	 */
	public String getRefIntSchemaName() {
		return refIntSchemaName != null ? refIntSchemaName : getSchema();
	}

	public void setRefIntSchemaName(String refIntSchemaName) {
		this.refIntSchemaName = refIntSchemaName;
	}

	/**
	 * Returns schema.table of the referenced table, e.g. hr.departments. The schema is
	 * double-quoted when it is case sensitive in the source database and not quoted yet; the
	 * table name is used as the reader stored it.
	 */
	public String getRefIntegritySchemaQualifiedTableName() {
		String schemaName = getRefIntSchemaName();
		if (schemaName == null) {
			return refIntegrityTable;
		}
		if (!Utility.isDoubleQuoteEnclosed(schemaName) && Utility.isCaseSensitive(schemaName,
				MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE)) {
			schemaName = "\"" + schemaName + "\"";
		}
		return schemaName + "." + refIntegrityTable;
	}

	public String getDeleteRule() {
		return deleteRule;
	}

	/**
	 * A null rule keeps NO ACTION.
	 */
	public void setDeleteRule(String deleteRule) {
		if (deleteRule != null) {
			this.deleteRule = deleteRule;
		}
	}

	public String getUpdateRule() {
		return updateRule;
	}

	/**
	 * A null rule keeps NO ACTION.
	 */
	public void setUpdateRule(String updateRule) {
		if (updateRule != null) {
			this.updateRule = updateRule;
		}
	}

	/**
	 * @return the foreign key match type letter: f, p or s
	 */
	public String getFkMatchType() {
		return fkMatchType;
	}

	/**
	 * A null match type keeps s (SIMPLE).
	 */
	public void setFkMatchType(String fkMatchType) {
		if (fkMatchType != null) {
			this.fkMatchType = fkMatchType;
		}
	}

	/**
	 * @return the condition of a check constraint, without the CHECK keyword, or the WHERE
	 *         predicate of an exclusion constraint, without the WHERE keyword (null when it has none)
	 */
	public String getSearchCondition() {
		return searchCondition;
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition;
	}

	public boolean isDeferrable() {
		return deferrable;
	}

	public void setDeferrable(boolean deferrable) {
		this.deferrable = deferrable;
	}

	/**
	 * @return true when the constraint is initially deferred
	 */
	public boolean isDeferred() {
		return deferred;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * @return true when the database generated the constraint (and its name) itself, such as the
	 *         NOT NULL checks of a column
	 */
	public boolean isSystemGenerated() {
		return systemGenerated;
	}

	public void setSystemGenerated(boolean systemGenerated) {
		this.systemGenerated = systemGenerated;
	}

	/**
	 * @return the index that enforces a primary or unique key, null when unknown
	 */
	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	/**
	 * @return true when the index that enforces the key is a unique index
	 */
	public boolean isIndexUnique() {
		return indexUnique;
	}

	public void setIndexUnique(boolean indexUnique) {
		this.indexUnique = indexUnique;
	}

	/**
	 * @return the fill factor of the key's index, null when it has none
	 */
	public String getFillFactor() {
		return fillFactor;
	}

	public void setFillFactor(String fillFactor) {
		this.fillFactor = fillFactor;
	}

	/**
	 * @return the index access method of an exclusion constraint, e.g. gist
	 */
	public String getExclusionConstraintAccessName() {
		return exclusionConstraintAccessName;
	}

	public void setExclusionConstraintAccessName(String exclusionConstraintAccessName) {
		this.exclusionConstraintAccessName = exclusionConstraintAccessName;
	}

	/**
	 * @return each element of an exclusion constraint mapped to its operator, in key order
	 */
	public Map<String, String> getExclusionColumnsWithOperatorsMap() {
		return exclusionColumnsWithOperatorsMap;
	}

	/**
	 * Adds one element of an exclusion constraint, e.g. ("during", "&&").
	 */
	public void addExclusionColumnWithOperator(String column, String operator) {
		exclusionColumnsWithOperatorsMap.put(column, operator);
	}
}
