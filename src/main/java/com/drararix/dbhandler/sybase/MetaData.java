/*
 * Loads Sybase schema metadata into the inherited schema object: tables with their columns, views,
 * primary, foreign and check constraints, and indexes. It reads them through JDBC DatabaseMetaData
 * and through queries on the system tables. The init*Statement methods only store name filters in
 * the shared fields below. The matching get* methods later read those filters and either walk an
 * explicit comma-separated list of names or list every table or view of the schema and skip
 * excluded names. Column types are renamed in toEDBType, and view text is rebuilt by
 * generateViewSource; other object kinds load nothing or throw UnsupportedOperationException.
 */
package com.drararix.dbhandler.sybase;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*  
 * Sybase implementation of the "MetaData" class
 */
public class MetaData extends MTKMetaDataValidated 
{   
    /**
     * View names with single quotes removed, stored as one string by initViewStatement and split
     * on plain commas by getViews and getViewsAsTables. When it is null or blank, getViews lists
     * every view of the schema, while getViewsAsTables loads nothing.
     */
    private String commaSepViewNames = null;
    /**
     * Table names read by getTables, getConstraints and getIndexes; null or empty means every
     * table of the schema. getConstraints treats a blank but non-empty string as a list of names,
     * while getTables and getIndexes trim it first.
     */
    private String commaSepTableNames = null;
    /**
     * Excluded table names, split on commas with any surrounding blanks dropped, e.g. "a , b"
     * gives "a" and "b". It is checked only when all tables are listed, never against an explicit
     * name list, and the match is exact and case-sensitive.
     */
    private List<String> excludeTableList = null;
    /**
     * Excluded view names, split the same way. Only getViews consults it, and only when it lists
     * every view, so getViewsAsTables ignores it.
     */
    private List<String> excludeViewList = null;
    /**
     * Caches the JDBC connection and its DatabaseMetaData in inherited fields, which every loader
     * below uses; targetSchemaName keeps whatever value the superclass gives it.
     */
    public MetaData(IMTKConnection conn) throws SQLException
    {
        this.conn = conn;
        dbConn = conn.getConnection();
        metaData = dbConn.getMetaData();
    }   
    
    /**
     * Returns without collecting anything, so no invalid objects are reported for this source.
     */
    @Override
    protected void getInvalidObjects() throws SQLException 
    {
    }
    
    /**
     * Works like the other constructor and also stores the target schema name, which getTable and
     * getView pass into every Table and View they build.
     */
    public MetaData(IMTKConnection conn, String targetSchemaName) throws SQLException
    {
        this.conn = conn;
        dbConn = conn.getConnection();
        metaData = dbConn.getMetaData();
        this.targetSchemaName = targetSchemaName;
    }
    
    /**
     * Synonyms are reported as unsupported, and initSynonymStatement below records nothing.
     */
    @Override
    public boolean supportsSynonyms()
    {
        return false;
    }
    
    @Override
    protected void initSynonymStatement(String commaSepSynNames, String commaSepExcludeSynNames) 
            throws SQLException 
    {
    }
    
    /**
     * Stores the table filter for getTables, with single quotes stripped from both strings. The
     * include string is kept whole and split later, while the exclude string is split here.
     */
    @Override
    protected void initTableStatement(String commaSepTableNames, String commaSepExcludeTableNames) 
            throws SQLException 
    {
        this.commaSepTableNames = removeSingleQuotes(commaSepTableNames);
        // A null exclude string leaves in place any list set by an earlier init call.
        if( commaSepExcludeTableNames != null )
        {
            excludeTableList = Arrays.asList(removeSingleQuotes(commaSepExcludeTableNames).split("\\s*,\\s*"));
        }
    }
    
    /**
     * Loads tables through the superclass, with quotes stripped from the names. When views are
     * imported as tables, the same names also become the view filter, and every view among them is
     * added to the schema as a Table.
     */
    @Override
    public void getTables(String commaSepTableNames, 
            boolean importViewAsTable) throws SQLException 
    {
        super.getTables(removeSingleQuotes(commaSepTableNames), importViewAsTable);
        if(importViewAsTable)
        {
            // The raw names are passed because initViewStatement strips quotes itself; the null
            // exclude argument keeps any earlier excludeViewList.
            initViewStatement(commaSepTableNames, null);
            getViewsAsTables();
        }
    }
    
    /**
     * Nothing is prepared here, because getTable reads columns straight from DatabaseMetaData.
     */
    @Override
    protected void initColumnStatement() throws SQLException 
    {
    }     
    
    /**
     * Builds a Table from DatabaseMetaData.getColumns, one row per column, each passed through
     * toEDBType. It returns null when the lookup yields no rows, and every caller checks for that.
     * When the check-constraint filter flag is set, default clauses are first read from
     * syscomments for this table and attached by column name.
     */
    @Override
    protected Table getTable(String tableName) throws SQLException 
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Table table = null;

        String colDefaultClause = null;
        Set<String> keySetColDefaultClause = null;
        HashMap<String, String> mapColDefaultClause = null;
        
