package com.drararix.dbhandler.postgresql;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.commons.db.DBUtils;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

import java.math.BigInteger;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads a schema of a PostgreSQL database from its catalog (pg_catalog) into the model, and, as the
 * target of a migration, runs the DDL and the load-time changes on it. It is also the base of the
 * enterprisedb reader, which adds the catalogs only that server has.
 * <p>
 * Names are stored as the other readers store them: a name that is case sensitive here (upper-case
 * letters, characters outside an identifier, or a reserved keyword) is double-quoted in tables,
 * columns, views, functions and triggers; constraints, indexes and sequences keep the bare name
 * and quote it through getName(true). The text the catalog functions give (defaults, view queries,
 * constraint and index definitions) is read with the search path set to the schema, so the
 * schema's own objects appear in it unqualified and land in whatever schema the target sets.
 */
public class MetaData extends MTKMetaDataValidated {

	/**
	 * Server version taken for a target that is written offline without a version given.
	 */
	private static final int DB_MAJOR_VERSION = 15;
	private static final int DB_MINOR_VERSION = 0;

	/**
	 * Kind letters of pg_class for the relations read as tables: ordinary and partitioned tables;
	 * for the relations whose indexes are read, also views and materialized views.
	 */
	private static final String TABLE_RELKINDS = "'r', 'p'";
	private static final String TABLE_AND_VIEW_RELKINDS = "'r', 'p', 'v', 'm'";

	/**
	 * Excludes the objects that belong to an extension: CREATE EXTENSION brings them along.
	 */
	private static final String NOT_EXTENSION_MEMBER = " AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_depend e "
			+ "WHERE e.classid = '%s'::pg_catalog.regclass AND e.objid = %s AND e.deptype = 'e') ";

	private String getRulesStr = null;
	private PreparedStatement getRules = null;
	private String getGroupsStr = null;
	private PreparedStatement getGroups = null;
	private String getCustomDataTypesStr = null;
	private PreparedStatement getCustomDataTypes = null;

	/**
	 * The server's reserved keywords, lower case, once loadDatabaseReservedKeywords has run; a
	 * name among them is case sensitive, as it must be quoted.
	 */
	private Set<String> reservedKeywords = null;

	/**
	 * Reader of a source database. conn may be null when there is none to read (offline).
	 */
	public MetaData(IMTKConnection conn) {
		this.conn = conn;
		if (conn != null) {
			dbConn = conn.getConnection();
		}
	}

	/**
	 * Reader of a target database. The version arguments count only without a connection (an
	 * offline target); with one, the server's own version is read. A null argument without a
	 * connection falls back to DB_MAJOR_VERSION.DB_MINOR_VERSION.
	 */
	public MetaData(IMTKConnection conn, String targetSchemaName, Integer dbMajorVersion, Integer dbMinorVersion) {
		this(conn);
		this.targetSchemaName = targetSchemaName;
		if (conn == null) {
			this.dbMajorVersion = dbMajorVersion != null ? dbMajorVersion : DB_MAJOR_VERSION;
			this.dbMinorVersion = dbMinorVersion != null ? dbMinorVersion : DB_MINOR_VERSION;
		}
	}

	/*
	 * Connection and schema
	 */

	/**
	 * Starts a new, empty schema and makes it the connection's search path, so that catalog text
	 * read from a source names the schema's objects unqualified, and DDL run on a target creates
	 * its objects in that schema.
	 */
	@Override
	public void setSchema(String schemaName, boolean caseSensitive) {
		super.setSchema(schemaName, caseSensitive);
		applySearchPath();
	}

	/**
	 * Takes the new connection and sets the schema's search path on it.
	 */
	@Override
	public void setConnection(IMTKConnection conn) throws SQLException {
		super.setConnection(conn);
		applySearchPath();
	}

	/**
	 * After a reconnect the new session gets the schema's search path again.
	 */
	@Override
	public void initializeMetaData() throws SQLException {
		super.initializeMetaData();
		applySearchPath();
	}

	/**
	 * Sets the search path of the session to the schema alone (pg_catalog is always searched
	 * first). Nothing happens without a connection or a schema; a failure is logged, as reading
	 * then still works with qualified names.
	 */
	private void applySearchPath() {
		if (dbConn == null || schema == null || schema.getName() == null) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.prepareStatement("SELECT pg_catalog.set_config('search_path', pg_catalog.quote_ident(?), false)");
			stmt.setString(1, Utility.removeEnclosingQuotes(schema.getName()));
			rs = stmt.executeQuery();
		} catch (SQLException e) {
			Utility.getLogger().warn("Failed to set the search path to " + schema.getName() + ": " + e.getMessage());
		} finally {
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * The schema name as the catalog stores it.
	 */
	private String getSchemaName() {
		return Utility.removeEnclosingQuotes(schema.getName());
	}

	/**
	 * Whether the server is of the given major version or later.
	 */
	private boolean isServerVersionAtLeast(int major) {
		return getDBServerMajorVersion() >= major;
	}

	/**
	 * Appends " AND column = ANY (?)" and " AND NOT (column = ANY (?))" for the lists given, each
	 * list holding single-quoted literals ('a','b') as the callers pass them; setNameFilter binds
	 * the names.
	 */
	private static String nameFilter(String column, String commaSepNames, String commaSepExcludeNames) {
		String filter = "";
		if (hasNames(commaSepNames)) {
			filter += " AND " + column + " = ANY (?)";
		}
		if (hasNames(commaSepExcludeNames)) {
			filter += " AND NOT (" + column + " = ANY (?))";
		}
		return filter;
	}

	private static boolean hasNames(String commaSepNames) {
		return commaSepNames != null && commaSepNames.trim().length() > 0;
	}

	/**
	 * Binds the names of the lists that nameFilter put in the query as text arrays, from parameter
	 * index on, and returns the index of the parameter after them.
	 */
	private static int setNameFilter(PreparedStatement ps, int index, String commaSepNames, String commaSepExcludeNames)
			throws SQLException {
		for (String commaSep : new String[] { commaSepNames, commaSepExcludeNames }) {
			if (hasNames(commaSep)) {
				ps.setArray(index++, ps.getConnection().createArrayOf("text", toNames(commaSep)));
			}
		}
		return index;
	}

	/**
	 * The names of a list of single-quoted literals ('a','b''c' gives a and b'c); a name without
	 * quotes is taken as it is.
	 */
	private static String[] toNames(String commaSepNames) {
		List<String> names = new ArrayList<String>();
		for (String name : DBUtils.split(commaSepNames, ',', '\'')) {
			if (name.isEmpty()) {
				continue;
			}
			if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
				name = name.substring(1, name.length() - 1).replace("''", "'");
			}
			names.add(name);
		}
		return names.toArray(new String[0]);
	}

	/**
	 * A validated statement with a name filter: each time its other parameters are applied, the
	 * names are bound from parameter index on, so a statement prepared again after a reconnect
	 * has them too.
	 */
	private ValidatedPreparedStatement prepareFiltered(String query, int index, String commaSepNames, String commaSepExcludeNames)
			throws SQLException {
		return new ValidatedPreparedStatement(this, query) {
			@Override
			public void setQueryParameters(ApplyParameters applyParameters) {
				super.setQueryParameters(() -> {
					applyParameters.apply();
					setNameFilter(getPs(), index, commaSepNames, commaSepExcludeNames);
				});
			}
		};
	}

	private static String notExtensionMember(String catalog, String oidColumn) {
		return String.format(NOT_EXTENSION_MEMBER, catalog, oidColumn);
	}

	/**
	 * The name as stored in the model: double-quoted when it is case sensitive.
	 */
	private String quoteIfCaseSensitive(String name, MTKConstants.ObjectTypes objectType) {
		if (name != null && !Utility.isDoubleQuoteEnclosed(name) && isCaseSensitive(name, objectType)) {
			return "\"" + name.replace("\"", "\"\"") + "\"";
		}
		return name;
	}

	/**
	 * Closes a result set, logging a failure.
	 */
	protected void closeResultSet(ResultSet rs) {
		MTKConnection.closeResultSet(rs);
	}

