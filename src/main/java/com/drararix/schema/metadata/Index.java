/*
 * Describes an index on a table: its name, owner, uniqueness, optional expression, columns, SQL
 * text, tablespace and partitioning settings. Table name, short name, schema and target schema
 * name are read through the parent Table given to the constructor. All of these lookups except the
 * target schema one return null when there is no parent. The column list is created lazily by
 * getColumns or addColumn, so getColumns never returns null.
 */
package com.drararix.schema.metadata;

/**
 * This class contains index object details for INDEX and UNIQUE INDEXES
 */
public class Index extends DBObject {
    private String indexName = null;
    private String indexTableOwner = null;
    private Table parentTable = null;
    private boolean unique = false;
    private ColumnList columns = null;
    /**
     * Final and never assigned anything else, so it is always null.
     */
    private final ColumnList refIntColumns = null;
    private String sql;
    private String expression = null;
    private String tablespaceName = null;
    private boolean isPartitioned = false;
    private String partLocality = null;

    /**
     * @return the expression
     */
    public String getExpression() {
        return expression;
    }

    /**
     * @param expression the expression to set
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Index() {
    }

    /**
     * Constructor
     *
     * @param parentTable
     * @param indexName
     */
    public Index(Table parentTable, String indexName) {
        this.parentTable = parentTable;
        this.indexName = indexName;
    }

    /**
     * An index counts as expression-based exactly when setExpression was given a non-null value.
     */
    public boolean hasExpression() {
        return expression != null;
    }

    /**
     * Matches case-insensitively, so "unique" sets true and "NONUNIQUE" sets false; a null
     * argument throws NullPointerException.
     */
    public void setUniqueness(String uniqueness) {
        this.unique = uniqueness.equalsIgnoreCase("UNIQUE");
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isUnique() {
        return unique;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        return indexName;
    }

    /**
     * Sets the IndexName field
     *
     * @param newName
     */
    public void setName(String newName) {
        this.indexName = newName;
    }

    /**
     * @return the table name
     */
    public String getTableName() {
        // Null when the index was built with the no-argument constructor.
        return parentTable != null ? parentTable.getName() : null;
    }

    /**
     * @return the table short name
     */
    public String getTableShortName() {
        return parentTable != null ? parentTable.getShortName() : null;
    }

    /**
     * @param indexTableOwner the owner of the index
     */
    public void setIndexTableOwner(String indexTableOwner) {
        this.indexTableOwner = indexTableOwner;
    }

    /**
     * @return the owner of the index
     */
    public String getIndexTableOwner() {
        return indexTableOwner;
    }

    /**
     * Unlike the other parent lookups this has no null check, so it throws NullPointerException
     * when there is no parent table.
     */
    public String getIndexTargetSchemaName() {
        return parentTable.getTargetSchemaName();
    }

    /**
     * @return the property for schema qualified table name
     */
    public String getSchemaQualifiedTableName() {
        // Joins owner and table name with a dot, and a missing part prints as "null": owner HR
        // with no parent table gives "HR.null".
        return getIndexTableOwner() + "." + getTableName();
    }

    /**
     * @return the columns
     */
    public ColumnList getColumns() {
        // Creates the list on first call, so callers can add to the returned list directly.
        if (columns == null) {
            columns = new ColumnList();
        }
        return columns;
    }

    public void addColumn(Column column) {
        if (columns == null) {
            columns = new ColumnList();
        }

        columns.add(column);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getParent()
     */
    public DBObject getParent() {
        return parentTable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getSchema()
     */
    public String getSchema() {
        // The schema comes from the parent table, not from indexTableOwner.
        return parentTable != null ? parentTable.getSchema() : null;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setIsPartitioned(boolean isPartitioned) {
        this.isPartitioned = isPartitioned;
    }

    public boolean isPartitioned() {
        return this.isPartitioned;
    }

    public void setPartLocality(String partLocality) {
        this.partLocality = partLocality;
    }

    public String getPartLocality() {
        return this.partLocality;
    }

    public String getTablespaceName() {
        return tablespaceName;
    }

    public void setTablespaceName(String tablespaceName) {
        this.tablespaceName = tablespaceName;
    }


}
