package com.drararix.dbhandler.redwood;

import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.schema.metadata.Table;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaData extends MTKMetaDataValidated 
{
    /**
     * Initialize Materialized View Statement
     * @param commaSepViewNames comma separated materialized view names to include, or null for all
     * @param commaSepExcludeViewNames comma separated materialized view names to exclude, or null
     * @throws SQLException 
     */
    private void initMaterializedViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException
    {
        StringBuilder query    = new StringBuilder();
        
        query.append("SELECT mv.mview_name, mv.build_mode, mv.refresh_method, mv.refresh_mode, mv.rewrite_enabled, mv.query  ")
            .append("FROM all_mviews mv, all_objects o, ")
            .append("(SELECT MVIEW_NAME, MAX(LEVEL) lvl FROM ")
            .append("(SELECT * FROM ALL_MVIEW_DETAIL_RELATIONS WHERE owner = ? ) ")
            .append("CONNECT BY NOCYCLE DETAILOBJ_NAME = PRIOR MVIEW_NAME GROUP BY MVIEW_NAME) h ")
            .append("WHERE ")
            .append("o.object_type = 'MATERIALIZED VIEW' ")
            .append("AND mv.owner = ? ")
            .append("AND h.MVIEW_NAME(+) = mv.mview_name ")
            .append("AND mv.owner = o.owner ")
            .append("AND mv.mview_name  = o.object_name ")
            .append("AND o.status = 'VALID'");

        if(commaSepViewNames != null && !commaSepViewNames.isEmpty())
        {
            String[] commaSepViewsArray = splitListInToOraMaxExpressionLists(commaSepViewNames.split(","));
            String operator   = " AND (";
            
            for (String viewsNameArry : commaSepViewsArray)
            {
                query.append(operator).append(" mv.mview_name IN (").append(viewsNameArry).append(")");
                operator  = " OR ";
            }
            
            query.append(") ");
        }
        
        if (commaSepExcludeViewNames != null)
            query.append(" AND mv.mview_name NOT IN (").append(commaSepExcludeViewNames).append(") ");
        
        query.append(" order by h.lvl");

        getMaterializedViewsStr = query.toString();        
        getMaterializedViews    = conn.getConnection().prepareStatement(getMaterializedViewsStr);
    }
    
    @Override
    protected void initViewWithTableConstStatement(String commaSepTableNames) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
   
    /**
     * Initialize sequence statement
     * @throws SQLException 
     */
    @Override
    protected void initSequenceStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException
    {
        getSequencesStr = "SELECT sequence_name, min_value, max_value, increment_by,        cycle_flag, cache_size, last_number FROM all_sequences WHERE sequence_owner = ? ";
        
        if (commaSepTableNames != null)
            getSequencesStr += " AND sequence_name IN (" + commaSepTableNames + ") ";
        
        if (commaSepExcludeTableNames != null)
            getSequencesStr += " AND sequence_name NOT IN (" + commaSepExcludeTableNames + ") ";
        
        getSequencesStr += " ORDER BY sequence_name";
        getSequences     = conn.getConnection().prepareStatement(getSequencesStr);
    }
    /**
     * Intialize Procedure/Function Statement
     * @throws SQLException 
     */
    @Override
    protected void initProcStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException
    {
        // Get the data
        getProcsStr  = "SELECT s.name, s.line, s.text FROM all_source s, all_objects o "
                     + "WHERE s.owner = ? and s.type = ? AND s.owner = o.owner AND s.type = o.object_type AND s.name = o.object_name AND o.status = 'VALID' ";

        if (commaSepTableNames != null)
            getProcsStr += " AND s.name IN (" + commaSepTableNames + ") ";
        
        if(commaSepExcludeTableNames != null)
            getProcsStr += " AND s.name NOT IN (" + commaSepExcludeTableNames + ") ";
        
        getProcsStr += " ORDER BY s.name, s.line ";
        getProcs  = conn.getConnection().prepareStatement(getProcsStr);
    }
    /**
     * Initialize Package Statement
     * @throws SQLException 
     */
    @Override
    protected void initPackageStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException
    {
        getPackagesStr  = "SELECT s.name, s.type, s.line, s.text "
                        + "FROM all_source s, all_objects o "
                        + "WHERE s.owner = ? "
                        + "AND s.owner = o.owner AND s.type = o.object_type AND s.name = o.object_name "
                        + "AND (s.type = 'PACKAGE' or s.type = 'PACKAGE BODY') "
                        + "AND o.status = 'VALID' ";
        
        if (commaSepTableNames != null)
            getPackagesStr += " AND s.name IN (" + commaSepTableNames + ") ";
        
        if(commaSepExcludeTableNames != null)
            getPackagesStr += " AND s.name NOT IN (" + commaSepExcludeTableNames + ") ";
        
        getPackagesStr += " ORDER BY s.name, s.type, s.line ";
        getPackages  = conn.getConnection().prepareStatement(getPackagesStr);
    }

    /**
     * Initialize Constraints
     * @throws SQLException
     */
    @Override
    protected void initConstraintStatement(String[] commaSepTableNamesArray, final String[] commaSepExcludeTableNamesArray,
                                           final boolean uniqueAndPkOnly) throws SQLException
    {
        getConstraintsStr = "SELECT constraint_name, \n" +
                "       constraint_type, \n" +
                "       ac.table_name, \n" +
                "       search_condition, \n" +
                "       r_constraint_name, \n" +
                "       delete_rule, \n" +
                "       r_owner, \n" +
                "       deferrable, \n" +
                "       deferred, \n" +
                "       ac.index_name,\n" +
                "       ai.uniqueness is_index_unique, ac.generated " +
                "FROM   all_constraints ac LEFT OUTER JOIN all_indexes ai ON ac.index_name = ai.index_name AND ac.owner = ai.owner\n" +
                "WHERE  ac.owner = ?\n";

        if(MigrationToolkit.getInstance().getTargetDBType() != MTKConstants.DATABASE_TYPE.ORACLE) {
            // exclude disabled constraints unless the target database is Oracle
            getConstraintsStr += " AND ac.status <> 'DISABLED'";
        }

        getConstraintsStr += " AND EXISTS (SELECT object_name table_name \n" +
                "                          FROM   all_objects \n" +
                "                          WHERE  owner = ? AND all_objects.object_name = ac.table_name\n" +
                "                                 AND object_type = 'TABLE' \n" +
                "                                 AND all_objects.temporary <> 'Y' \n" +
                "                                 AND NOT EXISTS (SELECT table_name \n" +
                "                                                        FROM   all_snapshots \n" +
                "                                                        WHERE  owner = ? AND all_snapshots.table_name = ac.table_name\n" +
                "                                                        UNION ALL \n" +
                "                                                        SELECT queue_table \n" +
                "                                                        FROM   all_queue_tables \n" +
                "                                                        WHERE  owner = ?" +
                " AND all_queue_tables.queue_table = ac.table_name))\n";


        getConstraintColumnsStr  = "SELECT column_name, position, table_name FROM all_cons_columns WHERE owner = ? AND constraint_name = ? ORDER BY position ";
        getConstraintsColumnsStr = "SELECT constraint_name, column_name, position, table_name FROM all_cons_columns WHERE owner = ?  ";

        if (commaSepTableNamesArray != null) {
            /* Check if a single entry with length > 999 comprising of comma separated Table names, then split the entry into 999 sized multiple entries*/
            if (commaSepTableNamesArray.length == 1 && commaSepTableNamesArray[0].split(",").length > 999) {
                commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNamesArray[0].split(","));
            }
            getConstraintsStr        += " AND (ac.table_name IN (" + commaSepTableNamesArray[0] + ") ";
            getConstraintsColumnsStr += " AND (table_name IN (" + commaSepTableNamesArray[0] + ") ";
            for (int i = 1; i < commaSepTableNamesArray.length; i++) {
                getConstraintsStr        += " OR ac.table_name IN (" + commaSepTableNamesArray[i] + ") ";
                getConstraintsColumnsStr += " OR table_name IN (" + commaSepTableNamesArray[i] + ") ";
            }
            getConstraintsStr        += ") ";
            getConstraintsColumnsStr += ") ";
        }

        if (commaSepExcludeTableNamesArray != null) {
            String[] processedExcludeTableNameArray = commaSepExcludeTableNamesArray;
            /* Check if a single entry with length > 999 comprising of comma separated Table names, then split the entry into 999 sized multiple entries*/
            if (processedExcludeTableNameArray.length == 1 && processedExcludeTableNameArray[0].split(",").length > 999) {
                processedExcludeTableNameArray = splitListInToOraMaxExpressionLists(processedExcludeTableNameArray[0].split(","));
            }
            for (String commaSepExcludeTableNames : processedExcludeTableNameArray) {
                getConstraintsStr        += " AND ac.table_name NOT IN (" + commaSepExcludeTableNames + ") ";
                getConstraintsColumnsStr += " AND table_name NOT IN (" + commaSepExcludeTableNames + ") ";
            }
        }

        getConstraintsColumnsStr += "ORDER BY position ";
        getConstraints        = new ValidatedPreparedStatement(this, getConstraintsStr);
        getConstraintColumns  = new ValidatedPreparedStatement(this, getConstraintColumnsStr);
        if (commaSepTableNamesArray == null || (commaSepTableNamesArray.length == 1 && commaSepTableNamesArray[0].split(",").length > 1)) {
            getConstraintsColumns = new ValidatedPreparedStatement(this, getConstraintsColumnsStr);
        }
    }

    @Override
    protected void initConstraintAsTargetDBStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray) throws SQLException
    {
        getConstraintsAsTargetDBStr = "SELECT sc.*, ai.uniqueness is_index_unique FROM (" +
                "  SELECT constraint_name, \n" +
                "       constraint_type, \n" +
                "       ac.table_name, \n" +
                "       search_condition, \n" +
                "       r_constraint_name, \n" +
                "       delete_rule, \n" +
                "       r_owner, \n" +
                "       deferrable, \n" +
                "       deferred, \n" +
                "       ac.index_name,\n" +
                "       ac.owner, ac.generated\n" +
                "FROM   all_constraints ac\n" +
                "WHERE  ac.owner = ?\n";

        if(MigrationToolkit.getInstance().getTargetDBType() != MTKConstants.DATABASE_TYPE.ORACLE) {
            // exclude disabled constraints unless the target database is Oracle
            getConstraintsAsTargetDBStr += " AND ac.status <> 'DISABLED'";
        }

        getConstraintsAsTargetDBStr += " AND EXISTS (SELECT object_name table_name \n" +
                "             FROM   all_objects \n" +
                "             WHERE  owner = ? AND all_objects.object_name = ac.table_name\n" +
                "                    AND object_type = 'TABLE' \n" +
                "                    AND all_objects.temporary <> 'Y' \n" +
                "                    AND NOT EXISTS (SELECT table_name \n" +
                "                                    FROM   all_snapshots \n" +
                "                                    WHERE  owner = ? AND all_snapshots.table_name = ac.table_name\n" +
                "                                    UNION ALL \n" +
                "                                    SELECT queue_table \n" +
                "                                    FROM   all_queue_tables \n" +
                "                                    WHERE  owner = ? AND all_queue_tables.queue_table = ac.table_name))\n" +
                "  AND CONSTRAINT_TYPE = 'R'\n";

        getConstraintColumnsStr  = "SELECT column_name, position, table_name FROM all_cons_columns WHERE owner = ? AND constraint_name = ? ORDER BY position ";
        getConstraintsColumnsStr = "SELECT constraint_name, column_name, position, table_name FROM all_cons_columns WHERE owner = ?  ";

        if (commaSepTableNamesArray != null) {
            String[] processedTableNameArray = commaSepTableNamesArray;
            /* Check if a single entry with length > 999 comprising of comma separated Table names, then split the entry into 999 sized multiple entries*/
            if (processedTableNameArray.length == 1 && processedTableNameArray[0].split(",").length > 999) {
                processedTableNameArray = splitListInToOraMaxExpressionLists(processedTableNameArray[0].split(","));
            }
            // add constraints for tables not included in export list
            for (String commaSepTableNames : processedTableNameArray) {
                getConstraintsAsTargetDBStr += " AND ac.table_name NOT IN (" + commaSepTableNames + ") ";
            }
            getConstraintsAsTargetDBStr += " START WITH (ac.table_name IN (" + processedTableNameArray[0] + ") ";
            getConstraintsColumnsStr    += " AND (table_name IN (" + processedTableNameArray[0] + ") ";
            for (int i = 1; i < processedTableNameArray.length; i++) {
                getConstraintsAsTargetDBStr += " OR ac.table_name IN (" + processedTableNameArray[i] + ") ";
                getConstraintsColumnsStr    += " OR table_name IN (" + processedTableNameArray[i] + ") ";
            }
            getConstraintsAsTargetDBStr += ") \n";
            getConstraintsColumnsStr    += ") ";
        }

        // do not add constraints for tables excluded in export list
        if(commaSepExcludeTableNamesArray != null) {
            String[] processedExcludeTableNameArray = commaSepExcludeTableNamesArray;
            /* Check if a single entry with length > 999 comprising of comma separated Table names, then split the entry into 999 sized multiple entries*/
            if (processedExcludeTableNameArray.length == 1 && processedExcludeTableNameArray[0].split(",").length > 999) {
                processedExcludeTableNameArray = splitListInToOraMaxExpressionLists(processedExcludeTableNameArray[0].split(","));
            }
            getConstraintsAsTargetDBStr += " AND (ac.table_name IN (" + processedExcludeTableNameArray[0] + ") ";
            for (int i = 1; i < processedExcludeTableNameArray.length; i++) {
                getConstraintsAsTargetDBStr += " OR ac.table_name IN (" + processedExcludeTableNameArray[i] + ") ";
            }
            getConstraintsAsTargetDBStr += ") ";
            String startWith = " START WITH ";
            for(String commaSepExcludeTableNames : processedExcludeTableNameArray) {
                getConstraintsAsTargetDBStr += startWith + " ac.table_name NOT IN (" + commaSepExcludeTableNames + ") \n";
                startWith = " AND ";
                getConstraintsColumnsStr    += " AND table_name NOT IN (" + commaSepExcludeTableNames + ") ";
            }
        }
        getConstraintsAsTargetDBStr += " CONNECT BY PRIOR constraint_name = r_constraint_name\n" +
                " ) sc LEFT OUTER JOIN all_indexes ai ON sc.index_name = ai.index_name AND sc.owner = ai.owner \n";

        getConstraintsColumnsStr += "ORDER BY position ";

        getConstraintsAsTargetDB = new ValidatedPreparedStatement(this, getConstraintsAsTargetDBStr);
        getConstraintColumns     = new ValidatedPreparedStatement(this, getConstraintColumnsStr);
        getConstraintsColumns    = new ValidatedPreparedStatement(this, getConstraintsColumnsStr);
    }

    /**
     * Initialize Indexes
     * @throws SQLException
     */
    @Override
    protected void initIndexeStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray) throws SQLException
    {
        getIndexesStr   = "SELECT s.index_name, s.table_name, s.uniqueness, s.index_type, s.table_owner, s.partitioned, q.QUEUE_TABLE FROM all_indexes s"
                        + " LEFT OUTER JOIN ALL_QUEUE_TABLES q on q.QUEUE_TABLE = s.table_name AND q.owner = s.owner"
                        + " WHERE s.owner = ? AND s.temporary = 'N' AND (funcidx_status IS NULL OR funcidx_status != 'DISABLED')"
                        + " AND table_name not in (SELECT object_name table_name FROM all_objects WHERE owner = ? AND object_type = 'TABLE' "
                        + "AND table_name in  (SELECT table_name from all_snapshots where owner = ?))"
                        + " AND index_name not in (select constraint_name from all_constraints where table_name=s.table_name AND owner= ? AND constraint_type iN ('P','U')) ";

        getIndexColumnsStr = "SELECT column_name, column_position, table_name FROM all_ind_columns WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";

        if (commaSepTableNamesArray != null) {
            getIndexesStr += " AND (table_name IN (" + commaSepTableNamesArray[0] + ") ";
            for (int i = 1; i < commaSepTableNamesArray.length; i++) {
                getIndexesStr += " OR table_name IN (" + commaSepTableNamesArray[i] + ") ";
            }
            getIndexesStr += ") ";
        }

        if (commaSepExcludeTableNamesArray != null && commaSepExcludeTableNamesArray.length > 0) {
          String commaSepExcludeTableNames = commaSepExcludeTableNamesArray[0];
          getIndexesStr += " AND table_name NOT IN (" + commaSepExcludeTableNames + ") ";
        }

        getIndexesStr += " ORDER BY s.index_name";

        getIndexes    = new ValidatedPreparedStatement(this, getIndexesStr);
        getIndexColumns = new ValidatedPreparedStatement(this, getIndexColumnsStr);
    }

     /**
     * Initialize Object Type Statement
     * @throws SQLException
     */
    @Override
    protected void initObjectTypeStatement(String typeNames) throws SQLException
    {
        boolean filterTypes = (typeNames != null);

        // Get the data
        getObjectTypesStr  = "SELECT s.name, s.line, s.text,t.typecode, o.timestamp, h.lvl FROM all_source s, all_types t, all_objects o, "
                           + "(SELECT NAME, MAX(LEVEL) lvl FROM (SELECT * FROM all_dependencies WHERE type = 'TYPE' AND owner = ?) CONNECT BY NOCYCLE referenced_name = PRIOR name GROUP BY name) h "
                           + "WHERE s.type = 'TYPE' AND o.object_type = 'TYPE' AND s.owner = ? AND h.name = s.name AND s.owner = t.owner AND s.name  = t.type_name AND s.owner = o.owner AND s.name  = o.object_name AND o.status = 'VALID' ";
        
        if (filterTypes)
            getObjectTypesStr += "AND s.name in (" + typeNames + ") ";

        getObjectTypesStr += "UNION ALL "
                            + "SELECT s.name, s.line, s.text, t.typecode, o.timestamp, h.lvl FROM all_source s, all_types t, all_objects o, "
                            + "(SELECT NAME, MAX(LEVEL) lvl FROM (SELECT * FROM all_dependencies WHERE type = 'TYPE' AND owner = ?) CONNECT BY NOCYCLE referenced_name = PRIOR name GROUP BY name) h "
                            + "WHERE s.type  = 'TYPE BODY' AND o.object_type = 'TYPE BODY' AND s.owner = ? AND h.name = s.name AND s.owner = t.owner AND s.name  = t.type_name AND s.owner = o.owner AND s.name  = o.object_name AND o.status = 'VALID' ";
        
        if (filterTypes)
            getObjectTypesStr += "AND s.name in (" + typeNames + ") ";
        
        getObjectTypesStr += "ORDER BY 6,5,1,2";
        
        getObjectTypes = conn.getConnection().prepareStatement(getObjectTypesStr);
    }
    
    /**
     * Initialize Table's Object Type Name Statement
     * @throws SQLException
     */
    @Override
    protected void initTablesObjectTypeNamesStatement(String tableNames) throws SQLException
    {        
        getTablesObjectTypeNamesStr  = "SELECT DATA_TYPE FROM ALL_TAB_COLUMNS where owner = ? and DATA_TYPE_OWNER = ? ";
        
        if (tableNames != null && !"".equals(tableNames.trim())) {
            String operator = " AND (";
            String[] commaSepTableNamesArray = splitListInToOraMaxExpressionLists(tableNames.split(","));
            for(String commaSepNames : commaSepTableNamesArray) {
                getTablesObjectTypeNamesStr += operator + " table_name IN (" +commaSepNames+")";
                operator  = " OR ";
            }
            getTablesObjectTypeNamesStr += ") ";       
        }
        getTablesObjectTypeNames     = conn.getConnection().prepareStatement(getTablesObjectTypeNamesStr);
    }
    
    @Override
    /**
     * Get Table definitions
     * 
     * @throws SQLException 
     */
    public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException
    {
        super.getTables(commaSepTableNames, importViewAsTable);
        
        if(importViewAsTable)
        {
            // also load the views and materialized views as tables
            initViewStatement(commaSepTableNames, null);
            getViewsAsTables();
            initMaterializedViewStatement(commaSepTableNames, null);
            getMaterializedViewsAsTables();
        }
    }
    
    /**
     * Get Table definitions
     * @throws SQLException 
     */
    @Override
    protected void getTables() throws SQLException
    {
        writeLog("Getting Table Definitions");

        ResultSet rs    = null;
        Table table = null;
        				  
        try
        {
          getTables.setQueryParameters(() ->{
            getTables.getPs().setString(1, schema.getName());
            getTables.getPs().setString(2, schema.getName());
            if (!MigrationToolkit.isImportQueues())
            {
              getTables.getPs().setString(3, schema.getName());
            }          
          });
          rs    =  getTables.executeQuery();
            
          while (rs.next())
          {            
            if ((!rs.getString("table_name").startsWith("BIN$")) && (!rs.getString("table_name").startsWith("AQ$")))
            {
              /*excluded gtt temp table from import and report as skipped*/
              if ("Y".equalsIgnoreCase(rs.getString("temporary")))
              {
                Table globalTempTable = new Table(this.schema, rs.getString("table_name")
                                          , null, conn.dbHasCaseSensitiveComparison());
                MigrationToolkit.getInstance().getSummary().alertNewGlobalTempTable(globalTempTable);
                MigrationToolkit.getInstance().getSummary().alertSkipGlobalTempTable(globalTempTable);
              }
              else
              {
                boolean isAQTable = rs.getString("QUEUE_TABLE") != null;
                table = getTable(rs.getString("table_name"), isAQTable);
                if (table != null) 
                {
                  table.setComments(rs.getString("comments"));
                  schema.addTable(table);
                }
              }
            }
          }
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }
    }
    private void getViewsAsTables() throws SQLException
    {
        writeLog("Getting View Definitions");

        ResultSet rs    = null;
        Table table = null;

        try
        {
            getViews.setQueryParameters(() -> {
                getViews.getPs().setString(1, schema.getName());
                getViews.getPs().setString(2, schema.getName());
            });
            rs = getViews.executeQuery();

            while (rs.next())
            {
                if(!rs.getString("view_name").startsWith("BIN$"))
                {
                    table = getTable(rs.getString("view_name"));
                    if(table != null)
                        schema.addTable(table);
                }
            }
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }
    }
    
}
