/*
 * Reads a SQL Server schema's tables, columns, views, constraints, indexes, triggers, procedures,
 * functions, synonyms and domains through catalog queries, adds them to the shared schema model,
 * and maps column types toward PostgreSQL-style names; it also drops a table's constraints and
 * indexes over the same connection. For most object kinds an init...Statement method builds the
 * query text and prepares a statement, and the matching get... method later binds the schema name
 * and reads the rows, so the init call must come first. Query text usually branches on the server
 * major version, between sys.* catalog views and older system tables. The collation flag set at
 * construction decides whether names are lowercased throughout, and commaSepTableNames and
 * excludeTableList, set by the init methods, choose between listed tables and a full catalog scan.
 */
package com.drararix.dbhandler.sqlserver;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.FunctionList;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.IndexList;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.ProcedureList;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extracts metadata from a Microsoft SQL Server database.
 */
public class MetaData extends MTKMetaDataValidated {

  /**
   * executeScript splits scripts on this string, which String.split reads as a regex: a newline
   * followed directly by a semicolon. For example "CREATE A\n;CREATE B" runs as two statements,
   * while a semicolon at the end of a line does not split anything.
   */
  public static String SQL_STATEMENT_DELIMITER = "\n;";

  /**
   * Holds the column query text picked by initColumnStatement for the server version;
   * getTableColumns is prepared from it.
   */
  private String getTableColumnsStr = "";
  /**
   * Prepared on the first getTable call and then reused for every table, with only its single
   * object-name parameter rebound each time.
   */
  private ValidatedPreparedStatement getTableColumns = null;
  private String commaSepViewNames = null;
  /**
   * Table names with single quotes removed; null or empty means scan every base table in the
   * schema. initTableStatement, initConstraintStatement and initIndexStatement all write it, and
   * getTables, getConstraints, getIndexes and dropTableConsts read it.
   */
  private String commaSepTableNames = null;
  /**
   * Compared with List.contains against raw catalog TABLE_NAME values, so an entry must match the
   * catalog spelling and case exactly to exclude a table.
   */
  private List<String> excludeTableList = null;
  /**
   * Set once in the constructor; when false, names of tables, columns, keys, indexes and views are
   * lowercased before use and before being stored in the model.
   */
  private Boolean isCaseSensitiveDBCollation = false;

  /**
   * Prepared from sqlConsts on first use in dropTableConsts and reused afterwards, with parameters
   * cleared before each new binding.
   */
  protected ValidatedPreparedStatement psConsts = null;
  /**
   * Lists the constraint objects (type codes such as PK, F, C, UQ and D) whose parent is the named
   * table; parameter 1 is the schema and parameter 2 the table name, and dropTableConsts branches
   * on the type code in column 2.
   */
  protected final String sqlConsts = "SELECT OBJECT_NAME(OBJECT_ID) AS NameofConstraint, type AS ConstraintType "
          + " FROM sys.objects WHERE type_desc LIKE '%CONSTRAINT' "
          + " and SCHEMA_NAME(schema_id) = ? and OBJECT_NAME(parent_object_id) = ? ";
  /**
   * Shared by getConstraints and dropTableConsts, so whichever method runs first prepares it and
   * the other clears and rebinds it.
   */
  protected ValidatedPreparedStatement psFKConsts = null;
  /**
   * Finds foreign keys that reference the named table rather than those defined on it; column 2
   * gives the referencing table, so callers learn which other tables depend on this one.
   */
  protected final String sqlFKConsts = "SELECT f.name AS ForeignKey, OBJECT_NAME(f.parent_object_id) AS TableName "
          + " FROM sys.foreign_keys AS f "
          + " WHERE SCHEMA_NAME(schema_id) = ? and OBJECT_NAME(f.referenced_object_id) = ? ";
  /**
   * Prepared on first use in dropTableIndexesDefs and reused for later tables.
   */
  protected ValidatedPreparedStatement psIndexesDefs = null;
  /**
   * Returns each index of a table once: the joins to index columns yield one row per key column,
   * and DISTINCT folds a two-column index back to one row. A heap has no index_columns rows, so it
   * never appears. Parameter 1 is the schema and parameter 2 the table.
   */
  protected final String sqlIndexesDefs = "select distinct I.name as IndexName, I.type_desc as IndexType "
          + " from sys.tables as T inner "
          + " join sys.indexes as I on T.[object_id] = I.[object_id] "
          + " inner join sys.index_columns as IC on IC.[object_id] = I.[object_id] and IC.[index_id] = I.[index_id] "
          + " inner join sys.all_columns as AC on IC.[object_id] = AC.[object_id] and IC.[column_id] = AC.[column_id] "
          + " inner join sys.objects as so on t.object_id = so.object_id and I.object_id = T.object_id "
          + " where SCHEMA_NAME(so.schema_id) = ? "
          + " and   so.name = ? ";

  /**
   * With a null connection, dbConn and metaData stay unset and the collation flag stays false, so
   * any later query method needs a connection to have been supplied.
   */
  public MetaData(IMTKConnection conn) throws SQLException {
    this.conn = conn;
    if (this.conn != null) {
      dbConn = conn.getConnection();
      metaData = dbConn.getMetaData();
      // The collation query uses DB_NAME(), so the connection must already be in the database
      // being read when the object is built.
      isCaseSensitiveDBCollation = hasCaseSensitiveDBCollation();
    }
  }

  //Constructor with target schema
  public MetaData(IMTKConnection conn, String targetSchemaName) throws SQLException {
    // The target schema name set here is passed into each Table, View and foreign key constraint
    // built later.
    this(conn);
    this.targetSchemaName = targetSchemaName;
  }

  @Override
  protected void getInvalidObjects() throws SQLException {
    // TODO Not yet implemented
  }

  @Override
  protected void initTableStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException {
    // The three placeholders are catalog, schema and TABLE_TYPE. getTables binds BASE TABLE and
    // getViewsAsTables binds VIEW, so one prepared statement serves both.
    getTablesStr = "select TABLE_NAME from INFORMATION_SCHEMA.TABLES "
            + "where TABLE_NAME NOT IN ('sysconstraints', 'syssegments', 'dtproperties', 'sysdiagrams') "
            + "AND TABLE_CATALOG = ? AND TABLE_SCHEMA = ? AND TABLE_TYPE = ?";
    getTables = new ValidatedPreparedStatement(this, getTablesStr);
    // Stored after removeSingleQuotes; getTables later splits it on bare commas without trimming,
    // so "a, b" yields "a" and " b", and the second keeps its leading space.
    this.commaSepTableNames = removeSingleQuotes(commaSepTableNames);
    if (commaSepExcludeTableNames != null) {
      // Unlike the table list, the exclude list is split on commas with surrounding whitespace
      // dropped, so "t1 , t2" gives t1 and t2.
      excludeTableList = Arrays.asList(removeSingleQuotes(commaSepExcludeTableNames).split("\\s*,\\s*"));
    }

  }

  @Override
  public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException {
    // The superclass gets the list with single quotes removed, while initViewStatement below
    // receives the original quoted text because it pastes that text directly into an IN (...)
    // clause.
    super.getTables(removeSingleQuotes(commaSepTableNames),importViewAsTable);
    if (importViewAsTable){
      initViewStatement(commaSepTableNames, null);
      // Reuses the getTables statement prepared by initTableStatement, which must therefore
      // already exist when views are imported as tables.
      getViewsAsTables();
    }
  }

  /**
   * Lists the schema's views from the catalog and turns each one named in commaSepViewNames into a
   * Table through getTable, so a view imported this way carries columns but no view SQL. Names are
   * matched exactly after a bare comma split.
   */
  private void getViewsAsTables() throws SQLException {

    writeLog("Getting View Definitions");
    if (commaSepViewNames != null && commaSepViewNames.trim().length() > 0) {
      String[] viewNames = commaSepViewNames.split(",");
      ResultSet rs = null;
      try {

        getTables.setQueryParameters(() -> {
          getTables.getPs().setString(1, dbConn.getCatalog());
          getTables.getPs().setString(2, schema.getName());
          getTables.getPs().setString(3, "VIEW");
        });

        rs = getTables.executeQuery();

        if (rs != null) {
          while (rs.next()) {
            // Matching is exact and case-sensitive on the catalog name; getTable then lowercases
            // it itself when the collation is case-insensitive.
            if (Arrays.asList(viewNames).contains(rs.getString(1))) {
              Table table = getTable(rs.getString(1));
              if (table != null) {
                schema.addTable(table);
              }
            }
          }
        }
      } catch (SQLException exp) {
        throw processException(exp);
      } finally {
        MTKConnection.closeResultSet(rs);
      }
    }
  }

  /**
   * With an explicit list, each name goes straight to getTable and no catalog query runs.
   * Otherwise every base table in the current catalog and schema is read, minus the system tables
   * named in the query and the exclude list.
   */
  @Override
  protected void getTables() throws SQLException {

    writeLog("Getting Table Definitions");
    Table table = null;
    if (commaSepTableNames != null && commaSepTableNames.length() > 0) {
      String[] tableNames = commaSepTableNames.split(",");
      for (String name:tableNames) {
        table = getTable(name);
        // getTable returns null when the column query yields no rows, for example for a name that
        // does not exist, so such names add nothing to the schema.
        if (table != null) {
          schema.addTable(table);
        }
      }
    } else {
      ResultSet rs = null;
      try {

        // Prepares the table statement on demand when no init call has happened, passing the
        // still-empty list.
        if (getTables == null) {
          initTableStatement(commaSepTableNames, null);
        }

        getTables.setQueryParameters(() -> {
          getTables.getPs().setString(1, dbConn.getCatalog());
          getTables.getPs().setString(2, schema.getName());
          getTables.getPs().setString(3, "BASE TABLE");
        });

        rs = getTables.executeQuery();
        if (rs != null) {
          while (rs.next()) {

            String tableName = rs.getString(1);
            // Exclusion is tested on the catalog spelling, before getTable lowercases the name.
            if (excludeTableList != null && excludeTableList.contains(tableName)) {
              continue;
            }
            table = getTable(tableName);
            if (table != null) {
              schema.addTable(table);
            }
          }
        }
      } catch (SQLException exp) {
        throw processException(exp);
      } finally {
        MTKConnection.closeResultSet(rs);
      }
    }
  }