	/**
	 * Loads a class by name, or the second name when the first is not there; subclasses use it to
	 * find the driver's connection class, whose name changed between driver versions.
	 *
	 * @throws MTKException when neither class can be loaded
	 */
	protected Class findClass(String className, String fallbackClassName) throws MTKException {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(fallbackClassName);
			} catch (ClassNotFoundException e2) {
				throw new MTKException("findClass(String, String)", ErrorCodes.Code.GENERAL_ERROR.getKey(),
						"Neither " + className + " nor " + fallbackClassName + " could be loaded", e2);
			}
		}
	}

	/*
	 * Tables
	 */

	/**
	 * Prepares the query of the schema's table names. Without a list, the tables that are
	 * partitions of another table are left out: they come with their partitioned table.
	 */
	@Override
	protected void initTableStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException {
		getTablesStr = "SELECT c.relname FROM pg_catalog.pg_class c "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
				+ "WHERE n.nspname = ? AND c.relkind IN (" + TABLE_RELKINDS + ")"
				+ notExtensionMember("pg_catalog.pg_class", "c.oid");
		if ((commaSepTableNames == null || commaSepTableNames.trim().isEmpty()) && isServerVersionAtLeast(10)) {
			getTablesStr += " AND NOT c.relispartition";
		}
		getTablesStr += nameFilter("c.relname", commaSepTableNames, commaSepExcludeTableNames);
		// Creation order, so a parent table comes before the tables that inherit from it.
		getTablesStr += " ORDER BY c.oid";
		getTables = prepareFiltered(getTablesStr, 2, commaSepTableNames, commaSepExcludeTableNames);
	}

	@Override
	protected void getTables() throws SQLException {
		writeLog("Getting Table Definitions");
		getTables.setQueryParameters(() -> {
			getTables.getPs().setString(1, getSchemaName());
		});
		List<String> tableNames = new ArrayList<String>();
		ResultSet rs = getTables.executeQuery();
		try {
			while (rs.next()) {
				tableNames.add(rs.getString(1));
			}
		} finally {
			closeResultSet(rs);
		}
		for (String tableName : tableNames) {
			Table table = getTable(tableName);
			if (table == null) {
				continue;
			}
			if (table.isPartitioned() && table.getPartitions() == null) {
				loadTableChildPartitions(table);
			}
			schema.addTable(table);
		}
	}

	/**
	 * Prepares the query of one table, with whether other tables inherit from it, and its columns:
	 * type (as information_schema names it), declared type, length, precision and scale, default,
	 * nullability, comments, identity and generation. Parameters: schema, table.
	 */
	@Override
	protected void initColumnStatement() throws SQLException {
		boolean v10 = isServerVersionAtLeast(10);
		boolean v12 = isServerVersionAtLeast(12);
		getColumnsStr = "SELECT c.oid AS table_oid, c.relkind, "
				+ (v10 ? "c.relispartition, pg_catalog.pg_get_partkeydef(c.oid) AS partition_key, " : "false AS relispartition, NULL AS partition_key, ")
				+ (v12 ? "false AS relhasoids, " : "c.relhasoids, ")
				+ "EXISTS (SELECT 1 FROM pg_catalog.pg_inherits ih WHERE ih.inhparent = c.oid) AS has_children, "
				+ "pg_catalog.array_to_string(c.reloptions, ',') AS reloptions, ts.spcname, "
				+ "pg_catalog.obj_description(c.oid, 'pg_class') AS table_comments, "
				+ "a.attname, a.attnotnull, a.attinhcount, "
				+ "CASE WHEN t.typtype = 'd' THEN 'USER-DEFINED' "
				+ "WHEN t.typelem <> 0 AND t.typlen = -1 THEN 'ARRAY' "
				+ "WHEN tn.nspname = 'pg_catalog' THEN pg_catalog.format_type(a.atttypid, NULL) "
				+ "ELSE 'USER-DEFINED' END AS data_type, "
				+ "pg_catalog.format_type(a.atttypid, a.atttypmod) AS full_type, "
				+ "CASE WHEN t.typelem <> 0 AND t.typlen = -1 THEN pg_catalog.format_type(t.typelem, NULL) "
				+ "WHEN t.typtype = 'd' THEN pg_catalog.format_type(t.typbasetype, NULL) END AS base_type, "
				// varchar/bpchar keep the length plus 4 in the type modifier, bit/varbit the length
				+ "CASE WHEN a.atttypid IN (1042, 1043) AND a.atttypmod > 4 THEN a.atttypmod - 4 "
				+ "WHEN a.atttypid IN (1560, 1562) AND a.atttypmod > 0 THEN a.atttypmod ELSE 0 END AS data_length, "
				// decimal digits of the integer types; numeric keeps precision and scale in the modifier
				+ "CASE a.atttypid WHEN 21 THEN 5 WHEN 23 THEN 10 WHEN 20 THEN 19 "
				+ "WHEN 1700 THEN CASE WHEN a.atttypmod >= 4 THEN ((a.atttypmod - 4) >> 16) & 65535 ELSE 0 END "
				+ "ELSE 0 END AS data_precision, "
				+ "CASE WHEN a.atttypid = 1700 AND a.atttypmod >= 4 THEN (a.atttypmod - 4) & 65535 ELSE 0 END AS data_scale, "
				+ "pg_catalog.pg_get_expr(d.adbin, d.adrelid) AS column_default, "
				+ "pg_catalog.col_description(c.oid, a.attnum) AS column_comments, "
				+ (v10 ? "a.attidentity, " : "'' AS attidentity, ")
				+ (v12 ? "a.attgenerated, " : "'' AS attgenerated, ")
				+ (v10 ? "sq.seqstart, sq.seqincrement, sq.seqmin, sq.seqmax, sq.seqcache, sq.seqcycle, ps.last_value AS seq_last_value "
						: "NULL AS seqstart, NULL AS seqincrement, NULL AS seqmin, NULL AS seqmax, NULL AS seqcache, "
								+ "NULL AS seqcycle, NULL AS seq_last_value ")
				+ "FROM pg_catalog.pg_class c "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
				+ "LEFT JOIN pg_catalog.pg_tablespace ts ON ts.oid = c.reltablespace "
				+ "LEFT JOIN pg_catalog.pg_attribute a ON a.attrelid = c.oid AND a.attnum > 0 AND NOT a.attisdropped "
				+ "LEFT JOIN pg_catalog.pg_type t ON t.oid = a.atttypid "
				+ "LEFT JOIN pg_catalog.pg_namespace tn ON tn.oid = t.typnamespace "
				+ "LEFT JOIN pg_catalog.pg_attrdef d ON d.adrelid = c.oid AND d.adnum = a.attnum ";
		if (v10) {
			// The sequence behind an identity column
			getColumnsStr += "LEFT JOIN pg_catalog.pg_depend dep ON dep.classid = 'pg_catalog.pg_class'::pg_catalog.regclass "
					+ "AND dep.refobjid = c.oid AND dep.refobjsubid = a.attnum AND dep.deptype = 'i' "
					+ "LEFT JOIN pg_catalog.pg_sequence sq ON sq.seqrelid = dep.objid "
					+ "LEFT JOIN pg_catalog.pg_class sc ON sc.oid = dep.objid "
					+ "LEFT JOIN pg_catalog.pg_namespace sn ON sn.oid = sc.relnamespace "
					+ "LEFT JOIN pg_catalog.pg_sequences ps ON ps.schemaname = sn.nspname AND ps.sequencename = sc.relname ";
		}
		getColumnsStr += "WHERE n.nspname = ? AND c.relname = ? ORDER BY a.attnum";
		getColumns = new ValidatedPreparedStatement(this, getColumnsStr);
	}

	/**
	 * Reads one table with its columns; null when the schema has no such table. The name may be
	 * given double-quoted. A partitioned table gets its partition key here; its partitions are
	 * read by loadTableChildPartitions.
	 */
	@Override
	protected Table getTable(String tableName) throws SQLException {
		if (tableName == null) {
			return null;
		}
		final String relName = Utility.removeEnclosingQuotes(tableName);
		if (getColumns == null) {
			initColumnStatement();
		}
		getColumns.setQueryParameters(() -> {
			getColumns.getPs().setString(1, getSchemaName());
			getColumns.getPs().setString(2, relName);
		});

		// The columns the columns filter leaves out, compared ignoring case as the SQL Server reader does.
		String filter = schema.getTableColumnsFilter(relName);
		List<String> leftOut = filter == null ? List.of() : Arrays.asList(filter.split(","));
		Table table = null;
		long tableOid = 0;
		boolean isPartition = false;
		ResultSet rs = getColumns.executeQuery();
		try {
			while (rs.next()) {
				if (table == null) {
					table = new Table(schema, quoteIfCaseSensitive(relName, MTKConstants.ObjectTypes.TABLE), targetSchemaName,
							conn.dbHasCaseSensitiveComparison());
					tableOid = rs.getLong("table_oid");
					isPartition = rs.getBoolean("relispartition");
					table.setOid(String.valueOf(tableOid));
					table.setComments(rs.getString("table_comments"));
					table.setTablespaceName(rs.getString("spcname"));
					table.setRelHasOIDs(rs.getBoolean("relhasoids"));
					// The data of an inheritance parent is then read and truncated without its children's rows.
					table.setParent(rs.getBoolean("has_children"));
					table.setFillFactor(getStorageOption(rs.getString("reloptions"), "fillfactor"));
					if ("p".equals(rs.getString("relkind"))) {
						table.setPartitioned(true);
						table.setPartitionKeyDefinition(rs.getString("partition_key"));
					}
				}
				String colName = rs.getString("attname");
				if (colName == null || leftOut.stream().anyMatch(colName::equalsIgnoreCase)) {
					continue;
				}
				table.addColumn(readColumn(table, colName, rs));
			}
		} finally {
			closeResultSet(rs);
		}
		if (table != null) {
			loadInheritance(table, tableOid, isPartition);
		}
		return table;
	}

	/**
	 * Builds a column from the current row of the column query. An identity column gets its
	 * identity clause, starting at the next value its sequence would give, as the default; a
	 * generated column gets its expression, in parentheses, as the default and the VIRTUAL type.
	 */
	private Column readColumn(Table table, String colName, ResultSet rs) throws SQLException {
		boolean caseSensitive = isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN);
		String name = quoteIfCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN);
		Column column = new Column(table, name);

		String dataType = rs.getString("data_type");
		String fullType = rs.getString("full_type");
		String defaultClause = rs.getString("column_default");
		Column.ColumnType columnType = Column.ColumnType.REGULAR;

		String identity = rs.getString("attidentity");
		String generated = rs.getString("attgenerated");
		if ("a".equals(identity) || "d".equals(identity)) {
			columnType = "a".equals(identity) ? Column.ColumnType.IDENTITY_ALWAYS : Column.ColumnType.IDENTITY_DEFAULT;
			defaultClause = getIdentityClause(columnType, rs);
		} else if ("s".equals(generated)) {
			columnType = Column.ColumnType.VIRTUAL;
			// The catalog leaves e.g. upper(name) bare; GENERATED ALWAYS AS needs the parentheses.
			defaultClause = "(" + defaultClause + ")";
		}

		column.addDetail(dataType, rs.getString("base_type"), rs.getInt("data_length"), rs.getInt("data_precision"),
				rs.getInt("data_scale"), rs.getBoolean("attnotnull") ? "N" : "Y", caseSensitive, defaultClause,
				rs.getString("column_comments"), fullType, columnType);
		column.setInhCount(rs.getInt("attinhcount"));
		column.setTargetDBCustomDataType(MTKMetaData.getCustomDataType(table.getName(), name, column.getDataType()));
		return column;
	}

	/**
	 * The identity clause of a column from its sequence's options, e.g. GENERATED BY DEFAULT AS
	 * IDENTITY (START WITH 12 INCREMENT BY 2 MINVALUE 1 MAXVALUE 2147483647 CACHE 1 NO CYCLE). It
	 * starts at the value the source sequence would give next, so rows copied with their values do
	 * not meet a value handed out again; without sequence options the bare clause is returned.
	 */
	private static String getIdentityClause(Column.ColumnType columnType, ResultSet rs) throws SQLException {
		String clause = columnType == Column.ColumnType.IDENTITY_ALWAYS ? "GENERATED ALWAYS AS IDENTITY" : "GENERATED BY DEFAULT AS IDENTITY";
		String start = rs.getString("seqstart");
		if (start == null) {
			return clause;
		}
		BigInteger increment = new BigInteger(rs.getString("seqincrement"));
		BigInteger min = new BigInteger(rs.getString("seqmin"));
		BigInteger max = new BigInteger(rs.getString("seqmax"));
		BigInteger next = new BigInteger(start);
		String lastValue = rs.getString("seq_last_value");
		if (lastValue != null) {
			BigInteger candidate = new BigInteger(lastValue).add(increment);
			if (candidate.compareTo(min) >= 0 && candidate.compareTo(max) <= 0) {
				next = candidate;
			}
		}
		return clause + " (START WITH " + next + " INCREMENT BY " + increment + " MINVALUE " + min + " MAXVALUE " + max
				+ " CACHE " + rs.getString("seqcache") + (rs.getBoolean("seqcycle") ? " CYCLE" : " NO CYCLE") + ")";
	}

	/**
	 * Returns the value of a storage option, e.g. fillfactor from "fillfactor=80,autovacuum_enabled=off";
	 * null when the option is not set.
	 */
	private static String getStorageOption(String options, String option) {
		if (options == null) {
			return null;
		}
		for (String entry : options.split(",")) {
			int eq = entry.indexOf('=');
			if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(option)) {
				return entry.substring(eq + 1).trim();
			}
		}
		return null;
	}

	/**
	 * Marks a partition as a child partition table of its partitioned table, and records the
	 * tables an inheriting table inherits from, in their inheritance order.
	 */
	private void loadInheritance(Table table, long tableOid, boolean isPartition) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.prepareStatement("SELECT p.relname, pn.nspname FROM pg_catalog.pg_inherits i "
					+ "JOIN pg_catalog.pg_class p ON p.oid = i.inhparent "
					+ "JOIN pg_catalog.pg_namespace pn ON pn.oid = p.relnamespace "
					+ "WHERE i.inhrelid = ? ORDER BY i.inhseqno");
			stmt.setLong(1, tableOid);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String parentName = quoteIfCaseSensitive(rs.getString("relname"), MTKConstants.ObjectTypes.TABLE);
				String parentSchemaName = rs.getString("nspname");
				if (isPartition) {
					table.setChildPartitionTable(true);
					table.setParentPartitionTableName(parentName);
				} else {
					Schema parentSchema = parentSchemaName.equals(getSchemaName()) ? schema
							: new Schema(parentSchemaName, isCaseSensitive(parentSchemaName, MTKConstants.ObjectTypes.SCHEMA));
					table.setIsInherited(true);
					table.getInheritedFromList().add(new Table(parentSchema, parentName, targetSchemaName,
							conn.dbHasCaseSensitiveComparison()));
				}
			}
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Loads the partition key columns and the partitions of a partitioned table (PostgreSQL 10
	 * and later), each partition with its bound, tablespace and, when it is partitioned itself,
	 * its key and own partitions. A table whose partitions are loaded already is left as it is.
	 */
	protected void loadTableChildPartitions(Table table) throws SQLException {
		if (table == null || !table.isPartitioned() || table.getPartitions() != null || !isServerVersionAtLeast(10)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Key columns; an expression in the key has no column (attnum 0) and is left out.
			stmt = dbConn.prepareStatement("SELECT a.attname FROM pg_catalog.pg_partitioned_table pt "
					+ "CROSS JOIN LATERAL pg_catalog.unnest(pt.partattrs::pg_catalog.int2[]) WITH ORDINALITY AS k(attnum, ord) "
					+ "JOIN pg_catalog.pg_attribute a ON a.attrelid = pt.partrelid AND a.attnum = k.attnum "
					+ "WHERE pt.partrelid = ? ORDER BY k.ord");
			stmt.setLong(1, Long.parseLong(table.getOid()));
			rs = stmt.executeQuery();
			ColumnList keyColumns = new ColumnList();
			while (rs.next()) {
				String colName = quoteIfCaseSensitive(rs.getString(1), MTKConstants.ObjectTypes.COLUMN);
				Column column = table.getColumns() != null ? table.getColumns().get(colName) : null;
				keyColumns.add(column != null ? column : new Column(colName));
			}
			table.setPartitionKeyCols(keyColumns);
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
		for (Table.TablePartition partition : readPartitions(table, Long.parseLong(table.getOid()))) {
			table.addPartition(partition.getPartitionName(false), partition.getPartitionHighValue(), partition.getCompositeType(),
					partition.isPartitioned(), partition.getChildPartitionKeyDefinition(), partition.getRelPartName(),
					partition.getActualPartitionSchemaName(), partition.getTablespace());
			table.getPartitions().get(table.getPartitions().size() - 1).setChildPartitions(partition.getChildPartitions());
		}
	}

	/**
	 * Reads the partitions of one partitioned relation, recursing into those that are partitioned
	 * themselves.
	 */
	private List<Table.TablePartition> readPartitions(Table table, long parentOid) throws SQLException {
		List<Table.TablePartition> partitions = new ArrayList<Table.TablePartition>();
		List<Long> partitionOids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.prepareStatement("SELECT c.oid, c.relname, n.nspname, c.relkind, ts.spcname, "
					+ "pg_catalog.pg_get_expr(c.relpartbound, c.oid) AS partition_bound, "
					+ "CASE WHEN c.relkind = 'p' THEN pg_catalog.pg_get_partkeydef(c.oid) END AS partition_key "
					+ "FROM pg_catalog.pg_inherits i JOIN pg_catalog.pg_class c ON c.oid = i.inhrelid "
					+ "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
					+ "LEFT JOIN pg_catalog.pg_tablespace ts ON ts.oid = c.reltablespace "
					+ "WHERE i.inhparent = ? AND c.relispartition ORDER BY c.oid");
			stmt.setLong(1, parentOid);
			rs = stmt.executeQuery();
			while (rs.next()) {
				boolean partitioned = "p".equals(rs.getString("relkind"));
				partitions.add(table.new TablePartition(rs.getString("relname"), rs.getString("partition_bound"), null,
						partitioned, rs.getString("partition_key"), null, rs.getString("nspname"), rs.getString("spcname")));
				partitionOids.add(partitioned ? rs.getLong("oid") : null);
			}
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
		for (int i = 0; i < partitions.size(); i++) {
			if (partitionOids.get(i) != null) {
				partitions.get(i).setChildPartitions(readPartitions(table, partitionOids.get(i)));
			}
		}
		return partitions;
	}

	/*
	 * Views and materialized views
	 */

	/**
	 * Prepares the query of the schema's views and materialized views with their queries, in
	 * creation order so a view comes after the views it selects from. Parameter: schema.
	 */
	@Override
	protected void initViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException {
		getViewsStr = getViewQueryStart() + nameFilter("c.relname", commaSepViewNames, commaSepExcludeViewNames)
				+ " ORDER BY c.oid";
		getViews = prepareFiltered(getViewsStr, 2, commaSepViewNames, commaSepExcludeViewNames);
	}

	/**
	 * Prepares the query of the views that select from the listed tables, or from any table of the
	 * schema when the list is null.
	 */
	@Override
	protected void initViewWithTableConstStatement(String commaSepTableNames) throws SQLException {
		getViewsStr = getViewQueryStart()
				+ " AND c.oid IN (SELECT r.ev_class FROM pg_catalog.pg_rewrite r "
				+ "JOIN pg_catalog.pg_depend dep ON dep.classid = 'pg_catalog.pg_rewrite'::pg_catalog.regclass AND dep.objid = r.oid "
				+ "JOIN pg_catalog.pg_class t ON t.oid = dep.refobjid "
				+ "WHERE t.relnamespace = n.oid AND t.relkind IN (" + TABLE_RELKINDS + ")"
				+ nameFilter("t.relname", commaSepTableNames, null) + ")"
				+ " ORDER BY c.oid";
		getViews = prepareFiltered(getViewsStr, 2, commaSepTableNames, null);
	}

	private String getViewQueryStart() {
		return "SELECT c.relname, c.relkind, pg_catalog.pg_get_viewdef(c.oid) AS view_definition, "
				+ "pg_catalog.array_to_string(c.reloptions, ', ') AS view_options, "
				+ "CASE WHEN c.relispopulated THEN 't' ELSE 'f' END AS with_data "
				+ "FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
				+ "WHERE n.nspname = ? AND c.relkind IN ('v', 'm')" + notExtensionMember("pg_catalog.pg_class", "c.oid");
	}

	@Override
	protected void getViews() throws SQLException {
		writeLog("Getting View Definitions");
		getViews.setQueryParameters(() -> {
			getViews.getPs().setString(1, getSchemaName());
		});
		ResultSet rs = getViews.executeQuery();
		try {
			while (rs.next()) {
				String viewName = quoteIfCaseSensitive(rs.getString("relname"), MTKConstants.ObjectTypes.VIEW);
				if ("m".equals(rs.getString("relkind"))) {
					MaterializedView mview = new MaterializedView(viewName, getSchema().getName(), targetSchemaName);
					mview.setSQL(rs.getString("view_definition"));
					mview.setOptions(rs.getString("view_options"));
					mview.setWithData(rs.getString("with_data"));
					schema.addMaterializedView(mview);
				} else {
					View view = new View(viewName, getSchema().getName(), targetSchemaName);
					view.setSQL(rs.getString("view_definition"));
					schema.addView(view);
				}
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/*
	 * Sequences
	 */

	/**
	 * Prepares the query of the schema's sequences with their options and last value, and the
	 * integer or bigint column that owns a sequence, with its default. The sequences of identity
	 * columns are left out, as the target creates them itself. Parameter: schema.
	 */
	@Override
	protected void initSequenceStatement(String commaSepSequenceNames, String commaSepExcludeSequenceNames) throws SQLException {
		boolean v10 = isServerVersionAtLeast(10);
		getSequencesStr = "SELECT c.relname, "
				+ (v10 ? "s.seqstart, s.seqmin, s.seqmax, s.seqincrement, s.seqcache, s.seqcycle, ps.last_value, "
						+ "pg_catalog.format_type(s.seqtypid, NULL) AS data_type, "
						: "NULL AS seqstart, NULL AS seqmin, NULL AS seqmax, NULL AS seqincrement, NULL AS seqcache, NULL AS seqcycle, NULL AS last_value, "
						+ "NULL AS data_type, ")
				+ "tc.relname AS owner_table, ta.attname AS owner_column, pg_catalog.pg_get_expr(ad.adbin, ad.adrelid) AS owner_default "
				+ "FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
				+ (v10 ? "JOIN pg_catalog.pg_sequence s ON s.seqrelid = c.oid "
						+ "LEFT JOIN pg_catalog.pg_sequences ps ON ps.schemaname = n.nspname AND ps.sequencename = c.relname " : "")
				+ "LEFT JOIN pg_catalog.pg_depend d ON d.classid = 'pg_catalog.pg_class'::pg_catalog.regclass AND d.objid = c.oid "
				+ "AND d.refobjsubid > 0 AND d.deptype = 'a' "
				+ "LEFT JOIN pg_catalog.pg_class tc ON tc.oid = d.refobjid "
				+ "LEFT JOIN pg_catalog.pg_attribute ta ON ta.attrelid = d.refobjid AND ta.attnum = d.refobjsubid AND ta.atttypid IN (20, 23) "
				+ "LEFT JOIN pg_catalog.pg_attrdef ad ON ad.adrelid = ta.attrelid AND ad.adnum = ta.attnum "
				+ "WHERE n.nspname = ? AND c.relkind = 'S'" + notExtensionMember("pg_catalog.pg_class", "c.oid")
				+ "AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_depend i "
				+ "WHERE i.classid = 'pg_catalog.pg_class'::pg_catalog.regclass AND i.objid = c.oid AND i.refobjsubid > 0 "
				+ "AND i.deptype = 'i')"
				+ nameFilter("c.relname", commaSepSequenceNames, commaSepExcludeSequenceNames)
				+ " ORDER BY c.relname";
		getSequences = dbConn.prepareStatement(getSequencesStr);
		setNameFilter(getSequences, 2, commaSepSequenceNames, commaSepExcludeSequenceNames);
	}

	/**
	 * Loads the sequences. The last number is the last value the sequence gave, or the one before
	 * its start when it has given none yet.
	 */
	@Override
	protected void getSequences() throws SQLException {
		writeLog("Getting Sequence Definitions");
		getSequences.setString(1, getSchemaName());
		ResultSet rs = getSequences.executeQuery();
		try {
			while (rs.next()) {
				String seqName = rs.getString("relname");
				if (isSerialSequence(seqName, rs.getString("owner_table"), rs.getString("owner_column"), rs.getString("owner_default"))) {
					continue;
				}
				String[] options = rs.getString("seqstart") != null
						? new String[] { rs.getString("seqstart"), rs.getString("seqmin"), rs.getString("seqmax"),
								rs.getString("seqincrement"), rs.getString("seqcache"), rs.getBoolean("seqcycle") ? "t" : "f",
								rs.getString("last_value") }
						: readSequenceRelation(seqName);
				Sequence sequence = new Sequence(seqName, schema.getName(), isCaseSensitive(seqName, MTKConstants.ObjectTypes.SEQUENCE));
				sequence.setRange(options[1], options[2]);
				sequence.setIncrement(options[3]);
				sequence.setCacheSize(Long.parseLong(options[4]));
				sequence.setCycleFlag(options[5]);
				sequence.setDataType(rs.getString("data_type"));
				BigInteger lastNumber = options[6] != null ? new BigInteger(options[6])
						: new BigInteger(options[0]).subtract(new BigInteger(options[3]));
				sequence.setLastNumber(lastNumber.toString());
				schema.addSequence(sequence);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Whether the sequence belongs to a serial column that the column model turns back into serial
	 * or bigserial (see Column.addDetail), so that the target creates it with the column's table:
	 * the integer or bigint column owns table_column_seq and its default takes nextval of it,
	 * written with the names the model holds. Not for an Oracle target, which keeps no serial.
	 */
	private boolean isSerialSequence(String seqName, String tableName, String colName, String columnDefault) {
		if (columnDefault == null || !seqName.equals(tableName + "_" + colName + "_seq")
				|| MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ORACLE) {
			return false;
		}
		return columnDefault.contains("nextval('" + quoteIfCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE) + "_"
				+ quoteIfCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN) + "_seq'");
	}

	/**
	 * Reads the options of a sequence from the sequence relation itself, as servers before 10 keep
	 * them there: start, min, max, increment, cache, cycle and the last value (null when the
	 * sequence has given none).
	 */
	private String[] readSequenceRelation(String seqName) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery("SELECT start_value, min_value, max_value, increment_by, cache_value, is_cycled, last_value, is_called FROM "
					+ DBUtils.quoteIdentifier(getSchemaName()) + "." + DBUtils.quoteIdentifier(seqName));
			rs.next();
			return new String[] { rs.getString("start_value"), rs.getString("min_value"), rs.getString("max_value"),
					rs.getString("increment_by"), rs.getString("cache_value"), rs.getBoolean("is_cycled") ? "t" : "f",
					rs.getBoolean("is_called") ? rs.getString("last_value") : null };
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/*
	 * Procedures and functions
	 */

	/**
	 * Prepares the query of the schema's procedures or functions with their complete definition.
	 * Trigger functions come with their triggers, aggregates and the members of extensions are
	 * left out. Parameters: schema, kind (p for procedures, f for functions).
	 */
	@Override
	protected void initProcStatement(String commaSepProcNames, String commaSepExcludeProcNames) throws SQLException {
		String kind = isServerVersionAtLeast(11) ? "p.prokind"
				: "CASE WHEN p.proisagg THEN 'a' WHEN p.proiswindow THEN 'w' ELSE 'f' END";
		getProcsStr = "SELECT p.oid, p.proname, pg_catalog.pg_get_functiondef(p.oid) AS definition, "
				+ "pg_catalog.quote_ident(n.nspname) AS quoted_schema "
				+ "FROM pg_catalog.pg_proc p JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace "
				+ "JOIN pg_catalog.pg_language l ON l.oid = p.prolang "
				+ "WHERE n.nspname = ? AND " + kind + " = ? "
				+ "AND p.prorettype <> 'pg_catalog.trigger'::pg_catalog.regtype AND l.lanname <> 'internal'"
				+ notExtensionMember("pg_catalog.pg_proc", "p.oid")
				+ nameFilter("p.proname", commaSepProcNames, commaSepExcludeProcNames)
				+ " ORDER BY p.oid";
		getProcs = dbConn.prepareStatement(getProcsStr);
		setNameFilter(getProcs, 3, commaSepProcNames, commaSepExcludeProcNames);
	}

	@Override
	protected void getProcedures() throws SQLException {
		writeLog("Getting Procedure Definitions");
		getProcs.setString(1, getSchemaName());
		getProcs.setString(2, "p");
		ResultSet rs = getProcs.executeQuery();
		try {
			while (rs.next()) {
				String procName = rs.getString("proname");
				Procedure proc = new Procedure(procName, schema.getName(), isCaseSensitive(procName, MTKConstants.ObjectTypes.PROCEDURE));
				proc.setSQL(getRoutineSQL(rs.getString("definition"), "PROCEDURE", rs.getString("quoted_schema")));
				schema.addProcedure(proc);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	@Override
	protected void getFunctions() throws SQLException {
		writeLog("Getting Function Definitions");
		getProcs.setString(1, getSchemaName());
		getProcs.setString(2, "f");
		ResultSet rs = getProcs.executeQuery();
		try {
			while (rs.next()) {
				Function func = new Function(quoteIfCaseSensitive(rs.getString("proname"), MTKConstants.ObjectTypes.FUNCTION),
						schema.getName());
				func.setSQL(getRoutineSQL(rs.getString("definition"), "FUNCTION", rs.getString("quoted_schema")));
				schema.addFunction(func);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * The CREATE OR REPLACE statement of a routine, with the schema qualifier the catalog puts
	 * before its name removed and a closing semicolon on a line of its own.
	 */
	private static String getRoutineSQL(String definition, String kind, String quotedSchema) {
		String header = "CREATE OR REPLACE " + kind + " ";
		String sql = definition;
		if (sql.startsWith(header + quotedSchema + ".")) {
			sql = header + sql.substring(header.length() + quotedSchema.length() + 1);
		}
		sql = sql.trim();
		return sql.endsWith(";") ? sql : sql + "\n;";
	}

	/*
	 * Objects PostgreSQL does not have: packages, synonyms, invalid objects, database links,
	 * profiles and queues. Their loaders find none.
	 */

	@Override
	protected void initPackageStatement(String commaSepPackageNames, String commaSepExcludePackageNames) throws SQLException {
		getPackagesStr = null;
	}

	@Override
	protected void getPackages() throws SQLException {
		writeLog("PostgreSQL has no packages to load");
	}

	@Override
	protected void initSynonymStatement(String commaSepSynNames, String commaSepExcludeSynNames) throws SQLException {
		getSynonymStr = null;
	}

	@Override
	protected void getPublicSynonyms() throws SQLException {
		writeLog("PostgreSQL has no synonyms to load");
	}

	@Override
	protected void initAllPublicSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
		getAllPublicSynonymStr = null;
	}

	@Override
	protected void getAllPublicSynonyms() throws SQLException {
		writeLog("PostgreSQL has no public synonyms to load");
	}

	@Override
	protected void initAllPrivateSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
		getAllPrivateSynonymStr = null;
	}

	@Override
	protected void getAllPrivateSynonyms() throws SQLException {
		writeLog("PostgreSQL has no private synonyms to load");
	}

	@Override
	protected void initInvalidObjectsStatement() throws SQLException {
		getInvalidObjectStr = null;
	}

	/**
	 * PostgreSQL checks an object when it is created, so the schema holds no invalid objects.
	 */
	@Override
	protected void getInvalidObjects() throws SQLException {
		writeLog("PostgreSQL has no invalid objects to load");
	}

	@Override
	protected void initDBLinkStatement() throws SQLException {
		getDBLinksStr = null;
	}

	@Override
	protected void getDBLinks() throws SQLException {
		writeLog("PostgreSQL has no database links to load");
	}

	@Override
	protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException {
		getProfilesStr = null;
	}

	@Override
	protected void getProfileResources() throws SQLException {
		writeLog("PostgreSQL has no profiles to load");
	}

	@Override
	protected void initAdvancedQueueStatement(String commaSepQueueNames, String commaSepExcludeQueueNames) throws SQLException {
		getQueuesStr = null;
	}

	@Override
	protected void getQueues() throws SQLException {
		writeLog("PostgreSQL has no advanced queues to load");
	}

	/*
	 * Constraints
	 */

	/**
	 * Prepares the query of the primary, unique, check, foreign key and exclusion constraints of
	 * the listed tables, or of all tables but the excluded ones; with uniqueAndPkOnly only of the
	 * primary and unique keys. Each array holds one list of single-quoted names. Constraints a
	 * partition or an inheriting table takes from its parent are left out. Parameter: schema.
	 */
	@Override
	protected void initConstraintStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray,
			boolean uniqueAndPkOnly) throws SQLException {
		getConstraintsStr = getConstraintQueryStart()
				+ " AND con.contype IN (" + (uniqueAndPkOnly ? "'p', 'u'" : "'p', 'u', 'c', 'f', 'x'") + ")"
				+ nameFilter("cl.relname", firstOf(commaSepTableNamesArray), firstOf(commaSepExcludeTableNamesArray))
				+ " ORDER BY cl.relname, con.contype, con.conname";
		getConstraints = prepareFiltered(getConstraintsStr, 2, firstOf(commaSepTableNamesArray), firstOf(commaSepExcludeTableNamesArray));
	}

	/**
	 * Prepares the query of the foreign keys, in any table of the schema, that reference the
	 * listed tables. Parameter: schema.
	 */
	@Override
	protected void initConstraintAsTargetDBStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray)
			throws SQLException {
		getConstraintsAsTargetDBStr = getConstraintQueryStart() + " AND con.contype = 'f'"
				+ nameFilter("rc.relname", firstOf(commaSepTableNamesArray), firstOf(commaSepExcludeTableNamesArray))
				+ " ORDER BY cl.relname, con.conname";
		getConstraintsAsTargetDB = prepareFiltered(getConstraintsAsTargetDBStr, 2, firstOf(commaSepTableNamesArray),
				firstOf(commaSepExcludeTableNamesArray));
	}

	private static String firstOf(String[] array) {
		return array != null && array.length > 0 ? array[0] : null;
	}

	private String getConstraintQueryStart() {
		return "SELECT con.conname, con.contype, cl.relname AS table_name, con.condeferrable, con.condeferred, "
				+ "con.confupdtype, con.confdeltype, con.confmatchtype, "
				+ "CASE WHEN con.contype = 'c' THEN pg_catalog.pg_get_expr(con.conbin, con.conrelid) "
				// the WHERE predicate of an exclusion constraint, kept by its index
				+ "WHEN con.contype = 'x' THEN (SELECT pg_catalog.pg_get_expr(xi.indpred, xi.indrelid) FROM pg_catalog.pg_index xi "
				+ "WHERE xi.indexrelid = con.conindid) END AS search_condition, "
				+ "rn.nspname AS ref_schema, rc.relname AS ref_table, "
				+ "ARRAY(SELECT a.attname FROM pg_catalog.unnest(con.conkey) WITH ORDINALITY AS k(attnum, ord) "
				+ "JOIN pg_catalog.pg_attribute a ON a.attrelid = con.conrelid AND a.attnum = k.attnum ORDER BY k.ord) AS key_columns, "
				+ "ARRAY(SELECT a.attname FROM pg_catalog.unnest(con.confkey) WITH ORDINALITY AS k(attnum, ord) "
				+ "JOIN pg_catalog.pg_attribute a ON a.attrelid = con.confrelid AND a.attnum = k.attnum ORDER BY k.ord) AS ref_columns, "
				// the elements of an exclusion constraint, columns or expressions, and their operators
				+ "CASE WHEN con.contype = 'x' THEN ARRAY(SELECT pg_catalog.pg_get_indexdef(con.conindid, k.ord::integer, true) "
				+ "FROM pg_catalog.unnest(con.conkey) WITH ORDINALITY AS k(attnum, ord) ORDER BY k.ord) END AS exclusion_elements, "
				+ "CASE WHEN con.contype = 'x' THEN ARRAY(SELECT o.oprname FROM pg_catalog.unnest(con.conexclop) WITH ORDINALITY AS x(opr, ord) "
				+ "JOIN pg_catalog.pg_operator o ON o.oid = x.opr ORDER BY x.ord) END AS exclusion_operators, "
				+ "ic.relname AS index_name, pg_catalog.array_to_string(ic.reloptions, ',') AS index_options, am.amname "
				+ "FROM pg_catalog.pg_constraint con "
				+ "JOIN pg_catalog.pg_class cl ON cl.oid = con.conrelid "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = cl.relnamespace "
				+ "LEFT JOIN pg_catalog.pg_class rc ON rc.oid = con.confrelid "
				+ "LEFT JOIN pg_catalog.pg_namespace rn ON rn.oid = rc.relnamespace "
				+ "LEFT JOIN pg_catalog.pg_class ic ON ic.oid = con.conindid "
				+ "LEFT JOIN pg_catalog.pg_am am ON am.oid = ic.relam "
				+ "WHERE n.nspname = ? AND con.conislocal";
	}

	@Override
	protected void getConstraints(boolean uniqueAndPkOnly) throws SQLException {
		writeLog("Getting Constraint Definitions");
		loadConstraints(getConstraints);
	}

	@Override
	protected void getConstraintsAsTargetDB() throws SQLException {
		writeLog("Getting Referencing Constraint Definitions");
		loadConstraints(getConstraintsAsTargetDB);
	}

	/**
	 * The columns of each constraint come with its row of the constraint query, so this reader
	 * prepares no constraint column statement and has no parameters to bind.
	 */
	@Override
	protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException {
	}

	/**
	 * Adds a constraint to the schema for each row of the statement. Rules, match type and
	 * deferral keep the catalog's letters and flags; a key gets the fill factor of its index.
	 */
	private void loadConstraints(ValidatedPreparedStatement statement) throws SQLException {
		statement.setQueryParameters(() -> {
			statement.getPs().setString(1, getSchemaName());
		});
		Map<String, Table> tables = new HashMap<String, Table>();
		ResultSet rs = statement.executeQuery();
		try {
			while (rs.next()) {
				String tableName = rs.getString("table_name");
				if (!tables.containsKey(tableName)) {
					tables.put(tableName, getTable(tableName));
				}
				Table table = tables.get(tableName);
				if (table == null) {
					continue;
				}
				String constName = rs.getString("conname");
				char type = Character.toUpperCase(rs.getString("contype").charAt(0));
				Constraint constraint = new Constraint(table, constName, isCaseSensitive(constName, MTKConstants.ObjectTypes.CONSTRAINT));
				constraint.setType(type);
				constraint.setDeferrable(rs.getBoolean("condeferrable"));
				constraint.setDeferred(rs.getBoolean("condeferred"));
				for (String colName : toStrings(rs.getArray("key_columns"))) {
					constraint.addColumn(getTableColumn(table, colName));
				}
				if (type == MTKConstants.CONST_CHECK) {
					constraint.setSearchCondition(rs.getString("search_condition"));
				} else if (type == MTKConstants.CONST_FOREIGN) {
					constraint.setRefIntSchemaName(rs.getString("ref_schema"));
					constraint.setRefIntegrityTable(quoteIfCaseSensitive(rs.getString("ref_table"), MTKConstants.ObjectTypes.TABLE));
					for (String colName : toStrings(rs.getArray("ref_columns"))) {
						constraint.addRefIntegrityColumn(new Column(quoteIfCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN)));
					}
					constraint.setDeleteRule(rs.getString("confdeltype"));
					constraint.setUpdateRule(rs.getString("confupdtype"));
					constraint.setFkMatchType(rs.getString("confmatchtype"));
				} else {
					constraint.setIndexName(rs.getString("index_name"));
					constraint.setIndexUnique(type != 'X');
					constraint.setFillFactor(getStorageOption(rs.getString("index_options"), "fillfactor"));
					if (type == 'X') {
						constraint.setExclusionConstraintAccessName(rs.getString("amname"));
						constraint.setSearchCondition(rs.getString("search_condition"));
						String[] elements = toStrings(rs.getArray("exclusion_elements"));
						String[] operators = toStrings(rs.getArray("exclusion_operators"));
						for (int i = 0; i < elements.length && i < operators.length; i++) {
							constraint.addExclusionColumnWithOperator(elements[i], operators[i]);
						}
					}
				}
				schema.addConstraint(constraint);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * The table's own column of that name, so the constraint sees its type and nullability; a new
	 * column when the table has none of that name.
	 */
	private Column getTableColumn(Table table, String colName) {
		String name = quoteIfCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN);
		Column column = table.getColumns() != null ? table.getColumns().get(name) : null;
		return column != null ? column : new Column(name);
	}

	private static String[] toStrings(Array array) throws SQLException {
		if (array == null) {
			return new String[0];
		}
		Object[] values = (Object[]) array.getArray();
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = values[i] == null ? null : values[i].toString();
		}
		return strings;
	}

	/*
	 * Indexes
	 */

	/**
	 * Prepares the query of the indexes of the listed tables, or of all tables but the excluded
	 * ones, other than those that enforce a constraint and those a partition takes from its
	 * partitioned table. Parameter: schema.
	 */
	@Override
	protected void initIndexStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray) throws SQLException {
		boolean v11 = isServerVersionAtLeast(11);
		getIndexesStr = "SELECT ic.relname AS index_name, tc.relname AS table_name, i.indisunique, tc.relkind, "
				+ "pg_catalog.pg_get_indexdef(i.indexrelid) AS index_definition, ts.spcname, "
				+ "ARRAY(SELECT pg_catalog.pg_get_indexdef(i.indexrelid, k, true) FROM pg_catalog.generate_series(1, "
				+ (v11 ? "i.indnkeyatts" : "i.indnatts") + ") AS k ORDER BY k) AS index_elements, "
				+ "0 = ANY (i.indkey::pg_catalog.int2[]) AS has_expression "
				+ "FROM pg_catalog.pg_index i "
				+ "JOIN pg_catalog.pg_class ic ON ic.oid = i.indexrelid "
				+ "JOIN pg_catalog.pg_class tc ON tc.oid = i.indrelid "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = tc.relnamespace "
				+ "LEFT JOIN pg_catalog.pg_tablespace ts ON ts.oid = ic.reltablespace "
				+ "WHERE n.nspname = ? AND tc.relkind IN (" + TABLE_AND_VIEW_RELKINDS + ") "
				+ "AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_constraint con WHERE con.conindid = i.indexrelid "
				+ "AND con.conrelid = i.indrelid AND con.contype IN ('p', 'u', 'x'))"
				+ (v11 ? " AND NOT ic.relispartition" : "")
				+ nameFilter("tc.relname", firstOf(commaSepTableNamesArray), firstOf(commaSepExcludeTableNamesArray))
				+ " ORDER BY tc.relname, ic.relname";
		getIndexes = prepareFiltered(getIndexesStr, 2, firstOf(commaSepTableNamesArray), firstOf(commaSepExcludeTableNamesArray));
	}

	/**
	 * Loads the indexes with their CREATE INDEX statement. On a partitioned table the statement
	 * loses its ONLY, so that creating the index creates it on the partitions too.
	 */
	@Override
	protected void getIndexes() throws SQLException {
		writeLog("Getting Index Definitions");
		clearIndexesList();
		getIndexes.setQueryParameters(() -> {
			getIndexes.getPs().setString(1, getSchemaName());
		});
		Map<String, Table> tables = new HashMap<String, Table>();
		ResultSet rs = getIndexes.executeQuery();
		try {
			while (rs.next()) {
				String tableName = rs.getString("table_name");
				if (!tables.containsKey(tableName)) {
					tables.put(tableName, getTable(tableName));
				}
				Table table = tables.get(tableName);
				if (table == null) {
					continue;
				}
				Index index = new Index(table, rs.getString("index_name"));
				index.setUnique(rs.getBoolean("indisunique"));
				String definition = rs.getString("index_definition");
				if ("p".equals(rs.getString("relkind"))) {
					definition = definition.replaceFirst(" ON ONLY ", " ON ");
				}
				index.setSql(definition);
				index.setTablespaceName(rs.getString("spcname"));
				String[] elements = toStrings(rs.getArray("index_elements"));
				for (String element : elements) {
					Column column = new Column(element);
					column.setCaseSensitive(Utility.isDoubleQuoteEnclosed(element));
					index.addColumn(column);
				}
				if (rs.getBoolean("has_expression")) {
					index.setExpression(String.join(", ", elements));
				}
				schema.addIndex(index);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/*
	 * Triggers
	 */

	/**
	 * Prepares the query of the user triggers on the listed tables, or on all tables, with the
	 * trigger's definition and the definition of its function. The triggers a partition takes from
	 * its partitioned table are left out. Parameter: schema.
	 */
	@Override
	protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
		getTriggersStr = "SELECT tg.tgname, c.relname, tg.tgtype, tg.tgdeferrable, tg.tginitdeferred, "
				+ "pg_catalog.pg_get_triggerdef(tg.oid) AS trigger_definition, "
				+ "pg_catalog.quote_ident(n.nspname) || '.' || pg_catalog.quote_ident(c.relname) AS qualified_table, "
				+ "pg_catalog.quote_ident(c.relname) AS quoted_table, "
				+ "CASE WHEN pn.nspname <> 'pg_catalog' AND l.lanname NOT IN ('internal', 'c')"
				+ notExtensionMember("pg_catalog.pg_proc", "p.oid")
				+ "THEN pg_catalog.pg_get_functiondef(p.oid) END AS function_definition, "
				+ "CASE WHEN pn.oid = n.oid THEN pg_catalog.quote_ident(pn.nspname) END AS function_schema, "
				+ "pg_catalog.pg_get_userbyid(p.proowner) AS owner, pg_catalog.pg_get_userbyid(c.relowner) AS table_owner "
				+ "FROM pg_catalog.pg_trigger tg "
				+ "JOIN pg_catalog.pg_class c ON c.oid = tg.tgrelid "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
				+ "JOIN pg_catalog.pg_proc p ON p.oid = tg.tgfoid "
				+ "JOIN pg_catalog.pg_namespace pn ON pn.oid = p.pronamespace "
				+ "JOIN pg_catalog.pg_language l ON l.oid = p.prolang "
				+ "WHERE n.nspname = ? AND NOT tg.tgisinternal"
				+ (isServerVersionAtLeast(13) ? " AND tg.tgparentid = 0" : "")
				+ nameFilter("c.relname", commaSepTableNames, null)
				+ " ORDER BY tg.oid";
		getTriggers = prepareFiltered(getTriggersStr, 2, commaSepTableNames, null);
	}

	/**
	 * Loads each trigger with a body that creates its function (unless the function is built in,
	 * written in C or part of an extension) and then the trigger itself; both name the schema's
	 * objects unqualified.
	 */
	@Override
	protected void getTriggers() throws SQLException {
		writeLog("Getting Trigger Definitions");
		getTriggers.setQueryParameters(() -> {
			getTriggers.getPs().setString(1, getSchemaName());
		});
		ResultSet rs = getTriggers.executeQuery();
		try {
			while (rs.next()) {
				StringBuilder sql = new StringBuilder();
				String functionDefinition = rs.getString("function_definition");
				if (functionDefinition != null) {
					String functionSchema = rs.getString("function_schema");
					sql.append(getRoutineSQL(functionDefinition, "FUNCTION", functionSchema != null ? functionSchema : "")).append("\n");
				}
				sql.append(Utility.replaceFirst(rs.getString("trigger_definition"), rs.getString("qualified_table"), rs.getString("quoted_table")))
						.append(";\n");

				Trigger trigger = new Trigger(rs.getString("tgname"));
				trigger.setBody(sql.toString());
				trigger.setOwnerName(rs.getString("owner"));
				trigger.setTableOwnerName(rs.getString("table_owner"));
				schema.addTableTrigger(quoteIfCaseSensitive(rs.getString("relname"), MTKConstants.ObjectTypes.TABLE), trigger);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Decodes pg_trigger.tgtype into the parts of a CREATE TRIGGER statement: [0] the timing
	 * (BEFORE, AFTER or INSTEAD OF), [1] the events joined with OR (INSERT, DELETE, UPDATE,
	 * TRUNCATE), [2] what follows the table name: DEFERRABLE INITIALLY DEFERRED for a trigger that
	 * is both, then FOR EACH ROW for a row trigger (a statement trigger, the default, adds no
	 * clause). For example 23 (row, before, insert, update) gives BEFORE, INSERT OR UPDATE and
	 * "\nFOR EACH ROW".
	 */
	protected String[] getTriggerCondition(int tgtype, boolean deferrable, boolean initiallyDeferred) {
		final int TRIGGER_TYPE_ROW = 1 << 0;
		final int TRIGGER_TYPE_BEFORE = 1 << 1;
		final int TRIGGER_TYPE_INSERT = 1 << 2;
		final int TRIGGER_TYPE_DELETE = 1 << 3;
		final int TRIGGER_TYPE_UPDATE = 1 << 4;
		final int TRIGGER_TYPE_TRUNCATE = 1 << 5;
		final int TRIGGER_TYPE_INSTEAD = 1 << 6;

		String timing;
		if ((tgtype & TRIGGER_TYPE_INSTEAD) != 0) {
			timing = "INSTEAD OF";
		} else if ((tgtype & TRIGGER_TYPE_BEFORE) != 0) {
			timing = "BEFORE";
		} else {
			timing = "AFTER";
		}

		List<String> events = new ArrayList<String>();
		if ((tgtype & TRIGGER_TYPE_INSERT) != 0) {
			events.add("INSERT");
		}
		if ((tgtype & TRIGGER_TYPE_DELETE) != 0) {
			events.add("DELETE");
		}
		if ((tgtype & TRIGGER_TYPE_UPDATE) != 0) {
			events.add("UPDATE");
		}
		if ((tgtype & TRIGGER_TYPE_TRUNCATE) != 0) {
			events.add("TRUNCATE");
		}

		String level = "";
		if (deferrable && initiallyDeferred) {
			level += " DEFERRABLE INITIALLY DEFERRED";
		}
		if ((tgtype & TRIGGER_TYPE_ROW) != 0) {
			level += "\nFOR EACH ROW";
		}
		return new String[] { timing, String.join(" OR ", events), level };
	}

	/*
	 * Roles, users, groups and grants
	 */

	/**
	 * Prepares the query of the roles, other than the built-in pg_ roles, with their attributes.
	 * The roles that can log in (the users) are among them: a PostgreSQL-family target builds no
	 * script of its own for a user, it creates the user as this role.
	 */
	@Override
	protected void initRoleStatement(String commaSepRoleNames) throws SQLException {
		getRolesStr = "SELECT r.rolname, r.rolcanlogin, r.rolsuper, r.rolinherit, r.rolcreaterole, r.rolcreatedb, r.rolreplication, "
				+ "r.rolconnlimit FROM pg_catalog.pg_roles r WHERE r.rolname !~ '^pg_'"
				+ nameFilter("r.rolname", commaSepRoleNames, null) + " ORDER BY r.rolname";
		getRoles = dbConn.prepareStatement(getRolesStr);
		setNameFilter(getRoles, 1, commaSepRoleNames, null);
	}

	/**
	 * Loads the roles, each with the CREATE ROLE statement that gives it the same attributes.
	 */
	@Override
	protected void getRoles() throws SQLException {
		writeLog("Getting Roles Definitions");
		ResultSet rs = getRoles.executeQuery();
		try {
			while (rs.next()) {
				String roleName = quoteIfCaseSensitive(rs.getString("rolname"), MTKConstants.ObjectTypes.ROLE);
				Role role = new Role();
				role.setRoleName(roleName);
				role.setDba(rs.getBoolean("rolsuper"));
				role.setPasswordRequired(false);
				String sql = "CREATE ROLE " + roleName + (rs.getBoolean("rolcanlogin") ? " WITH LOGIN" : " WITH NOLOGIN")
						+ (rs.getBoolean("rolsuper") ? " SUPERUSER" : "")
						+ (rs.getBoolean("rolinherit") ? "" : " NOINHERIT") + (rs.getBoolean("rolcreaterole") ? " CREATEROLE" : "")
						+ (rs.getBoolean("rolcreatedb") ? " CREATEDB" : "") + (rs.getBoolean("rolreplication") ? " REPLICATION" : "")
						+ (rs.getInt("rolconnlimit") >= 0 ? " CONNECTION LIMIT " + rs.getInt("rolconnlimit") : "") + ";";
				role.setSQL(sql);
				schema.addRole(role);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepares the query of the roles that can log in, other than the built-in pg_ roles. The
	 * columns are name, oid and profile (PostgreSQL has none), then whether the user is a
	 * superuser.
	 */
	@Override
	protected void initUserStatement(String commaSepUserNames) throws SQLException {
		getUsersStr = "SELECT r.rolname, r.oid, NULL AS profile, r.rolsuper FROM pg_catalog.pg_roles r "
				+ "WHERE r.rolcanlogin AND r.rolname !~ '^pg_'" + nameFilter("r.rolname", commaSepUserNames, null)
				+ " ORDER BY r.rolname";
		getUsers = dbConn.prepareStatement(getUsersStr);
		setNameFilter(getUsers, 1, commaSepUserNames, null);
	}

	/**
	 * Loads the users from the user query: name first, profile third when the query has it, and
	 * the superuser flag when a rolsuper column is there.
	 */
	@Override
	protected void getUsers() throws SQLException {
		writeLog("Getting Users Definitions");
		ResultSet rs = getUsers.executeQuery();
		try {
			int columnCount = rs.getMetaData().getColumnCount();
			boolean hasSuperFlag = false;
			for (int i = 1; i <= columnCount; i++) {
				hasSuperFlag |= "rolsuper".equalsIgnoreCase(rs.getMetaData().getColumnLabel(i));
			}
			while (rs.next()) {
				User user = new User();
				user.setName(quoteIfCaseSensitive(rs.getString(1), MTKConstants.ObjectTypes.USER));
				if (columnCount >= 3) {
					user.setProfile(rs.getString(3));
				}
				user.setDba(hasSuperFlag && rs.getBoolean("rolsuper"));
				schema.addUser(user);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepares the query of the groups: roles that have members, other than the built-in pg_
	 * roles, with the names of their members.
	 */
	@Override
	protected void initGroupsStatement(String commaSepGroupNames) throws SQLException {
		getGroupsStr = "SELECT r.rolname, ARRAY(SELECT m.rolname FROM pg_catalog.pg_auth_members am "
				+ "JOIN pg_catalog.pg_roles m ON m.oid = am.member WHERE am.roleid = r.oid ORDER BY m.rolname) AS members "
				+ "FROM pg_catalog.pg_roles r WHERE r.rolname !~ '^pg_' "
				+ "AND EXISTS (SELECT 1 FROM pg_catalog.pg_auth_members am WHERE am.roleid = r.oid)"
				+ nameFilter("r.rolname", commaSepGroupNames, null) + " ORDER BY r.rolname";
		getGroups = dbConn.prepareStatement(getGroupsStr);
		setNameFilter(getGroups, 1, commaSepGroupNames, null);
	}

	@Override
	protected void getGroups() throws SQLException {
		writeLog("Getting Group Definitions");
		ResultSet rs = getGroups.executeQuery();
		try {
			while (rs.next()) {
				String[] members = toStrings(rs.getArray("members"));
				for (int i = 0; i < members.length; i++) {
					members[i] = quoteIfCaseSensitive(members[i], MTKConstants.ObjectTypes.ROLE);
				}
				schema.addGroup(new Group(quoteIfCaseSensitive(rs.getString("rolname"), MTKConstants.ObjectTypes.GROUP), members));
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepares the query of the privileges on the schema's tables, views and sequences that the
	 * listed users (each element a list of single-quoted names) hold, or that anyone holds when no
	 * list is given, together with each object's owner. Parameter: schema.
	 */
	@Override
	protected void initGrantStatement(String[] commaSepUserNamesArray) throws SQLException {
		String userFilter = "";
		List<String> userNames = new ArrayList<String>();
		if (commaSepUserNamesArray != null) {
			for (String commaSepUserNames : commaSepUserNamesArray) {
				if (commaSepUserNames != null && commaSepUserNames.trim().length() > 0) {
					userFilter = "g.grantee_key = ANY (?)";
					userNames.addAll(Arrays.asList(toNames(commaSepUserNames)));
				}
			}
		}
		getGrantsStr = getRelationGrantsQuery("'r', 'p', 'v', 'm', 'S', 'f'", null)
				+ (userFilter.isEmpty() ? "" : " AND (" + userFilter + ")") + " ORDER BY g.object_name, g.privilege";
		getGrants = dbConn.prepareStatement(getGrantsStr);
		if (!userFilter.isEmpty()) {
			// after the two schema parameters that getGrants binds
			getGrants.setArray(3, dbConn.createArrayOf("text", userNames.toArray()));
		}
	}

	/**
	 * The privileges on the schema's relations of the given kinds, one row per privilege and
	 * grantee, plus one OWNER row per relation naming its owner (not for a sequence a column owns).
	 * Names come quoted as SQL needs them, with grantee_key the grantee's plain name; a sequence's
	 * privileges name it "SEQUENCE name", as GRANT must. Parameters: schema, schema, each followed
	 * by the names of the list when there is one (see loadGrants).
	 */
	private String getRelationGrantsQuery(String relkinds, String commaSepNames) {
		String relations = "FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace ";
		String where = "WHERE n.nspname = ? AND c.relkind IN (" + relkinds + ")" + nameFilter("c.relname", commaSepNames, null);
		String objectType = "CASE c.relkind WHEN 'S' THEN 'SEQUENCE' WHEN 'v' THEN 'VIEW' WHEN 'm' THEN 'MATERIALIZED VIEW' "
				+ "WHEN 'f' THEN 'FOREIGN TABLE' ELSE 'TABLE' END";
		String owner = "pg_catalog.pg_get_userbyid(c.relowner)";
		return "SELECT * FROM ("
				+ "SELECT CASE WHEN c.relkind = 'S' THEN 'SEQUENCE ' ELSE '' END || pg_catalog.quote_ident(c.relname) AS object_name, "
				+ objectType + " AS object_type, pg_catalog.quote_ident(" + owner + ") AS owner, "
				+ "pg_catalog.pg_get_userbyid(a.grantor) AS grantor, "
				+ "CASE WHEN a.grantee = 0 THEN 'PUBLIC' ELSE pg_catalog.quote_ident(pg_catalog.pg_get_userbyid(a.grantee)) END AS grantee_name, "
				+ "CASE WHEN a.grantee = 0 THEN 'PUBLIC' ELSE pg_catalog.pg_get_userbyid(a.grantee) END AS grantee_key, "
				+ "a.privilege_type AS privilege, a.is_grantable "
				+ relations + "CROSS JOIN LATERAL pg_catalog.aclexplode(c.relacl) a " + where + " AND a.grantee <> c.relowner "
				// The owner of a sequence that a column owns follows the column's table.
				+ "UNION ALL SELECT pg_catalog.quote_ident(c.relname), " + objectType + ", pg_catalog.quote_ident(" + owner + "), NULL, "
				+ "pg_catalog.quote_ident(" + owner + "), " + owner + ", 'OWNER', false " + relations + where
				+ " AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_depend d WHERE d.classid = 'pg_catalog.pg_class'::pg_catalog.regclass "
				+ "AND d.objid = c.oid AND d.refobjsubid > 0 AND d.deptype IN ('a', 'i'))"
				+ ") g WHERE true";
	}

	@Override
	protected void getGrants() throws SQLException {
		writeLog("Getting Grant Definitions");
		loadGrants(getGrants, 2, null);
	}

	/**
	 * Adds a grant to the schema for each row of a grant query, binding the schema to
	 * parameterCount of its parameters, each followed by the names of commaSepNames when the query
	 * filters on them.
	 */
	private void loadGrants(PreparedStatement stmt, int parameterCount, String commaSepNames) throws SQLException {
		for (int i = 1, index = 1; i <= parameterCount; i++) {
			stmt.setString(index, getSchemaName());
			index = setNameFilter(stmt, index + 1, commaSepNames, null);
		}
		ResultSet rs = stmt.executeQuery();
		try {
			while (rs.next()) {
				Grant grant = new Grant();
				grant.setObjectType(rs.getString("object_type"));
				grant.setObjectName(rs.getString("object_name"));
				grant.setOwner(rs.getString("owner"));
				grant.setGrantor(rs.getString("grantor"));
				grant.setGrantee(rs.getString("grantee_name"));
				grant.setPrivilege(rs.getString("privilege"));
				grant.setGrantable(rs.getBoolean("is_grantable"));
				grant.setPrivilegeType(Grant.PRIV_TYPE.OBJECT);
				schema.addGrant(grant);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Loads the privileges on the listed tables (and the schema's sequences with them), or on all
	 * of them, with each object's owner.
	 */
	@Override
	protected void loadTablePrivileges(String commSepTableNames) throws SQLException {
		writeLog("Getting Table Privileges");
		PreparedStatement stmt = dbConn.prepareStatement(getRelationGrantsQuery("'r', 'p', 'S', 'f'", commSepTableNames)
				+ " ORDER BY g.object_name, g.privilege");
		try {
			loadGrants(stmt, 2, commSepTableNames);
		} finally {
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Loads the privileges on the listed views and materialized views, or on all of them, with
	 * each view's owner.
	 */
	@Override
	protected void loadViewPrivileges(String commSepViewNames) throws SQLException {
		writeLog("Getting View Privileges");
		PreparedStatement stmt = dbConn.prepareStatement(getRelationGrantsQuery("'v', 'm'", commSepViewNames)
				+ " ORDER BY g.object_name, g.privilege");
		try {
			loadGrants(stmt, 2, commSepViewNames);
		} finally {
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Loads the privileges on the schema itself (USAGE, CREATE) that roles other than its owner
	 * hold; the object name is "SCHEMA name", as a GRANT statement names it.
	 */
	@Override
	protected void loadSchemaPrivileges() throws SQLException {
		writeLog("Getting Schema Privileges");
		PreparedStatement stmt = dbConn.prepareStatement("SELECT 'SCHEMA ' || pg_catalog.quote_ident(n.nspname) AS object_name, "
				+ "'SCHEMA' AS object_type, pg_catalog.quote_ident(pg_catalog.pg_get_userbyid(n.nspowner)) AS owner, "
				+ "pg_catalog.pg_get_userbyid(a.grantor) AS grantor, "
				+ "CASE WHEN a.grantee = 0 THEN 'PUBLIC' ELSE pg_catalog.quote_ident(pg_catalog.pg_get_userbyid(a.grantee)) END AS grantee_name, "
				+ "a.privilege_type AS privilege, a.is_grantable "
				+ "FROM pg_catalog.pg_namespace n CROSS JOIN LATERAL pg_catalog.aclexplode(n.nspacl) a "
				+ "WHERE n.nspname = ? AND a.grantee <> n.nspowner ORDER BY grantee_name, privilege");
		try {
			loadGrants(stmt, 1, null);
		} finally {
			MTKConnection.closeStatement(stmt);
		}
	}

	/*
	 * Rules, domains and custom data types
	 */

	/**
	 * Prepares the query of the rewrite rules on the schema's tables and views, other than the
	 * rules that make a view. Parameter: schema.
	 */
	@Override
	protected void initRulesStatement(String commaSepRuleNames) throws SQLException {
		getRulesStr = "SELECT r.rulename, pg_catalog.pg_get_ruledef(r.oid) AS rule_definition, "
				+ "pg_catalog.quote_ident(n.nspname) || '.' || pg_catalog.quote_ident(c.relname) AS qualified_table, "
				+ "pg_catalog.quote_ident(c.relname) AS quoted_table "
				+ "FROM pg_catalog.pg_rewrite r JOIN pg_catalog.pg_class c ON c.oid = r.ev_class "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
				+ "WHERE n.nspname = ? AND r.rulename <> '_RETURN'" + nameFilter("r.rulename", commaSepRuleNames, null)
				+ " ORDER BY r.oid";
		getRules = dbConn.prepareStatement(getRulesStr);
		setNameFilter(getRules, 2, commaSepRuleNames, null);
	}

	/**
	 * Loads the rules, each with its CREATE RULE statement naming its table unqualified.
	 */
	@Override
	protected void getRules() throws SQLException {
		writeLog("Getting Rule Definitions");
		getRules.setString(1, getSchemaName());
		ResultSet rs = getRules.executeQuery();
		try {
			while (rs.next()) {
				String definition = Utility.replaceFirst(rs.getString("rule_definition"), rs.getString("qualified_table"), rs.getString("quoted_table"));
				schema.addRule(new Rule(rs.getString("rulename"), schema.getName(), definition));
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepares the query of the schema's domains: base type, default, NOT NULL and the CHECK
	 * constraints. Parameter: schema.
	 */
	@Override
	protected void initDomainsStatement(String commaSepDomainNames) throws SQLException {
		getDomainsStr = "SELECT t.typname AS domain_name, pg_catalog.format_type(t.typbasetype, NULL) AS data_type, "
				+ "pg_catalog.format_type(t.typbasetype, t.typtypmod) AS full_type, t.typnotnull, t.typdefault, "
				+ "CASE WHEN t.typtypmod > 4 AND t.typbasetype IN (1042, 1043) THEN t.typtypmod - 4 ELSE 0 END AS data_length, "
				+ "CASE WHEN t.typbasetype = 1700 AND t.typtypmod >= 4 THEN ((t.typtypmod - 4) >> 16) & 65535 ELSE 0 END AS data_precision, "
				+ "CASE WHEN t.typbasetype = 1700 AND t.typtypmod >= 4 THEN (t.typtypmod - 4) & 65535 ELSE 0 END AS data_scale, "
				+ "bt.typname AS udt_name, "
				+ "ARRAY(SELECT con.conname FROM pg_catalog.pg_constraint con WHERE con.contypid = t.oid AND con.contype = 'c' "
				+ "ORDER BY con.conname) AS constraint_names, "
				+ "ARRAY(SELECT pg_catalog.pg_get_constraintdef(con.oid, true) FROM pg_catalog.pg_constraint con "
				+ "WHERE con.contypid = t.oid AND con.contype = 'c' ORDER BY con.conname) AS constraint_definitions "
				+ "FROM pg_catalog.pg_type t JOIN pg_catalog.pg_namespace n ON n.oid = t.typnamespace "
				+ "JOIN pg_catalog.pg_type bt ON bt.oid = t.typbasetype "
				+ "WHERE n.nspname = ? AND t.typtype = 'd'" + notExtensionMember("pg_catalog.pg_type", "t.oid")
				+ nameFilter("t.typname", commaSepDomainNames, null) + " ORDER BY t.oid";
		getDomains = dbConn.prepareStatement(getDomainsStr);
		setNameFilter(getDomains, 2, commaSepDomainNames, null);
	}

	@Override
	protected void getDomains() throws SQLException {
		writeLog("Getting Domain Definitions");
		getDomains.setString(1, getSchemaName());
		ResultSet rs = getDomains.executeQuery();
		try {
			while (rs.next()) {
				Domain domain = new Domain(quoteIfCaseSensitive(rs.getString("domain_name"), MTKConstants.ObjectTypes.DOMAIN));
				domain.initialize(rs.getString("data_type"), rs.getInt("data_length"), rs.getInt("data_precision"),
						rs.getInt("data_scale"), rs.getString("udt_name"));
				domain.setFullDataTypeString(rs.getString("full_type") + (rs.getBoolean("typnotnull") ? " NOT NULL" : ""));
				domain.setDefaultValue(rs.getString("typdefault"));
				String[] names = toStrings(rs.getArray("constraint_names"));
				String[] definitions = toStrings(rs.getArray("constraint_definitions"));
				for (int i = 0; i < names.length && i < definitions.length; i++) {
					domain.addConstraint(quoteIfCaseSensitive(names[i], MTKConstants.ObjectTypes.CONSTRAINT), definitions[i]);
				}
				schema.addDomain(domain);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepares the query of the enumeration and composite types of a schema (not the row types
	 * of its tables), in creation order. Parameter: schema.
	 */
	@Override
	protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException {
		getCustomDataTypesStr = getCustomDataTypesQuery(commaSepTypes);
		getCustomDataTypes = dbConn.prepareStatement(getCustomDataTypesStr);
		setNameFilter(getCustomDataTypes, 2, commaSepTypes, null);
	}

	private static String getCustomDataTypesQuery(String commaSepTypes) {
		return "SELECT t.oid, t.typname, t.typtype, t.typrelid FROM pg_catalog.pg_type t "
				+ "JOIN pg_catalog.pg_namespace n ON n.oid = t.typnamespace "
				+ "LEFT JOIN pg_catalog.pg_class c ON c.oid = t.typrelid "
				+ "WHERE n.nspname = ? AND (t.typtype = 'e' OR (t.typtype = 'c' AND c.relkind = 'c'))"
				+ notExtensionMember("pg_catalog.pg_type", "t.oid") + nameFilter("t.typname", commaSepTypes, null)
				+ " ORDER BY t.oid";
	}

	@Override
	protected void getCustomDataTypes() throws SQLException {
		writeLog("Getting Custom Data Type Definitions");
		DataTypeList types = readDataTypes(getCustomDataTypes, schema.getName());
		for (int i = 0; i < types.size(); i++) {
			schema.addDataType(types.get(i));
		}
	}

	/**
	 * Reads the enumeration and composite types of another schema, e.g. one that holds types the
	 * migrated tables use.
	 */
	@Override
	protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException {
		PreparedStatement stmt = dbConn.prepareStatement(getCustomDataTypesQuery(null));
		try {
			return readDataTypes(stmt, schemaName);
		} finally {
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Runs a custom data type query for the schema and reads each type with its labels (an
	 * enumeration, in sort order) or attributes (a composite type, in order).
	 */
	private DataTypeList readDataTypes(PreparedStatement typesStmt, String schemaName) throws SQLException {
		DataTypeList types = new DataTypeList();
		PreparedStatement labelsStmt = null;
		PreparedStatement attributesStmt = null;
		ResultSet rs = null;
		try {
			labelsStmt = dbConn.prepareStatement("SELECT enumlabel FROM pg_catalog.pg_enum WHERE enumtypid = ? ORDER BY enumsortorder");
			attributesStmt = dbConn.prepareStatement("SELECT attname, pg_catalog.format_type(atttypid, atttypmod) AS attribute_type "
					+ "FROM pg_catalog.pg_attribute WHERE attrelid = ? AND attnum > 0 AND NOT attisdropped ORDER BY attnum");
			typesStmt.setString(1, Utility.removeEnclosingQuotes(schemaName));
			rs = typesStmt.executeQuery();
			while (rs.next()) {
				String typeName = quoteIfCaseSensitive(rs.getString("typname"), MTKConstants.ObjectTypes.DATATYPE);
				boolean enumeration = "e".equals(rs.getString("typtype"));
				DataType type = new DataType(typeName, schemaName, enumeration ? DataType.TypType.ENUMERATION : DataType.TypType.COMPOSITE);
				PreparedStatement detailsStmt = enumeration ? labelsStmt : attributesStmt;
				detailsStmt.setLong(1, rs.getLong(enumeration ? "oid" : "typrelid"));
				ResultSet details = detailsStmt.executeQuery();
				try {
					while (details.next()) {
						if (enumeration) {
							type.addLabel(details.getString(1));
						} else {
							type.addColumn(details.getString(1), details.getString(2));
						}
					}
				} finally {
					closeResultSet(details);
				}
				types.add(type);
			}
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(labelsStmt);
			MTKConnection.closeStatement(attributesStmt);
		}
		return types;
	}

	/*
	 * Database and server
	 */

	/**
	 * The schemas of the database, other than the system schemas, by name.
	 */
	@Override
	public String[] getSchemas() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery("SELECT nspname FROM pg_catalog.pg_namespace "
					+ "WHERE nspname <> 'information_schema' AND nspname !~ '^pg_' ORDER BY nspname");
			List<String> list = new ArrayList<String>();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list.toArray(new String[0]);
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * The server's version text, e.g. "PostgreSQL 15.2 on x86_64-pc-linux-gnu, ...".
	 */
	@Override
	public String getVersion() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery("SELECT pg_catalog.version()");
			return rs.next() ? rs.getString(1) : "";
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * The name of the database the connection is on; null without a connection.
	 */
	@Override
	public String getDatabaseName() {
		try {
			return dbConn != null ? dbConn.getCatalog() : null;
		} catch (SQLException e) {
			Utility.getLogger().warn("Database name not available: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The server's major version, read once from the connection; without one, the version given
	 * to the constructor.
	 */
	@Override
	public int getDBServerMajorVersion() {
		if (this.dbMajorVersion == null && this.dbConn != null) {
			try {
				this.dbMajorVersion = dbConn.getMetaData().getDatabaseMajorVersion();
			} catch (SQLException e) {
				Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + e.getMessage());
			}
		}
		return this.dbMajorVersion != null ? this.dbMajorVersion : DB_MAJOR_VERSION;
	}

	@Override
	public int getDBServerMinorVersion() {
		if (this.dbMinorVersion == null && this.dbConn != null) {
			try {
				this.dbMinorVersion = dbConn.getMetaData().getDatabaseMinorVersion();
			} catch (SQLException e) {
				Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + e.getMessage());
			}
		}
		return this.dbMinorVersion != null ? this.dbMinorVersion : DB_MINOR_VERSION;
	}

	/**
	 * True when the name must be double-quoted here: it has upper-case letters or characters
	 * outside an identifier, or is a reserved keyword (of the server, once its keywords are
	 * loaded).
	 */
	@Override
	public boolean isCaseSensitive(String identifierName, MTKConstants.ObjectTypes identifierSchemaType) {
		if (identifierName == null) {
			return false;
		}
		return Utility.isCaseSensitive(identifierName, MTKConstants.DATABASE_TYPE.POSTGRESQL, true, identifierSchemaType)
				|| (reservedKeywords != null && reservedKeywords.contains(Utility.removeEnclosingQuotes(identifierName)));
	}

	/**
	 * Loads the server's reserved keywords, which isCaseSensitive then counts as needing quotes.
	 */
	@Override
	public void loadDatabaseReservedKeywords() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery("SELECT word FROM pg_catalog.pg_get_keywords() WHERE catcode = 'R'");
			Set<String> keywords = new HashSet<String>();
			while (rs.next()) {
				keywords.add(rs.getString(1).toLowerCase(Locale.ROOT));
			}
			reservedKeywords = keywords;
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Synonyms exist only on a server that has the pg_synonym catalog.
	 */
	@Override
	public boolean supportsSynonyms() {
		if (dbConn == null) {
			return false;
		}
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbConn.createStatement();
			rs = stmt.executeQuery("SELECT pg_catalog.to_regclass('pg_catalog.pg_synonym') IS NOT NULL");
			return rs.next() && rs.getBoolean(1);
		} catch (SQLException e) {
			Utility.getLogger().warn("Could not tell whether the server has synonyms: " + e.getMessage());
			return false;
		} finally {
			closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * PostgreSQL has no pluggable databases, so no schema is a PDB administrator's.
	 */
	@Override
	public boolean isPDBAdminSchema(String schemaName) throws SQLException {
		return false;
	}

	/**
	 * Records for each listed procedure or function the types of its arguments, comma separated
	 * (e.g. "integer,text"), in the parameter list of procedures or functions. Of overloaded
	 * routines the first created counts.
	 */
	@Override
	public void retrieveParametersDataTypes(String schemaName, List<String> objectNames, MTKConstants.ObjectTypes objectType)
			throws SQLException {
		getParameterDataTypesStr = "SELECT pg_catalog.array_to_string(ARRAY(SELECT pg_catalog.format_type(a.t, NULL) "
				+ "FROM pg_catalog.unnest(p.proargtypes::pg_catalog.oid[]) WITH ORDINALITY AS a(t, ord) ORDER BY a.ord), ',') "
				+ "FROM pg_catalog.pg_proc p JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace "
				+ "WHERE n.nspname = ? AND p.proname = ? ORDER BY p.oid LIMIT 1";
		MTKConnection.closeStatement(getParameterDataTypes);
		getParameterDataTypes = dbConn.prepareStatement(getParameterDataTypesStr);
		for (String objName : objectNames) {
			getParameterDataTypes.setString(1, Utility.removeEnclosingQuotes(schemaName));
			getParameterDataTypes.setString(2, Utility.removeEnclosingQuotes(objName));
			ResultSet rs = getParameterDataTypes.executeQuery();
			try {
				if (rs.next() && rs.getString(1) != null && !rs.getString(1).isEmpty()) {
					String key = Utility.getDBObjectName(objName, MTKConstants.ObjectTypes.TYPE);
					if (objectType == MTKConstants.ObjectTypes.PROCEDURE) {
						Procedure.getProcedureParameterList().put(key, rs.getString(1));
					} else if (objectType == MTKConstants.ObjectTypes.FUNCTION) {
						Function.getFunctionParameterList().put(key, rs.getString(1));
					}
				}
			} finally {
				closeResultSet(rs);
			}
		}
	}

	/**
	 * Replication shadow tables belong to a replication server that this reader does not know.
	 */
	@Override
	protected void setShadowTableTriggersStateImpl(Table table, boolean enable) throws MTKException {
		throw new MTKException("setShadowTableTriggersStateImpl(Table, boolean)", ErrorCodes.Code.WRN_NOT_SUPPORTED.getKey(),
				"Replication shadow tables are not supported for " + table.getName());
	}
}