        try 
        {
            // Without the flag, colDefaultClause stays null, so no column gets a default clause.
            if(MigrationToolkit.isFlagIgnoreCheckConstFilter())
            {
                // object_id receives "owner.table", which ties the lookup to this schema; the
                // cdefault > 0 test keeps only columns that have a default object.
                String sqlColDefClause = "SELECT b.name column_name, a.text default_clause FROM syscomments a, syscolumns b WHERE a.id = b.cdefault AND b.id = object_id(?) AND cdefault > 0";
                stmt = conn.getConnection().prepareStatement(sqlColDefClause);
                stmt.setString(1, schema.getName() + "." + tableName);
                rs = stmt.executeQuery();

                // Keyed by column name. If one column yields several rows, a later row replaces
                // the earlier text.
                mapColDefaultClause = new HashMap<String, String>();
                while(rs.next())
                {
                    mapColDefaultClause.put(rs.getString(1), rs.getString(2));
                }

                // Closed here because rs is reused for getColumns below, and the finally block
                // closes only the result set rs then holds.
                rs.close();

                keySetColDefaultClause = mapColDefaultClause.keySet();
            }

            // getColumns takes patterns, so '_' and '%' in the schema and table names are escaped
            // with the driver's own escape string and match literally; "%" asks for every column.
            rs = metaData.getColumns(dbConn.getCatalog(),
                    escapeWildCharacters(schema.getName(), metaData.getSearchStringEscape()), 
                    escapeWildCharacters(tableName, metaData.getSearchStringEscape()), "%");
            while (rs.next()) 
            {
                // The table is created only on the first row, so a name with no column rows
                // returns null instead of an empty table.
                if (table == null) 
                {
                    table = new Table(schema, tableName, targetSchemaName, 
                            conn.dbHasCaseSensitiveComparison());
                }
                // Column positions follow the JDBC getColumns layout: 4 is COLUMN_NAME, 6
                // TYPE_NAME, 7 COLUMN_SIZE, 9 DECIMAL_DIGITS, 11 NULLABLE (read as text) and 12
                // REMARKS.
                String colName = rs.getString(4);
                Column column = new Column(table, colName);
                if(MigrationToolkit.isFlagIgnoreCheckConstFilter())
                {
                    // Reset for each column, so a column without a default does not carry the
                    // previous column's clause.
                    colDefaultClause = null;
                    // The match against the map keys is exact and case-sensitive, e.g. a key "Qty"
                    // does not match a column "qty".
                    for(String key : keySetColDefaultClause)
                    {
                        if(key.equals(colName))
                        {
                            colDefaultClause = mapColDefaultClause.get(key);
                            break;
                        }
                    }
                }

                // COLUMN_SIZE supplies both the length and the precision argument, and
                // DECIMAL_DIGITS supplies the scale; toEDBType may replace precision and scale.
                table.addColumn(toEDBType(column, rs.getString(6), rs.getInt(7),
                        rs.getInt(7), rs.getInt(9),
                        rs.getString(11), isCaseSensitive(colName,
                        MTKConstants.ObjectTypes.COLUMN), colDefaultClause, rs.getString(12)));
            }
        } 
        catch (SQLException se) 
        {
            // Any SQL failure goes through Utility.processException, and the exception it returns
            // is thrown.
            throw processException(se);
        } 
        finally 
        {
            MTKConnection.closeResultSet(rs);
        }
        return table;
    }
    
    /**
     * Loads the views named in commaSepViewNames as Table objects, through getTable, into the
     * schema's table list. It lists every view of the schema and keeps those whose name is in the
     * list; with no names it loads nothing.
     */
    private void getViewsAsTables() throws SQLException
    {
        String[] viewNames;
        
        writeLog("Getting View Definitions");
        
        if(commaSepViewNames != null && commaSepViewNames.trim().length() > 0)
        {
            viewNames = commaSepViewNames.split(",");
            Table table = null;
            ResultSet rs = null;
            
            try 
            {
                // Uses the same pattern escaping as getTable; "%" lists every view in the schema.
                rs = metaData.getTables(dbConn.getCatalog(), escapeWildCharacters(schema.getName(),
                        metaData.getSearchStringEscape()), "%", new String[]{"VIEW"});
                if (rs != null)
                {
                    while (rs.next()) 
                    {
                        // The test is exact and case-sensitive, so a view name must equal a split
                        // entry, including any blank left next to a comma.
                        if( Arrays.asList(viewNames).contains(rs.getString(3)) )
                        {
                            table = getTable(rs.getString(3));
                            if (table != null)
                            {
                                schema.addTable(table);
                            }                            
                        }
                    }
                }
            }
            catch (SQLException exp)
            {
                throw processException(exp);
            }
            finally 
            {
                MTKConnection.closeResultSet(rs);
            }
        }
    }
    
    /**
     * Renames Sybase type names to target names, compared without regard to case after trimming. A
     * name that matches no branch passes through unchanged, e.g. "int" stays "int". The result is
     * attached to the given column, which is then returned.
     */
    private Column toEDBType(Column column, String typeName, int length,
            int precision, int scale, String nullable, boolean caseSensitive, 
            String defaultClause, String comments) 
    {
        typeName = typeName.trim();
        if(typeName.equalsIgnoreCase("UNSIGNED SMALLINT"))
        {
            // An unsigned smallint reaches 65535, beyond the signed smallint limit of 32767, so it
            // is widened to INT; in the same way an unsigned int goes to BIGINT.
            typeName = "INT";
        }        
        else if(typeName.equalsIgnoreCase("UNSIGNED INT"))
        {
            typeName = "BIGINT";
        }
        else if(typeName.equalsIgnoreCase("UNSIGNED BIGINT"))
        {
            // The largest unsigned 64-bit value, 18446744073709551615, has 20 digits, so
            // NUMERIC(20,0) holds every value. Only this branch overwrites the driver's precision
            // and scale.
            typeName = "NUMERIC";
            precision = 20;
            scale = 0;
        }        
        else if(typeName.equalsIgnoreCase("UNICHAR") || typeName.equalsIgnoreCase("nchar"))
        {
            // Unicode and national character types become the plain type, CHAR here and VARCHAR
            // below, and keep their length.
            typeName = "CHAR";
        }
        else if(typeName.equalsIgnoreCase("TEXT") || typeName.equalsIgnoreCase("UNITEXT"))
        {
            // TEXT and UNITEXT both become CLOB, and BINARY, VARBINARY and IMAGE below become
            // BYTEA.
            typeName = "CLOB";
        }
        else if(typeName.equalsIgnoreCase("UNIVARCHAR") || typeName.equalsIgnoreCase("NVARCHAR"))
        {
            typeName = "VARCHAR";
        }
        else if(typeName.equalsIgnoreCase("BINARY") || typeName.equalsIgnoreCase("VARBINARY")
                || typeName.equalsIgnoreCase("IMAGE"))
        {
            typeName = "BYTEA";
        }
        else if(typeName.equalsIgnoreCase("MONEY"))
        {
            // MONEY, SMALLMONEY, DECIMAL and NUMERIC IDENTITY all become NUMERIC and keep the
            // driver's precision and scale.
            typeName = "NUMERIC";
        }
        else if(typeName.equalsIgnoreCase("smalldatetime"))
        {
            // smalldatetime becomes TIMESTAMP.
            typeName = "TIMESTAMP";
        }
        else if(typeName.equalsIgnoreCase("SMALLMONEY"))
        {
            typeName = "NUMERIC";
        }
        else if(typeName.equalsIgnoreCase("DECIMAL"))
        {
            typeName = "NUMERIC";
        }
        else if(typeName.equalsIgnoreCase("NUMERIC IDENTITY"))
        {
            typeName = "NUMERIC";
        }

        // The column is marked REGULAR, and the nullability text, case flag, default clause and
        // remarks are passed through as given.
        column.addDetail(typeName.trim(), length, precision, scale, nullable,
                caseSensitive, defaultClause, comments, null, Column.ColumnType.REGULAR);
        return column;
    }
    
    @Override
    protected void initTriggerStatement(String commaSepTableNames) 
            throws SQLException 
    {
    }
    
    /**
     * Stores the view filter used by getViews and getViewsAsTables. Quotes are stripped from both
     * strings, and a null exclude string keeps the earlier list.
     */
    @Override
    protected void initViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) 
            throws SQLException 
    {
        this.commaSepViewNames = removeSingleQuotes(commaSepViewNames);
        if( commaSepExcludeViewNames != null )
        {
            excludeViewList = Arrays.asList(removeSingleQuotes(commaSepExcludeViewNames).split("\\s*,\\s*"));
        }    
    }      
    
    /**
     * Builds a View from its syscomments text. The query is rebuilt through generateViewSource
     * when the text allows it. Returns null when the name has no view text.
     */
    private View getView(String viewName) throws SQLException
    {
        View view = null;
        ResultSet rs = null;
        Statement stmt = null;
        String viewSource = "";
        String newSource = null;
        
        try 
        {
            // The object id is looked up from "owner.view", with single quotes doubled so the name
            // fits inside the SQL literal; the query text is kept in the inherited getViewsStr
            // field.
            getViewsStr = "SELECT text FROM syscomments WHERE id=object_id('" + escapeQuotes(schema.getName() + "." + viewName) + "')";
            
            stmt = conn.getConnection().createStatement();
            rs = stmt.executeQuery(getViewsStr);
            
            // The View is created before any row is read. A name with no text rows leaves
            // viewSource empty, and the fallback below then returns null.
            if (rs != null) 
            {
                view = new View(viewName, getSchema().getName(), targetSchemaName);
                
                while(rs.next())
                {
                    // Long view text spans several syscomments rows, so the rows are joined in the
                    // order they are returned.
                    viewSource += rs.getString(1);
                }
                
                // Drop the note the server inserts when it expands '*' in the view text
                viewSource = viewSource.replace("\n--Adaptive Server has expanded all '*' elements in the following statement\n", " ");
                newSource = generateViewSource(viewSource);                    
                
                if(newSource == null)
                {
                    // This is the fallback when the text could not be rebuilt: everything after
                    // the first AS, found as in generateViewSource. The + 4 skips the separator
                    // itself. A name with no view text, or none with AS, gives no view.
                    int index = indexOfAs(viewSource);
                    if(index < 0)
                    {
                        return null;
                    }
                    viewSource = viewSource.substring(index + 4);
                }
                else
                {
                    viewSource = newSource;
                }
                
                getTable(view.getName());
                view.setSQL(viewSource);
            }
        } 
        catch (SQLException se) 
        {
            throw processException(se);
        } 
        finally 
        {
            MTKConnection.closeStatement(stmt);
            MTKConnection.closeResultSet(rs);
        }
        
        return view;       
    }
    
    /**
     * Always throws UnsupportedOperationException, which is unchecked and so passes through
     * callers that catch only SQLException.
     */
    @Override
    protected void initViewWithTableConstStatement(String commaSepTableNames)
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }    
    
    /**
     * Loads views into the schema. With an explicit name list, each name goes to getView as split,
     * without checking excludeViewList. Otherwise every view of the schema is listed, and excluded
     * names and sysquerymetrics are skipped. A view for which getView returns null is left out.
     */
    @Override
    protected void getViews() throws SQLException 
    {
        writeLog("Getting View Definitions");
        String[] viewNames;
        View view = null;
        
        if(commaSepViewNames != null && commaSepViewNames.trim().length() > 0)
        {
            viewNames = commaSepViewNames.split(",");
            for(String name : viewNames)
            {
                view = getView(name);
                if (view != null)
                {
                    schema.addView(view);
                }
            }
        }
        else
        {
            ResultSet rs = null;
            try 
            {
                rs = metaData.getTables(dbConn.getCatalog(), escapeWildCharacters(schema.getName(),
                        metaData.getSearchStringEscape()), "%", new String[]{"VIEW"});
                if (rs != null)
                {
                    while (rs.next()) 
                    {
                        String viewName = rs.getString(3);
                        // The exclusion test is exact and case-sensitive, while sysquerymetrics is
                        // skipped in any letter case.
                        if((excludeViewList == null || !excludeViewList.contains(viewName)) && !viewName.equalsIgnoreCase("sysquerymetrics"))
                        {
                            view = getView(viewName);
                            if (view != null)
                            {
                                schema.addView(view);
                            }
                        }
                    }
                }
            }
            catch (SQLException exp)
            {
                throw processException(exp);
            }
            finally 
            {
                MTKConnection.closeResultSet(rs);
            }
        }
    }
    
    /**
     * Sequences, procedures and packages are not loaded, so these init hooks record nothing.
     */
    @Override
    protected void initSequenceStatement(String commaSepSequenceNames, String commaSepExcludeSequenceNames) 
            throws SQLException 
    {
    }
    
    @Override
    protected void initProcStatement(String commaSepProcNames, String commaSepExcludeProcNames) 
            throws SQLException 
    {
    }
    
    @Override
    protected void initPackageStatement(String commaSepPackageNames, String commaSepExcludePackageNames) 
            throws SQLException 
    {
    }
    
    /**
     * Stores the table filter that getConstraints reads.
     */
    @Override
    protected void 
        initConstraintStatement(String[] commaSepTableNamesArray,
            String[] commaSepExcludeTableNamesArray, 
            boolean uniqueAndPkOnly) throws SQLException 
    {
        if(commaSepTableNamesArray == null)
        {
            return;
        }

        // Only the first array element is used. commaSepTableNames and excludeTableList are shared
        // with initTableStatement and initIndexStatement, so the last init call decides which
        // tables every loader reads. A null array returns early and keeps whatever was set before.
        commaSepTableNames = removeSingleQuotes(commaSepTableNamesArray[0]);

        // Only the first exclude element is used, and an empty array leaves the previous
        // excludeTableList in place.
        if(commaSepExcludeTableNamesArray != null && commaSepExcludeTableNamesArray.length > 0)
        {
            excludeTableList = Arrays.asList(removeSingleQuotes(commaSepExcludeTableNamesArray[0]).split("\\s*,\\s*"));
        }
    }
    
    /**
     * Delegates with uniqueAndPkOnly set to false, so it sets the same shared filter.
     */
    @Override
    protected void initConstraintAsTargetDBStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray) 
            throws SQLException 
    {
        initConstraintStatement(commaSepTableNamesArray, commaSepExcludeTableNamesArray, false);
    }
    
    /**
     * Rebuilds the schema's constraint list. It clears the list, loads each selected table's
     * constraints through getTableConstraints, then clears repeated names. Without a name list,
     * every TABLE-type object of the schema is read and excluded names are skipped.
     */
    @Override
    protected void getConstraints(boolean uniqueAndPkOnly) throws SQLException 
    {
        writeLog("Getting Constraint Definitions");
        clearConstraintsList();
        
        // Unlike in getTables and getIndexes, the string is not trimmed here, so a value of blanks
        // only is split and treated as a name.
        if(commaSepTableNames != null && commaSepTableNames.length() > 0)
        {
            String[] tableNames = commaSepTableNames.split(",");
            for (String name : tableNames)
            {
                getTableConstraints(name);
            }            
        }
        else
        {        
            ResultSet rs = null;        
            try 
            {
                rs = metaData.getTables(dbConn.getCatalog(), escapeWildCharacters(schema.getName(),
                        metaData.getSearchStringEscape()), "%", new String[]{"TABLE"});
                if (rs != null) 
                {                
                    while (rs.next()) 
                    {
                        String tableName = rs.getString(3);
                        if(excludeTableList != null && excludeTableList.contains(tableName))
                        {
                            continue;
                        }
                        getTableConstraints(tableName);
                    }
                }
            } 
            catch (SQLException exp) 
            {
                throw processException(exp);
            }
            finally {
                MTKConnection.closeResultSet(rs);
            }
        }
        
        // Clear the name of any constraint whose name was already used (PRIMARY excepted)
        ConstraintList list = schema.getConstraints();
        
        if(list != null && list.size() > 0)
        {
            Constraint constraint = null;
            // Names are compared case-sensitively. For example, if two tables each have a check
            // constraint "ck_qty", the second keeps its columns but its name becomes null. Names
            // "PRIMARY" or "\"PRIMARY\"", in any case, are never cleared.
            ArrayList cnames = new ArrayList();

            for(int i = 0; i < list.size(); i++)
            {
                constraint = list.get(i);
                if(!constraint.getName().equalsIgnoreCase("PRIMARY") 
                        && !constraint.getName().equalsIgnoreCase("\"PRIMARY\"")
                        && cnames.contains(constraint.getName()))
                {
                    // A cleared name is not recorded, so only the first holder of each name keeps
                    // it.
                    constraint.setName(null);
                }
                else
                {
                    cnames.add(constraint.getName());
                }
            }
        }
    }
    
    /**
     * Delegates to getConstraints(false) and so loads the same constraints.
     */
    @Override
    protected void getConstraintsAsTargetDB() throws SQLException 
    {
        getConstraints(false);
    }    
    
    /*
     * This method loads all constraint definitions per table.
     */    
    private void getTableConstraints(String tableName) throws SQLException
    {
        Constraint constraint = null;
        Hashtable cache = new Hashtable();
        String colName = null;
        Column column = null;
        ResultSet rs = null;
        // The queries below compare the schema name with '=', so it is used as it is, unescaped.
        String schemaName = schema.getName();
        String pkConstraintName = "";
        
        /*
         * Get primary keys first
         * The PK name is remembered so that check constraints with the
         * same name can be filtered out later
         */
        try 
        {
            // index_col(table, indid, n) gives the name of the n-th key column of an index, or
            // null past its last key, so each row carries up to six key columns. The status bit
            // tests pick out the index rows this phase treats as the primary key, and *= is the
            // Transact-SQL outer join.
            String sql = "SELECT su.name table_schema, "
                    + "so.name table_name, " 
                    + "si.name constr_name, "
                    + " index_col('" + escapeQuotes(tableName) + "', indid, 1) key1, "
                    + "index_col('" + escapeQuotes(tableName) + "', indid, 2) key2, "
                    + " index_col('" + escapeQuotes(tableName) + "', indid, 3) key3, "
                    + "index_col('" + escapeQuotes(tableName) + "', indid, 4) key4, "
                    + " index_col('" + escapeQuotes(tableName) + "', indid, 5) key5, "
                    + "index_col('" + escapeQuotes(tableName) + "', indid, 6) key6 "
                    + " FROM   sysindexes si, "
                    + "sysobjects so, "
                    + "sysusers su "
                    + " WHERE si.id=so.id "
                    + " AND user_name(so.uid)='" + escapeQuotes(schemaName) + "'"
                    + " AND so.uid*=su.uid"
                    + " AND su.name = '" + escapeQuotes(schemaName) + "'"
                    + " AND object_name(si.id) = '" + escapeQuotes(tableName) + "'" 
                    + " AND (status & 2048) = 2048"
                    + " AND si.indid > 0"
                    + " AND (si.status2 & 2 = 2)";

            rs = conn.getConnection().createStatement().executeQuery(sql);

            if (rs != null) 
            {
                String pkName = null;

                while (rs.next()) 
                {
                    pkName = rs.getString(3);

                    // Several rows with the same name are merged into one constraint instead of
                    // adding a second one.
                    if (!cache.containsKey(pkName)) 
                    {
                        // getTable re-reads the table's full column metadata for each new
                        // constraint.
                        constraint = new Constraint(getTable(rs.getString(2)),
                            pkName, isCaseSensitive(pkName, MTKConstants.ObjectTypes.TABLE));

                        constraint.setType(MTKConstants.CONST_PRIMARY);
                        cache.put(pkName, constraint);
                        schema.addConstraint(constraint);
                    } 
                    else 
                    {
                        constraint = (Constraint) cache.get(pkName);
                    }

                    // The last primary key name read is kept for the check constraint filter
                    // below.
                    pkConstraintName = pkName;

                    // Columns 4 to 9 are key1 to key6, and the loop stops at the first null. For
                    // example, a key on id and date adds two columns, and at most six columns are
                    // ever read.
                    for (int i = 4; i <= 9 && rs.getString(i) != null; i++) 
                    {
                        colName = rs.getString(i);
                        column = new Column(colName);
                        column.setCaseSensitive(isCaseSensitive(colName,
                                MTKConstants.ObjectTypes.COLUMN));
                        constraint.addColumn(column);
                    }
                }
            }
        }
        catch (SQLException exp) 
        {
            throw processException(exp);
        } 
        finally 
        {
            MTKConnection.closeResultSet(rs);
        }

        /*
         * Get foreign keys
         */
        cache.clear();

        // The cache is emptied between phases, so a foreign key may share a name with the primary
        // key and still get its own constraint.
        try 
        {
            // getImportedKeys takes names, not patterns, so the schema name is not escaped.
            rs = metaData.getImportedKeys(dbConn.getCatalog(), schemaName, tableName);
            
            // Read once per table; any row whose name is missing from this map falls back to a
            // generated name below.
            HashMap<String, String> fkNames = getForeignKeyNames(tableName);
            
            if (rs != null)
            {
                String keyName = null;
                // Counts keys by their first column, so the fallback names number them 1, 2, 3 in
                // the order the rows arrive.
                int keyCount = 0;
                
                while (rs.next())
                {
                    // Each row is one column of a foreign key, and a KEY_SEQ of 1 starts the next
                    // key. The row takes the name that sysreferences gives to the key with the
                    // same referenced table and the same column at the same key position.
                    if(rs.getShort("KEY_SEQ") == 1)
                    {
                        keyCount++;
                    }
                    keyName = fkNames.get(rs.getString("PKTABLE_NAME") + "." + rs.getShort("KEY_SEQ")
                            + "." + rs.getString("FKCOLUMN_NAME"));

                    if(keyName == null)
                    {
                        // This is used only when no name was read for the row. It is the
                        // referencing table plus "_fk" plus the key's number, e.g. the second key
                        // of table "orders" gives "orders_fk2". Rows that share a name are merged
                        // into one constraint through the cache below.
                        keyName = rs.getString("FKTABLE_NAME") + "_fk" + keyCount;
                    }

                    // The delete rule is taken from the first row of each key, and later rows only
                    // add columns.
                    if (!cache.containsKey(keyName)) 
                    {
                        constraint = new Constraint(
                                getTable(rs.getString("FKTABLE_NAME")), keyName,
                                isCaseSensitive(keyName,
                                MTKConstants.ObjectTypes.TABLE));
                        constraint.setType(MTKConstants.CONST_FOREIGN);
                        constraint.setDeleteRule(MTKConstants.translateDeleteRule(
                                rs.getShort("DELETE_RULE")));
                        cache.put(keyName, constraint);
                        schema.addConstraint(constraint);
                    } 
                    else 
                    {
                        constraint = (Constraint) cache.get(keyName);
                    }

                    colName = rs.getString("FKCOLUMN_NAME");
                    column = new Column(colName);
                    column.setCaseSensitive(isCaseSensitive(colName,
                            MTKConstants.ObjectTypes.COLUMN));
                    constraint.addColumn(column);
                    // Set again on every row, so the last row of a key decides the referenced
                    // table.
                    constraint.setRefIntegrityTable(rs.getString("PKTABLE_NAME"));
                    colName = rs.getString("PKCOLUMN_NAME");
                    column = new Column(colName);
                    column.setCaseSensitive(isCaseSensitive(colName,
                            MTKConstants.ObjectTypes.COLUMN));
                    // Referencing and referenced columns are appended in step, so the i-th column
                    // pairs with the i-th reference column.
                    constraint.addRefIntegrityColumn(column);
                }
            }
        }
        catch (SQLException exp) 
        {
            throw processException(exp);
        } 
        finally 
        {
            MTKConnection.closeResultSet(rs);
        }
        
        /*
         * Get check constraints
         */
        cache.clear();
        // COLUMN_NAME and the key columns are constant empty literals, and the condition comes
        // from syscomments through an outer join. The sysstat test picks the objects this phase
        // treats as check constraints.
        getConstraintsStr = "SELECT su.name as table_schema, "
                + "object_name(sr.tableid) table_name, "
                + "'' COLUMN_NAME, "
                + "object_name(sr.constrid) CONSTRAINT_NAME, "
                + "'C' as ctype, "
                + "'' key1, '' key2, '' key3, '' key4, '' key5, '' key6, "
                + "m.text AS CONSTRAINT_CONDITION "
                + "FROM sysconstraints sr, sysobjects so, sysusers su, "
                + "   syscomments m WHERE sr.constrid=so.id "
                + "AND so.uid*=su.uid "
                + "AND so.id*=m.id "
                + "AND (so.sysstat & 15 = 7) "
                + "AND  su.name = ? "
                + "AND object_name(sr.tableid) = ?";
        
        
        PreparedStatement stmt = null;

        try 
        {
            stmt = conn.getConnection().prepareStatement(getConstraintsStr);
            stmt.setString(1, schemaName);
            stmt.setString(2, tableName);
            rs = stmt.executeQuery();

            if (rs != null) 
            {
                String keyName = null;
                String searchCondition = "";
                String ownerPrefix = schema.getName().toLowerCase() + ".";
                
                while (rs.next()) 
                {
                    // Lowercased, so the cache, the primary key comparison and the stored
                    // constraint name all use the lowercase form.
                    keyName = rs.getString("CONSTRAINT_NAME").toLowerCase();
                    
                    // Filter out all duplicates with PK constraint names
                    if(keyName.equalsIgnoreCase(pkConstraintName))
                    {
                        continue;
                    }
                    
                    // COLUMN_NAME is always an empty literal in this query, so each row adds a
                    // column built from that value.
                    colName = rs.getString("COLUMN_NAME").toLowerCase();
                    // Parse the check clause and strip the owner name prefix from it
                    searchCondition = rs.getString("CONSTRAINT_CONDITION");
                    searchCondition = com.drararix.dbhandler.sqlserver.MetaData.parseCheckConstraintClause(
                            searchCondition);
                    // The lowercased owner prefix, e.g. "dbo.", is replaced by a space, as it is
                    // written; a prefix written in upper case in the text is not matched.
                    searchCondition = searchCondition.replace(ownerPrefix, " ");

                    // When a condition spans several rows, only the first row's text becomes the
                    // search condition; later rows only add a column.
                    if (!cache.containsKey(keyName)) 
                    {
                        constraint = new Constraint(getTable(tableName), keyName,
                            isCaseSensitive(keyName,
                            MTKConstants.ObjectTypes.TABLE));
                        constraint.setType(MTKConstants.CONST_CHECK);
                        constraint.setSearchCondition(searchCondition);
                        cache.put(keyName, constraint);
                        schema.addConstraint(constraint);
                    }
                    else
                    {
                        constraint = (Constraint) cache.get(keyName);
                    }

                    // isCaseSensitive in this class always returns true, so the name is always
                    // quoted; an empty name gives "\"\"".
                    if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)) 
                    {
                        colName = "\"" + colName + "\"";
                    }
                    
                    constraint.addColumn(new Column(colName));
                }
            }
        }
        catch (SQLException exp) 
        {
            throw processException(exp);
        } 
        finally 
        {
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeStatement(stmt);
        }        
        
        cache.clear();
        cache = null;        
    }
    
    /**
     * Stores the table filter that getIndexes reads. It writes the same shared fields as
     * initConstraintStatement, with the same rules for null and empty arrays.
     */
    @Override
    protected void initIndexStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray) 
            throws SQLException 
    {
        if(commaSepTableNamesArray == null)
        {
            return;
        }

        commaSepTableNames = removeSingleQuotes(commaSepTableNamesArray[0]);

        if(commaSepExcludeTableNamesArray != null && commaSepExcludeTableNamesArray.length > 0)
        {
            excludeTableList = Arrays.asList(removeSingleQuotes(commaSepExcludeTableNamesArray[0]).split("\\s*,\\s*"));
        }
    }    
    
    /**
     * Loads indexes one table at a time through getTableIndexes, either for the listed tables or
     * for every TABLE-type object of the schema except excluded names.
     */
    @Override
    protected void getIndexes() throws SQLException 
    {
        writeLog("Getting Index Definitions");
        String[] tableNames;
        
        if(commaSepTableNames != null && commaSepTableNames.trim().length() > 0)
        {
            tableNames = commaSepTableNames.split(",");
            
            for(String name : tableNames)
            {
                getTableIndexes(name);
            }
        }
        else
        {
            ResultSet rs = null;

            try 
            {
                rs = metaData.getTables(dbConn.getCatalog(), escapeWildCharacters(schema.getName(),
                        metaData.getSearchStringEscape()), "%", new String[]{"TABLE"});
                if (rs != null) 
                {
                    while (rs.next()) 
                    {
                        String tableName = rs.getString(3);
                        if(excludeTableList != null && excludeTableList.contains(tableName))
                        {
                            continue;
                        }
                        getTableIndexes(tableName);
                    }
                }
            }
            catch (SQLException exp) 
            {
                throw processException(exp);
            }
            finally 
            {
                MTKConnection.closeResultSet(rs);
            }
        }
    }

    /**
     * Reads every index of one table from sysindexes, with up to 16 key columns each, and adds it
     * to the schema. Indexes named like any constraint already in the schema are skipped, so
     * constraints must be loaded first for that filter to take effect.
     */
    private void getTableIndexes(String tableName) throws SQLException
    {
        Hashtable cache = new Hashtable();
        Index index = null;
        String colName = null;
        Column column = null;
        ResultSet rs = null;
        String schemaName = schema.getName();
        
        clearIndexesList(tableName);
        
        // bunique is status & 0x2, so it is 2 when that bit is set and 0 otherwise; both indid
        // bounds are exclusive.
        String sql = "select ind.name, bunique = (ind.status & 0x2),  " +
                     "index_col(tab.name, ind.indid, 1), index_col(tab.name, ind.indid, 2), index_col(tab.name, ind.indid, 3), " +
                     "index_col(tab.name, ind.indid, 4), index_col(tab.name, ind.indid, 5), index_col(tab.name, ind.indid, 6), " +
                     "index_col(tab.name, ind.indid, 7), index_col(tab.name, ind.indid, 8), index_col(tab.name, ind.indid, 9), " +
                     "index_col(tab.name, ind.indid, 10), index_col(tab.name, ind.indid, 11), index_col(tab.name, ind.indid, 12), " +
                     "index_col(tab.name, ind.indid, 13), index_col(tab.name, ind.indid, 14), index_col(tab.name, ind.indid, 15), " +
                     "index_col(tab.name, ind.indid, 16) " +
                     "from sysindexes ind, sysobjects tab " +
                     " where ind.id = tab.id" +
                     " and user_name(tab.uid)='" + escapeQuotes(schemaName) + "'" +
                     " and ind.indid > 0.0" +
                     " and ind.indid < 255.0" +
                     " and tab.name = '" + escapeQuotes(tableName) + "'";

        rs = conn.getConnection().createStatement().executeQuery(sql);
        // Names of the constraints already loaded; indexes with these names are skipped
        ConstraintList listConstraints = schema.getConstraints();
        // Names are compared exactly, and check constraints are stored lowercased, so an index
        // name that differs from one only in case is not skipped.
        ArrayList constNamesList = new ArrayList();
        
        if(listConstraints != null && listConstraints.size() > 0)
        {
            for(int i  = 0; i < listConstraints.size(); i++)
            {
                constNamesList.add(listConstraints.get(i).getName());
            }
        }        
        
        try
        {
            if(rs != null)
            {
                String indexName = null;

                while(rs.next())
                {
                    indexName = rs.getString(1);
                    // Skip indexes that carry the name of a constraint
                    if(constNamesList.contains(indexName))
                    {
                        continue;
                    }
                    // Rows sharing an index name are merged into one Index.
                    if(!cache.containsKey(indexName))
                    {
                        index = new Index(getTable(tableName), indexName);
                        
                        // Only a value of 2 marks the index unique; a value of 0 leaves it
                        // non-unique.
                        if(rs.getInt(2) == 2)
                        {
                            index.setUnique(true);
                        }
                        cache.put(indexName, index);
                        schema.addIndex(index);
                    }
                    else
                    {
                        index = (Index) cache.get(indexName);
                    }

                    // Columns 3 to 18 hold key positions 1 to 16, and reading stops at the first
                    // null.
                    for(int i = 3; i <= 18 && rs.getString(i) != null; i++)
                    {
                        colName = rs.getString(i);
                        column = new Column(colName);
                        column.setCaseSensitive(isCaseSensitive(colName,
                                MTKConstants.ObjectTypes.COLUMN));
                        index.addColumn(column);
                    }
                }
            }
        }
        catch(SQLException exp)
        {
            throw processException(exp);
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }

        cache.clear();
        cache = null;
    }

    /*
     * This method loads the requested tables, or all tables of the schema, into the schema
     */
    @Override
    protected void getTables() throws SQLException
    {
        writeLog("Getting Table Definitions");
        String[] tableNames;
        
        Table table = null;
        
        // Explicit names bypass the exclude list and are used exactly as split, blanks included; a
        // name that yields no columns is skipped.
        if(commaSepTableNames != null && commaSepTableNames.trim().length() > 0)
        {
            tableNames = commaSepTableNames.split(",");
            
            for(String name : tableNames)
            {
                table = getTable(name);
                if (table != null) 
                {
                    schema.addTable(table);
                }
            }
        }        
        else
        {
            ResultSet rs = null;
        
            try 
            {
                rs = metaData.getTables(dbConn.getCatalog(), escapeWildCharacters(schema.getName(),
                        metaData.getSearchStringEscape()), "%", new String[]{"TABLE"});
                if (rs != null)
                {
                    while (rs.next()) 
                    {
                        String tableName = rs.getString(3);
                        // Excluded names are matched exactly, including case.
                        if(excludeTableList != null && excludeTableList.contains(tableName))
                        {
                            continue;
                        }
                        
                        table = getTable(tableName);
                        if (table != null) 
                        {
                            schema.addTable(table);
                        }
                    }
                }
            } 
            catch (SQLException exp) 
            {
                throw processException(exp);
            }
            finally 
            {
                MTKConnection.closeResultSet(rs);
            }
        }
    }

    /**
     * Procedures, functions, public synonyms, triggers, sequences and packages load nothing: these
     * methods return without touching the schema.
     */
    @Override
    protected void getProcedures() throws SQLException 
    {
    }
    
    @Override
    protected void getFunctions() throws SQLException 
    {
    }
    
    @Override
    protected void getPublicSynonyms() throws SQLException 
    {
    }
    
    @Override
    protected void getTriggers() throws SQLException 
    {
    }
    
    @Override
    protected void getSequences() throws SQLException 
    {
    }
    
    @Override
    protected void getPackages() throws SQLException 
    {
    }
    
    /**
     * Every identifier is treated as case-sensitive, whatever its name or kind, so
     * getTableConstraints always quotes check constraint columns.
     */
    @Override
    public boolean 
        isCaseSensitive(String identifierName, 
            MTKConstants.ObjectTypes identifierSchemaType) 
    {
        return true;
    }

    /**
     * No statement parameters are bound here; the constraint queries in this class set their own.
     */
    @Override
    protected void setConstraintColumnsPSParams(Constraint constraint) 
            throws SQLException 
    {
    }    
    
    /**
     * No version text is read, so callers get an empty string, while getDBServerMajorVersion and
     * getDBServerMinorVersion throw.
     */
    @Override
    public String getVersion() throws SQLException 
    {
        return "";
    }
    
    /**
     * Method to escape special characters present in the object names.
     * 
     * @param objectName name to escape
     * @param escapeString string placed before each '_' and '%'
     * @return the escaped name
     */
    public String escapeWildCharacters(String objectName, String escapeString)
    {
        // Each '_' or '%' gets the escape string in front; for example, with "\" the name "my_tab"
        // becomes "my\_tab". All other characters are copied unchanged.
        StringBuilder strBuilder = new StringBuilder();

        for(int i = 0; i < objectName.length(); i++)
        {
            char ch = objectName.charAt(i);

            if(ch == '_' || ch == '%')
            {
                strBuilder.append(escapeString + ch);
            }
            else
            {
                strBuilder.append(ch);
            }
        }

        return strBuilder.toString();
    }    
    
    // Doubles single quotes so a value can be embedded in a SQL string literal
    private static String escapeQuotes(String value)
    {
        // For example, O'Neil becomes O''Neil, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns the converted exception instead of throwing it, so callers write "throw
     * processException(e)".
     */
    private SQLException processException(SQLException exp)
    {
        return Utility.processException(exp);
    }    
    
    /**
     * Rebuilds the query of a CREATE VIEW text as "SELECT columns FROM tables [rest]",
     * double-quoting table names and qualified column names and applying the header's column list
     * as AS aliases. It returns null when the text does not fit this shape, and getView then falls
     * back to the raw text after AS.
     */
    static String generateViewSource(String viewSource)
    {
        String colAlias = null;
        String finalSource = "SELECT ";
        String finalTableNames = "";
        int clauseIndex = -1;
        boolean hasColumnAlias = false;
        String tableNames = "";
        String clause = null;
        
        try
        {            
            // The text is split at the first AS with a blank or line break on each side, found
            // without regard to case. ddlpart is the CREATE VIEW header and defpart is the query.
            // When there is no such AS, the substring call throws and the catch below turns that
            // into null.
            int index = indexOfAs(viewSource);
            String ddlpart = viewSource.substring(0,index);
            String defpart = viewSource.substring(index + " AS ".length(),viewSource.length());
            
            // The tail clause is chosen by keyword priority, not by position: WHERE first, then
            // HAVING, GROUP BY and ORDER BY. For example, "SELECT a FROM t WHERE x=1 ORDER BY a"
            // keeps " WHERE x=1 ORDER BY a" as written.
            if((clauseIndex = defpart.toUpperCase().indexOf(" WHERE ")) > 0)
            {
                clause = defpart.substring(clauseIndex, defpart.length());
            }
            else if((clauseIndex = defpart.toUpperCase().indexOf(" HAVING ")) > 0)
            {
                clause = defpart.substring(clauseIndex, defpart.length());
            }
            else if((clauseIndex = defpart.toUpperCase().indexOf(" GROUP BY ")) > 0)
            {
                clause = defpart.substring(clauseIndex, defpart.length());
            }
            else if((clauseIndex = defpart.toUpperCase().indexOf(" ORDER BY ")) > 0)
            {
                clause = defpart.substring(clauseIndex, defpart.length());
            }

            // The header's column list lies between its first "(" and its first ")", e.g. "create
            // view v (x, y)" gives "x, y".
            if(ddlpart.indexOf("(") > 0 && ddlpart.indexOf(")") > 0)
            {
                colAlias = ddlpart.substring(ddlpart.indexOf("(") + 1, ddlpart.indexOf(")"));
                hasColumnAlias = true;
            }
            
            // The select list runs from just after "SELECT" up to " FROM ", so it keeps a leading
            // blank: "SELECT a, b FROM t" gives " a, b". Without " FROM " the substring call
            // throws, and the method returns null.
            String colNames = defpart.substring(defpart.toUpperCase().indexOf("SELECT ") + "SELECT".length(), 
                    defpart.toUpperCase().indexOf(" FROM "));                    

            // The table list ends where the clause starts, or at the end of the text.
            if(clauseIndex > 0)
            {
                tableNames = defpart.substring(defpart.toUpperCase().indexOf(" FROM ") + " FROM ".length(), clauseIndex);
            }
            else
            {
                tableNames = defpart.substring(defpart.toUpperCase().indexOf(" FROM ") + " FROM ".length(), 
                        defpart.length());
            }                   
            
        
            // Each table name is wrapped in double quotes, and an owner.name pair is quoted part
            // by part. For example, "dbo.t1, t2" becomes "\"dbo\".\"t1\", \"t2\" ". Only the first
            // two dot-separated parts are kept. An alias is quoted apart from the name, e.g. "t1 a"
            // becomes "\"t1\" \"a\"".
            if(tableNames != null && tableNames.indexOf(",") > 0)
            {
                String[] listTableNames = tableNames.split(",");
                if(listTableNames != null && listTableNames.length > 0)
                {
                    for(int i = 0; i < listTableNames.length; i++)
                    {
                        String tableEntry = listTableNames[i];
                        if(tableEntry.indexOf(".") > 0)
                        {
                            String[] nameParts = tableEntry.split("[.]");
                            finalTableNames = finalTableNames + "\"" + nameParts[0].trim() + "\"." + quoteNameAndAlias(nameParts[1]);
                        }
                        else
                        {
                            finalTableNames = finalTableNames + quoteNameAndAlias(tableEntry);
                        }
                        if(i < listTableNames.length - 1)
                        {
                            finalTableNames = finalTableNames + ", ";
                        }
                        else
                        {
                             finalTableNames = finalTableNames + " ";   
                        }
                    }
                }
            }
            else if(tableNames.indexOf(".") > 0)
            {
                // A single qualified name, e.g. "dbo.t1", becomes "\"dbo\".\"t1\"".
                String[] nameParts = tableNames.split("[.]");
                finalTableNames = finalTableNames + "\"" + nameParts[0].trim() + "\"." + quoteNameAndAlias(nameParts[1]);
            }
            else
            {
                // A plain name, e.g. "t1", becomes "\"t1\" " with a trailing blank that is trimmed
                // later.
                finalTableNames = finalTableNames + quoteNameAndAlias(tableNames) + " ";
            }

            // When any column is qualified, every comma-separated entry is split on '.' and quoted
            // part by part, e.g. "t.a, t.b x" becomes "\"t\".\"a\", \"t\".\"b\" \"x\" ". An entry
            // without a dot makes colParts[1] throw, and the method then returns null.
            if(colNames.indexOf(".") > 0)
            {
                String newColNames = "";
                if(colNames.indexOf(",") > 0)
                {
                    String[] listColNames = colNames.split(",");

                    for(int i = 0; i < listColNames.length; i++)
                    {
                        String[] colParts = listColNames[i].split("[.]");
                        newColNames = newColNames + "\"" + colParts[0].trim() + "\"." + quoteNameAndAlias(colParts[1]);
                        if(i < listColNames.length - 1)
                        {
                            newColNames = newColNames + ", ";
                        }
                        else
                        {
                            newColNames = newColNames + " ";
                        }
                    }
                }
                else
                {
                    String[] colParts = colNames.split("[.]");
                    newColNames = newColNames + "\"" + colParts[0].trim() + "\"." + quoteNameAndAlias(colParts[1]);
                }
                colNames = newColNames;
            }

            // Without header aliases the select list is kept as is. For example, "SELECT a FROM t
            // WHERE x=1" gives "SELECT  a FROM \"t\" WHERE x=1", with two blanks after SELECT
            // because of the kept leading blank.
            if(!hasColumnAlias)
            {
                if(clause ==  null)
                {
                    finalSource = finalSource + colNames + " FROM " + finalTableNames.trim();
                    return finalSource;
                }
                else
                {
                    finalSource = finalSource + colNames + " FROM " + finalTableNames.trim() + " " + clause.trim();
                    return finalSource;
                }
            }
            else
            {
                // An empty select list gives null.
                if(colNames.equals(""))
                {
                    return null;
                }

                String[] listColNames = colNames.split(",");            
                String[] listAliasNames = colAlias.split(",");
                
                if(listAliasNames != null && listColNames != null && 
                   listColNames.length > 0 && listAliasNames.length > 0)
                {
                    // Column i is paired with alias i. For example, columns "a, b" with aliases
                    // "x, y" give "SELECT a AS x , b AS y". When the counts differ, e.g. as a
                    // function call's commas split the select list, the text does not fit.
                    if(listAliasNames.length == listColNames.length)
                    {
                        for(int i = 0; i < listAliasNames.length; i++)
                        {
                            // Each column and alias is trimmed, and the aliases are written
                            // without quotes.
                            finalSource = finalSource + listColNames[i].trim() + " AS " + listAliasNames[i].trim();

                            if(i < listAliasNames.length - 1)
                            {
                                finalSource = finalSource + " , ";
                            }
                        }
                    }
                    else
                    {
                        return null;
                    }
                    
                    if(clause != null)
                    {
                         finalSource = finalSource + " FROM " + finalTableNames.trim() + " " + clause.trim();
                         return finalSource;
                    }
                    finalSource = finalSource + " FROM " + finalTableNames.trim();
                    return finalSource;
                }
                else
                {
                    return null;
                }
            }
        }
        catch (RuntimeException ex)
        {
            // Any runtime error from the string slicing, such as an index out of range when FROM
            // or AS is missing, is logged and turned into null.
            Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + 
                    "Error in generateViewSource():", ex);
            return null;
        }
    }
    
    /**
     * Returns the index of the first AS with a blank or line break on each side, found without
     * regard to case, at the blank before it; -1 when there is none.
     */
    private static int indexOfAs(String viewSource)
    {
        // \s matches exactly one whitespace character on each side, so a match is four characters
        // long, which is why callers skip index + 4.
        Matcher matcher = Pattern.compile("\\sAS\\s", Pattern.CASE_INSENSITIVE).matcher(viewSource);
        return matcher.find() ? matcher.start() : -1;
    }

    /**
     * Double-quotes a table or column name and the alias after it, and keeps an AS between them,
     * e.g. " t1 a" gives "\"t1\" \"a\"" and "a as x" gives "\"a\" AS \"x\"".
     */
    private static String quoteNameAndAlias(String name)
    {
        String quoted = "";
        // Words are split on runs of whitespace after trimming, and "AS" in any case is written
        // back in upper case without quotes. An empty input gives "\"\"".
        for(String word : name.trim().split("\\s+"))
        {
            quoted = quoted + (word.equalsIgnoreCase("AS") ? "AS " : "\"" + word + "\" ");
        }
        return quoted.trim();
    }

     /**
      * Returns the names of the foreign keys defined on tableName, read from sysreferences, by
      * "referenced table.key position.referencing column", e.g. "customers.1.cust_id". The map
      * is empty when nothing could be read.
      */
     private HashMap<String, String> getForeignKeyNames(String tableName)
    {
        // Filled one entry per row and key column; a later row with the same key replaces the
        // name.
        HashMap<String, String> fkNames = new HashMap<String, String>();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
            String schemaName = schema.getName();
            // Columns 3 to 18 name the referencing columns at key positions 1 to 16
            String keyColumns = "";
            // col_name(sr.tableid, sr.fokeyN) names the referencing column at key position N, or
            // gives null past the key's last column.
            for(int i = 1; i <= 16; i++)
            {
                keyColumns += ", col_name(sr.tableid, sr.fokey" + i + ")";
            }
        
            String sql = "select object_name(sr.constrid) const_name, rtab.name " + keyColumns +
                         " from sysreferences sr, " +
                         " sysobjects so, sysusers su, sysobjects ftab, sysobjects rtab " +
                         " where sr.tableid=so.id " +
                         " and user_name(so.uid)=?" +
                         " and so.uid*=su.uid" +
                         " and sr.tableid = ftab.id and sr.reftabid = rtab.id" +
                         " and su.name = ?" +
                         " and object_name(sr.tableid) = ? ";

            stmt = conn.getConnection().prepareStatement(sql);
            // The first two parameters both take the same schema name, and the third takes the
            // table.
            stmt.setString(1, schemaName);
            stmt.setString(2, schemaName);
            stmt.setString(3, tableName);
            rs = stmt.executeQuery();

            if(rs != null)
            {
                while(rs.next())
                {
                    // Reading stops at the first null, so a two-column key gives entries for
                    // positions 1 and 2 only.
                    for(int i = 3; i <= 18 && rs.getString(i) != null; i++)
                    {
                        fkNames.put(rs.getString(2) + "." + (i - 2) + "." + rs.getString(i), rs.getString(1));
                    }
                }
            }
            return fkNames;
        }
        catch(SQLException | RuntimeException ex)
        {
            // A failure is printed and the entries read so far are returned, so
            // getTableConstraints falls back to generated names for the rest.
            ex.printStackTrace();
            return fkNames;
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeStatement(stmt);
        }
    }    
    
    /**
     * Throws UnsupportedOperationException, which is unchecked, like the other unsupported members
     * below; catch blocks that take only SQLException do not stop it.
     */
    @Override
    public String[] getSchemas() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initDBLinkStatement() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    protected void getDBLinks() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }        
    
    /**
     * Roles and users, with their init hooks, do nothing, unlike the grant methods below, which
     * throw.
     */
    @Override
    protected void getRoles() throws SQLException 
    {
    }

    @Override
    protected void getUsers() throws SQLException 
    {
    }

    @Override
    protected void initRoleStatement(String commaSepRoleNames) throws SQLException 
    {
    }

    @Override
    protected void initUserStatement(String commaSepUserNames) throws SQLException 
    {
    }

    @Override
    protected void initGrantStatement(String[] commaSepUserNamesArray) 
            throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getGrants() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Both server version getters throw, so getVersion is the only version method that returns a
     * value.
     */
    @Override
    public int getDBServerMajorVersion() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDBServerMinorVersion() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initRulesStatement(String commaSepRuleNames)
            throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getRules() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initGroupsStatement(String commaSepGroupNames) 
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getGroups() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDatabaseName()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initDomainsStatement(String commaSepDomainNames)
            throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    protected void getDomains() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initCustomDataTypesStatement(String commaSepTypes) 
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getCustomDataTypes() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initAllPublicSynonymStatement(String commaSepExcludeSynNames)
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initInvalidObjectsStatement() 
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initAllPrivateSynonymStatement(String commaSepExcludeSynNames)
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getAllPublicSynonyms()
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getAllPrivateSynonyms()
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void loadTablePrivileges(String commSepTableNames) 
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Throws UnsupportedOperationException, as do loadTablePrivileges and loadSchemaPrivileges.
     */
    @Override
    protected void loadViewPrivileges(String commSepViewNames) 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setShadowTableTriggersStateImpl(Table table, boolean enable)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected DataTypeList getCustomDataTypesBySchemaName(String schemaName)
            throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) 
            throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }    

    @Override
    protected void getProfileResources() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }        

    @Override
    protected void initAdvancedQueueStatement(String commaSepQueueNames,
            String commaSepExcludeQueueNames) throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getQueues() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void retrieveParametersDataTypes(String schemaName, List<String> objectNames, MTKConstants.ObjectTypes objectType) throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void loadSchemaPrivileges() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isPDBAdminSchema(String schemaName) throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reserved keywords are not loaded, and any call throws UnsupportedOperationException.
     */
    @Override
    public void loadDatabaseReservedKeywords() throws SQLException 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