  @Override
  protected void initColumnStatement() throws SQLException {

    // Major version 9 or higher reads sys.columns and also returns is_identity and is_computed as
    // bit columns plus COMPUTED_DEF. Older servers read syscolumns, and their query returns
    // is_identity as 'YES' or 'NO' text and has no computed columns, which getTable handles
    // separately.
    if (isVersion2005OrGreater()) {
      // COLUMN_SIZE is the precision when it is nonzero and otherwise max_length in bytes, so
      // nvarchar(50) reports 100, max types report -1, and numeric types report their digits.
      getTableColumnsStr = "SELECT "
              + "cols.name AS COLUMN_NAME, "
              + "types.name AS TYPE_NAME, "
              + "types2.name As SYSTEM_TYPE_NAME, "
              + "CASE cols.precision "
              + "WHEN 0 THEN cols.max_length "
              + "ELSE cols.precision "
              + "END AS COLUMN_SIZE, "
              + "cols.scale AS DECIMAL_DIGITS, "
              + "props.text AS REMARKS, "
              + "CASE cols.is_nullable "
              + "WHEN 0 THEN 'NO' "
              + "WHEN 1 THEN 'YES' "
              + "END AS IS_NULLABLE, "
              + "defvalue.text AS COLUMN_DEF, "
              + "cols.is_identity, "
              + "cols.is_computed, "
              + "c_cols.definition COMPUTED_DEF "
              + "FROM sys.columns cols "
              + "LEFT OUTER JOIN syscomments props ON (cols.object_id=props.id AND cols.column_id=props.number) "
              + "LEFT OUTER JOIN sys.types types2 ON (cols.system_type_id = types2.user_type_id) "
              + "LEFT OUTER JOIN sys.computed_columns c_cols ON (c_cols.object_id = cols.object_id AND c_cols.column_id=cols.column_id) "
              + "LEFT OUTER JOIN syscomments defvalue ON (cols.default_object_id = defvalue.id), "
              + "sys.types types "
              + "WHERE cols.object_id=object_id(?) "
              + "AND cols.user_type_id=types.user_type_id "
              + "ORDER BY cols.column_id";
    } else {
      getTableColumnsStr = "SELECT "
              + "cols.name AS COLUMN_NAME, "
              + "types.name AS TYPE_NAME, "
              + "types.name AS SYSTEM_TYPE_NAME, "
              + "CASE cols.xprec "
              + "WHEN 0 THEN cols.length "
              + "ELSE cols.xprec "
              + "END AS COLUMN_SIZE, "
              + "cols.xscale AS DECIMAL_DIGITS, "
              + "props.value AS REMARKS, "
              + "CASE cols.isnullable "
              + "WHEN 0 THEN 'NO' "
              + "WHEN 1 THEN 'YES' "
              + "END AS IS_NULLABLE, "
              + "defvalue.text AS COLUMN_DEF, "
              + "CASE columnproperty(cols.id,cols.name,'IsIdentity') "
              + "WHEN 1 THEN 'YES' "
              + "ELSE 'NO' "
              + "END AS is_identity "
              + "FROM syscolumns cols "
              + "LEFT OUTER JOIN sysproperties props ON (cols.id=props.id AND cols.colid=props.smallid) "
              + "LEFT OUTER JOIN syscomments defvalue ON (cols.cdefault = defvalue.id) , "
              + "systypes types "
              + "WHERE cols.id=object_id(?) "
              + "AND cols.xusertype=types.xusertype "
              + "ORDER BY cols.colid";

    }

    // Prepared once; getTable reuses it for every table and binds only the object name.
    getTableColumns = new ValidatedPreparedStatement(this, getTableColumnsStr);
  }

  /**
   * Builds a Table from one row per column, in column order, after rebinding the shared column
   * statement to the table. Returns null when no rows come back. The constraint, index and trigger
   * readers call it too, so each such call runs the column query again.
   */
  @Override
  protected Table getTable(String tableName) throws SQLException {
    // Lowercasing comes before binding, so the name placed in the object id and stored in the
    // model are the same string.
    if (!isCaseSensitiveDBCollation)
      tableName = tableName.toLowerCase();

    if (getTableColumns == null) {
      initColumnStatement();
    }

    // A final copy is needed because the lambda below cannot capture the reassigned parameter.
    final String tableNameLocal = tableName;
    getTableColumns.setQueryParameters(() -> {
      // OBJECT_ID receives a bracket-quoted two-part name; schema dbo and table orders give
      // "[dbo].[orders]".
      getTableColumns.getPs().setString(1, "[" + schema.getName() + "].[" + tableNameLocal + "]");
    });

    ResultSet rs = getTableColumns.executeQuery();

    Table table = null;
    String defaultValue = "";
    String colName = "";
    String typeName = "";
    String systemTypeName = "";
    try {
      String tableColumnsFilterList = null;
      String[] arrFilteredColumns = null;
      // The schema can hold a comma-separated list of columns to omit for this table; each entry
      // is compared ignoring case but without trimming spaces.
      if ((tableColumnsFilterList = schema.getTableColumnsFilter(tableName)) != null){
	    arrFilteredColumns = tableColumnsFilterList.split(",");
	  }
      while (rs.next()) {

        // The Table is created only when the first row arrives, which is how a missing table ends
        // up as null.
        if (table == null) {
          table = new Table(this.schema, tableName, this.targetSchemaName, conn.dbHasCaseSensitiveComparison());
        }
        colName = rs.getString("COLUMN_NAME");
        boolean skipCol = false;
        if (arrFilteredColumns != null){
          for (String filteredColName : arrFilteredColumns){
            if (colName.equalsIgnoreCase(filteredColName)){
              skipCol = true;
              break;
            }
          }
        }

        if (skipCol){
          continue;
		}

        boolean isIdentity = false;
        boolean isComputed = false;
        // The newer query returns bit values read with getBoolean; the older one returns 'YES' or
        // 'NO' text, so identity is detected by string comparison there.
        if (isVersion2005OrGreater()) {
          isIdentity = rs.getBoolean("is_identity");
          // When the toolkit maps virtual columns to regular ones, isComputed stays false and the
          // column takes the ordinary default-value path with COLUMN_DEF.
          if (!MigrationToolkit.getInstance().isMapVirtualToRegular()) {
            isComputed = rs.getBoolean("is_computed");
          }
        } else {
          isIdentity = rs.getString("is_identity").equalsIgnoreCase("YES");
        }

        if (!isCaseSensitiveDBCollation)
          colName = colName.toLowerCase();

        // A name that fails the target identifier check is wrapped in double quotes, and that
        // quoted form becomes the Column name and the key used for the custom type lookup below.
        boolean isColCaseSensitive = isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN);
        if (isColCaseSensitive) {
          colName = "\"" + colName + "\"";
        }
        Column column = new Column(table, colName);

        // TYPE_NAME can be a user alias type while SYSTEM_TYPE_NAME is its base type; the base
        // type is null when the outer join finds nothing, and then the alias name is used for
        // both.
        typeName = rs.getString("TYPE_NAME").toUpperCase();
        systemTypeName = rs.getString("SYSTEM_TYPE_NAME");
        if (systemTypeName == null) {
          systemTypeName = typeName;
        } else {
          systemTypeName = systemTypeName.toUpperCase();
        }

        int columnSize = rs.getInt("COLUMN_SIZE");

        if (isComputed) {
          // For computed columns the default value carries the computed expression
          defaultValue = rs.getString("COMPUTED_DEF");
        } else {
          defaultValue = rs.getString("COLUMN_DEF");
          if (defaultValue != null && defaultValue.trim().length() > 0) {
            // Removes one layer of the parentheses SQL Server wraps around defaults: "((0))"
            // becomes "0" and "('abc')" becomes "'abc'".
            if (defaultValue.startsWith("((") && defaultValue.endsWith("))")) {
              defaultValue = defaultValue.substring(2, defaultValue.length() - 2);
            } else if (defaultValue.startsWith("(") && defaultValue.endsWith(")")) {
              defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
            }

            // Unquoted defaults of smallmoney, binary and varbinary columns are quoted, so 0x00
            // becomes '0x00'; typeName is uppercase at this point, so the comparison must ignore
            // case.
            if (defaultValue.startsWith("'")) {
              // already quoted
            } else if ("smallmoney".equalsIgnoreCase(typeName) || "varbinary".equalsIgnoreCase(typeName)
                    || "binary".equalsIgnoreCase(typeName)) {
              defaultValue = "'" + defaultValue + "'";
            }

            // getdate() becomes now(), and an nvarchar default N'abc' loses its leading N to
            // become 'abc'.
            if (defaultValue.equalsIgnoreCase("getdate()")) {
              defaultValue = "now()";
            } else if (typeName.equalsIgnoreCase("nvarchar") && defaultValue.startsWith("N'") && defaultValue.endsWith("'")) {
              defaultValue = defaultValue.substring(1);
            }
          }

          // Unicode character types store two bytes per character, so a byte size of 100 becomes
          // 50; the -1 of max types is left untouched by the positive check.
          if (typeName.equalsIgnoreCase("nvarchar") || typeName.equalsIgnoreCase("nchar") || typeName.equalsIgnoreCase("sysname")) {
            if (columnSize > 0) {
              columnSize = columnSize / 2;
            }
          } else if (systemTypeName.equalsIgnoreCase("bit")) {
            if (defaultValue != null) {
              if (!defaultValue.equals("0") && !defaultValue.equals("1")) {
                defaultValue = "1";
              }
              defaultValue = "'" + defaultValue + "'";
            }
          }
        }
        // The " identity" suffix is what toPGType and toEDBType look for: "INT identity" maps to
        // SERIAL and "BIGINT identity" to BIGSERIAL.
        if (isIdentity) {
          typeName += " identity";
        }

        // Both names are mapped for PostgreSQL targets, including PPAS in PG mode, and for the
        // ENTERPRISEDB target; any other target keeps the SQL Server type names.
        if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.POSTGRESQL ||
                MigrationToolkit.getInstance().isTargetDBInPPASPGMode()) {
          typeName = toPGType(typeName, columnSize);
          systemTypeName = toPGType(systemTypeName, columnSize);
        } else if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) {
          typeName = toEDBType(typeName, columnSize);
          systemTypeName = toEDBType(systemTypeName, columnSize);
        }

        // A computed column is recorded as VIRTUAL with its expression in the default-value slot;
        // every other column is REGULAR.
        column.addDetail(typeName, systemTypeName, columnSize, columnSize, rs.getInt("DECIMAL_DIGITS"), rs.getString("IS_NULLABLE"), isColCaseSensitive, defaultValue, rs.getString("REMARKS"), null, isComputed ? Column.ColumnType.VIRTUAL : Column.ColumnType.REGULAR);

        // Set Custom datatype
        Column.DataType targetDBCustomDataType = MTKMetaData.getCustomDataType(column.getTableName(), colName, column.getDataType());
        // The custom type lookup uses the column name in its possibly quoted form and the type
        // already mapped for the target.
        column.setTargetDBCustomDataType(targetDBCustomDataType);

