package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.EnumType;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.IndexList;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Base of every database's metadata reader. A reader loads the objects of one schema into
 * {@link #schema}: each public loader get...(names) first runs the matching init...Statement(names),
 * which builds the query text and prepares it, and then the protected get...() that runs it and
 * fills the schema. As a target the same class runs the migration's DDL (executeScript) and
 * drops, disables and enables a table's constraints, indexes and triggers around a data load.
 */
public abstract class MTKMetaData {

	/**
	 * executeScript splits a script into statements wherever this text occurs: a newline
	 * directly followed by a semicolon.
	 */
	public static final String SQL_STATEMENT_DELIMITER = "\n;";

	/**
	 * Folder that receives the offline migration's script and data files; set by the offline run.
	 */
	public static String offlineMigrationSchemaDDLFilePath = null;

	/**
	 * Enum types created by createEnumTypes in this run, as target schema "." type name, so a type
	 * shared by several tables is created once.
	 */
	private static final Set<String> createdEnumTypes = new HashSet<String>();

	protected IMTKConnection conn = null;
	protected Connection dbConn = null;
	protected DatabaseMetaData metaData = null;

	/**
	 * Null until known; subclasses read them from the server or take them from the constructor
	 * when there is no connection.
	 */
	protected Integer dbMajorVersion = null;
	protected Integer dbMinorVersion = null;

	protected Schema schema = null;
	protected String targetSchemaName = null;

	/**
	 * Index definitions kept when a table's indexes are dropped before a data load, by target
	 * schema qualified table name. Shared by the loader threads' readers, hence concurrent.
	 */
	protected Map<String, List<String>> mapTableIndexesDefs = new ConcurrentHashMap<String, List<String>>();

	// Query text and statement of each loader. The statements that may have to be prepared again
	// after a reconnect are ValidatedPreparedStatements.
	protected String getTablesStr = null;
	protected ValidatedPreparedStatement getTables = null;
	protected String getColumnsStr = null;
	protected ValidatedPreparedStatement getColumns = null;
	protected String getViewsStr = null;
	protected ValidatedPreparedStatement getViews = null;
	protected String getIndexesStr = null;
	protected ValidatedPreparedStatement getIndexes = null;
	protected String getIndexColumnsStr = null;
	protected ValidatedPreparedStatement getIndexColumns = null;
	protected String getConstraintsStr = null;
	protected ValidatedPreparedStatement getConstraints = null;
	protected String getConstraintColumnsStr = null;
	protected ValidatedPreparedStatement getConstraintColumns = null;
	protected String getConstraintsColumnsStr = null;
	protected ValidatedPreparedStatement getConstraintsColumns = null;
	protected String getConstraintsAsTargetDBStr = null;
	protected ValidatedPreparedStatement getConstraintsAsTargetDB = null;
	protected String getTriggersStr = null;
	protected ValidatedPreparedStatement getTriggers = null;

	protected String getProcsStr = null;
	protected PreparedStatement getProcs = null;
	protected String getPackagesStr = null;
	protected PreparedStatement getPackages = null;
	protected String getSequencesStr = null;
	protected PreparedStatement getSequences = null;
	protected String getSynonymStr = null;
	protected PreparedStatement getSynonyms = null;
	protected String getAllPublicSynonymStr = null;
	protected PreparedStatement getAllPublicSynonyms = null;
	protected String getAllPrivateSynonymStr = null;
	protected PreparedStatement getAllPrivateSynonyms = null;
	protected String getInvalidObjectStr = null;
	protected PreparedStatement getInvalidObjects = null;
	protected String getMaterializedViewsStr = null;
	protected PreparedStatement getMaterializedViews = null;
	protected String getObjectTypesStr = null;
	protected PreparedStatement getObjectTypes = null;
	protected String getTablesObjectTypeNamesStr = null;
	protected PreparedStatement getTablesObjectTypeNames = null;
	protected String getDBLinksStr = null;
	protected PreparedStatement getDBLinks = null;
	protected String getRolesStr = null;
	protected PreparedStatement getRoles = null;
	protected String getUsersStr = null;
	protected PreparedStatement getUsers = null;
	protected String getGrantsStr = null;
	protected PreparedStatement getGrants = null;
	protected String getProfilesStr = null;
	protected PreparedStatement getProfiles = null;
	protected String getQueuesStr = null;
	protected PreparedStatement getQueues = null;
	protected String getDomainsStr = null;
	protected PreparedStatement getDomains = null;
	protected String getParameterDataTypesStr = null;
	protected PreparedStatement getParameterDataTypes = null;

	/*
	 * Connection
	 */

	public IMTKConnection getConnection() {
		return conn;
	}

	/**
	 * A null argument leaves the current connection in place. The JDBC metadata, when this reader
	 * uses it, is read again from the new connection.
	 */
	public void setConnection(IMTKConnection conn) throws SQLException {
		if (conn != null) {
			this.conn = conn;
			this.dbConn = conn.getConnection();
			if (metaData != null && dbConn != null) {
				metaData = dbConn.getMetaData();
			}
		}
	}

	/**
	 * Brings the reader back in step with its connection after a reconnect: the JDBC connection and
	 * metadata are read again from conn and every plain prepared statement is prepared again from
	 * its query text on the new connection. The ValidatedPreparedStatements prepare themselves
	 * again on their next failure.
	 */
	public void initializeMetaData() throws SQLException {
		if (conn == null || conn.getConnection() == null) {
			return;
		}
		dbConn = conn.getConnection();
		if (metaData != null) {
			metaData = dbConn.getMetaData();
		}

		getProcs = prepareAgain(getProcs, getProcsStr);
		getPackages = prepareAgain(getPackages, getPackagesStr);
		getSequences = prepareAgain(getSequences, getSequencesStr);
		getSynonyms = prepareAgain(getSynonyms, getSynonymStr);
		getAllPublicSynonyms = prepareAgain(getAllPublicSynonyms, getAllPublicSynonymStr);
		getAllPrivateSynonyms = prepareAgain(getAllPrivateSynonyms, getAllPrivateSynonymStr);
		getInvalidObjects = prepareAgain(getInvalidObjects, getInvalidObjectStr);
		getMaterializedViews = prepareAgain(getMaterializedViews, getMaterializedViewsStr);
		getObjectTypes = prepareAgain(getObjectTypes, getObjectTypesStr);
		getTablesObjectTypeNames = prepareAgain(getTablesObjectTypeNames, getTablesObjectTypeNamesStr);
		getDBLinks = prepareAgain(getDBLinks, getDBLinksStr);
		getRoles = prepareAgain(getRoles, getRolesStr);
		getUsers = prepareAgain(getUsers, getUsersStr);
		getGrants = prepareAgain(getGrants, getGrantsStr);
		getProfiles = prepareAgain(getProfiles, getProfilesStr);
		getQueues = prepareAgain(getQueues, getQueuesStr);
		getDomains = prepareAgain(getDomains, getDomainsStr);
		getParameterDataTypes = prepareAgain(getParameterDataTypes, getParameterDataTypesStr);
	}

	/**
	 * Prepares the query again on dbConn when the statement was prepared before; a statement never
	 * prepared stays null.
	 */
	private PreparedStatement prepareAgain(PreparedStatement ps, String query) throws SQLException {
		if (ps == null || query == null) {
			return ps;
		}
		MTKConnection.closeStatement(ps);
		return dbConn.prepareStatement(query);
	}

	/**
	 * Closes every statement this reader prepared and forgets it, so the next loader prepares it
	 * again. All are closed even when one fails; the first failure is then thrown.
	 */
	public void closeAllPreparedStmts() throws SQLException {
		SQLException firstFailure = null;
		ValidatedPreparedStatement[] validated = { getTables, getColumns, getViews, getIndexes, getIndexColumns,
				getConstraints, getConstraintColumns, getConstraintsColumns, getConstraintsAsTargetDB, getTriggers };
		for (ValidatedPreparedStatement vps : validated) {
			if (vps != null && vps.getPs() != null) {
				try {
					vps.close();
				} catch (SQLException e) {
					if (firstFailure == null) {
						firstFailure = e;
					}
				}
			}
		}
		getTables = getColumns = getViews = getIndexes = getIndexColumns = null;
		getConstraints = getConstraintColumns = getConstraintsColumns = getConstraintsAsTargetDB = getTriggers = null;

		PreparedStatement[] plain = { getProcs, getPackages, getSequences, getSynonyms, getAllPublicSynonyms,
				getAllPrivateSynonyms, getInvalidObjects, getMaterializedViews, getObjectTypes, getTablesObjectTypeNames,
				getDBLinks, getRoles, getUsers, getGrants, getProfiles, getQueues, getDomains, getParameterDataTypes };
		for (PreparedStatement ps : plain) {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					if (firstFailure == null) {
						firstFailure = e;
					}
				}
			}
		}
		getProcs = getPackages = getSequences = getSynonyms = getAllPublicSynonyms = getAllPrivateSynonyms = null;
		getInvalidObjects = getMaterializedViews = getObjectTypes = getTablesObjectTypeNames = getDBLinks = null;
		getRoles = getUsers = getGrants = getProfiles = getQueues = getDomains = getParameterDataTypes = null;

		if (firstFailure != null) {
			throw firstFailure;
		}
	}

	/*
	 * Schema
	 */

	public Schema getSchema() {
		return schema;
	}

	/**
	 * Starts a new, empty schema of the given name; the loaders then fill it.
	 */
	public void setSchema(String schemaName, boolean caseSensitive) {
		this.schema = new Schema(schemaName, caseSensitive);
	}

	public void clearConstraintsList() {
		schema.clearConstraintsList();
	}

	public void clearIndexesList() {
		schema.clearIndexesList();
	}

	/**
	 * Removes from the schema's index list the indexes of one table, so that table can be read
	 * again without duplicates.
	 */
	public void clearIndexesList(String tableName) {
		IndexList indexes = schema.getIndexes();
		if (indexes != null) {
			indexes.clear(tableName);
		}
	}

	public Map<String, List<String>> getMapTableIndexesDefs() {
		return mapTableIndexesDefs;
	}

	public void setMapTableIndexesDefs(Map<String, List<String>> mapTableIndexesDefs) {
		this.mapTableIndexesDefs = mapTableIndexesDefs;
	}

	/*
	 * Public loaders: each runs its init...Statement and then the get...() that fills the schema.
	 */

	/**
	 * Loads the listed tables, or every table when the list is null. Readers that can load views
	 * as tables do so in their override when importViewAsTable is set.
	 *
	 * @param commaSepTableNames comma separated names, as single quoted literals ('A','B'), or null
	 */
	public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException {
		initTableStatement(commaSepTableNames, null);
		getTables();
	}

	/**
	 * Loads every table except the listed ones.
	 */
	public void getAllTables(String commaSepExcludeTableNames) throws SQLException {
		initTableStatement(null, commaSepExcludeTableNames);
		getTables();
	}

	public void getViews(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException {
		initViewStatement(commaSepViewNames, commaSepExcludeViewNames);
		getViews();
	}

	/**
	 * Loads the views that depend on the listed tables.
	 */
	public void getViewsWithTableConst(String commaSepTableNames) throws SQLException {
		initViewWithTableConstStatement(commaSepTableNames);
		getViews();
	}

	/**
	 * Loads the views that depend on the schema's tables.
	 */
	public void getAllViewsWithTableConst() throws SQLException {
		initViewWithTableConstStatement(null);
		getViews();
	}

	public void getSequences(String commaSepSequenceNames, String commaSepExcludeSequenceNames) throws SQLException {
		initSequenceStatement(commaSepSequenceNames, commaSepExcludeSequenceNames);
		getSequences();
	}

	public void getProcedures(String commaSepProcNames, String commaSepExcludeProcNames) throws SQLException {
		initProcStatement(commaSepProcNames, commaSepExcludeProcNames);
		getProcedures();
	}

	public void getFunctions(String commaSepFuncNames, String commaSepExcludeFuncNames) throws SQLException {
		initProcStatement(commaSepFuncNames, commaSepExcludeFuncNames);
		getFunctions();
	}

	public void getPackages(String commaSepPackageNames, String commaSepExcludePackageNames) throws SQLException {
		initPackageStatement(commaSepPackageNames, commaSepExcludePackageNames);
		getPackages();
	}

	/**
	 * Loads the constraints of the listed tables (single quoted literals), or of every table when
	 * the list is null; with uniqueAndPkOnly only primary and unique keys.
	 */
	public void getConstraints(String commaSepTableNames, boolean uniqueAndPkOnly) throws SQLException {
		initConstraintStatement(toArray(commaSepTableNames), null, uniqueAndPkOnly);
		getConstraints(uniqueAndPkOnly);
	}

	/**
	 * Loads the constraints of every table except the listed ones.
	 */
	public void getAllConstraints(String commaSepExcludeTableNames, boolean uniqueAndPkOnly) throws SQLException {
		initConstraintStatement(null, toArray(commaSepExcludeTableNames), uniqueAndPkOnly);
		getConstraints(uniqueAndPkOnly);
	}

	/**
	 * Loads the foreign keys of other tables that reference the listed tables, as the target of a
	 * data load must drop and create them again.
	 */
	public void getConstraintsAsTargetDB(String commaSepTableNames) throws SQLException {
		initConstraintAsTargetDBStatement(toArray(commaSepTableNames), null);
		getConstraintsAsTargetDB();
	}

	public void getIndexes(String commaSepTableNames) throws SQLException {
		initIndexStatement(toArray(commaSepTableNames), null);
		getIndexes();
	}

	public void getAllIndexes(String commaSepExcludeTableNames) throws SQLException {
		initIndexStatement(null, toArray(commaSepExcludeTableNames));
		getIndexes();
	}

	public void getTriggers(String commaSepTableNames) throws SQLException {
		initTriggerStatement(commaSepTableNames);
		getTriggers();
	}

	public void getAllTriggers() throws SQLException {
		initTriggerStatement(null);
		getTriggers();
	}

	/**
	 * Loads the schema's synonyms, as far as the database has them.
	 */
	public void getPublicSynonyms(String commaSepSynNames, String commaSepExcludeSynNames) throws SQLException {
		initSynonymStatement(commaSepSynNames, commaSepExcludeSynNames);
		getPublicSynonyms();
	}

	public void getAllPrivateSynonyms(String commaSepExcludeSynNames) throws SQLException {
		initAllPrivateSynonymStatement(commaSepExcludeSynNames);
		getAllPrivateSynonyms();
	}

	public void getAllPublicSynonyms(String commaSepExcludeSynNames) throws SQLException {
		initAllPublicSynonymStatement(commaSepExcludeSynNames);
		getAllPublicSynonyms();
	}

	public void getAllDBLinks() throws SQLException {
		initDBLinkStatement();
		getDBLinks();
	}

	/**
	 * Loads the listed users, or all of them when commaSepUserNames is null; likewise the roles
	 * and groups below.
	 */
	public void getUsers(String commaSepUserNames) throws SQLException {
		initUserStatement(commaSepUserNames);
		getUsers();
	}

	public void getRoles(String commaSepRoleNames) throws SQLException {
		initRoleStatement(commaSepRoleNames);
		getRoles();
	}

	public void getGroups(String commaSepGroupNames) throws SQLException {
		initGroupsStatement(commaSepGroupNames);
		getGroups();
	}

	/**
	 * Loads the listed profiles (with those of the users the run migrates, unless all profiles
	 * are imported), or all of them when commaSepProfileNames is null.
	 */
	public void getProfiles(String commaSepProfileNames, String migratedSchemaName) throws SQLException {
		initProfileStatement(commaSepProfileNames, migratedSchemaName);
		getProfileResources();
	}

	public void getObjectTypes(String typeNames) throws SQLException {
		initObjectTypeStatement(typeNames);
		getObjectTypes();
	}

	/**
	 * Loads the grants of the listed users; each element is a comma separated list of quoted names.
	 */
	public void getAllGrants(String[] commaSepUserNamesArray) throws SQLException {
		initGrantStatement(commaSepUserNamesArray);
		getGrants();
	}

	public void getQueues(String commaSepQueueNames, String commaSepExcludeQueueNames) throws SQLException {
		initAdvancedQueueStatement(commaSepQueueNames, commaSepExcludeQueueNames);
		getQueues();
	}

	public void getDomains(String commaSepDomainNames) throws SQLException {
		initDomainsStatement(commaSepDomainNames);
		getDomains();
	}

	public void getRules(String commaSepRuleNames) throws SQLException {
		initRulesStatement(commaSepRuleNames);
		getRules();
	}

	public void getCustomDataTypes(String commaSepTypes) throws SQLException {
		initCustomDataTypesStatement(commaSepTypes);
		getCustomDataTypes();
	}

	public void getViewPrivileges(String commSepViewNames) throws SQLException {
		loadViewPrivileges(commSepViewNames);
	}

	public void getSchemaPrivileges() throws SQLException {
		loadSchemaPrivileges();
	}

	private static String[] toArray(String commaSepNames) {
		return commaSepNames == null ? null : new String[] { commaSepNames };
	}

	/*
	 * Constraints: read generically from the rows of the reader's constraint queries.
	 */

	/**
	 * Runs getConstraints, whose parameters the reader has set, and adds each constraint to the
	 * schema. The rows carry constraint_name, constraint_type (P, U, C, R/F), table_name,
	 * search_condition, r_constraint_name, delete_rule, r_owner, deferrable, deferred, index_name
	 * and optionally is_index_unique and generated.
	 */
	protected void getConstraints(boolean uniqueAndPkOnly) throws SQLException {
		writeLog("Getting Constraint Definitions");
		loadConstraints(getConstraints, uniqueAndPkOnly);
	}

	/**
	 * As getConstraints(boolean), over the getConstraintsAsTargetDB query.
	 */
	protected void getConstraintsAsTargetDB() throws SQLException {
		writeLog("Getting Referencing Constraint Definitions");
		loadConstraints(getConstraintsAsTargetDB, false);
	}

	private void loadConstraints(ValidatedPreparedStatement constraintsStmt, boolean uniqueAndPkOnly) throws SQLException {
		if (constraintsStmt == null) {
			throw new SQLException("The constraint statement of " + getClass().getName() + " is not initialized");
		}
		Map<String, List<String[]>> prefetchedColumns = loadAllConstraintColumns();
		Map<String, Table> tables = new HashMap<String, Table>();
		Set<String> loaded = new HashSet<String>();
		ResultSet rs = null;
		try {
			rs = constraintsStmt.executeQuery();
			Set<String> labels = getColumnLabels(rs);
			while (rs.next()) {
				// Read in select order: the search condition may be a streamed LONG column.
				String constName = rs.getString("constraint_name");
				String constType = rs.getString("constraint_type");
				String tableName = rs.getString("table_name");
				String searchCondition = rs.getString("search_condition");
				String refConstName = rs.getString("r_constraint_name");
				String deleteRule = rs.getString("delete_rule");
				String refOwner = rs.getString("r_owner");
				String deferrable = rs.getString("deferrable");
				String deferred = rs.getString("deferred");
				String indexName = rs.getString("index_name");
				String indexUniqueness = getOptionalString(rs, labels, "is_index_unique");
				String generated = getOptionalString(rs, labels, "generated");

				if (constName == null || tableName == null || constType == null || constType.isEmpty()) {
					continue;
				}
				// Objects in the recycle bin are not migrated.
				if (tableName.startsWith("BIN$")) {
					continue;
				}
				char type = Character.toUpperCase(constType.charAt(0));
				if (type != MTKConstants.CONST_PRIMARY && type != MTKConstants.CONST_UNIQUE && type != MTKConstants.CONST_CHECK
						&& type != MTKConstants.CONST_FOREIGN && type != 'R') {
					continue; // view and other non table constraints
				}
				if (uniqueAndPkOnly && type != MTKConstants.CONST_PRIMARY && type != MTKConstants.CONST_UNIQUE) {
					continue;
				}
				if (!loaded.add(tableName + "." + constName)) {
					continue;
				}

				Table table = tables.get(tableName);
				if (table == null && !tables.containsKey(tableName)) {
					table = getTable(tableName);
					tables.put(tableName, table);
				}
				if (table == null) {
					continue;
				}

				Constraint constraint = new Constraint(table, constName, isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE));
				constraint.setType(type);
				constraint.setSearchCondition(searchCondition);
				constraint.setDeleteRule(deleteRule);
				constraint.setDeferrable("DEFERRABLE".equalsIgnoreCase(deferrable));
				constraint.setDeferred("DEFERRED".equalsIgnoreCase(deferred));
				constraint.setIndexName(indexName);
				constraint.setIndexUnique("UNIQUE".equalsIgnoreCase(indexUniqueness));
				constraint.setSystemGenerated(generated != null && generated.toUpperCase().startsWith("GENERATED"));

				List<String[]> columns = findConstraintColumns(prefetchedColumns, constraint, tableName, constName);
				for (String[] column : columns) {
					constraint.addColumn(getTableColumn(table, column[0]));
				}

				if (type == 'R' || type == MTKConstants.CONST_FOREIGN) {
					setReferencedKey(constraint, prefetchedColumns, refOwner, refConstName);
				}

				schema.addConstraint(constraint);
			}
		} finally {
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * Runs getConstraintsColumns, when the reader prepared it, and returns its rows by constraint
	 * name: each row is {column_name, table_name}, in position order. The query's first parameter
	 * is the schema.
	 */
	private Map<String, List<String[]>> loadAllConstraintColumns() throws SQLException {
		Map<String, List<String[]>> columns = new HashMap<String, List<String[]>>();
		if (getConstraintsColumns == null) {
			return columns;
		}
		getConstraintsColumns.setQueryParameters(() -> {
			getConstraintsColumns.getPs().setString(1, schema.getName());
		});
		ResultSet rs = null;
		try {
			rs = getConstraintsColumns.executeQuery();
			while (rs.next()) {
				String constName = rs.getString("constraint_name");
				List<String[]> list = columns.get(constName);
				if (list == null) {
					list = new ArrayList<String[]>();
					columns.put(constName, list);
				}
				list.add(new String[] { rs.getString("column_name"), rs.getString("table_name") });
			}
		} finally {
			MTKConnection.closeResultSet(rs);
		}
		return columns;
	}

	/**
	 * Returns the columns of one constraint as {column_name, table_name} rows: from the prefetched
	 * rows when they hold the constraint, otherwise through getConstraintColumns with the
	 * parameters setConstraintColumnsPSParams binds. With tableName null any table matches.
	 */
	private List<String[]> findConstraintColumns(Map<String, List<String[]>> prefetched, Constraint constraint,
			String tableName, String constName) throws SQLException {
		List<String[]> result = new ArrayList<String[]>();
		List<String[]> rows = prefetched.get(constName);
		if (rows != null) {
			String matchTable = tableName != null ? tableName : rows.get(0)[1];
			for (String[] row : rows) {
				if (matchTable == null || matchTable.equals(row[1])) {
					result.add(row);
				}
			}
			if (!result.isEmpty()) {
				return result;
			}
		}
		if (getConstraintColumns == null) {
			return result;
		}
		setConstraintColumnsPSParams(constraint);
		ResultSet rs = null;
		try {
			rs = getConstraintColumns.executeQuery();
			Set<String> labels = getColumnLabels(rs);
			while (rs.next()) {
				result.add(new String[] { rs.getString("column_name"), getOptionalString(rs, labels, "table_name") });
			}
		} finally {
			MTKConnection.closeResultSet(rs);
		}
		return result;
	}

	/**
	 * Sets the referenced table, schema and columns of a foreign key from the columns of the key
	 * it references.
	 */
	private void setReferencedKey(Constraint constraint, Map<String, List<String[]>> prefetched, String refOwner,
			String refConstName) throws SQLException {
		if (refConstName == null) {
			return;
		}
		// A stand-in of the referenced key carries its name to setConstraintColumnsPSParams.
		Constraint refKey = new Constraint((Table) constraint.getParent(), refConstName, false);
		List<String[]> refColumns = findConstraintColumns(prefetched, refKey, null, refConstName);
		if (refColumns.isEmpty()) {
			Utility.getLogger().warn("The key " + refConstName + " referenced by " + constraint.getName()
					+ " was not found in schema " + schema.getName());
			return;
		}
		String refTable = refColumns.get(0)[1];
		if (refTable != null && isCaseSensitive(refTable, MTKConstants.ObjectTypes.TABLE)
				&& !Utility.isDoubleQuoteEnclosed(refTable)) {
			refTable = "\"" + refTable + "\"";
		}
		constraint.setRefIntegrityTable(refTable);
		constraint.setRefIntSchemaName(refOwner != null ? refOwner : schema.getName());
		for (String[] column : refColumns) {
			constraint.addRefIntegrityColumn(new Column(quoteIfCaseSensitive(column[0], MTKConstants.ObjectTypes.COLUMN)));
		}
	}

	/**
	 * Returns the table's own column of that name, stored quoted when case sensitive, so the
	 * constraint sees its nullability and type; a name the table lacks (an expression) gets a new
	 * column.
	 */
	private Column getTableColumn(Table table, String columnName) {
		String quotedName = quoteIfCaseSensitive(columnName, MTKConstants.ObjectTypes.COLUMN);
		ColumnList tableColumns = table.getColumns();
		if (tableColumns != null && columnName != null) {
			Column column = tableColumns.get(quotedName);
			if (column == null) {
				column = tableColumns.get(columnName);
			}
			if (column == null) {
				column = tableColumns.get("\"" + columnName + "\"");
			}
			if (column != null) {
				return column;
			}
		}
		return new Column(quotedName);
	}

	private String quoteIfCaseSensitive(String name, MTKConstants.ObjectTypes objectType) {
		if (name != null && !Utility.isDoubleQuoteEnclosed(name) && isCaseSensitive(name, objectType)) {
			return "\"" + name + "\"";
		}
		return name;
	}

	/**
	 * Lower-cased labels of the result's columns, to read columns that only some queries return.
	 */
	private static Set<String> getColumnLabels(ResultSet rs) throws SQLException {
		Set<String> labels = new HashSet<String>();
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			labels.add(rsmd.getColumnLabel(i).toLowerCase());
		}
		return labels;
	}

	private static String getOptionalString(ResultSet rs, Set<String> labels, String label) throws SQLException {
		return labels.contains(label) ? rs.getString(label) : null;
	}

	/*
	 * Script execution on the target
	 */

	/**
	 * Runs a script on this reader's connection: it is split on SQL_STATEMENT_DELIMITER and each
	 * non-blank statement is executed in turn. The first failing statement stops the rest.
	 */
	public void executeScript(String sql) throws MTKException {
		if (sql == null || sql.trim().isEmpty()) {
			return;
		}
		if (dbConn == null) {
			throw new MTKException("executeScript(String)", ErrorCodes.Code.ERR_DATABASE_CONNECTION.getKey(),
					"No database connection to run the script on");
		}
		Statement stmt = null;
		try {
			stmt = dbConn.createStatement();
			for (String statement : sql.split(Pattern.quote(SQL_STATEMENT_DELIMITER))) {
				if (!statement.trim().isEmpty()) {
					stmt.execute(statement);
				}
			}
		} catch (SQLException se) {
			throw new MTKException("executeScript(String)", ErrorCodes.Code.GENERAL_ERROR.getKey(), se.getMessage(), se);
		} finally {
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Tells whether the database has a schema of exactly this name, from the driver's schema list.
	 */
	public boolean schemaExists(String schemaName) throws SQLException {
		if (dbConn == null) {
			throw new SQLException("No database connection to look up schema " + schemaName);
		}
		ResultSet rs = null;
		try {
			rs = dbConn.getMetaData().getSchemas();
			while (rs.next()) {
				if (rs.getString("TABLE_SCHEM").equals(schemaName)) {
					return true;
				}
			}
			return false;
		} finally {
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * Creates in the target schema the enum types the table's columns use, each once per run.
	 * Offline the statement goes to the data type script file instead.
	 */
	public void createEnumTypes(Table table, boolean offline) throws MTKException, IOException {
		if (table == null) {
			return;
		}
		String targetSchema = table.getTargetSchemaName();
		for (int i = 0; i < table.getEnumTypesCount(); i++) {
			EnumType enumType = table.getEnumType(i);
			String typeName = targetSchema + "." + enumType.getName();
			synchronized (createdEnumTypes) {
				if (!createdEnumTypes.add(typeName)) {
					continue;
				}
			}
			StringBuilder labels = new StringBuilder();
			for (String label : enumType.getLabels()) {
				if (labels.length() > 0) {
					labels.append(", ");
				}
				labels.append('\'').append(label.replace("'", "''")).append('\'');
			}
			String ddl = "CREATE TYPE " + typeName + " AS ENUM (" + labels + ")";
			try {
				if (offline) {
					PrintWriter writer = DDLScriptFileFactory.getInstance(offlineMigrationSchemaDDLFilePath, targetSchema)
							.getFileWriter(MTKConstants.ObjectTypes.DATATYPE);
					writer.println(ddl + ";");
				} else {
					executeScript(ddl);
				}
			} catch (MTKException | IOException | RuntimeException e) {
				// not created: a later table may try again
				synchronized (createdEnumTypes) {
					createdEnumTypes.remove(typeName);
				}
				throw e;
			}
		}
	}

	/*
	 * Drop, disable and enable of a target table's constraints, indexes and triggers
	 */

	/**
	 * Drops the constraints of one kind from the target table, as this reader finds them in the
	 * catalog, with CASCADE so that the foreign keys depending on a key go too. The Oracle and SQL
	 * Server readers drop theirs their own way, so this runs on PostgreSQL-family targets.
	 */
	public void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType)
			throws MTKException {
		MTKConstants.DATABASE_TYPE targetDBType = MigrationToolkit.getInstance().getTargetDBType();
		String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
		try {
			clearConstraintsList();
			getConstraints(toLiteral(table.getTargetTableName(sourceDBType, targetDBType, false)), false);

			ConstraintList constraints = schema.getConstraints();
			for (int i = 0; constraints != null && i < constraints.size(); i++) {
				Constraint constraint = constraints.get(i);
				if (!isOfType(constraint, constType)) {
					continue;
				}
				executeScript("ALTER TABLE " + tableName + " DROP CONSTRAINT " + quoteIfCaseSensitive(constraint.getName(),
						MTKConstants.ObjectTypes.TABLE) + " CASCADE");
			}
		} catch (SQLException se) {
			throw new MTKException("dropTableConsts(DATABASE_TYPE, Table, TABLE_CONSTRAINT_TYPE)",
					ErrorCodes.Code.GENERAL_ERROR.getKey(), se.getMessage(), se);
		} finally {
			clearConstraintsList();
		}
	}

	private static boolean isOfType(Constraint constraint, MTKConstants.TABLE_CONSTRAINT_TYPE constType) {
		switch (constType) {
		case PRIMARY_KEY:
			return constraint.getType() == MTKConstants.CONST_PRIMARY;
		case UNIQUE:
			return constraint.getType() == MTKConstants.CONST_UNIQUE;
		case CHECK:
			return constraint.getType() == MTKConstants.CONST_CHECK;
		case FOREIGN_KEY:
			return constraint.getType() == MTKConstants.CONST_FOREIGN;
		default:
			return false;
		}
	}

	/**
	 * Drops all constraints of the target table, foreign keys first and the primary key last, and
	 * then its indexes.
	 */
	public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException {
		dropTableConsts(sourceDBType, table, MTKConstants.TABLE_CONSTRAINT_TYPE.FOREIGN_KEY);
		dropTableConsts(sourceDBType, table, MTKConstants.TABLE_CONSTRAINT_TYPE.CHECK);
		dropTableConsts(sourceDBType, table, MTKConstants.TABLE_CONSTRAINT_TYPE.UNIQUE);
		dropTableConsts(sourceDBType, table, MTKConstants.TABLE_CONSTRAINT_TYPE.PRIMARY_KEY);
		dropTableIndexesDefs(table);
	}

	/**
	 * Drops the indexes this reader finds on the target table (those that back a constraint are
	 * not among them). PostgreSQL-family targets, as dropTableConsts.
	 */
	public void dropTableIndexesDefs(Table table) throws MTKException {
		MigrationToolkit mtk = MigrationToolkit.getInstance();
		MTKConstants.DATABASE_TYPE sourceDBType = mtk.getSourceDBType();
		MTKConstants.DATABASE_TYPE targetDBType = mtk.getTargetDBType();
		String indexSchema = quoteIfCaseSensitive(table.getTargetSchemaName(), MTKConstants.ObjectTypes.SCHEMA);
		try {
			clearIndexesList();
			getIndexes(toLiteral(table.getTargetTableName(sourceDBType, targetDBType, false)));

			IndexList indexes = schema.getIndexes();
			for (int i = 0; indexes != null && i < indexes.size(); i++) {
				String indexName = quoteIfCaseSensitive(indexes.get(i).getName(), MTKConstants.ObjectTypes.INDEX);
				executeScript("DROP INDEX " + indexSchema + "." + indexName);
			}
		} catch (SQLException se) {
			throw new MTKException("dropTableIndexesDefs(Table)", ErrorCodes.Code.GENERAL_ERROR.getKey(), se.getMessage(), se);
		} finally {
			clearIndexesList();
		}
	}

	/**
	 * Disables the table's constraints during a load. Only an Oracle target disables them (its
	 * reader overrides this); the other targets drop them instead (dropTableConstsAndIndexes).
	 */
	public void disableTableConsts(Table table) throws MTKException {
		throw notSupported("disableTableConsts(Table)", MigrationToolkit.getInstance().getTargetDBType());
	}

	/**
	 * Enables the constraints disabled by disableTableConsts; Oracle targets only.
	 */
	public void enableTableConsts(Table table) throws MTKException {
		throw notSupported("enableTableConsts(Table)", MigrationToolkit.getInstance().getTargetDBType());
	}

	/**
	 * Disables the table's indexes during a load; Oracle targets only, as disableTableConsts.
	 */
	public void disableTableIndexesDefs(Table table) throws MTKException {
		throw notSupported("disableTableIndexesDefs(Table)", MigrationToolkit.getInstance().getTargetDBType());
	}

	/**
	 * Enables the indexes disabled by disableTableIndexesDefs; Oracle targets only.
	 */
	public void enableTableIndexesDefs(Table table) throws MTKException {
		throw notSupported("enableTableIndexesDefs(Table)", MigrationToolkit.getInstance().getTargetDBType());
	}

	public void disableTableConstsAndIndexes(Table table) throws MTKException {
		disableTableConsts(table);
		disableTableIndexesDefs(table);
	}

	public void enableTableConstsAndIndexes(Table table) throws MTKException {
		enableTableConsts(table);
		enableTableIndexesDefs(table);
	}

	/**
	 * Disables the user triggers of the target table, and on the PostgreSQL family also the system
	 * triggers that check its foreign keys.
	 */
	public void disableTableTriggers(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table)
			throws MTKException {
		String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
		if (targetDBType == MTKConstants.DATABASE_TYPE.ORACLE) {
			executeScript("ALTER TABLE " + tableName + " DISABLE ALL TRIGGERS");
		} else {
			executeScript("ALTER TABLE " + tableName + " DISABLE TRIGGER ALL");
		}
	}

	public void enableTableTriggers(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table)
			throws MTKException {
		String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
		try {
			if (targetDBType == MTKConstants.DATABASE_TYPE.ORACLE) {
				executeScript("ALTER TABLE " + tableName + " ENABLE ALL TRIGGERS");
			} else {
				executeScript("ALTER TABLE " + tableName + " ENABLE TRIGGER ALL");
			}
		} catch (MTKException e) {
			throw new MTKException("enableTableTriggers(DATABASE_TYPE, DATABASE_TYPE, Table)",
					ErrorCodes.Code.ERR_ENABLING_TABLE_TRIGGER.getKey(), e.getMessage(), e.getCause() != null ? e.getCause() : e);
		}
	}

	/**
	 * Enables or disables the triggers of the table's replication shadow table; only a run with a
	 * replication context has shadow tables.
	 */
	public void setShadowTableTriggersState(Table table, boolean enable) throws MTKException {
		if (MigrationToolkit.getInstance().hasReplicationContext()) {
			setShadowTableTriggersStateImpl(table, enable);
		}
	}

	/**
	 * The unquoted table name as a single quoted literal, the form the readers' name lists take.
	 */
	private static String toLiteral(String tableName) {
		return "'" + Utility.removeEnclosingQuotes(tableName).replace("'", "''") + "'";
	}

	private static MTKException notSupported(String where, MTKConstants.DATABASE_TYPE targetDBType) {
		return new MTKException(where, ErrorCodes.Code.WRN_NOT_SUPPORTED.getKey(),
				where + " is not supported for target database " + targetDBType.getString());
	}

	/*
	 * Partitioned tables: names of the child tables a partitioned table has in the target
	 */

	/**
	 * Returns the list with the child tables of every successfully migrated partitioned table
	 * added, as single quoted literals. Only the Oracle reader has partitioned tables to add; it
	 * overrides this.
	 */
	public String[] appendChildTableNamesForSuccessfulTables(String commaSepTableNames) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * When the table is partitioned and in the list, adds its child tables. Only the Oracle reader
	 * has partitioned tables to add; it overrides this.
	 */
	public String[] appendChildTableNames(Table table, String commaSepTableNames) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Adds the tables of the table's declarative partitions, and of their own partitions, by the
	 * name each partition has as a table.
	 */
	protected String appendDeclarativePartitionedTableNames(Table table, String commaSepTableNames) {
		Set<String> names = toNameSet(commaSepTableNames);
		if (table.getPartitions() != null) {
			addPartitionTableNames(table.getPartitions(), names);
		}
		return String.join(",", names);
	}

	private static void addPartitionTableNames(List<Table.TablePartition> partitions, Set<String> names) {
		for (Table.TablePartition partition : partitions) {
			names.add(Utility.removeEnclosingQuotes(partition.getPartitionName(false)));
			if (partition.getChildPartitions() != null) {
				addPartitionTableNames(partition.getChildPartitions(), names);
			}
		}
	}

	/**
	 * For a table read from an Oracle catalog, adds the tables its partitions become in a
	 * PostgreSQL family target, table_partition (table_subpartition when subpartitioned), in the
	 * target's identifier case.
	 */
	protected String[] appendDeclarativePartitionedTableNamesFromOracleMD(Table table, String commaSepTableNames) {
		Set<String> names = toNameSet(commaSepTableNames);
		String tableName = Utility.getEdbCompatibleIdentifierName(Utility.removeEnclosingQuotes(table.getName()));
		if (table.getSubPartitions() != null && !table.getSubPartitions().isEmpty()) {
			for (Table.TablePartitionSubPartition subPartition : table.getSubPartitions()) {
				names.add(tableName + "_" + Utility.getEdbCompatibleIdentifierName(
						Utility.removeEnclosingQuotes(subPartition.getSubPartitionName())));
			}
		} else if (table.getPartitions() != null) {
			for (Table.TablePartition partition : table.getPartitions()) {
				names.add(tableName + "_" + Utility.getEdbCompatibleIdentifierName(
						Utility.removeEnclosingQuotes(partition.getPartitionName(false))));
			}
		}
		return new String[] { String.join(",", names) };
	}

	/**
	 * Adds the tables that inherit from the table, one per partition, named table_partition.
	 */
	protected String appendInheritanceBasedPartitionedTableNames(Table table, String commaSepTableNames) {
		Set<String> names = toNameSet(commaSepTableNames);
		if (table.getPartitions() != null) {
			String tableName = Utility.removeEnclosingQuotes(table.getName());
			for (Table.TablePartition partition : table.getPartitions()) {
				names.add(tableName + "_" + Utility.removeEnclosingQuotes(partition.getPartitionName(false)));
			}
		}
		return String.join(",", names);
	}

	private static Set<String> toNameSet(String commaSepTableNames) {
		Set<String> names = new LinkedHashSet<String>();
		if (commaSepTableNames != null) {
			for (String name : commaSepTableNames.split(",")) {
				if (!name.trim().isEmpty()) {
					names.add(name.trim());
				}
			}
		}
		return names;
	}

	/*
	 * Helpers
	 */

	/**
	 * Writes a progress message to the log; a logging failure is ignored.
	 */
	protected void writeLog(String message) {
		try {
			Utility.getLogger().info(message);
		} catch (RuntimeException e) {
			// logging must never stop a migration
		}
	}

	/**
	 * Turns a list of single quoted literals into plain names: 'A','O''B' gives A,O'B. Null stays
	 * null.
	 */
	public String removeSingleQuotes(String commaSepNames) {
		if (commaSepNames == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(commaSepNames.length());
		boolean quoted = false;
		for (int i = 0; i < commaSepNames.length(); i++) {
			char c = commaSepNames.charAt(i);
			if (c == '\'') {
				if (quoted && i + 1 < commaSepNames.length() && commaSepNames.charAt(i + 1) == '\'') {
					sb.append('\'');
					i++;
				} else {
					quoted = !quoted;
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Removes the double quotes around the identifiers of a source text that are not case sensitive
	 * for this database, so the target folds them to its own case: "EMP" gives EMP while "Emp"
	 * keeps its quotes. String literals and comments are left as they are.
	 */
	protected String filterCaseSensitive(String text) {
		if (text == null || text.indexOf('"') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			int end;
			if (c == '\'') {
				end = i + 1;
				while (end < length && !(text.charAt(end) == '\'' && (end + 1 >= length || text.charAt(end + 1) != '\''))) {
					end += text.charAt(end) == '\'' ? 2 : 1;
				}
				end = Math.min(end + 1, length);
				sb.append(text, i, end);
			} else if (c == '-' && i + 1 < length && text.charAt(i + 1) == '-') {
				end = text.indexOf('\n', i);
				end = end < 0 ? length : end + 1;
				sb.append(text, i, end);
			} else if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
				end = text.indexOf("*/", i + 2);
				end = end < 0 ? length : end + 2;
				sb.append(text, i, end);
			} else if (c == '"') {
				end = text.indexOf('"', i + 1);
				if (end < 0) {
					sb.append(text, i, length);
					end = length;
				} else {
					String identifier = text.substring(i + 1, end);
					end++;
					if (!identifier.isEmpty() && !isCaseSensitive(identifier, MTKConstants.ObjectTypes.TABLE)) {
						sb.append(identifier);
					} else {
						sb.append(text, i, end);
					}
				}
			} else {
				sb.append(c);
				end = i + 1;
			}
			i = end;
		}
		return sb.toString();
	}

	/**
	 * Server version as major.minor, e.g. 9.4 or 12.1.
	 */
	public float getDBServerMajorMinorVersion() {
		return Float.parseFloat(getDBServerMajorVersion() + "." + getDBServerMinorVersion());
	}

	/**
	 * The type a column of the given type takes in this database when it is the target, or null
	 * when this database takes the type as it is.
	 */
	public Column.DataType getTargetDbCompatibleDataType(Column.DataType dataType) {
		return null;
	}

	/**
	 * The type the column is to have in the target when it differs from the source's: the target
	 * reader's compatible type for the column's type, or null when the column keeps its type.
	 */
	public static Column.DataType getCustomDataType(String tableName, String columnName, Column.DataType dataType) {
		MTKMetaData targetMD = MigrationToolkit.getInstance().getTargetMD();
		if (targetMD == null || dataType == null) {
			return null;
		}
		Column.DataType customDataType = targetMD.getTargetDbCompatibleDataType(dataType);
		if (customDataType != null) {
			Utility.getLogger().debug("Column " + tableName + "." + columnName + " of type " + dataType
					+ " becomes " + customDataType + " in the target");
		}
		return customDataType;
	}

	/**
	 * The target type written for a column whose target reader asked for another type than the
	 * source's (see getCustomDataType), in the target database's words; null when there is none.
	 * The one type a reader asks for is VARCHAR, which an Oracle target without a JSON type takes
	 * for JSON.
	 */
	public static String getDefaultDataTypeFromTargetDbCustomType(Column.DataType customDataType) {
		if (customDataType == Column.DataType.VARCHAR
				&& MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ORACLE) {
			return "VARCHAR2(4000)";
		}
		return null;
	}

	/**
	 * The statement class of the PostgreSQL JDBC driver, on which the notice listener is attached
	 * by reflection.
	 */
	public static Class getStatementClass() throws MTKException {
		try {
			return Class.forName("org.postgresql.jdbc.PgStatement");
		} catch (ClassNotFoundException e) {
			throw new MTKException("getStatementClass()", ErrorCodes.Code.GENERAL_ERROR.getKey(),
					"PostgreSQL JDBC driver statement class not found: " + e.getMessage(), e);
		}
	}

	/*
	 * Object types: only some databases have them; the others load none.
	 */

	protected void initObjectTypeStatement(String typeNames) throws SQLException {
		getObjectTypesStr = null;
		getObjectTypes = null;
	}

	protected void getObjectTypes() throws SQLException {
		writeLog("No object types to load from this database");
	}

	protected void initTablesObjectTypeNamesStatement(String tableNames) throws SQLException {
		getTablesObjectTypeNamesStr = null;
		getTablesObjectTypeNames = null;
	}

	/**
	 * Object types used by the tables' columns, as single quoted literals; empty for a database
	 * without object types.
	 */
	protected String getTablesObjectTypeNames() throws SQLException {
		return "";
	}

	/*
	 * Abstract: what each database reads its own way
	 */

	protected abstract void initTableStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException;

	protected abstract void getTables() throws SQLException;

	/**
	 * Reads one table with its columns (and partitions where the database has them); null when the
	 * table is not found.
	 */
	protected abstract Table getTable(String tableName) throws SQLException;

	protected abstract void initColumnStatement() throws SQLException;

	protected abstract void initViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException;

	protected abstract void initViewWithTableConstStatement(String commaSepTableNames) throws SQLException;

	protected abstract void getViews() throws SQLException;

	protected abstract void initSequenceStatement(String commaSepSequenceNames, String commaSepExcludeSequenceNames)
			throws SQLException;

	protected abstract void getSequences() throws SQLException;

	protected abstract void initProcStatement(String commaSepProcNames, String commaSepExcludeProcNames) throws SQLException;

	protected abstract void getProcedures() throws SQLException;

	protected abstract void getFunctions() throws SQLException;

	protected abstract void initPackageStatement(String commaSepPackageNames, String commaSepExcludePackageNames)
			throws SQLException;

	protected abstract void getPackages() throws SQLException;

	/**
	 * Each array element is a comma separated list of single quoted table names.
	 */
	protected abstract void initConstraintStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray,
			boolean uniqueAndPkOnly) throws SQLException;

	protected abstract void initConstraintAsTargetDBStatement(String[] commaSepTableNamesArray,
			String[] commaSepExcludeTableNamesArray) throws SQLException;

	/**
	 * Binds the parameters of getConstraintColumns for the columns of the given constraint.
	 */
	protected abstract void setConstraintColumnsPSParams(Constraint constraint) throws SQLException;

	protected abstract void initIndexStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray)
			throws SQLException;

	protected abstract void getIndexes() throws SQLException;

	protected abstract void initTriggerStatement(String commaSepTableNames) throws SQLException;

	protected abstract void getTriggers() throws SQLException;

	protected abstract void initSynonymStatement(String commaSepSynNames, String commaSepExcludeSynNames) throws SQLException;

	protected abstract void getPublicSynonyms() throws SQLException;

	protected abstract void initAllPublicSynonymStatement(String commaSepExcludeSynNames) throws SQLException;

	protected abstract void getAllPublicSynonyms() throws SQLException;

	protected abstract void initAllPrivateSynonymStatement(String commaSepExcludeSynNames) throws SQLException;

	protected abstract void getAllPrivateSynonyms() throws SQLException;

	protected abstract void initInvalidObjectsStatement() throws SQLException;

	protected abstract void getInvalidObjects() throws SQLException;

	protected abstract void initDBLinkStatement() throws SQLException;

	protected abstract void getDBLinks() throws SQLException;

	protected abstract void initRoleStatement(String commaSepRoleNames) throws SQLException;

	protected abstract void getRoles() throws SQLException;

	protected abstract void initUserStatement(String commaSepUserNames) throws SQLException;

	protected abstract void getUsers() throws SQLException;

	protected abstract void initGrantStatement(String[] commaSepUserNamesArray) throws SQLException;

	protected abstract void getGrants() throws SQLException;

	protected abstract void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException;

	protected abstract void getProfileResources() throws SQLException;

	protected abstract void initAdvancedQueueStatement(String commaSepQueueNames, String commaSepExcludeQueueNames)
			throws SQLException;

	protected abstract void getQueues() throws SQLException;

	protected abstract void initRulesStatement(String commaSepRuleNames) throws SQLException;

	protected abstract void getRules() throws SQLException;

	protected abstract void initGroupsStatement(String commaSepGroupNames) throws SQLException;

	protected abstract void getGroups() throws SQLException;

	protected abstract void initDomainsStatement(String commaSepDomainNames) throws SQLException;

	protected abstract void getDomains() throws SQLException;

	protected abstract void initCustomDataTypesStatement(String commaSepTypes) throws SQLException;

	protected abstract void getCustomDataTypes() throws SQLException;

	/**
	 * The custom data types (enumerations, composites, collections) defined in a schema.
	 */
	protected abstract DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException;

	protected abstract void loadTablePrivileges(String commSepTableNames) throws SQLException;

	protected abstract void loadViewPrivileges(String commSepViewNames) throws SQLException;

	protected abstract void loadSchemaPrivileges() throws SQLException;

	protected abstract void setShadowTableTriggersStateImpl(Table table, boolean enable) throws MTKException;

	/**
	 * Records the parameter data types of the named procedures or functions.
	 */
	public abstract void retrieveParametersDataTypes(String schemaName, List<String> objectNames,
			MTKConstants.ObjectTypes objectType) throws SQLException;

	public abstract String[] getSchemas() throws SQLException;

	public abstract String getVersion() throws SQLException;

	public abstract String getDatabaseName();

	public abstract int getDBServerMajorVersion();

	public abstract int getDBServerMinorVersion();

	/**
	 * Tells whether the identifier has to be quoted to keep its case in the target.
	 */
	public abstract boolean isCaseSensitive(String identifierName, MTKConstants.ObjectTypes identifierSchemaType);

	public abstract boolean supportsSynonyms();

	public abstract boolean isPDBAdminSchema(String schemaName) throws SQLException;

	public abstract void loadDatabaseReservedKeywords() throws SQLException;
}
