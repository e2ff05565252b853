/*
 * Holds one database view's name, owning schema, target schema, column alias list and SQL text,
 * exposed through the DBObject accessors. The SQL text is built up across setSQL calls.
 */
package com.drararix.schema.metadata;

public class View extends DBObject
{
    /*-----------------------------------------------------------------------
     * CLASS VARIABLES
     *-----------------------------------------------------------------------*/
    private String viewName = null;
    /**
     * Starts empty, so getSQL returns a string before any setSQL call.
     */
    private String sql = "";
    private String schemaName = null;
    private String targetSchemaName = null;
    private String columnAliasList = "";
    /*-----------------------------------------------------------------------
     * CONSTRUCTORS
     *-----------------------------------------------------------------------*/
    public View()
    {

    }
    
    public View(String viewName,String schemaName,String targetSchemaName)
    {
        this.viewName=viewName;
        this.schemaName=schemaName;
        this.targetSchemaName = targetSchemaName;
    }
    
    public void setViewName(String viewName)
    {
        this.viewName=viewName;
    }
    
    @Override
    public String getName()
    {
        return viewName;
    }
    
    public void setSQL(String SQL)
    {
        // Appends rather than replaces, so calling with "SELECT a" and then " FROM t" leaves
        // "SELECT a FROM t".
        this.sql += SQL;
    }
    
    public String getColumnAliasList(){
    	return columnAliasList;
    }
    
    public void setColumnAliasList(String columnAliasList){
    	this.columnAliasList = columnAliasList;
    }
    
    public String getSQL()
    {
        return sql;
    }
    
    @Override
    public DBObject getParent() {
        // The view reports no parent object.
        return null;
    }

    @Override
    public String getSchema() {
        return schemaName;
    }
    
    public String getTargetSchemaName(){
    	return targetSchemaName;
    }
}
