package com.drararix.schema.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the Procedure information: name, schema and SQL text.
 */
public class Procedure extends DBObject {
    private String procName = null;
    private String sql = "";
    private String schemaName = null;
    private boolean caseSensitive = false;

    /**
     * Shared by every Procedure instance. It is created on the first call to the getter and never
     * reset here.
     */
    static private Map<String, String> procedureParameterList;

    static public Map<String, String> getProcedureParameterList() {
        if (procedureParameterList == null) {
            procedureParameterList = new HashMap<String, String>();
        }
        return procedureParameterList;
    }

    public Procedure() {
    }

    /**
     * Case sensitivity is fixed here. The no-argument constructor leaves it false.
     */
    public Procedure(String procedureName, String schemaName, boolean caseSensitive) {
        this.procName = procedureName;
        this.schemaName = schemaName;
        this.caseSensitive = caseSensitive;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drararix.schema.metadata.DBObject#getName()
     */
    public String getName() {
        return procName;
    }

    // add sql fragments as they are retrieved
    public void setSQL(String SQL) {
        sql += SQL;
    }

    public String getSQL() {
        return sql;
    }

    /**
     * @return case sensitivity of this object
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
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
