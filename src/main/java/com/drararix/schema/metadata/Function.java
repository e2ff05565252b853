/*
 * Holds a function's name, schema and SQL text, where the text is built up by successive setSQL
 * calls that append fragments in the order they arrive. A static map, created on first access and
 * shared by every Function, is exposed through getFunctionParameterList. getParent always returns
 * null.
 */
package com.drararix.schema.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * The class contains a function's name, schema and SQL text
 */
public class Function extends DBObject {
    private String funcName = null;
    private String schemaName = null;

    private String sql = "";

    /**
     * Static, so one map is shared by all Function instances; it is created lazily by the getter.
     */
    static private Map<String, String> functionParameterList;

    static public Map<String, String> getFunctionParameterList() {
        if (functionParameterList == null) {
            functionParameterList = new HashMap<String, String>();
        }
        return functionParameterList;
    }

    public Function() {
    }

    public Function(String functionName, String schemaName) {
        this.funcName = functionName;
        this.schemaName = schemaName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        return funcName;
    }

    // add sql fragments as they are retrieved
    public void setSQL(String SQL) {
        String sqlText = SQL;
        if (SQL.contains("/*-")) {
            sqlText = SQL.replaceFirst("/\\*-", " -");
        }
        sql += sqlText;
    }

    public String getSQL() {
        return sql;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getParent()
     */
    public DBObject getParent() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getSchema()
     */
    public String getSchema() {
        return schemaName;
    }
}