        table.addColumn(column);
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
    return table;
  }

  @Override
  protected void initViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException {

    // commaSepViewNames and commaSepExcludeViewNames are inserted as written and must already be
    // quoted SQL lists. Views come out in creation order, each with its syscomments rows in order.
    if (isVersion2005OrGreater()) {
      // Newer servers match the schema by name through sys.schemas; the older branch matches the
      // owner with user_name(obj.uid).
      getViewsStr = "select obj.name As view_name,c.text As view_definition  FROM sys.objects obj "
              + " INNER JOIN sys.schemas sch ON obj.schema_id=sch.schema_id "
              + " INNER JOIN sys.syscomments c ON obj.object_id=c.id "
              + " WHERE UPPER(obj.type) = 'V' "
              + " AND obj.NAME NOT IN ('sysconstraints', 'syssegments', 'dtproperties', 'sysdiagrams') "
              + " AND sch.name = ?";

      if (commaSepViewNames != null && commaSepViewNames.trim().length() > 0) {
        getViewsStr += " AND obj.name IN (" + commaSepViewNames + ") ";
      }
      if (commaSepExcludeViewNames != null) {
        getViewsStr += " AND obj.name NOT IN (" + commaSepExcludeViewNames + ") ";
      }
      getViewsStr += " ORDER BY CREATE_DATE, obj.object_id, c.colid";
    } else {
      getViewsStr = "select name as view_name,c.text as view_definition from sysobjects obj "
              + " INNER JOIN syscomments c ON obj.id=c.id "
              + " WHERE UPPER(obj.type) = 'V' "
              + " AND obj.NAME NOT IN ('sysconstraints', 'syssegments', 'dtproperties', 'sysdiagrams') "
              + " AND user_name(obj.uid) = ? ";
      if (commaSepViewNames != null && commaSepViewNames.trim().length() > 0) {
        getViewsStr += " AND obj.name IN (" + commaSepViewNames + ") ";
      }
      if (commaSepExcludeViewNames != null) {
        getViewsStr += " AND obj.name NOT IN (" + commaSepExcludeViewNames + ") ";
      }
      getViewsStr += " ORDER BY CRDATE, obj.id, c.colid";
    }

    // Both branches leave a single schema placeholder, which getViews binds.
    getViews = new ValidatedPreparedStatement(this, getViewsStr);
  }

  @Override
  protected void initViewWithTableConstStatement(String commaSepTableNames) throws SQLException {
    // Callers get an unchecked UnsupportedOperationException, which is not caught by handlers for
    // SQLException.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Creates one View per view name and adds each further syscomments row of the same view to it.
   * It depends on the ORDER BY in initViewStatement keeping all rows of one view together.
   */
  @Override
  protected void getViews() throws SQLException {
    writeLog("Getting View Definitions");
    ResultSet rs = null;
    try {
      getViews.setQueryParameters(() -> {
        getViews.getPs().setString(1, schema.getName());
      });

      rs = getViews.executeQuery();
      View view = null;
      while (rs.next()) {
        String viewName = rs.getString("VIEW_NAME");

        // Under a case-insensitive collation view names are lower-cased. The definition text comes
        // from syscomments, one row per 4000 characters; a further row of the same view is
        // appended to it.
        if (!isCaseSensitiveDBCollation)
          viewName = viewName.toLowerCase();

        // Only the previous view is compared, so rows of one view that were not consecutive would
        // produce a second View with the same name.
        if (view != null && view.getName().equals(viewName)) {
          view.setSQL(rs.getString("view_definition"));
          continue;
        }
        view = new View(viewName, getSchema().getName(), targetSchemaName);
        view.setSQL(rs.getString("view_definition"));
        schema.addView(view);
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
  }

  /**
   * Prepares no statement; it only records the table and exclude lists that getConstraints reads,
   * using only the first element of each array. uniqueAndPkOnly has no effect here.
   */
  @Override
  protected void initConstraintStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray,
          boolean uniqueAndPkOnly) throws SQLException {
	  if (commaSepExcludeTableNamesArray != null && commaSepExcludeTableNamesArray.length > 0) {
		  excludeTableList = Arrays.asList(removeSingleQuotes(commaSepExcludeTableNamesArray[0]).split("\\s*,\\s*"));
	  }
	  // A null table array leaves commaSepTableNames as it was, so any value set by an earlier
	  // init call still applies.
	  if (commaSepTableNamesArray == null) {
		  return;
	  }
	  commaSepTableNames = removeSingleQuotes(commaSepTableNamesArray[0]);
  }

  @Override
  protected void initConstraintAsTargetDBStatement(String[] commaSepTableNamesArray,
          String[] commaSepExcludeTableNamesArray) throws SQLException {
    // Target-database constraint reading uses the same table selection state as the ordinary path.
    initConstraintStatement(commaSepTableNamesArray,  commaSepExcludeTableNamesArray, false);
  }

  /**
   * Reloads all constraints of the selected tables into the schema. A scan without a list reads
   * each base table directly when the source is SQL Server; otherwise the names are gathered for a
   * second pass that also pulls in foreign keys of tables referencing them. Duplicate constraint
   * names are cleared at the end.
   */
  @Override
  protected void getConstraints(boolean uniqueAndPkOnly) throws SQLException {
    writeLog("Getting Constraint Definitions");
    String tableName = "";
    String commaSepTableNamesLocal = "";
    String delimiter = "";
    boolean foundExcludedTableName = false;

    // Clearing first stops a repeated call from adding every constraint twice.
    clearConstraintsList();

    if (commaSepTableNames == null) {
      if (getTables == null) {
        initTableStatement(commaSepTableNames, null);
      }

      getTables.setQueryParameters(() -> {
        getTables.getPs().setString(1, dbConn.getCatalog());
        getTables.getPs().setString(2, schema.getName());
        getTables.getPs().setString(3, "BASE TABLE");
      });

      ResultSet rs = getTables.executeQuery();
      try {
        if (rs != null) {
          while (rs.next()) {
            tableName = rs.getString("TABLE_NAME");
            // The flag records that the scan skipped a table; for a non-SQL Server source it is
            // what enables the referencing-table pass below.
            if (excludeTableList != null && excludeTableList.contains(tableName)) {
              foundExcludedTableName = true;
              continue;
            }
		  	// The source type comes from the global toolkit instance, not from this connection.
		  	if ( MigrationToolkit.getInstance().getSourceDBType() == MTKConstants.DATABASE_TYPE.SQLSERVER ){
              getTableConstraints(tableName, null);
		 	}  else {
              commaSepTableNamesLocal = commaSepTableNamesLocal + delimiter + tableName;
               delimiter = ",";
			}
          }
        }
      } finally {
          MTKConnection.closeResultSet(rs);
      }
    } else {
      commaSepTableNamesLocal = this.commaSepTableNames;
    }

    // Runs for an explicit table list, or after a scan that excluded something and collected
    // names. With a SQL Server source each listed table is read fully; otherwise the loop collects
    // the tables whose foreign keys point at listed tables.
    if ((this.commaSepTableNames != null && !this.commaSepTableNames.isEmpty()) || (foundExcludedTableName && !commaSepTableNamesLocal.isEmpty())) { // Check for referencing table
      String[] tableNames = commaSepTableNamesLocal.split(",");
      String referencingTableNames = "";
      delimiter = "";
      for (String name:tableNames) {
        if ( MigrationToolkit.getInstance().getSourceDBType() == MTKConstants.DATABASE_TYPE.SQLSERVER ){
          getTableConstraints(name, null);
	    } else {
	      // Prepared on first use and otherwise cleared before rebinding, because dropTableConsts
	      // shares the same statement.
	      if (psFKConsts == null) {
            psFKConsts = new ValidatedPreparedStatement(this, sqlFKConsts);
          } else {
            psFKConsts.clearParameters();
          }

          psFKConsts.setQueryParameters(() -> {
            psFKConsts.getPs().setString(1, Utility.removeEnclosingQuotes(schema.getName()));
            psFKConsts.getPs().setString(2, Utility.removeEnclosingQuotes(name));
          });

          try (ResultSet referencingTablesRs = psFKConsts.executeQuery()) {
            while (referencingTablesRs.next()) {
              tableName =  referencingTablesRs.getString(2).trim();
              // Adds a referencing table only when it is neither in the list nor already
              // collected; with list "a" and rows b, b, a the result is "b".
              if (!Arrays.asList(tableNames).contains(tableName) && !Arrays.asList(referencingTableNames.split(",")).contains(tableName)) {
                referencingTableNames = referencingTableNames + delimiter + tableName;
                delimiter = ",";
              }
            }
          }
		}
      }
      String[] referencingTableNamesArr = referencingTableNames.split(",");
      for (String name:referencingTableNamesArr) {
        // Passing the collected names as addlParams limits each call to foreign keys and skips
        // keys that point at another collected table.
        getTableConstraints(name, referencingTableNamesArr);
      }
    }

    // When a name repeats, the second and later constraints get a null name while the first keeps
    // it; PRIMARY is exempt. The repeat check is case-sensitive, while the PRIMARY test ignores
    // case.
    ConstraintList list = schema.getConstraints();
    if (list != null && list.size() > 0) {
      Constraint constraint = null;
      ArrayList<String> cnames = new ArrayList<>();

      for (int i = 0; i < list.size(); i++) {
        constraint = list.get(i);

        if (!constraint.getName().equalsIgnoreCase("PRIMARY") && !constraint.getName().equalsIgnoreCase("\"PRIMARY\"") && cnames.contains(constraint.getName())) {
          constraint.setName(null);
        } else {
          cnames.add(constraint.getName());
        }
      }
    }
  }

  @Override
  protected void getConstraintsAsTargetDB() throws SQLException {
    // The target-database variant reads all constraint kinds, not only unique and primary keys.
    getConstraints(false);
  }

  /**
   * Reads one table's primary key, foreign keys, unique constraints and check constraints, each
   * with its own freshly prepared query, and adds them to the schema. Rows of one constraint are
   * folded into a single object through the name cache. With addlParams set, only foreign keys are
   * read, and those pointing at a table in addlParams are skipped.
   */
  private void getTableConstraints(String tableName, String addlParams[]) throws SQLException {

    Constraint constraint = null;
    // Maps a constraint name to its object within one constraint kind; it is cleared between
    // kinds, so the same name in two kinds still gives two objects.
    Hashtable<String, Constraint> cache = new Hashtable<>();
    String pkConstraintName = "";
    String colName = null;
    String primaryKeyStr = "";
    PreparedStatement primaryKey = null;
    ResultSet rs = null;
    // If addlParams is non-null then only foreign key constraints of the given table are requested
    boolean foreignKeyOnly = addlParams != null;
    if (!foreignKeyOnly) {
      // Get primary key constraint and columns for the given table
      if (!isVersion2005OrGreater()) { // MS SQL Server version 7.0/2000
        primaryKeyStr = "SELECT sk.name as PK_NAME,so.name TABLE_NAME, sc.name as COLUMN_NAME "
                + " FROM syscolumns sc "
                + "    INNER JOIN sysobjects so ON sc.id = so.id "
                + "    INNER JOIN sysobjects sk ON sk.parent_obj=so.id and UPPER(sK.xtype)='PK' "
                + " WHERE sc.id IN (SELECT [id] "
                + "                  FROM sysobjects "
                + "                 WHERE id= so.id) "
                + " AND sc.colid IN (SELECT SIK.colid "
                + "                   FROM sysindexkeys SIK "
                + "                   JOIN sysobjects SOi ON SIK.[id] = SOi.[id] "
                + "                   WHERE SIK.indid = 1 "
                + "                    AND SOi.id = so.id) "
                + "  AND so.id=object_id(?) ORDER BY PK_NAME ASC";

      } else { // MS SQL Server version 2005 onwards
        primaryKeyStr = "SELECT i.name AS PK_NAME, c.name AS COLUMN_NAME "
                + "FROM sys.indexes AS i "
                + "INNER JOIN sys.index_columns AS ic "
                + "ON i.object_id = ic.object_id "
                + "AND i.index_id = ic.index_id "
                + "INNER JOIN sys.columns AS c "
                + "ON ic.object_id = c.object_id "
                + "AND c.column_id = ic.column_id "
                + "WHERE i.is_primary_key = 1 "
                + "AND i.object_id = OBJECT_ID(?) "
                + "ORDER BY PK_NAME, key_ordinal ASC";
      }
      // Prepared on each call rather than kept in a field, so every table pays for a new
      // statement.
      primaryKey = dbConn.prepareStatement(primaryKeyStr);
      // Bound with the same "[schema].[table]" form used for the column query.
      primaryKey.setString(1, "[" + schema.getName() + "].[" + tableName + "]");
      rs = primaryKey.executeQuery();
      if (rs != null) {
        String pkOriginalName = null;
        String pkName = null;
        try {
          while (rs.next()) {
            pkOriginalName = rs.getString("PK_NAME");
            if (!isCaseSensitiveDBCollation)
              pkOriginalName = pkOriginalName.toLowerCase();

            pkName = pkOriginalName;
            // If the name of the primary key is null, then set the name to PRIMARY
            if (pkOriginalName == null) {
              pkName = "PRIMARY";
            }

            // Composite keys come as one row per column; the first row creates the constraint and
            // later rows add columns, so PK(a, b) gives one constraint with a then b, in key order
            // on newer servers.
            if (!cache.containsKey(pkName)) {
              constraint = new Constraint(getTable(tableName), pkName, isCaseSensitive(pkName, MTKConstants.ObjectTypes.TABLE));
              constraint.setType(MTKConstants.CONST_PRIMARY);
              cache.put(pkName, constraint);
              schema.addConstraint(constraint);
            } else {
              constraint = cache.get(pkName);
            }
            // Remembered so the unique and check passes skip any row that carries the primary
            // key's name.
            pkConstraintName = pkName;
            colName = rs.getString("COLUMN_NAME");
            if (!isCaseSensitiveDBCollation)
              colName = colName.toLowerCase();

            if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)) {
              colName = "\"" + colName + "\"";
            }
            constraint.addColumn(new Column(colName));
          }
        } finally {
          MTKConnection.closeResultSet(rs);
        }
      }
      cache.clear();
    }

    // Get Foreign key constraints and columns for the given table
    String foreignKeyStr = "";
    // Ordered by key name so all column pairs of a composite key arrive together. Disabled keys
    // are left out on newer servers, and referential actions come back as text such as NO ACTION
    // or SET NULL.
    if (isVersion2005OrGreater()) {
      foreignKeyStr = "SELECT f.name AS FK_NAME, "
              + "OBJECT_NAME(f.parent_object_id) AS FKTABLE_NAME, "
              + "COL_NAME(fc.parent_object_id, fc.parent_column_id) AS FKCOLUMN_NAME, "
              + "OBJECT_NAME (f.referenced_object_id) AS PKTABLE_NAME, "
              + "COL_NAME(fc.referenced_object_id, fc.referenced_column_id) AS PKCOLUMN_NAME "
              + ",CASE delete_referential_action_desc "
              + "WHEN 'CASCADE' THEN 'CASCADE' "
              + "WHEN 'NO_ACTION' THEN 'NO ACTION' "
              + "WHEN 'SET_NULL' THEN 'SET NULL' "
              + "WHEN 'SET_DEFAULT' THEN 'SET DEFAULT' "
              + "END as DELETE_RULE "
              + ",CASE update_referential_action_desc "
              + "WHEN 'CASCADE' THEN 'CASCADE' "
              + "WHEN 'NO_ACTION' THEN 'NO ACTION' "
              + "WHEN 'SET_NULL' THEN 'SET NULL' "
              + "WHEN 'SET_DEFAULT' THEN 'SET DEFAULT' "
              + "END as UPDATE_RULE "
              + "FROM sys.foreign_keys AS f "
              + "INNER JOIN sys.foreign_key_columns AS fc ON f.object_id = fc.constraint_object_id "
              + "WHERE is_disabled=0 "
              + "AND f.parent_object_id = OBJECT_ID(?) "
              + "ORDER BY FK_NAME";

    } else {
      //2000 data
      foreignKeyStr = "SELECT object_name(f.constid) AS FK_NAME, "
              + "OBJECT_NAME(f.fkeyid) AS FKTABLE_NAME, "
              + "COL_NAME(f.fkeyid, f.fkey) AS FKCOLUMN_NAME, "
              + "OBJECT_NAME (f.rkeyid) AS PKTABLE_NAME, "
              + "COL_NAME(f.rkeyid, f.rkey) AS PKCOLUMN_NAME, "
              + "CASE objectproperty(f.constid, 'CnstIsDeleteCascade') "
              + "WHEN 1 THEN 'CASCADE' "
              + "WHEN 0 THEN 'NO ACTION' "
              + "END as DELETE_RULE, "
              + "CASE objectproperty(f.constid, 'CnstIsUpdateCascade') "
              + "WHEN 1 THEN 'CASCADE' "
              + "WHEN 0 THEN 'NO ACTION' "
              + "END as UPDATE_RULE "
              + "FROM sysforeignkeys AS f "
              + "WHERE f.fkeyid = OBJECT_ID(?) "
              + "ORDER BY FK_NAME ";
    }
    PreparedStatement foreignKey = dbConn.prepareStatement(foreignKeyStr);
    foreignKey.setString(1, "[" + schema.getName() + "].[" + tableName + "]");
    rs = foreignKey.executeQuery();

    if (rs != null) {
      try {
        String keyName = null;
        String tempTableName = null;
        String tempPKTableName = null;
        while (rs.next()) {
          keyName = rs.getString("FK_NAME");
          if (!isCaseSensitiveDBCollation)
            keyName = keyName.toLowerCase();

          // A skipped key is never cached, so every row of that key repeats the test and is
          // skipped as well.
          if (!cache.containsKey(keyName)) {
            tempTableName = rs.getString("FKTABLE_NAME");
            if (!isCaseSensitiveDBCollation)
              tempTableName = tempTableName.toLowerCase();

            // In the referencing-table pass, with addlParams [b, c], a key on b pointing at c is
            // skipped and a key pointing at a is kept; the comparison uses the lowercased name
            // under a case-insensitive collation.
            if (addlParams != null) {
              tempPKTableName = rs.getString("PKTABLE_NAME");
              if (!isCaseSensitiveDBCollation)
                tempPKTableName = tempPKTableName.toLowerCase();

              boolean matchFound = false;
              for (String tableNameLocal : addlParams) {
                if (tableNameLocal.equals(tempPKTableName)) {
                  matchFound = true;
                  break;
                }
              }
              if (matchFound) {
                continue;
              }
            }
            // The constraint belongs to the referencing table, fetched again through getTable; its
            // referenced schema is set to the target schema.
            constraint = new Constraint(getTable(tempTableName), keyName, isCaseSensitive(keyName, MTKConstants.ObjectTypes.TABLE));
            constraint.setType(MTKConstants.CONST_FOREIGN);
            constraint.setDeleteRule(rs.getString("DELETE_RULE"));
            constraint.setUpdateRule(rs.getString("UPDATE_RULE"));
            cache.put(keyName, constraint);
            constraint.setRefIntSchemaName(targetSchemaName);
            schema.addConstraint(constraint);
          } else {
            constraint = cache.get(keyName);
          }

          // Each row adds one referencing column and one referenced column, so the two lists stay
          // aligned by position.
          colName = rs.getString("FKCOLUMN_NAME");
          if (!isCaseSensitiveDBCollation)
            colName = colName.toLowerCase();

          if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)) {
            colName = "\"" + colName + "\"";
          }
          constraint.addColumn(new Column(colName));

          colName = rs.getString("PKCOLUMN_NAME");
          if (!isCaseSensitiveDBCollation)
            colName = colName.toLowerCase();

          if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)) {
            colName = "\"" + colName + "\"";
          }
          String pkTableName = rs.getString("PKTABLE_NAME");
          if (!isCaseSensitiveDBCollation)
            pkTableName = pkTableName.toLowerCase();

          // Set again on every row; all rows of one key name the same referenced table.
          constraint.setRefIntegrityTable(pkTableName);
          constraint.addRefIntegrityColumn(new Column(colName));
        }
      } finally {
        MTKConnection.closeResultSet(rs);
		MTKConnection.closeStatement(foreignKey);
      }
    }

    cache.clear();
    if (!foreignKeyOnly) {
      // Get Unique constraint and columns for the given table
      if (isVersion2005OrGreater()) {
        // Only indexes flagged as unique constraints are read here; plain unique indexes are
        // picked up by getTableIndexes instead.
        getConstraintsStr = "SELECT i.name AS CONSTRAINT_NAME, c.name AS COLUMN_NAME "
                + "FROM sys.indexes AS i "
                + "INNER JOIN sys.index_columns AS ic "
                + "ON i.object_id = ic.object_id "
                + "AND i.index_id = ic.index_id "
                + "INNER JOIN sys.columns AS c "
                + "ON ic.object_id = c.object_id "
                + "AND c.column_id = ic.column_id "
                + "WHERE i.is_primary_key <> 1 "
                + "AND is_unique = 1 "
                + "AND is_unique_constraint = 1 "
                + "AND i.object_id = OBJECT_ID(?) "
                + "ORDER BY CONSTRAINT_NAME, key_ordinal ASC";

      } else {
        //2000 data
        getConstraintsStr = " SELECT so.name as CONSTRAINT_NAME,c.NAME AS COLUMN_NAME from sysobjects so "
                + " INNER JOIN sysindexkeys AS ic ON so.parent_obj = ic.id "
                + " INNER JOIN syscolumns AS c ON ic.id = c.id AND c.colid = ic.colid "
                + " WHERE UPPER(so.xtype)='UQ' AND parent_obj=object_id(?) "
                + " ORDER BY CONSTRAINT_NAME, keyno ASC";

      }
      PreparedStatement stmt = conn.getConnection().prepareStatement(getConstraintsStr);
      stmt.setString(1, "[" + schema.getName() + "].[" + tableName + "]");
      rs = stmt.executeQuery();

      if (rs != null) {
        try {
          String keyName = null;
          while (rs.next()) {
            keyName = rs.getString("CONSTRAINT_NAME");
            if (!isCaseSensitiveDBCollation)
              keyName = keyName.toLowerCase();

            // Rows that carry the primary key's name are skipped, compared ignoring case.
            if (!keyName.equalsIgnoreCase(pkConstraintName)) {
              colName = rs.getString("COLUMN_NAME");
              if (!isCaseSensitiveDBCollation)
                colName = colName.toLowerCase();

              if (!cache.containsKey(keyName)) {
                constraint = new Constraint(getTable(tableName), keyName, isCaseSensitive(keyName, MTKConstants.ObjectTypes.TABLE));
                constraint.setType(MTKConstants.CONST_UNIQUE);
                cache.put(keyName, constraint);
                schema.addConstraint(constraint);
              } else {
                constraint = cache.get(keyName);
              }

              if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)) {
                colName = "\"" + colName + "\"";
              }
              constraint.addColumn(new Column(colName));
            }
          }
        } finally {
          MTKConnection.closeResultSet(rs);
        }
      }
      cache.clear();

      // Get Check constraint and columns for the given table
      getConstraintsStr = "SELECT so.name AS CONSTRAINT_NAME, " + "cols.name as COLUMN_NAME, "
              + "const.text AS CONSTRAINT_CONDITION " + "FROM syscomments const " + "INNER JOIN sysobjects so ON const.id = so.id "
              + "INNER JOIN syscolumns cols ON const.colid = cols.colid " + "WHERE cols.id=so.parent_obj " + "AND so.xtype  = 'C' "
              + "AND so.parent_obj = OBJECT_ID(?)";

	  stmt = conn.getConnection().prepareStatement(getConstraintsStr);
	  // Lowercased here so the object name bound below matches the form used in the earlier
	  // passes.
	  if (!isCaseSensitiveDBCollation)
		tableName = tableName.toLowerCase();

      stmt.setString(1, "[" + schema.getName() + "].[" + tableName + "]");
      rs = stmt.executeQuery();

      if (rs != null) {
        try {
          String keyName = null;
          String searchCondition = "";
          // Schema prefixes are replaced by a space; for schema Sales under a case-insensitive
          // collation, "sales.fn(x)" becomes " fn(x)".
          String tempOwnerName = schema.getName() + ".";
          if (!isCaseSensitiveDBCollation) {
            tempOwnerName = tempOwnerName.toLowerCase();
          }

          while (rs.next()) {
            keyName = rs.getString("CONSTRAINT_NAME");
            if (!isCaseSensitiveDBCollation) {
              keyName = keyName.toLowerCase();
            }

            if (!keyName.equalsIgnoreCase(pkConstraintName)) {
              colName = rs.getString("COLUMN_NAME");
              if (!isCaseSensitiveDBCollation) {
                colName = colName.toLowerCase();
              }

              searchCondition = rs.getString("CONSTRAINT_CONDITION");
              // Brackets become double quotes and text outside literals is lowercased, so
              // "([Qty]>(0))" becomes "("qty">(0))".
              searchCondition = parseCheckConstraintClause(searchCondition);
              searchCondition = searchCondition.replace(tempOwnerName, " ");
              // The condition is taken from the first row of each name only; later rows of that
              // name only add columns.
              if (!cache.containsKey(keyName)) {
                constraint = new Constraint(getTable(tableName), keyName, isCaseSensitive(keyName, MTKConstants.ObjectTypes.TABLE));
                constraint.setType(MTKConstants.CONST_CHECK);
                constraint.setSearchCondition(searchCondition);
                cache.put(keyName, constraint);
                schema.addConstraint(constraint);
              } else {
                constraint = cache.get(keyName);
              }

              if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)) {
                colName = "\"" + colName + "\"";
              }
              constraint.addColumn(new Column(colName));
            }
          }
        } finally {
          MTKConnection.closeResultSet(rs);
        }
      }
      cache.clear();
    }
    cache = null;
  }

  /**
   * Like initConstraintStatement, it prepares nothing and records only the first element of each
   * array for getIndexes to read.
   */
  @Override
  protected void initIndexStatement(String commaSepTableNamesArray[], String commaSepExcludeTableNamesArray[]) throws SQLException {
	  if (commaSepExcludeTableNamesArray != null && commaSepExcludeTableNamesArray.length > 0) {
		  excludeTableList = Arrays.asList(removeSingleQuotes(commaSepExcludeTableNamesArray[0]).split("\\s*,\\s*"));
	  }
	  if (commaSepTableNamesArray == null) {
		  return;
	  }
	  commaSepTableNames = removeSingleQuotes(commaSepTableNamesArray[0]);
  }

  /**
   * Rebuilds the schema's index list from the listed tables, or from every base table minus
   * exclusions, then renames duplicate index names.
   */
  @Override
  protected void getIndexes() throws SQLException {
    writeLog("Getting Index Definitions");
    clearIndexesList();
    // This branch uses getTables without preparing it, so initTableStatement must already have
    // run.
    if (commaSepTableNames == null || commaSepTableNames.length()== 0) {
      getTables.setQueryParameters(() -> {
        getTables.getPs().setString(1, dbConn.getCatalog());
        getTables.getPs().setString(2, schema.getName());
        getTables.getPs().setString(3, "BASE TABLE");
      });

      ResultSet rs = getTables.executeQuery();
      try {
        String tableName = "";
        if (rs != null) {
          while (rs.next()) {
            tableName = rs.getString("TABLE_NAME");
            if (excludeTableList != null && excludeTableList.contains(tableName)) {
              continue;
			}

            getTableIndexes(tableName);
          }
        }
      } finally {
        MTKConnection.closeResultSet(rs);
      }
    } else {
      String[] tableNames = commaSepTableNames.split(",");
      for (String name:tableNames) {
        getTableIndexes(name);
      }
    }

    // Repeated names get a counter suffix: three indexes named idx become idx, idx1 and idx2.
    IndexList list = schema.getIndexes();

    if (list != null && list.size() > 0) {
      Index index = null;
      String name = null;
      ArrayList<String> indexNames = new ArrayList<>();
      // Sized to the list, since the number of distinct names can never exceed the number of
      // indexes.
      int[] indexCount = new int[list.size()];
      for (int i = 0; i < list.size(); i++) {
        index = list.get(i);
        name = index.getName();
        if (indexNames.contains(name)) {
          // Make duplicate index names unique by appending a counter
          indexCount[(indexNames.indexOf(name))]++;
          index.setName(name + indexCount[(indexNames.indexOf(name))]);
        } else {
          indexNames.add((name));
          indexCount[(indexNames.indexOf(name))] = 0;
        }
      }
    }
  }

  /**
   * Reads one table's non-constraint indexes, one row per key column, and adds an Index per name
   * to the schema, with uniqueness taken from its first row. It builds and prepares a new
   * statement on every call and stores it in the shared getIndexes field.
   */
  private void getTableIndexes(String tableName) throws SQLException {

    Hashtable<String, Index> cache = new Hashtable<>();
    Index index = null;
    String colName = null;
    Column column = null;
    ResultSet rs = null;

    // The lowercased name is used both for the object id and for the getTable call that owns each
    // Index.
    if (!isCaseSensitiveDBCollation)
      tableName = tableName.toLowerCase();

    if (isVersion2005OrGreater()) {
      // Primary key and unique-constraint indexes are left out because they are read as
      // constraints. The query returns one row per key column, in key order; INCLUDE columns
      // are left out.
      getIndexesStr = "SELECT i.name AS INDEX_NAME, c.name AS COLUMN_NAME, IS_UNIQUE FROM sys.indexes AS i "
              + "INNER JOIN sys.index_columns AS ic "
              + "ON i.object_id = ic.object_id "
              + "AND i.index_id = ic.index_id "
              + "INNER JOIN sys.columns AS c "
              + "ON ic.object_id = c.object_id "
              + "AND c.column_id = ic.column_id "
              + "WHERE i.is_primary_key <> 1 "
              + "AND is_unique_constraint <> 1 "
              + "AND ic.is_included_column = 0 "
              + "AND i.object_id = OBJECT_ID(?) "
              + "ORDER BY INDEX_NAME, key_ordinal ASC";

    } else {
      //2000 data: skip indexes that back a constraint
      getIndexesStr = "SELECT i.name AS INDEX_NAME, "
              + "c.name AS COLUMN_NAME, "
              + "indexproperty(i.id, i.name, 'IsUnique') as IS_UNIQUE "
              + "FROM sysindexes AS i "
              + "     INNER JOIN sysindexkeys AS ic "
              + "        ON i.id = ic.id AND i.indid = ic.indid "
              + "     INNER JOIN syscolumns AS c "
              + "        ON ic.id = c.id AND c.colid = ic.colid "
              + " WHERE i.id = OBJECT_ID(?) "
              + " AND not exists (select 1 from sysconstraints AS sc "
              + "    join sysobjects AS so "
              + "        ON so.id = sc.constid AND so.name=i.name "
              + "    where sc.colid = 0) "
              + "ORDER BY INDEX_NAME, keyno ASC ";

    }

    final String tableNameLocal = tableName;

    // Recreated for each table because the query text is rebuilt on every call.
    getIndexes = new ValidatedPreparedStatement(this, getIndexesStr);

    getIndexes.setQueryParameters(() -> {
      getIndexes.getPs().setString(1, "[" + schema.getName() + "].[" + tableNameLocal + "]");
    });

    rs = getIndexes.executeQuery();

    if (rs != null) {
      try {
        String indexName = null;
        boolean isUnique = false;
        while (rs.next()) {
          indexName = rs.getString("INDEX_NAME");

          if (!isCaseSensitiveDBCollation)
            indexName = indexName.toLowerCase();

          if (!cache.containsKey(indexName)) {
            index = new Index(getTable(tableName), indexName);
            // Uniqueness is read as text and counts only when it equals "1".
            if (rs.getString("IS_UNIQUE").equalsIgnoreCase("1")) {
              isUnique = true;
            } else {
              isUnique = false;
            }
            index.setUnique(isUnique);
            cache.put(indexName, index);
            schema.addIndex(index);
          } else {
            index = cache.get(indexName);
          }

          colName = rs.getString("COLUMN_NAME");

          if (!isCaseSensitiveDBCollation)
            colName = colName.toLowerCase();

          // Index column names are not wrapped in quotes here; case sensitivity is recorded on the
          // Column, unlike constraint columns, which are quoted.
          column = new Column(colName);
          column.setCaseSensitive(isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN));
          index.addColumn(column);
        }
      } finally {
        MTKConnection.closeResultSet(rs);
      }
    }
    cache.clear();
    cache = null;
  }

  @Override
  protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException {

  }

  /**
   * Maps a SQL Server type name to its ENTERPRISEDB target name and returns any unmatched name
   * unchanged. The order of tests matters: ("NVARCHAR", -1) becomes CLOB before the plain NVARCHAR
   * rule can make it VARCHAR, while ("NVARCHAR", 50) becomes VARCHAR. Identity suffixes added by
   * getTable pick SERIAL or BIGSERIAL.
   */
  String toEDBType(String typeName, int columnSize) {

    if (typeName.equalsIgnoreCase("varchar(max)") || typeName.equalsIgnoreCase("nvarchar(max)") || (typeName.equalsIgnoreCase("varchar")
            && columnSize == -1) || (typeName.equalsIgnoreCase("nvarchar") && columnSize == -1) || typeName.equalsIgnoreCase("ntext") || typeName.equalsIgnoreCase("text")) {
      typeName = "CLOB";
    } else if (typeName.equalsIgnoreCase("nchar")) {
      typeName = "CHAR";
    } else if (typeName.equalsIgnoreCase("nvarchar")) {
      typeName = "VARCHAR";
    } else if (typeName.toLowerCase().startsWith("int identity")) {
      typeName = "SERIAL";
    } else if (typeName.toLowerCase().startsWith("decimal identity")) {
      typeName = "BIGSERIAL";
    } else if (typeName.toLowerCase().startsWith("numeric identity")) {
      typeName = "BIGSERIAL";
    } else if (typeName.toLowerCase().startsWith("smallint identity")) {
      typeName = "SERIAL";
    } else if (typeName.toLowerCase().startsWith("bigint identity")) {
      typeName = "BIGSERIAL";
    } else if (typeName.toLowerCase().startsWith("tinyint identity")) {
      typeName = "SERIAL";
    } else if (typeName.equalsIgnoreCase("SMALLMONEY")) {
      typeName = "MONEY";
    } else if (typeName.equalsIgnoreCase("IMAGE")) {
      typeName = "BYTEA";
    } else if (typeName.equalsIgnoreCase("smalldatetime")) {
      typeName = "TIMESTAMP";
    } else if (typeName.equalsIgnoreCase("DECIMAL")) {
      typeName = "NUMERIC";
    } else if (typeName.equalsIgnoreCase("REAL")) {
      typeName = "FLOAT(24)";
    } else if (typeName.equalsIgnoreCase("DOUBLE PRECISION")) {
      typeName = "FLOAT";
    } else if (typeName.equalsIgnoreCase("timestamp")) {
      // SQL Server timestamp is a binary row version rather than a date, hence the byte type.
      typeName = "bytea";
    } else if (typeName.equalsIgnoreCase("TINYINT")) {
      typeName = "SMALLINT";
    }
    return typeName;
  }

  /**
   * Same mapping as toEDBType except that long character types map to text instead of CLOB;
   * ("VARCHAR", -1) gives text and "TINYINT identity" gives SERIAL.
   */
  String toPGType(String typeName, int columnSize) {

    if (typeName.equalsIgnoreCase("varchar(max)") || typeName.equalsIgnoreCase("nvarchar(max)") || (typeName.equalsIgnoreCase("varchar")
            && columnSize == -1) || (typeName.equalsIgnoreCase("nvarchar") && columnSize == -1) || typeName.equalsIgnoreCase("ntext") || typeName.equalsIgnoreCase("text")) {
      typeName = "text";
    } else if (typeName.equalsIgnoreCase("nchar")) {
      typeName = "CHAR";
    } else if (typeName.equalsIgnoreCase("nvarchar")) {
      typeName = "VARCHAR";
    } else if (typeName.toLowerCase().startsWith("int identity")) {
      typeName = "SERIAL";
    } else if (typeName.toLowerCase().startsWith("decimal identity")) {
      typeName = "BIGSERIAL";
    } else if (typeName.toLowerCase().startsWith("numeric identity")) {
      typeName = "BIGSERIAL";
    } else if (typeName.toLowerCase().startsWith("smallint identity")) {
      typeName = "SERIAL";
    } else if (typeName.toLowerCase().startsWith("bigint identity")) {
      typeName = "BIGSERIAL";
    } else if (typeName.toLowerCase().startsWith("tinyint identity")) {
      typeName = "SERIAL";
    } else if (typeName.equalsIgnoreCase("SMALLMONEY")) {
      typeName = "MONEY";
    } else if (typeName.equalsIgnoreCase("IMAGE")) {
      typeName = "BYTEA";
    } else if (typeName.equalsIgnoreCase("smalldatetime")) {
      typeName = "TIMESTAMP";
    } else if (typeName.equalsIgnoreCase("DECIMAL")) {
      typeName = "NUMERIC";
    } else if (typeName.equalsIgnoreCase("REAL")) {
      typeName = "FLOAT(24)";
    } else if (typeName.equalsIgnoreCase("DOUBLE PRECISION")) {
      typeName = "FLOAT";
    } else if (typeName.equalsIgnoreCase("timestamp")) {
      typeName = "bytea";
    } else if (typeName.equalsIgnoreCase("TINYINT")) {
      typeName = "SMALLINT";
    }
    return typeName;
  }

  /*
   * TODO - Substitute with the other isCaseSensitive when MetaData refactoring is complete
   */
  @Override
  public boolean isCaseSensitive(String identifierName, MTKConstants.ObjectTypes identifierSchemaType) {
    // Returns true when the name fails the target identifier test, and callers then wrap it in
    // double quotes; the global escapeKeywords flag picks the test that also considers the object
    // type.
    if(MigrationToolkit.escapeKeywords)
      return !Utility.isValidEDBIdentifier(identifierName, identifierSchemaType);
    else
      return !Utility.hasValidEDBIdentifierPattern(identifierName);
  }

  public boolean isVersion2005OrGreater() throws SQLException {
    // Major version 9 or higher selects the sys.* catalog queries throughout; lower versions use
    // the older system tables.
    return metaData.getDatabaseMajorVersion() >= 9;
  }

  private SQLException processException(SQLException exp) {
    return exp;
  }

  /**
   * Doubles every single quote and backslash: "it's" becomes "it''s" and "a\b" becomes "a\\b".
   */
  protected static String escape(String s) {
    StringBuilder sb = new StringBuilder();
    int length = s.length();
    for (int i = 0; i < length; i++) {
      char c = s.charAt(i);
      sb.append(c);
      if (c == '\'') {
        sb.append('\'');
      }
      if (c == '\\') {
        sb.append('\\');
      }
    }
    return sb.toString();
  }

  /*
   * Replaces [ and ] with double quotes and lowercases all characters
   * that are not enclosed in single quotes.
   */
  public static String parseCheckConstraintClause(String inputString) {

    // Input must be non-empty, because the last character is read by a substring call after the
    // loop.
    StringBuilder result = new StringBuilder();
    boolean quotedString = false;
    String currChar;
    String nextChar;

    // Stops one character early so nextChar always exists; a doubled quote inside a literal is
    // copied as a pair and both characters are consumed. For example "([A]='X')" becomes
    // "("a"='X')".
    for (int i = 0; i < (inputString.length() - 1); i++) {
      currChar = inputString.substring(i, i + 1);
      nextChar = inputString.substring(i + 1, i + 2);

      // if currChar is not ' and and quotedString flag is false
      if ((!quotedString) && (!currChar.equals("'"))) {
        if (currChar.equals("[") || currChar.equals("]")) {
          result.append("\"");
        } else {
          result.append(currChar.toLowerCase());
        }
      } // else if quotedString flag is false and currChar is an '
      else if (!quotedString && currChar.equals("'")) {
        result.append(currChar);
        quotedString = true;
      } // else if quotedString flag is true and currChar is an ' and nextChar is a ' as well
      // append '' and increment i
      else if (quotedString && currChar.equals("'") && nextChar.equals("'")) {
        result.append("''");
        i++;
      } // else if quotedString flag is true and currChar is an '
      // append ' and set quotedString flag to false
      else if (quotedString && currChar.equals("'")) {
        result.append(currChar);
        quotedString = false;
      } // else if we reach this point, cur char is just something that we will append as is
      else {
        // Inside a literal every character, brackets included, is copied unchanged.
        result.append(currChar);
      }
    } // end of for loop

    // make sure that we append the last character that the loop missed
    result.append(inputString.substring(inputString.length() - 1));

    return result.toString();
  }

  @Override
  public boolean supportsSynonyms() {
    return false; // synonyms are not supported
  }

  @Override
  public String getVersion() {

    return "";

  }

  /**
   * Prepares a statement only on major version 9 or higher; getPublicSynonyms returns early on
   * older servers, so the unprepared statement is never used. Names are inserted directly as a SQL
   * list.
   */
  @Override
  protected void initSynonymStatement(String commaSepSynNames, String commaSepExcludeSynNames) throws SQLException {

    if (isVersion2005OrGreater()) {
      getSynonymStr = "select name, base_object_name " + "from sys.synonyms "
              + "WHERE schema_name(schema_id)= ? ";
      if (commaSepSynNames != null)
        getSynonymStr += " AND name IN (" + commaSepSynNames + ")";
      getSynonymStr += " ORDER BY name";
      getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
    }
  }

  @Override
  protected void initAllPublicSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initInvalidObjectsStatement() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initAllPrivateSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Prepares nothing, and getSequences is empty too, so sequences are never read.
   */
  @Override
  protected void initSequenceStatement(String commaSepSequenceNames, String commaSepExcludeSequenceNames) throws SQLException {

  }

  /**
   * One statement serves both getProcedures and getFunctions, which bind the object type code
   * first and the schema second. Rows are ordered by creation and then by syscomments colid, so
   * the text parts of one object arrive together.
   */
  @Override
  protected void initProcStatement(String commaSepProcNames, String commaSepExcludeProcNames) throws SQLException {
    if (isVersion2005OrGreater()) {
      getProcsStr = "select o.name,c.text "
              + "from sys.objects o "
              + "INNER JOIN syscomments c ON c.id=o.object_id "
              + "INNER JOIN sys.schemas sch ON sch.schema_id=o.schema_id "
              + "where o.type=? "
              + "and sch.name=?";
      if (commaSepProcNames != null) {
        getProcsStr += " AND o.name IN (" + commaSepProcNames + ") ";
      }
      getProcsStr += " ORDER BY  o.create_date, c.colid";
    } else {
      getProcsStr = "select o. name, o.type, c.text "
              + "from sysobjects o "
              + " INNER JOIN syscomments c ON c.id=o.id "
              + " and o.type=? and user_name(o.uid)=?";


      if (commaSepProcNames != null) {
        getProcsStr += " AND o.name IN (" + commaSepProcNames + ") ";
      }
      getProcsStr += " ORDER BY o.crdate, c.colid";
    }
    getProcs = conn.getConnection().prepareStatement(getProcsStr);
  }

  /**
   * Packages are never read; this and getPackages do nothing.
   */
  @Override
  protected void initPackageStatement(String commaSepPackageNames, String commaSepExcludePackageNames) throws SQLException {

  }

  /**
   * Both branches leave out INSTEAD OF triggers and return one row per syscomments text part,
   * ordered by trigger then colid. triggering_event reports only the first matching event, so a
   * trigger on insert and update reports INSERT.
   */
  @Override
  protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
    if (isVersion2005OrGreater()) {
      getTriggersStr = "SELECT sys1.name trigger_name, "
              + "sys2.name table_name,"
              + "SCHEMA_NAME(tbl.schema_id) schema_name, "
              + "c.text trigger_body, "
              + "c.encrypted is_encripted, "
              + "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1 "
              + "  THEN 0 ELSE 1 END trigger_enabled, "
              + "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 "
              + "   THEN 'INSERT' WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 "
              + "   THEN 'UPDATE' WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 "
              + "   THEN 'DELETE' END triggering_event, "
              + "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1 "
              + "  THEN 'INSTEAD OF' ELSE 'AFTER' END trigger_type "
              + "FROM sysobjects sys1 JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id "
              + "JOIN syscomments c ON sys1.id = c.id "
              + "JOIN sys.tables tbl ON tbl.object_id=sys1.parent_obj "
              + "WHERE sys1.xtype = 'TR' "
              + "AND OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') <> 1 "
              + "AND SCHEMA_ID(?)=tbl.schema_id";
      if (commaSepTableNames != null) {
        getTriggersStr += " AND sys2.name IN (" + commaSepTableNames + ") ";
      }
      getTriggersStr += " ORDER BY sys1.id, c.colid";
    } else {
      getTriggersStr = "SELECT sys1.name trigger_name, "
              + " sys2.name table_name,user_name(sys2.uid) schema_name, "
              + "c.text trigger_body, "
              + " c.encrypted is_encripted, "
              + "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1 "
              + "  THEN 0 ELSE 1 END trigger_enabled, "
              + "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 "
              + "   THEN 'INSERT' WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 "
              + "   THEN 'UPDATE' WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 "
              + "   THEN 'DELETE' END triggering_event, "
              + "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1 "
              + "  THEN 'INSTEAD OF' ELSE 'AFTER' END trigger_type "
              + "FROM sysobjects sys1 JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id "
              + "JOIN syscomments c ON sys1.id = c.id "
              + "WHERE sys1.xtype = 'TR' "
              + "AND OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') <> 1 "
              + "AND USER_ID(?)=sys2.uid ";
      if (commaSepTableNames != null) {
        getTriggersStr += " AND sys2.name IN (" + commaSepTableNames + ") ";
      }
      getTriggersStr += " ORDER BY sys1.id, c.colid";
    }
    // The single schema placeholder is bound in getTriggers.
    getTriggers = new ValidatedPreparedStatement(this, getTriggersStr);
  }

  /**
   * Adds one Synonym per row, with brackets removed from the base object name, so "[dbo].[t]"
   * becomes "dbo.t".
   */
  @Override
  protected void getPublicSynonyms() throws SQLException {
    if (!isVersion2005OrGreater()) {
      return;
    }
    writeLog("Getting Synonym Definitions");
    ResultSet rs = null;
    try {
      getSynonyms.setString(1, schema.getName());
      rs = getSynonyms.executeQuery();
      while (rs.next()) {
        Synonym ps = new Synonym(getSchema().getName());
        ps.setSynname(rs.getString("name"));
        String tblName = rs.getString("base_object_name");
        if (tblName != null) {
          tblName = tblName.replace("[", "");
          tblName = tblName.replace("]", "");
        }
        ps.setSynobjname(tblName);
        if (ps != null) {
          schema.addSynonym(ps);
        }
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
  }

  @Override
  protected void getAllPublicSynonyms() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getAllPrivateSynonyms() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Creates one Trigger per name and appends each further text part of the same trigger to its
   * body. The table is resolved again through getTable, and owner names are set empty.
   */
  @Override
  protected void getTriggers() throws SQLException {
    writeLog("Getting Trigger Definitions");
    ResultSet rs = null;
    try {
      getTriggers.setQueryParameters(() -> {
        getTriggers.getPs().setString(1, schema.getName());
      });

      rs = getTriggers.executeQuery();
      Trigger trigger = null;
      while (rs.next()) {
        String TriggerName = rs.getString("trigger_name");
        // The quoted form is also what the continuation test below compares, so both sides use the
        // same spelling.
        if (isCaseSensitive(TriggerName, MTKConstants.ObjectTypes.TABLE)) {
          TriggerName = "\"" + TriggerName + "\"";
        }
        String trigger_body = rs.getString("trigger_body");
        // A body longer than one syscomments row comes in several rows, in colid order; a further
        // row of the same trigger is appended to its body.
        if (trigger != null && trigger.getName().equals(TriggerName)) {
          trigger.setBody(trigger.getBody() + trigger_body);
          continue;
        }
        trigger = new Trigger(TriggerName);
        // The trigger is registered under the table name as the catalog returns it, while getTable
        // may lowercase its own copy.
        trigger.setDetails(getTable(rs.getString("table_name")), rs.getString("trigger_type"), rs.getString("triggering_event"));
        trigger.setOwnerName("");
        trigger.setTableOwnerName("");
        trigger.setBody(trigger_body);
        schema.addTableTrigger(rs.getString("table_name"), trigger);
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
  }

  @Override
  protected void getSequences() throws SQLException {

  }

  @Override
  protected void getPackages() throws SQLException {

  }

  /**
   * Binds type code P, then merges rows by full name, searching the list from its end, so each
   * later text part of a procedure goes to the entry already added.
   */
  @Override
  protected void getProcedures() throws SQLException {
    writeLog("Getting Procedure Definitions");
    ResultSet rs = null;
    try {
      getProcs.setString(1, "P");
      getProcs.setString(2, schema.getName());

      rs = getProcs.executeQuery();
      while (rs.next()) {
        // Case sensitivity of the name decides whether the Procedure treats its name as quoted.
        boolean procNameCaseSensitive = isCaseSensitive(rs.getString("name"), MTKConstants.ObjectTypes.TYPE);
        Procedure proc = new Procedure(rs.getString("name"), null, procNameCaseSensitive);
        proc.setSQL(rs.getString("text"));
        ProcedureList pl = schema.getProcedures();
        boolean updated = false;
        // The list is searched from the end. A name already present has this row's SQL appended
        // instead of getting a second entry.
        for (int i = pl.size() - 1; i >= 0; i--) {
          if (pl.get(i).getFullName().equals(proc.getFullName())) {
            pl.get(i).setSQL(proc.getSQL());
            updated = true;
            break;
          }
        }
        if (!updated) {
          schema.addProcedure(proc);
        }
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
  }

  /**
   * Binds type code FN, which in the system catalog marks scalar SQL functions, and merges text
   * parts by full name like getProcedures.
   */
  @Override
  protected void getFunctions() throws SQLException {
    writeLog("Getting Function Definitions");
    ResultSet rs = null;
    try {
      getProcs.setString(1, "FN");
      getProcs.setString(2, schema.getName());
      rs = getProcs.executeQuery();
      while (rs.next()) {
        Function func = new Function(rs.getString("name"), null);
        func.setSQL(rs.getString("text"));
        FunctionList fl = schema.getFunctions();
        boolean updated = false;
        for (int i = fl.size() - 1; i >= 0; i--) {
          if (fl.get(i).getFullName().equals(func.getFullName())) {
            fl.get(i).setSQL(func.getSQL());
            updated = true;
            break;
          }
        }
        if (!updated) {
          schema.addFunction(func);
        }
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
  }

  /**
   * Runs each part between delimiters in order on one Statement; an empty script runs nothing. The
   * first failure stops the loop and is rethrown as MTKException, and the statement is closed in
   * every case.
   */
  @Override
  public void executeScript(String sql) throws MTKException {
    Statement stmt = null;
    try {
      if (sql.compareTo("") != 0) {
        stmt = dbConn.createStatement();
        String[] arrSQL = sql.split(SQL_STATEMENT_DELIMITER);
        for (int i = 0; i < arrSQL.length; i++) {
          stmt.execute(arrSQL[i]);
        }
      }
    } catch (SQLException se) {
      throw new MTKException(se);
    } finally {
      MTKConnection.closeStatement(stmt);
    }
  }

  /**
   * True when the current database's collation name contains CS or BIN, e.g. Latin1_General_CS_AS
   * or Latin1_General_BIN2; a name such as SQL_Latin1_General_CP1_CI_AS gives false.
   */
  public boolean hasCaseSensitiveDBCollation() throws SQLException {

    boolean caseSensitiveFlag = false;

    ResultSet rs = null;

    final String caseSensitiveQuery = "SELECT 1 FROM sys.databases "
              +"WHERE name= DB_NAME() "
	          +" AND (collation_name LIKE '%CS%' OR collation_name LIKE '%BIN%')";


    PreparedStatement caseSensitiveStmt = dbConn.prepareStatement(caseSensitiveQuery);
    try {
      rs = caseSensitiveStmt.executeQuery();
      if (rs.next()) {
        caseSensitiveFlag = true;
      }
    } finally {
      MTKConnection.closeResultSet(rs);
      MTKConnection.closeStatement(caseSensitiveStmt);
    }
    return caseSensitiveFlag;
  }

  /**
   * Scans every schema and compares names in Java with equals, so the match is case-sensitive:
   * "DBO" does not find "dbo".
   */
  @Override
  public boolean schemaExists(String schemaName) throws SQLException { 
    boolean schemaFlag = false;

    ResultSet rs = null;
    
    String schemaQuery = null;
    
    PreparedStatement schemaStmt = null;
    

    schemaQuery = "SELECT SCHEMA_NAME(schema_id) FROM sys.schemas ";

    
    
      schemaStmt = dbConn.prepareStatement(schemaQuery);
    

    try {
      rs = schemaStmt.executeQuery();
      
      while(rs.next()) {
      if(rs.getString(1).equals(schemaName)) {
        schemaFlag = true;
        break;
      	}
      }
    } finally {
      MTKConnection.closeResultSet(rs);
      MTKConnection.closeStatement(schemaStmt);
    }
    return schemaFlag;
  }
  
  /**
   * Drops all constraints and indexes of the table.
   */
  @Override
  public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException {
    // Table Constraints
    dropTableConsts(sourceDBType, table, true, true, true, true);

    // Drop indexes, keeping a backup of their definitions when the source is SQL Server
    dropTableIndexesDefs(table, sourceDBType == MTKConstants.DATABASE_TYPE.SQLSERVER);
  }

  /**
   * Drops given constraint type of given table.
   */
  @Override
  public void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType) throws MTKException {
    // Each constraint type sets exactly one of the four flags, in parameter order primary key,
    // check, foreign key, unique; any other type drops nothing.
    switch (constType) {
      case PRIMARY_KEY:
        dropTableConsts(sourceDBType, table, true, false, false, false);
        break;

      case CHECK:
        dropTableConsts(sourceDBType, table, false, true, false, false);
        break;

      case FOREIGN_KEY:
        dropTableConsts(sourceDBType, table, false, false, true, false);
        break;

      case UNIQUE:
        dropTableConsts(sourceDBType, table, false, false, false, true);
        break;

      default:
        break;
    }
  }

  /**
   * Drops primary key, foreign keys, uniques and check constraints of table.
   */
  protected void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, boolean dropPKConst, boolean dropCKConst, boolean dropFKConst, boolean dropUniqueConst) throws MTKException {
    // Runs in two phases: when tables are selected by list or exclusion, foreign keys in other
    // tables that reference this table are dropped first; then the table's own constraints of the
    // chosen kinds are dropped.
    try {
      // Both lookups use the target schema name and the target-compatible table name with
      // enclosing quotes removed; referencing foreign keys are dropped whatever dropFKConst says.
      if (this.commaSepTableNames != null || this.excludeTableList != null) {
        // With a subset configuration, drop all foreign key constraints which reference the current table
        if (psFKConsts == null) {
          psFKConsts = new ValidatedPreparedStatement(this, sqlFKConsts);
        } else {
          psFKConsts.clearParameters();
        }

        psFKConsts.setQueryParameters(() -> {
          psFKConsts.getPs().setString(1, Utility.removeEnclosingQuotes(table.getTargetSchemaName()));
          psFKConsts.getPs().setString(2, Utility.removeEnclosingQuotes(table.getEDBCompatibleName()));
        });

        try (ResultSet rs = psFKConsts.executeQuery()) {
          while (rs.next()) {
            String constName = rs.getString(1);
            String tableName = rs.getString(2).trim();

            if (isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE)) {
              constName = "\"" + constName + "\"";
            }

            // The ALTER targets the referencing table from column 2, not the table being
            // processed.
            executeScriptValidated("ALTER TABLE " + Utility.getCaseSensitiveName(sourceDBType, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false, table.getTargetSchemaName(), tableName)
                    + " DROP CONSTRAINT " + constName);
          }
        } catch (SQLException se) {
          throw new MTKException(se);
        }
      }
      if (psConsts == null) {
        psConsts = new ValidatedPreparedStatement(this, sqlConsts);
      } else {
        psConsts.clearParameters();
      }
      psConsts.setQueryParameters(() -> {
        psConsts.getPs().setString(1, Utility.removeEnclosingQuotes(table.getTargetSchemaName()));
        psConsts.getPs().setString(2, Utility.removeEnclosingQuotes(table.getEDBCompatibleName()));
      });
      try {
        try (ResultSet rs = psConsts.executeQuery()) {
          while (rs.next()) {
            String constName = rs.getString(1);
            String constType = rs.getString(2).trim();

            if (isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE)) {
              constName = "\"" + constName + "\"";
            }

            if (constType.equalsIgnoreCase("C")) {
              // The check flag is set even when check constraints are kept, so the Table records
              // that it has them.
              table.setHasCheckConst(true);
            }

            // A row is skipped when its kind is not selected; with only dropPKConst true, F, C, UQ
            // and D rows are all skipped. Defaults are never dropped.
            if (((constType.equalsIgnoreCase("PK") && !dropPKConst) || (constType.equalsIgnoreCase("F") && !dropFKConst))
                    || (constType.equalsIgnoreCase("C") && !dropCKConst)
                    || (constType.equalsIgnoreCase("UQ") && !dropUniqueConst)
                    || constType.equalsIgnoreCase("D")) // Defaults are not dropped here
            {
              continue;
            }

            executeScriptValidated("ALTER TABLE " + table.getTargetSchemaFullyQualifiedName(sourceDBType, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false) + " DROP CONSTRAINT "
                    + constName);
          }

        }
      } catch (SQLException se) {
        throw new MTKException(se);
      }
    } catch (SQLException se) {
      throw new MTKException(se);
    }
  }

  /**
   * Synchronized because it shares psIndexesDefs across calls. Drops each remaining index with
   * DROP INDEX name ON schema.table; with createBackup it collects the IndexType values, stores
   * them in mapTableIndexesDefs under the qualified table name when there is at least one, and
   * returns them. Without a backup it returns null.
   */
  protected synchronized ArrayList<String> dropTableIndexesDefs(Table table, boolean createBackup) throws MTKException {
    ResultSet rs = null;
    ArrayList<String> listTableIndexesDefs = null;
    if (createBackup) {
      listTableIndexesDefs = new ArrayList<>();
    }
    try {
      if (psIndexesDefs == null) {
        psIndexesDefs = new ValidatedPreparedStatement(this, sqlIndexesDefs);
      } else {
        psIndexesDefs.clearParameters();
      }
      psIndexesDefs.setQueryParameters(() -> {
        psIndexesDefs.getPs().setString(1, Utility.removeEnclosingQuotes(table.getTargetSchemaName()));
        psIndexesDefs.getPs().setString(2, Utility.removeEnclosingQuotes(table.getEDBCompatibleName()));
      });

      rs = psIndexesDefs.executeQuery();

      String tempTargetSchemaName = table.getTargetSchemaName();
      // The schema name is quoted when it fails the identifier test, while the table name is
      // appended as stored.
      if (isCaseSensitive(tempTargetSchemaName, MTKConstants.ObjectTypes.TABLE)) {
        tempTargetSchemaName = "\"" + tempTargetSchemaName + "\"";
      }

      while (rs.next()) {
        String indexName = rs.getString(1);
        if (createBackup) {
          listTableIndexesDefs.add(rs.getString(2));
        }
        if (isCaseSensitive(indexName, MTKConstants.ObjectTypes.TABLE)) {
          indexName = "\"" + indexName + "\"";
        }

        // dropTableConstsAndIndexes drops constraints first, so indexes that backed primary key or
        // unique constraints are already gone by the time this query runs.
        executeScriptValidated("DROP INDEX " + indexName + " ON " + tempTargetSchemaName + "." + table.getName());
      }

      if (createBackup && listTableIndexesDefs.size() > 0) {
        mapTableIndexesDefs.put(table.getTargetSchemaQualifiedName(), listTableIndexesDefs);
      }

      return listTableIndexesDefs;
    } catch (SQLException se) {
      throw new MTKException(se);
    } finally {
      // A failure while closing is ignored so that it cannot replace the result or the exception
      // from the try block.
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException se) {}
      }
    }
  }

  /**
   * Like the other unsupported operations below, this throws an unchecked exception that handlers
   * for SQLException do not catch.
   */
  @Override
  public String[] getSchemas() throws SQLException {
    throw new UnsupportedOperationException("Schemas are not supported yet.");
  }

  @Override
  protected void initDBLinkStatement() throws SQLException {
    // TODO Not yet implemented
    throw new UnsupportedOperationException("DB Links are not supported.");
  }

  @Override
  protected void getDBLinks() throws SQLException {
    // TODO Not yet implemented
    throw new UnsupportedOperationException("DB Links are not supported.");
  }

  @Override
  protected void getRoles() throws SQLException {
    // TODO Not yet implemented
    throw new UnsupportedOperationException("Roles are not supported yet.");
  }

  @Override
  protected void getUsers() throws SQLException {
    // TODO Not yet implemented
    throw new UnsupportedOperationException("Users are not supported yet.");
  }

  @Override
  protected void initRoleStatement(String commaSepRoleNames) throws SQLException {
    // TODO Not yet implemented
    throw new UnsupportedOperationException("Roles are not supported yet.");
  }

  @Override
  protected void initUserStatement(String commaSepUserNames) throws SQLException {
    // TODO Not yet implemented
    throw new UnsupportedOperationException("Users are not supported yet.");
  }

  @Override
  protected void initGrantStatement(String[] commaSepUserNamesArray) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getGrants() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isDBConnectionValid() {
    try {
      // A null or closed connection is invalid; the named driver class is accepted without
      // probing, and any other connection must pass isValid within 60 seconds.
      if (this.dbConn == null || this.dbConn.isClosed()){
        return false;
      }
      if (this.dbConn.getClass().getName().equals("net.sourceforge.jtds.jdbc.JtdsConnection") || this.dbConn.isValid(60)){
        return true;
      } else {
        Utility.getLogger().debug("Database connection is not valid!");
        return false;
      }
    } catch (SQLException ex) {
      // A SQLException is logged and reported as an invalid connection rather than rethrown.
      Utility.getLogger().error("Failed to validate database connection. Reason: " + ex.getMessage(), ex);
    }
    return false;
  }

  @Override
  public int getDBServerMajorVersion() {
    // Read once from the driver and cached; a failed read is logged and leaves the cache empty, so
    // the next call tries again.
    if (this.conn != null && this.dbMajorVersion == null){
      try {
        this.dbMajorVersion = this.conn.getConnection().getMetaData().getDatabaseMajorVersion();
      } catch (SQLException ex) {
        Logger.getLogger(MetaData.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    return this.dbMajorVersion;
  }

  @Override
  public int getDBServerMinorVersion() {
    // Cached the same way as the major version.
    if (this.conn != null && this.dbMinorVersion == null){
      try {
        this.dbMinorVersion = this.conn.getConnection().getMetaData().getDatabaseMinorVersion();
      } catch (SQLException ex) {
        Logger.getLogger(MetaData.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    return this.dbMinorVersion;
  }

  @Override
  protected void initRulesStatement(String commaSepRuleNames) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getRules() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initGroupsStatement(String commaSepGroupNames) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getGroups() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }


  @Override
  public String getDatabaseName() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initDomainsStatement(String commaSepDomainNames) throws SQLException {
    // Lists the schema's user-defined types together with their base types; max_length is in
    // bytes, so Unicode lengths are halved later. Domain names are inserted as a SQL list, and the
    // schema is bound in getDomains.
    getDomainsStr =
        "SELECT t.name AS domain_name, u.name AS data_type, t.max_length as data_length, t.precision as data_precision, t.scale as data_scale, t.collation_name, t.is_nullable\n" +
        "FROM sys.types t, sys.schemas s, sys.types u\n" +
        "WHERE t.schema_id = s.schema_id and s.name = ?\n" +
        "AND t.system_type_id = u.user_type_id\n" +
        "AND t.is_user_defined = 1";
    if (commaSepDomainNames != null && commaSepDomainNames.trim().length() > 0) {
      getDomainsStr = new StringBuilder(getDomainsStr).append(" AND t.name IN (").append(commaSepDomainNames).append(")").toString();
    }

    getDomains = conn.getConnection().prepareStatement(getDomainsStr);
  }

  /**
   * Creates one Domain per row of the domain statement, which initDomainsStatement must already
   * have prepared.
   */
  @Override
  protected void getDomains() throws SQLException {
    getDomains.setString(1, schema.getName());
    ResultSet rs = getDomains.executeQuery();
    try {
      while(rs.next()) {
        Domain d = new Domain(rs.getString("domain_name"));
        setDomainAttributes(d, rs);
        schema.addDomain(d);
      }
    } finally {
      MTKConnection.closeResultSet(rs);
    }
  }

  /**
   * Sets the base type, length, precision and scale, then supplies a callback that builds the full
   * type string: NVARCHAR of 100 bytes gives VARCHAR(50), VARCHAR of 30 gives VARCHAR(30),
   * DECIMAL(10,2) keeps both numbers, and a length of -1 leaves a bare name. A non-nullable type
   * gets " NOT NULL " appended.
   */
  private void setDomainAttributes(Domain domain, ResultSet rs) throws SQLException {
    domain.initialize(rs.getString("data_type"), rs.getInt("data_length"), rs.getInt("data_precision"), rs.getInt("data_scale"), "");

    // Read into a final local so the callback uses this row's value and not whatever the result
    // set holds when the callback runs.
    final boolean isNullable = rs.getBoolean("is_nullable");

    domain.setAttributes((d) -> {
      String fullDataTypeString = d.getDataType();
      String dataType = d.getDataType();

      // Renamed before the branches below, which still test the original name, so NVARCHAR keeps
      // its halved length on the new name.
      if (dataType.equalsIgnoreCase("NVARCHAR")){
        fullDataTypeString = "VARCHAR";
      }

      if (dataType.equalsIgnoreCase("IMAGE") || dataType.equalsIgnoreCase("BINARY") || dataType.equalsIgnoreCase("VARBINARY")){
        fullDataTypeString = "BYTEA";
      } else if (dataType.equalsIgnoreCase("DATETIME")){
        fullDataTypeString = "TIMESTAMP(3)";
      } else if (dataType.equalsIgnoreCase("DATETIME2")){
        fullDataTypeString = "TIMESTAMP(6)";
      } else if (dataType.equalsIgnoreCase("SMALLDATETIME")){
        fullDataTypeString = "TIMESTAMP";
      } else if (dataType.equalsIgnoreCase("DATETIMEOFFSET")){
        fullDataTypeString = "TIMESTAMPTZ";
      } else if (dataType.equalsIgnoreCase("SMALLMONEY")){
        fullDataTypeString = "MONEY";
      } else if (dataType.equalsIgnoreCase("NTEXT")){
        fullDataTypeString = "TEXT";
      } else if ((dataType.equalsIgnoreCase("VARCHAR") || dataType.equalsIgnoreCase("CHAR") || dataType.equalsIgnoreCase("CHARACTER") || dataType.equalsIgnoreCase("CHARACTER VARYING")) && d.getDataLength() > 0){
        fullDataTypeString += "(" + d.getDataLength() + ")";
      } else if ((dataType.equalsIgnoreCase("NVARCHAR") || dataType.equalsIgnoreCase("NCHAR")) && d.getDataLength() > 0){
        fullDataTypeString += "(" + d.getDataLength()/2 + ")";
      } else if (dataType.equalsIgnoreCase("TINYINT")) {
        fullDataTypeString = "SMALLINT";
      } else if (dataType.equalsIgnoreCase("INT") || dataType.equalsIgnoreCase("BIGINT") || dataType.equalsIgnoreCase("SMALLINT") || dataType.equalsIgnoreCase("TINYINT") || dataType.equalsIgnoreCase("FLOAT") || dataType.equalsIgnoreCase("REAL") || dataType.equalsIgnoreCase("BIGSERIAL") 
        		|| dataType.equalsIgnoreCase("MONEY") || dataType.equalsIgnoreCase("DATE") || dataType.equalsIgnoreCase("TIME") || dataType.equalsIgnoreCase("DATETIMEOFFSET")){ 
      // data types without length or precision
      } else if (d.getDataPrecision() > 0){
        fullDataTypeString += "(" + d.getDataPrecision();
        if (d.getDataScale() > 0){
          fullDataTypeString += "," + d.getDataScale();
        }
        fullDataTypeString += ")";
      } else if (dataType.equalsIgnoreCase("USER-DEFINED")) {
        fullDataTypeString = d.getUdtType();
      }

      if (!isNullable){
        fullDataTypeString += " NOT NULL ";
      }

      d.setFullDataTypeString(fullDataTypeString);
    });
  }

  @Override
  protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getCustomDataTypes() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void loadTablePrivileges(String commSepTableNames) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void loadViewPrivileges(String commSepViewNames) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void setShadowTableTriggersStateImpl(Table table, boolean enable) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

    @Override
  protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getProfileResources() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void initAdvancedQueueStatement(String commaSepQueueNames, String commaSepExcludeQueueNames) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void getQueues() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void retrieveParametersDataTypes(String schemaName, List<String> objectNames, MTKConstants.ObjectTypes objectType) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected void loadSchemaPrivileges() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isPDBAdminSchema(String schemaName) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void loadDatabaseReservedKeywords() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
