/*
 * Reads schema objects from a PostgreSQL-family server's catalogs and turns them into DDL text.
 * The objects covered are procedures, functions, synonyms, triggers, packages, table partitions,
 * object types, password profiles and queues, and each one is added to the inherited schema
 * object. Most objects come in a pair of methods: an init...Statement method builds the SQL for
 * the server version and prepares it into an inherited field, and the matching get... method binds
 * the schema name, runs it and adds one object per row. Partition details come through getTable,
 * which may load a child-to-parent partition map once per schema and then fill the Table from the
 * all_part_* and all_tab_* views. Those partition statements are cached in fields and reused
 * across tables. Profiles also depend on call order: initProfileStatement records defaultUser and
 * savedProfileList, and getProfileResources later reads savedProfileList.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.commons.db.DBUtils;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.ProfileResource;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides the PostgreSQL metadata reader with catalog queries that use columns and views the
 * parent does not query, such as pg_synonym, edb_package, all_part_tables and dba_profiles;
 * anything not overridden is read by the parent.
 */
public class MetaData extends com.drararix.dbhandler.postgresql.MetaData {

	/**
	 * Four parameters: schema name twice, then table name twice. Stored names that begin with a
	 * double quote are compared exactly, and any other stored name is lowercased first, so callers
	 * pass names in their stored form: quoted if case-sensitive, lowercase otherwise. Both
	 * partitionTypePS and subPartitionTypePS prepare this same text.
	 */
	private final String PARTITION_TYPE_QUERY = "SELECT partitioning_type, partition_count, partitioning_key_count, "
			+ "subpartitioning_type, subpartitioning_key_count "
			+ "FROM all_part_tables WHERE CASE WHEN substring(schema_name for 1) = '\"' THEN schema_name = ? "
			+ "ELSE lower(schema_name) = ? END " + "AND CASE WHEN substring(table_name for 1) = '\"' THEN table_name = ? "
			+ "ELSE lower(table_name) = ? END ";

	/**
	 * Key column names come back normalized the same way as table names (quoted ones kept, others
	 * lowercased) so they match the keys in the table's ColumnList, ordered by column_position so
	 * the partition key keeps its declared column order.
	 */
	private final String PARTITION_KEY_COLS_QUERY = "SELECT CASE WHEN substring(column_name for 1) = '\"' THEN column_name "
			+ "ELSE lower(column_name) END AS column_name " + "FROM all_part_key_columns WHERE object_type LIKE 'TABLE%' "
			+ "AND CASE WHEN substring(schema_name for 1) = '\"' THEN schema_name = ? " + "ELSE lower(schema_name) = ? END "
			+ "AND CASE WHEN substring(name for 1) = '\"' THEN name = ? " + "ELSE lower(name) = ? END "
			+ "ORDER BY column_position";

	/**
	 * Same shape and four parameters as PARTITION_KEY_COLS_QUERY, reading all_subpart_key_columns
	 * for the sub-partition key.
	 */
	private final String SUB_PARTITION_KEY_COLS_QUERY = "SELECT CASE WHEN substring(column_name for 1) = '\"' THEN column_name "
			+ "ELSE lower(column_name) END AS column_name "
			+ "FROM all_subpart_key_columns WHERE object_type LIKE 'TABLE%' "
			+ "AND CASE WHEN substring(schema_name for 1) = '\"' THEN schema_name = ? " + "ELSE lower(schema_name) = ? END "
			+ "AND CASE WHEN substring(name for 1) = '\"' THEN name = ? " + "ELSE lower(name) = ? END "
			+ "ORDER BY column_position";

	/**
	 * Variants for servers older than 9.3. They take two parameters (schema, name), filter on a
	 * column named schema, and compare and return names without any lowercasing.
	 */
	private final String PARTITION_KEY_COLS_QUERY_PREAS93 = "SELECT column_name "
			+ "FROM all_part_key_columns WHERE object_type LIKE 'TABLE%' "
			+ "AND schema = ? AND name = ? ORDER BY column_position";

	private final String SUB_PARTITION_KEY_COLS_QUERY_PREAS93 = "SELECT column_name "
			+ "FROM all_subpart_key_columns WHERE object_type LIKE 'TABLE%' "
			+ "AND schema = ? AND name = ? ORDER BY column_position";

	/**
	 * One row per partition in partition_position order. loadTableChildPartitions reads
	 * partition_name, high_value and composite; tablespace_name is selected but not read there.
	 */
	private final String TABLE_PARTITIONS_QUERY = "SELECT CASE WHEN substring(partition_name for 1) = '\"' THEN partition_name "
			+ "ELSE lower(partition_name) END AS partition_name " + ", high_value, tablespace_name, composite "
			+ "FROM all_tab_partitions WHERE CASE WHEN substring(schema_name for 1) = '\"' THEN schema_name = ? "
			+ "ELSE lower(schema_name) = ? END " + "AND CASE WHEN substring(table_name for 1) = '\"' THEN table_name = ? "
			+ "ELSE lower(table_name) = ? END " + "ORDER BY partition_position";

	/**
	 * One row per sub-partition in subpartition_position order, each carrying its parent
	 * PARTITION_NAME so the sub-partition can be attached to the right partition.
	 */
	private final String TABLE_SUB_PARTITIONS_QUERY = "SELECT CASE WHEN substring(PARTITION_NAME for 1) = '\"' THEN PARTITION_NAME "
			+ "ELSE lower(PARTITION_NAME) END AS PARTITION_NAME "
			+ ", CASE WHEN substring(SUBPARTITION_NAME for 1) = '\"' THEN SUBPARTITION_NAME "
			+ "ELSE lower(SUBPARTITION_NAME) END AS SUBPARTITION_NAME " + ", HIGH_VALUE "
			+ "FROM ALL_TAB_SUBPARTITIONS WHERE CASE WHEN substring(schema_name for 1) = '\"' THEN schema_name = ? "
			+ "ELSE lower(schema_name) = ? END " + "AND CASE WHEN substring(table_name for 1) = '\"' THEN table_name = ? "
			+ "ELSE lower(table_name) = ? END " + "ORDER BY subpartition_position";

	/**
	 * UNION removes duplicate backing tables that appear in both views. Both parameters are the
	 * schema name compared as is.
	 */
	private final String ALL_CHILD_PARTITION_TABLES_QUERY = "SELECT backing_table "
			+ "FROM all_tab_partitions WHERE schema_name = ? " + " UNION "
			+ " SELECT backing_table FROM all_tab_subpartitions WHERE schema_name = ? ";

	/**
	 * Statements prepared lazily on first use and then reused for every table this instance reads,
	 * with only the parameters rebound. They depend on the same connection for the whole lifetime
	 * of the object.
	 */
	private PreparedStatement tablePartitionsPS = null;
	private PreparedStatement tableSubPartitionsPS = null;
	private PreparedStatement partitionTypePS = null;
	private PreparedStatement subPartitionTypePS = null;
	/**
	 * Unlike its neighbours, loadTableChildPartitions closes and re-prepares partitionKeyColsPS on
	 * every call, because its SQL text depends on the server version check.
	 */
	private PreparedStatement partitionKeyColsPS = null;
	private PreparedStatement subPartitionKeyColsPS = null;
	/**
	 * Profile list used to filter the profile query. It is kept so getProfileResources can report
	 * requested profiles that returned no rows; null means no IN filter was applied.
	 */
	private String savedProfileList = null;

	/**
	 * Kept as a ready SQL literal list so it can be spliced into NOT IN as is and also searched by
	 * isExcludedProfile.
	 */
	final String excludedProfiles = "'DEFAULT','MONITORING_PROFILE'";

	/**
	 * Set by initProfileStatement from the migrated schema name; addUserReferencedProfileNames
	 * adds it to the user list whose profiles are collected.
	 */
	String defaultUser = null;

	public MetaData(IMTKConnection conn) {
		super(conn);
	}

	/**
	 * Passing known version numbers here fills dbMajorVersion and dbMinorVersion, so
	 * getDBServerMajorVersion and getDBServerMinorVersion skip their reflective driver lookup.
	 */
	public MetaData(IMTKConnection conn, String targetSchemaName, Integer dbMajorVersion, Integer dbMinorVersion) {
		super(conn, targetSchemaName, dbMajorVersion, dbMinorVersion);
	}

	/**
	 * Prepare statement for fetching procedure details for the given schema.
	 * Versions before 9.0 read prosig instead of argument defaults.
	 *
	 */
	@Override
	protected void initProcStatement(String commaSepProcNames, String commaSepExcludeProcNames) throws SQLException {

		// Both branches yield columns named prosig and defvals, so getProcedures and getFunctions
		// can read the two columns by name whatever the server version. A non-empty prosig later
		// selects the signature-copy path instead of rebuilding the DDL.
		String prosigCol = "'' AS prosig";
		String defVals = "pg_get_expr(proargdefaults,'pg_proc'::regclass) as defvals";

		// Source database before 9.0: read prosig, no argument defaults
		if (MigrationToolkit.getInstance().getSourceMD().getDBServerMajorMinorVersion() < 9.0f) {
			prosigCol = "prosig";
			defVals = "'' AS defvals";
		}

		// Parameter 1 is the namespace name. Parameter 2 is protype, bound to "1" by getProcedures
		// and "0" by getFunctions. Trigger-returning routines and the internal language are
		// excluded here; triggers are read separately by getTriggers.
		getProcsStr = "select  nspname,proname, pronargs,proargtypes,proargmodes,proargnames,"
				+ prosigCol + "," + defVals + 
				",prosrc,typ.typname as rettypename, lan.lanname,proargmodes, proallargtypes, proretset, protype, provolatile,probin,proisstrict"
				+ " from pg_proc proc " + "JOIN pg_language lan "
				+ "on lan.oid = proc.prolang " + "  JOIN pg_type typ "
				+ "on typ.oid = proc.prorettype " + "  JOIN pg_namespace nsp "
				+ "on nsp.oid=pronamespace " + "  WHERE nspname = ? "
				+ "  and typ.typname <> 'trigger' and protype=? and lanname not in ('internal') ";

		// Name lists are spliced into the SQL text, so they must already be quoted,
		// comma-separated literals such as 'P1','P2'. A null or blank include list adds no filter.
		if (commaSepProcNames != null && commaSepProcNames.trim().length() > 0)
			getProcsStr += "AND proname IN (" + commaSepProcNames + ")";

		// The exclude clause is appended whenever the list is non-null, without the blank check
		// used for the include list.
		if (commaSepExcludeProcNames != null) {
			getProcsStr += " AND proname NOT IN (" + commaSepExcludeProcNames + ") ";
		}
		// Ordering by oid returns routines in creation order, which keeps the emitted DDL in the
		// order the objects were defined.
		getProcsStr += " ORDER BY proc.oid";

		// getProcs is shared by getProcedures and getFunctions, so this must run before either of
		// them.
		getProcs = conn.getConnection().prepareStatement(getProcsStr);
	}

	/**
	 * Collects the backing table of every partition and sub-partition in the schema. The list
	 * stays null when no rows come back, so the schema receives null rather than an empty list.
	 */
	@Deprecated
	private void loadAllChildPartitionTables() throws SQLException {
		PreparedStatement psAllChildPartitionTables = null;
		ResultSet rsAllChildPartitionTables = null;
		ArrayList<String> listChildPartitionTables = null;
		try {
			psAllChildPartitionTables = conn.getConnection().prepareStatement(ALL_CHILD_PARTITION_TABLES_QUERY);
			psAllChildPartitionTables.setString(1, schema.getName());
			psAllChildPartitionTables.setString(2, schema.getName());
			rsAllChildPartitionTables = psAllChildPartitionTables.executeQuery();
			while (rsAllChildPartitionTables.next()) {
				if (listChildPartitionTables == null) {
					listChildPartitionTables = new ArrayList<String>();
				}
				listChildPartitionTables.add(rsAllChildPartitionTables.getString("backing_table"));
			}
			schema.setAllChildPartitionTables(listChildPartitionTables);
		} finally {
			MTKConnection.closeResultSet(rsAllChildPartitionTables);
			MTKConnection.closeStatement(psAllChildPartitionTables);
		}
	}

	/**
	 * Builds a map from "schema.child" to "schema.parent" for every partition and sub-partition
	 * backing table of the current schema, replacing any earlier map. For example, schema hr with
	 * backing_table hr.SALES_P1 and table_name SALES gives the entry hr.sales_p1 -> hr.sales.
	 */
	private void loadParentChildPartitionMapping() throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Map<String, String> partitionTableMap = new HashMap<String, String>();
		StringBuilder query = new StringBuilder();
		query.append("SELECT backing_table, schema_name, table_name FROM  all_tab_partitions ");
		// A case-sensitive schema name is matched exactly; otherwise the stored schema name is
		// lowercased before the comparison, so the bound name is expected in lowercase.
		if (schema.isCaseSensitive()) {
			query.append("WHERE schema_name = ?");
		} else {
			query.append("WHERE lower(schema_name) = ?");
		}
		query.append(" UNION ").append("SELECT backing_table, schema_name, table_name FROM  all_tab_subpartitions ");
		if (schema.isCaseSensitive()) {
			query.append("WHERE schema_name = ?");
		} else {
			query.append("WHERE lower(schema_name) = ?");
		}
		try {
			st = conn.getConnection().prepareStatement(query.toString());
			st.setString(1, schema.getName());
			st.setString(2, schema.getName());
			rs = st.executeQuery();
			while (rs.next()) {
				String schemaName = schema.getName();
				String backingTable = rs.getString(1);
				// backing_table may come back already qualified with the schema. Removing that
				// prefix keeps the key from becoming hr.hr.sales_p1 once the schema is prepended
				// below.
				if (backingTable.startsWith(schemaName + ".")) {
					backingTable = Utility.replaceFirst(backingTable, schemaName + ".", "");
				}
				// Unquoted names are lowercased so both key and value match the lowercase form
				// used for unquoted table names elsewhere in this class, while quoted names keep
				// their case.
				if (!backingTable.startsWith("\"")) {
					backingTable = backingTable.toLowerCase();
				}
				String tableName = rs.getString(3);
				if (!tableName.startsWith("\"")) {
					tableName = tableName.toLowerCase();
				}
				// A later row with the same backing table overwrites the earlier entry, so each
				// child maps to exactly one parent.
				partitionTableMap.put(schemaName + "." + backingTable, schemaName + "." + tableName);
			}
			schema.setPartitionTableMap(partitionTableMap);
		} finally {
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(st);
		}
	}

	/**
	 * The map is loaded only when the source is in Redwood mode on a server newer than 9.0, and
	 * before the parent reads any table, so getTable finds it already set and does not query it
	 * again.
	 */
	@Override
	protected void getTables() throws SQLException {
		if (MigrationToolkit.getInstance().isSourceDBInPPASRedwoodMode()
				&& conn.getDatabaseProductVersionMajorMinor() > 9.0f) {
			loadParentChildPartitionMapping();
		}
		super.getTables();
	}

	/**
	 * Runs the shared getProcs statement with protype "1". Each row yields a CREATE OR REPLACE
	 * PROCEDURE text, either rebuilt from the pg_proc columns or copied from the stored signature.
	 */
	@Override
	protected void getProcedures() throws SQLException {
		getProcs.setString(1, schema.getName());
		getProcs.setString(2, "1");
		ResultSet rs = getProcs.executeQuery();
		try {
			while (rs.next()) {
				String sql = "";
				String language = rs.getString("lanname");
				String prosig = rs.getString("prosig");
				String prosrc = rs.getString("prosrc");

				// prosig is an empty string on servers from 9.0 on (see initProcStatement), so
				// those rows always take the rebuilt path through getFullProSource.
				if (prosig == null || prosig.trim().length() == 0) {
					sql = getFullProSource(true, rs.getString("proname"), null, false, rs.getArray("proargnames"),
							rs.getString("proargtypes"),
							rs.getString("proallargtypes") == null ? null : rs.getArray("proallargtypes"),
							rs.getArray("proargmodes"), rs.getString("defvals"), prosrc, language, null,
							rs.getBoolean("proisstrict"), rs.getString("probin"));

				} else {
					sql = "CREATE OR REPLACE PROCEDURE " + rs.getString("proname");

					// One identifier is a plain name, a single-quoted string or a double-quoted
					// string. The + lets doubled quotes inside a quoted name match, for example
					// "a""b", and the name part below allows dotted qualification such as hr.p1.
					String idPtrn = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)";
					// the last group holds everything after the procedure name
					String regEx = "\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?PROCEDURE\\s+" + "(" + idPtrn + "([.]" + idPtrn + ")*)"
							+ "(.*)";
					Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
					// Newlines become spaces because the final (.*) does not match line
					// terminators without DOTALL, and MULTILINE does not change that. Without this
					// step a multi-line signature would fail matches().
					Matcher m = p.matcher(prosig.replace('\n', ' '));
					if (!m.matches()) {
						throw new SQLException("Unhandled SQL signature");
					}
					// The last group is everything after the routine name. For "CREATE OR REPLACE
					// PROCEDURE hr.p1(a IN NUMBER) IS" it is "(a IN NUMBER) IS", giving "CREATE OR
					// REPLACE PROCEDURE p1(a IN NUMBER) IS", then a newline, then prosrc. Any
					// schema qualifier is dropped because proname is used in its place.
					sql += m.group(m.groupCount());
					sql = sql.trim() + "\n" + prosrc;
				}

				// Rows that produced no text add nothing, so the schema only receives procedures
				// with a body.
				if (sql != null && sql.trim().length() > 0) {
					Procedure p = new Procedure(rs.getString("proname"), schema.getName(), true);
					p.setSQL(sql);
					schema.addProcedure(p);
				}
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Rebuilds a CREATE OR REPLACE PROCEDURE or FUNCTION statement from raw pg_proc columns. It
	 * resolves each argument type oid to a type name, adds names, modes and defaults, then the
	 * return clause, body and language. volatileAttribute is used only for functions and may be
	 * null for procedures.
	 */
	private String getFullProSource(boolean isProc, String proname, String rettypename, boolean proretset,
			Array proargnames, String proargtypes, Array proallargtypes, Array proargmodes, String defvals,
			String prosrc, String language, String volatileAttribute, boolean proisstrict, String probin)
			throws SQLException {
		// A fresh type-lookup statement is prepared on every call. It is closed at the end, or
		// just before the SQLException thrown for an unknown type.
		PreparedStatement typeStmt = conn.getConnection()
				.prepareStatement("SELECT pg_catalog.format_type(pg_type.oid, typtypmod) AS type_name  "
						+ "    FROM pg_catalog.pg_type  " + "    JOIN pg_catalog.pg_namespace ON (pg_namespace.oid = typnamespace)  "
						+ "    WHERE pg_type.oid = ?");

		String funcSql = "CREATE OR REPLACE " + (isProc ? "PROCEDURE" : "FUNCTION") + " ";
		funcSql += proname;

		String returnType = rettypename;
		if (!isProc && proretset) {
			returnType = "SETOF " + returnType;
		}
		// When proargnames is null, argnames stays empty and no argument names are written.
		String[] argnames = new String[] {};
		if (proargnames != null) {
			argnames = (String[]) proargnames.getArray();
		}

		// For a procedure without arguments proargtypes is ''
		String[] argTypes = proargtypes == null || proargtypes.trim().length() == 0 ? new String[] {}
				: proargtypes.split("\\s+");
		// proallargtypes lists every argument, OUT ones included, while proargtypes lists only the
		// input arguments. Using it when present keeps the types aligned with proargmodes and
		// proargnames, which also cover all arguments. The cast expects the driver to return the
		// oid array as Long[].
		if (proallargtypes != null) {
			Long[] array = (Long[]) proallargtypes.getArray();
			argTypes = new String[array.length];
			for (int i = 0; i < argTypes.length; i++) {
				argTypes[i] = array[i].toString();
			}
		}

		// A null proargmodes leaves the array empty, so every argument is written with no mode
		// keyword.
		String[] modes = null;
		if (proargmodes != null) {
			modes = (String[]) proargmodes.getArray();
		}
		if (modes == null) {
			modes = new String[] {};
		}

		// The defaults expression is split on commas, with single quote passed as the quote
		// character, giving one entry per defaulted argument. A null or blank defvals leaves
		// defaultVals null, and then no argument gets a default.
		String[] defaultVals = null;
		if (defvals != null && defvals.trim().length() > 0) {
			defaultVals = DBUtils.split(defvals, ',', '\'');
		}

		// proargtypes of a single empty string still counts as zero arguments, so the output is
		// "name()".
		int argumentSize = argTypes.length;
		if (argTypes.length == 1 && argTypes[0].equals("")) {
			argumentSize = 0;
		}

		// Defaults belong to the trailing arguments; pad the leading ones with "-"
		if (defaultVals != null && argumentSize > defaultVals.length) {
			List<String> defaults = new ArrayList<String>();
			for (int i = 0; i < argumentSize - defaultVals.length; i++) {
				defaults.add("-");
			}
			defaults.addAll(Arrays.asList(defaultVals));
			defaultVals = defaults.toArray(new String[] {});
		}

		if (argumentSize > 0) {
			funcSql += "(";
			for (int i = 0; i < argTypes.length; i++) {

				// An argument gets " default <expr>" only when an entry exists at its index that
				// is non-empty and not the "-" pad; otherwise it gets nothing.
				String defval = defaultVals != null && defaultVals.length > i && defaultVals[i] != null
						&& defaultVals[i].length() > 0 && !defaultVals[i].trim().equals("-")
								? (" default " + defaultVals[i])
								: "";

				if (i > 0) {
					funcSql += ", ";
				}
				// Type entries are oid text; a non-numeric entry would throw NumberFormatException
				// from parseInt.
				typeStmt.setInt(1, Integer.parseInt(argTypes[i]));
				ResultSet typeRs = typeStmt.executeQuery();
				String type = "";
				// An oid with no pg_type row aborts the whole routine with an SQLException rather
				// than emitting a guessed type.
				if (typeRs.next()) {
					type = typeRs.getString(1);
				} else {
					MTKConnection.closeStatement(typeStmt);
					throw new SQLException("Unable to identify argument types");
				}
				typeRs.close();
				String mode = "";
				if (modes.length > i) {
					// Only the first character of the mode is read. Codes other than b, i and o,
					// such as PostgreSQL's 'v' (variadic) and 't' (table), write no mode keyword.
					switch (modes[i].charAt(0)) {
					case 'b': // proargmodes = 'b' -> (INOUT)
						mode = "INOUT";
						break;
					case 'i': // proargmodes = 'i' -> (IN)
						mode = "IN";
						break;
					case 'o': // proargmodes = 'o' -> (OUT)
						mode = "OUT";
						break;
					}
				}
				// Each argument is written as "name MODE type default x", for example "a IN
				// integer default 5". A missing name or mode leaves extra spaces, as in " IN
				// integer" or "a  integer".
				if (argnames.length > i && argnames[i] != null) {
					funcSql += argnames[i] + " ";
				}
				funcSql += mode + " " + type + defval;
			}
			funcSql += ")";
		} else {
			funcSql += "()";
		}

		// C-language functions get the two-literal AS form with STRICT when proisstrict is set.
		// C-language procedures fall into the else branch.
		if (!isProc && language.equalsIgnoreCase("c")) {

			// C functions are defined as AS 'probin','prosrc': the library file
			// taken from probin and the function name taken from prosrc
			funcSql += "\nRETURNS " + returnType + " AS " + "'" + probin + "'," + "'" + prosrc + "'" + " LANGUAGE "
					+ language;
			if (proisstrict) {
				funcSql += " STRICT";
			}
		} else {
			if (!isProc) {
				funcSql += "\nRETURNS " + returnType;
			}
			// Every other routine body is wrapped in $$ dollar quoting, and the language name is
			// written as a quoted literal.
			funcSql += " AS $$ " + prosrc + " $$ LANGUAGE " + "'" + language + "' ";
			if (!isProc) {
				funcSql += volatileAttribute + " ";
			}
		}
		// A trailing semicolon is added only when the text does not already end with one, so
		// bodies that include their own terminator are not doubled.
		if (!funcSql.trim().endsWith(";")) {
			funcSql += ";";
		}
		MTKConnection.closeStatement(typeStmt);
		return funcSql;
	}

	/**
	 * Runs the shared getProcs statement with protype "0" for functions, building CREATE OR
	 * REPLACE FUNCTION text the same two ways as getProcedures, with volatility added.
	 */
	@Override
	protected void getFunctions() throws SQLException {
		getProcs.setString(1, schema.getName());
		getProcs.setString(2, "0");
		ResultSet rs = getProcs.executeQuery();
		try {
			while (rs.next()) {
				String sql = "";
				String language = rs.getString("lanname");
				String prosig = rs.getString("prosig");
				String prosrc = rs.getString("prosrc");
				String probin = rs.getString("probin");
				String volatileAttribute = rs.getString("provolatile");
				// pg_proc volatility codes map as i -> immutable and s -> stable; any other value
				// becomes volatile.
				if (volatileAttribute.equalsIgnoreCase("i"))
					volatileAttribute = "immutable";
				else if (volatileAttribute.equalsIgnoreCase("s"))
					volatileAttribute = "stable";
				else
					volatileAttribute = "volatile";

				// If case-sensitive function name then it should be double quote
				// enclosed
				String proName = rs.getString("proname");
				// The double-quoted name is used only on the rebuilt-DDL path. The signature path
				// and the Function object both use the raw proname.
				if (Utility.isCaseSensitive(proName, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, true,
						MTKConstants.ObjectTypes.TABLE)) {
					if (!Utility.isDoubleQuoteEnclosed(proName)) {
						proName = "\"" + proName + "\"";
					}
				}

				// Same split as in getProcedures: an empty prosig means the DDL is rebuilt,
				// otherwise the stored signature is copied.
				if (prosig == null || prosig.trim().length() == 0) {
					sql = getFullProSource(false, proName, rs.getString("rettypename"),
							rs.getBoolean("proretset"), rs.getArray("proargnames"), rs.getString("proargtypes"),
							rs.getString("proallargtypes") == null ? null : rs.getArray("proallargtypes"),
							rs.getArray("proargmodes"), rs.getString("defvals"), prosrc, language, volatileAttribute,
							rs.getBoolean("proisstrict"), probin);
				} else {
					sql = "CREATE OR REPLACE FUNCTION " + rs.getString("proname");

					String idPtrn = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)";
					// the last group holds everything after the function name
					String regEx = "\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?FUNCTION\\s+" + "(" + idPtrn + "([.]" + idPtrn + ")*)"
							+ "(.*)";
					Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
					Matcher m = p.matcher(prosig.replace('\n', ' '));
					String funcNameWithArgs = null;
					if (!m.matches()) {
						throw new SQLException("Unhandled SQL signature");
					}
					sql += m.group(m.groupCount());

					// Splitting on the literal "RETURN" isolates the argument list, and "OUT" is
					// removed from it. For the remainder "(a IN NUMBER, b OUT NUMBER) RETURN
					// NUMBER IS" this gives f(a IN NUMBER, b  NUMBER) for the ALTER FUNCTION
					// below.
					String[] signatureParts = m.group(m.groupCount()).split("RETURN");
					if (signatureParts != null && signatureParts[0].length() > 0) {
						funcNameWithArgs = rs.getString("proname") + signatureParts[0];
						funcNameWithArgs = funcNameWithArgs.replace("OUT", "");
					}
					sql = sql.trim() + "\n" + prosrc;

					// On the copied-signature path, volatility is written as a trailing ALTER
					// FUNCTION statement. volatile is PostgreSQL's default, so it is skipped, and
					// nothing is added when no argument part was found.
					if (!volatileAttribute.equalsIgnoreCase("volatile") && funcNameWithArgs != null) {
						sql += ";\n" + "ALTER FUNCTION " + funcNameWithArgs + " " + volatileAttribute + ";\n";
					}
				}

				if (sql != null && sql.trim().length() > 0) {
					Function f = new Function(rs.getString("proname"), schema.getName());
					f.setSQL(sql);
					schema.addFunction(f);
				}
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepare statement for retrieving all private synonym information.
	 */
	@Override
	protected void initAllPrivateSynonymStatement(String commaSepExcludeSynNames) throws SQLException {

		// From 8.4 on, the query also returns namespace and synlink and takes the schema name as
		// parameter 1. The older query has no WHERE, no parameter and no synlink, so
		// getAllPrivateSynonyms binds and reads synlink only on 8.4 and later.
		boolean isEDB84 = conn.getDatabaseProductVersionMajorMinor() >= 8.4f;
		if (isEDB84) {
			getAllPrivateSynonymStr = "select synname, nsp.nspname as synnamespace, pg_get_userbyid(synowner) as synowner, "
					+ "synobjschema,synobjname, synlink  from pg_synonym s "
					+ "LEFT OUTER JOIN pg_namespace nsp on nsp.oid=s.synnamespace WHERE nsp.nspname = ? ";
		} else {
			getAllPrivateSynonymStr = "select synname, pg_get_userbyid(synowner) as synowner, synobjschema,synobjname  "
					+ "from pg_synonym s ";
		}

		// The exclude clause starts with AND, continuing the WHERE of the 8.4+ query.
		if (commaSepExcludeSynNames != null) {
			getAllPrivateSynonymStr += " AND synname NOT IN (" + commaSepExcludeSynNames + ") ";
		}

		// Return synonyms sorted by oid, or by name on older versions.
		if (isEDB84) {
			getAllPrivateSynonymStr += " ORDER BY s.oid";
		} else {
			getAllPrivateSynonymStr += " ORDER BY synname";
		}

		getAllPrivateSynonyms = conn.getConnection().prepareStatement(getAllPrivateSynonymStr);
	}

	/**
	 * Prepare statement for retrieving all public synonym information.
	 */
	@Override
	protected void initAllPublicSynonymStatement(String commaSepExcludeSynNames) throws SQLException {

		// The namespace is fixed to 'public' in the SQL text, so this statement takes no
		// parameters and getAllPublicSynonyms binds nothing.
		boolean isEDB84 = conn.getDatabaseProductVersionMajorMinor() >= 8.4f;
		if (isEDB84) {
			getAllPublicSynonymStr = "select synname, nsp.nspname as synnamespace, pg_get_userbyid(synowner) as synowner, "
					+ "synobjschema,synobjname, synlink  from pg_synonym s "
					+ "LEFT OUTER JOIN pg_namespace nsp on nsp.oid=s.synnamespace "
					+ "WHERE nsp.nspname = 'public' ";
		} else {
			getAllPublicSynonymStr = "select synname, pg_get_userbyid(synowner) as synowner, synobjschema,synobjname  "
					+ "from pg_synonym s ";
		}

		if (commaSepExcludeSynNames != null) {
			getAllPublicSynonymStr += " AND synname NOT IN (" + commaSepExcludeSynNames + ") ";
		}

		// Return synonyms sorted by oid, or by name on older versions.
		if (isEDB84) {
			getAllPublicSynonymStr += " ORDER BY s.oid";
		} else {
			getAllPublicSynonymStr += " ORDER BY synname";
		}

		getAllPublicSynonyms = conn.getConnection().prepareStatement(getAllPublicSynonymStr);
	}

	@Override
	protected void initInvalidObjectsStatement() throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Initializes query for getting synonyms from database. Overrides the
	 * PostgreSQL version. Uses the following parameters: 1) schema name which
	 * synonym belongs to
	 */
	@Override
	protected void initSynonymStatement(String commaSepSynNames, String commaSepExcludeSynNames) throws SQLException {

		// Same version split as the private-synonym statement, plus an optional include list.
		// Parameter 1 (schema name) exists only on 8.4 and later.
		boolean isEDB84 = conn.getDatabaseProductVersionMajorMinor() >= 8.4f;
		if (isEDB84) {
			getSynonymStr = "select synname, nsp.nspname as synnamespace, pg_get_userbyid(synowner) as synowner, "
					+ "synobjschema,synobjname, synlink  from pg_synonym s "
					+ "LEFT OUTER JOIN pg_namespace nsp on nsp.oid=s.synnamespace WHERE nsp.nspname = ? ";
		} else {
			getSynonymStr = "select synname, pg_get_userbyid(synowner) as synowner, synobjschema,synobjname  "
					+ "from pg_synonym s ";
		}

		if (commaSepSynNames != null && commaSepSynNames.trim().length() > 0) {
			getSynonymStr += " AND synname IN (" + commaSepSynNames + ")";
		}

		if (commaSepExcludeSynNames != null) {
			getSynonymStr += " AND synname NOT IN (" + commaSepExcludeSynNames + ") ";
		}

		// Return synonyms sorted by oid, or by name on older versions.
		if (isEDB84) {
			getSynonymStr += " ORDER BY s.oid";
		} else {
			getSynonymStr += " ORDER BY synname";
		}

		getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
	}

	/**
	 * Procedure for fetching details of public synonym for supplied schema name.
	 */
	@Override
	protected void getPublicSynonyms() throws SQLException {

		// Runs the getSynonyms statement prepared by initSynonymStatement, binding the schema name
		// only when the 8.4+ query has that parameter. Each row becomes a Synonym attached to the
		// current schema.
		boolean isEDB84 = conn.getDatabaseProductVersionMajorMinor() >= 8.4f;
		if (isEDB84) {
			getSynonyms.setString(1, schema.getName());
		}
		ResultSet rs = getSynonyms.executeQuery();
		try {
			while (rs.next()) {
				Synonym syn = new Synonym(schema.getName());
				// synlink exists only in the 8.4+ result set, so reading it on older servers would
				// fail with an unknown-column error.
				if (isEDB84) {
					syn.setDblink(rs.getString("synlink"));
				}
				syn.setSynname(rs.getString("synname"));
				syn.setSynobjname(rs.getString("synobjname"));
				syn.setSynowner(rs.getString("synowner"));
				syn.setSynObjSchema(rs.getString("synobjschema"));
				schema.addSynonym(syn);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Procedure for fetching details of all public synonyms.
	 */
	@Override
	protected void getAllPublicSynonyms() throws SQLException {

		// No parameter is bound because the public namespace is written into the query. The
		// synonyms found are still attached to the current schema object.
		boolean isEDB84 = conn.getDatabaseProductVersionMajorMinor() >= 8.4f;
		ResultSet rs = getAllPublicSynonyms.executeQuery();
		try {
			while (rs.next()) {
				Synonym syn = new Synonym(schema.getName());
				if (isEDB84) {
					syn.setDblink(rs.getString("synlink"));
				}
				syn.setSynname(rs.getString("synname"));
				syn.setSynobjname(rs.getString("synobjname"));
				syn.setSynowner(rs.getString("synowner"));
				syn.setSynObjSchema(rs.getString("synobjschema"));
				schema.addSynonym(syn);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Procedure for fetching details of private synonym for supplied schema name.
	 */
	@Override
	protected void getAllPrivateSynonyms() throws SQLException {

		// Parameter 1 exists only in the 8.4+ query, matching the version split in
		// initAllPrivateSynonymStatement.
		boolean isEDB84 = conn.getDatabaseProductVersionMajorMinor() >= 8.4f;
		if (isEDB84) {
			getAllPrivateSynonyms.setString(1, schema.getName());
		}
		ResultSet rs = getAllPrivateSynonyms.executeQuery();
		try {
			while (rs.next()) {
				Synonym syn = new Synonym(schema.getName());
				if (isEDB84) {
					syn.setDblink(rs.getString("synlink"));
				}
				syn.setSynname(rs.getString("synname"));
				syn.setSynobjname(rs.getString("synobjname"));
				syn.setSynowner(rs.getString("synowner"));
				syn.setSynObjSchema(rs.getString("synobjschema"));
				schema.addSynonym(syn);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * The trigger query returns function source, language, trigger type bits, owners and
	 * deferrability for triggers on tables in the namespace bound as parameter 1. action_condition
	 * is the text of the trigger's WHEN (...) clause, taken from pg_get_triggerdef, and it is null
	 * when the current role lacks USAGE on the table owner's role or there is no WHEN clause.
	 */
	@Override
	protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
		getTriggersStr = "select DISTINCT pr.proname, pr.prosrc, lan.lanname,tg.tgname, tg.tgtype, "
				+ "c.relname, pg_get_userbyid(pr.proowner) as OWNER, "
				+ "pg_get_userbyid(c.relowner) as TABLE_OWNER, provolatile, "
				+ " CAST(CASE WHEN pg_has_role(c.relowner, 'USAGE')"
				+ "THEN (SELECT m[1] FROM regexp_matches(pg_get_triggerdef(tg.oid), E'.{35,} +WHEN \\\\((.+)\\\\) EXECUTE (?:PROCEDURE|FUNCTION)') AS rm(m) LIMIT 1) "
				+ "ELSE null END AS character varying) AS action_condition,"
				+ "  pnsp.nspname as procschemaname, tg.oid"
				+ ", tg.tgdeferrable, tg.tginitdeferred "
				+ " from pg_proc  pr " + " JOIN pg_trigger tg ON tg.tgfoid = pr.oid " + " JOIN pg_language lan "
				+ "on lan.oid = pr.prolang " + " LEFT OUTER JOIN pg_class c on tg.tgrelid = c.oid "
				+ " LEFT OUTER JOIN pg_namespace nsp on nsp.oid=c.relnamespace "
				+ " LEFT OUTER JOIN pg_namespace pnsp on pnsp.oid=pr.pronamespace "
				+ " WHERE nsp.nspname = ?";

		// Servers from 9 on flag internal triggers with tgisinternal; older ones only have
		// tgisconstraint. Either way, constraint-backed triggers are kept out of the result.
		if (getDBServerMajorVersion() >= 9) {
			// Exclude internally generated triggers
			getTriggersStr += " AND tg.tgisinternal = false ";
		} else {
			// Exclude constraints
			getTriggersStr += " AND tg.tgisconstraint = false ";
		}

		if (commaSepTableNames != null && commaSepTableNames.trim().length() > 0) {
			getTriggersStr += " AND c.relname in (" + commaSepTableNames + ")";
		}

		// Return triggers sorted by oid.
		getTriggersStr += " ORDER BY tg.oid";
		// The query is wrapped in ValidatedPreparedStatement with this object, and getTriggers
		// supplies its parameter through setQueryParameters instead of setting it directly.
		getTriggers = new ValidatedPreparedStatement(this, getTriggersStr);
	}

	/**
	 * From 9.5 on, the query joins pg_roles with dba_profiles and returns the profile as column 3,
	 * which addUserReferencedProfileNames reads. The older query returns only name and id.
	 */
	@Override
	protected void initUserStatement(String commaSepUserNames) throws SQLException {
		float databaseVersion = conn.getDatabaseProductVersionMajorMinor();
		if (databaseVersion > 9.4f) {
			getUsersStr = "SELECT rolname, oid, p.profile FROM pg_roles r, dba_profiles p ";
		} else {
			getUsersStr = "SELECT usename, usesysid FROM pg_user ";
		}
		boolean whereClauseAdded = false;
		if (commaSepUserNames != null && commaSepUserNames.trim().length() > 0) {
			getUsersStr += " WHERE " + (databaseVersion > 9.4f ? "rolname" : "usename") + " IN (" + commaSepUserNames
					+ ")";
			whereClauseAdded = true;
		}
		// The join condition goes after WHERE or AND depending on whether a name filter was added.
		// With names 'U1' it becomes "... WHERE rolname IN ('U1') AND LOWER(r.rolprofile) =
		// LOWER(p.profile)".
		if (databaseVersion > 9.4f) {
			getUsersStr += (whereClauseAdded ? " AND " : " WHERE ") + " LOWER(r.rolprofile) = LOWER(p.profile)";
		}
		getUsers = conn.getConnection().prepareStatement(getUsersStr);
	}

	/**
	 * Builds one Trigger per row and registers it under its table name. edbspl triggers use the
	 * function source as the trigger body. plpgsql triggers emit the function DDL followed by a
	 * CREATE TRIGGER that calls it. Rows in any other language produce empty SQL and are skipped.
	 */
	@Override
	protected void getTriggers() throws SQLException {
		getTriggers.setQueryParameters(() -> {
			getTriggers.getPs().setString(1, schema.getName());
		});
		ResultSet rs = getTriggers.executeQuery();
		try {
			while (rs.next()) {
				// Used as a regular expression through replaceAll, and it contains no regex
				// metacharacters, so it removes that exact tab-padded return block from the
				// function source.
				String replace = "\tIF DELETING = TRUE THEN RETURN OLD;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tELSE RETURN NEW; END IF;";
				String tgProcSrc = "";
				boolean isDeferrable = rs.getBoolean("tgdeferrable");
				boolean isInitiallyDeferred = rs.getBoolean("tginitdeferred");
				// The three parts from the parent are placed before ON (parts 0 and 1, joined by a
				// space) and after the table name (part 2).
				String[] triggerCond = super.getTriggerCondition(rs.getInt("tgtype"), isDeferrable, isInitiallyDeferred);
				String languageName = (rs.getString("lanname"));
				String whenActionCondition = rs.getString("action_condition");

				String sql = "";
				// Wrapped source cannot be turned back into a trigger body, so any trigger whose
				// source carries the wrapper marker is left out entirely.
				if (languageName.equalsIgnoreCase("edbspl")) {
					tgProcSrc = rs.getString("prosrc");
					tgProcSrc = tgProcSrc.replaceAll(replace, "");

					// Irrespective, don't create trigger if function source is wrapped
					if (tgProcSrc.contains("$__EDBwrapped__$")) {
						continue;
					}

					sql = "CREATE OR REPLACE TRIGGER " + DBUtils.quoteIdentifier(rs.getString("tgname")) + "\n"
							+ triggerCond[0] + " " + triggerCond[1] + "\nON "
							+ DBUtils.quoteIdentifier(rs.getString("relname")) + triggerCond[2] + "\n" + tgProcSrc;
				} else if (languageName.equalsIgnoreCase("plpgsql")) {
					String triggerFunctionName = DBUtils.quoteIdentifier(rs.getString("procschemaname"))
							+ "." + DBUtils.quoteIdentifier(rs.getString("proname"));
					String fSql = "CREATE OR REPLACE FUNCTION " + triggerFunctionName + "()" + " "
							+ "returns trigger as $$\n" + rs.getString("prosrc") + "$$\n" + " language 'plpgsql'";

					String createTrigger;
					// CREATE CONSTRAINT TRIGGER is used only when the trigger is both deferrable
					// and initially deferred; a trigger that is deferrable but not initially
					// deferred gets a plain CREATE TRIGGER.
					if (isDeferrable && isInitiallyDeferred) {
						createTrigger = "CREATE CONSTRAINT TRIGGER ";
					} else {
						createTrigger = "CREATE TRIGGER ";
					}

					sql = fSql + ";" + "\n" + createTrigger
							+ DBUtils.quoteIdentifier(rs.getString("tgname")) + "\n" + triggerCond[0] + " "
							+ triggerCond[1] + "\nON " + DBUtils.quoteIdentifier(rs.getString("relname")) + triggerCond[2];

					// The WHEN clause is added only when the catalog query could extract a
					// non-empty condition.
					if (whenActionCondition != null && !whenActionCondition.isEmpty()) {
						sql += "\n WHEN " + whenActionCondition;
					}

					sql += " \n EXECUTE PROCEDURE " + triggerFunctionName + "()" + ";";
				}
				if (sql != null && sql.length() > 0) {
					Trigger tr = new Trigger(rs.getString("tgname"));
					tr.setBody(sql);
					tr.setOwnerName(rs.getString("OWNER"));
					tr.setTableOwnerName(rs.getString("TABLE_OWNER"));
					// If table is case-sensitive then tablename should be double quote
					// enclosed
					String tableName = rs.getString("relname");
					// The table name is quoted when case-sensitive so the trigger is registered
					// under the same key the quoted table uses.
					if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE)) {
						tableName = DBUtils.quoteIdentifier(tableName);
					}
					schema.addTableTrigger(tableName, tr);
				}
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Prepare statement for retrieving all package information.
	 */
	@Override
	protected void initPackageStatement(String commaSepPackageNames, String commaSepExcludePackageNames)
			throws SQLException {
		// Parameter 1 is the namespace name. Include and exclude lists are spliced in as
		// pre-quoted literals, and results come in oid order.
		getPackagesStr = "select pkgname, pkgheadsrc, pkgbodysrc " + "from edb_package p "
				+ "JOIN pg_namespace ns ON ns.oid=p.pkgnamespace " + "WHERE ns.nspname=? ";

		if (commaSepPackageNames != null && commaSepPackageNames.trim().length() > 0) {
			getPackagesStr += " AND pkgname IN (" + commaSepPackageNames + ")";
		}
		if (commaSepExcludePackageNames != null) {
			getPackagesStr += " AND pkgname NOT IN (" + commaSepExcludePackageNames + ") ";
		}

		// Return packages sorted by oid.
		getPackagesStr += " ORDER BY p.oid";

		getPackages = conn.getConnection().prepareStatement(getPackagesStr);
	}

	/**
	 * Each package gets its header and body, with a semicolon ensured at the end of each. When a
	 * target schema is set, qualifiers naming the source schema are removed so the package
	 * compiles in the target schema.
	 */
	@Override
	protected void getPackages() throws SQLException {
		getPackages.setString(1, schema.getName());
		ResultSet rs = getPackages.executeQuery();
		try {
			while (rs.next()) {
				String body = rs.getString("pkgbodysrc");
				// A wrapped body cannot be reproduced, so the whole package, header included, is
				// skipped.
				if (body != null && body.trim().startsWith("$__EDBwrapped__$")) {
					continue;
				}
				com.drararix.schema.metadata.Package p = new com.drararix.schema.metadata.Package(rs.getString("pkgname"),
						schema.getName());
				String pkgHeaderSrc = rs.getString("pkgheadsrc");
				if (!pkgHeaderSrc.endsWith(";")) {
					pkgHeaderSrc += ";";
				}
				StringBuilder pkgHeaderSQL = new StringBuilder();
				String schemaName = schema.getName();
				if (targetSchemaName != null && !targetSchemaName.isEmpty()) {
					pkgHeaderSQL.append(removeSchemaQualifier(pkgHeaderSrc, schemaName));
				} else {
					pkgHeaderSQL.append(pkgHeaderSrc);
				}

				p.setHeaderSQL(pkgHeaderSQL.toString());

				// A null body (header-only package) stays null and is stored as null, while
				// non-null bodies get the same terminator and qualifier handling as the header.
				if (body != null && !body.endsWith(";")) {
					body += ";";
				}
				if (body != null) {
					StringBuilder bodySQL = new StringBuilder("");
					if (targetSchemaName != null && !targetSchemaName.isEmpty()) {
						bodySQL.append(removeSchemaQualifier(body, schemaName));
					} else {
						bodySQL.append(body);
					}
					p.setBodySQL(bodySQL.toString());
				} else {
					p.setBodySQL(body);
				}
				schema.addPackage(p);
			}
		} finally {
			closeResultSet(rs);
		}
	}

	/**
	 * Splits on single spaces and removes "schema." from every word outside a single-quoted
	 * literal. Literal state flips on each word that contains an odd number of quotes. Example
	 * with schema hr: "SELECT hr.t1.c FROM hr.t1 WHERE n = 'see hr.t1 now'" becomes " SELECT t1.c
	 * FROM t1 WHERE n = 'see hr.t1 now'", with a leading space because every word is appended
	 * after one.
	 */
	private String removeSchemaQualifier(String inputSQL, String schemaName) {
		StringBuilder modifiedSQL = new StringBuilder();
		String[] words = inputSQL.split(" ");
		boolean inString = false;
		for (String word : words) {
			// A word with an odd number of quotes opens or closes a string literal.
			if ((word.length() - word.replace("'", "").length()) % 2 == 1) {
				inString = !inString;
			}
			// The state flips before this test, so a word that opens a literal is already treated
			// as inside it.
			if (!inString && word.contains(schemaName + ".")) {
				modifiedSQL
						.append(" ")
						.append(word.replace(schemaName + ".", ""));
			} else {
				modifiedSQL.append(" ").append(word);
			}
		}
		if (modifiedSQL.length() == 0) {
			modifiedSQL.append(inputSQL);
		}
		return modifiedSQL.toString();
	}

	@Override
	public String[] getSchemas() throws SQLException {
		// The schema list drops these fixed system schemas and any name beginning with "pg_". In
		// LIKE 'pg__%' ESCAPE '_', the second underscore is escaped to a literal underscore, so
		// the pattern reads "pg_" followed by anything. Only namespaces with nspparent 0 are
		// returned, in oid order.
		String excludes = "'sys','dbo','information_schema','pgagent','dbms_job_procedure'";

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.getConnection().createStatement();

			// Skip schemas starting with "pg_" and return the rest sorted by oid.
			rs = stmt.executeQuery("select nspname from pg_namespace " + "where nspname not in (" + excludes + ") "
					+ "and NOT nspname like 'pg__%' ESCAPE '_' " + "AND nspparent=0 order by oid");

			ArrayList<String> list = new ArrayList<String>();
			while (rs.next())
				list.add(rs.getString(1));

			return list.toArray(new String[] {});
		} finally {
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	/**
	 * Checks whether the dblink_ora_connect, dblink_ora_copy and
	 * dblink_ora_disconnect functions are installed. Executes a select query to
	 * check. If the select query fails then it is assumed these functions are not
	 * installed.
	 *
	 * @return true/false
	 */
	public boolean isDBLinkOraInstalledValidated() {
		// Runs the check through connRetryHandler. An SQLException that still surfaces from it is
		// reported as false rather than thrown.
		try {
			return connRetryHandler.getResult(() -> {
				return isDBLinkOraInstalled();
			});
		} catch (SQLException sqle) {
			return false;
		}
	}

	/**
	 * Counts pg_proc rows named any of the three functions across all schemas and overloads and
	 * requires a total of at least 3. Any SQLException during the query makes the answer false.
	 */
	public boolean isDBLinkOraInstalled() {
		Statement stmt = null;
		ResultSet rs = null;
		int count;
		try {
			stmt = this.dbConn.createStatement();
			String query = "SELECT COUNT(a.oid) FROM pg_proc a "
					+ "WHERE a.proname IN ('dblink_ora_connect', 'dblink_ora_copy', 'dblink_ora_disconnect')";
			rs = stmt.executeQuery(query);
			count = 0;
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException ex) {
			return false;
		} finally {
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
		return count >= 3;
	}

	@Override
	public int getDBServerMajorVersion() {
		// The version is read once from the driver and cached in dbMajorVersion. A version
		// supplied to the constructor skips the lookup entirely.
		if (this.conn != null && this.dbMajorVersion == null) {
			try {
				Class klass = this.getConnectionClass();
				// The driver connection is viewed as the class returned by getConnectionClass, and
				// its getServerMajorVersion method is called by reflection.
				Method m = this.conn.getConnection().getClass().asSubclass(klass).getMethod("getServerMajorVersion");
				this.dbMajorVersion = (Integer) m.invoke(this.conn.getConnection());
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| MTKException ex) {
				// Lookup failures are only logged and leave the field unset. For
				// InvocationTargetException the cause's message is logged, since that is the error
				// the driver method itself raised.
				Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
			} catch (InvocationTargetException ex) {
				if (ex.getCause() != null) {
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getCause().getMessage());
				} else {
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
				}
			}
		}
		return this.dbMajorVersion;
	}

	/**
	 * Same cached reflective lookup as getDBServerMajorVersion, calling getServerMinorVersion and
	 * storing the result in dbMinorVersion.
	 */
	@Override
	public int getDBServerMinorVersion() {
		if (this.conn != null && this.dbMinorVersion == null) {
			try {
				Class klass = this.getConnectionClass();
				Method m = this.conn.getConnection().getClass().asSubclass(klass).getMethod("getServerMinorVersion");
				this.dbMinorVersion = (Integer) m.invoke(this.conn.getConnection());
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| MTKException ex) {
				Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
			} catch (InvocationTargetException ex) {
				if (ex.getCause() != null) {
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getCause().getMessage());
				} else {
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
				}
			}
		}
		return this.dbMinorVersion;
	}

	/**
	 * Returns table information for supplied name.
	 */
	@Override
	protected Table getTable(String tableName) throws SQLException {
		// With truncate before data-load the partition info may be read from the
		// target DB, so the target db mode (redwood/oracle) is used rather than
		// the source DB mode.
		boolean isDBInRedwoodMode;
		if (MigrationToolkit.isTruncateBeforeLoad()) {
			isDBInRedwoodMode = MigrationToolkit.getInstance().isTargetDBInPPASRedwoodMode();
		} else {
			isDBInRedwoodMode = MigrationToolkit.getInstance().isSourceDBInPPASRedwoodMode();
		}
		// Partition details are loaded only for Redwood mode on servers newer than 9.0, or for any
		// server from 10.0 on. For example, 9.6 without Redwood skips this block, 9.5 with Redwood
		// uses this class's catalog views, and 10.0 without Redwood uses the parent's loader and
		// never loads the map.
		float sourceDBVersion = conn.getDatabaseProductVersionMajorMinor();
		Table table = super.getTable(tableName);
		if ((isDBInRedwoodMode && sourceDBVersion > 9.0f) || sourceDBVersion >= 10.0f) {
			// In Redwood mode the child-to-parent map is loaded once per schema, unless getTables
			// already set it.
			if (schema.getPartitionTableMap() == null && isDBInRedwoodMode) {
				loadParentChildPartitionMapping();
			}
			schema.checkParentChildPartitionMapping(table);
			// A table that is not a child partition gets its own partitions loaded: by the parent
			// on 10.0 and later, by this class's catalog views otherwise. On 10.0 and later, a
			// child table with no parent Table object gets its single partition row through
			// loadTableChildPartitionByName.
			if (table != null && !table.isChildPartitionTable()) {
				if (sourceDBVersion >= 10.0f) {
					super.loadTableChildPartitions(table);
				} else {
					loadTableChildPartitions(table);
				}
			} else if (table != null && table.getParentPartitionTable() == null && sourceDBVersion >= 10.0f) {
				loadTableChildPartitionByName(table);
			}
		}
		return table;
	}

	/**
	 * Loads the sub-partition type, sub-partition key columns and sub-partitions
	 * of the specified table into the table object.
	 *
	 * @throws SQLException
	 */
	private void loadTableChildSubPartitions(Table table) throws SQLException {

		// Check if the table is subpartitioned
		if (subPartitionTypePS == null) {
			// Reuses PARTITION_TYPE_QUERY but reads the subpartitioning columns. It then loads
			// sub-partition key columns and sub-partition rows into the table, and nothing changes
			// when the table has no all_part_tables row.
			subPartitionTypePS = conn.getConnection().prepareStatement(PARTITION_TYPE_QUERY);
		}
		subPartitionTypePS.setString(1, schema.getName());
		subPartitionTypePS.setString(2, schema.getName());
		subPartitionTypePS.setString(3, table.getName());
		subPartitionTypePS.setString(4, table.getName());
		ResultSet rs = subPartitionTypePS.executeQuery();
		try {
			if (rs.next()) {
				table.setPartitioned(true);
				String subPartitionType = rs.getString("subpartitioning_type");
				// A sub-partition type other than LIST, RANGE or HASH leaves the table's
				// sub-partition type unset.
				if (subPartitionType.equalsIgnoreCase("LIST")) {
					table.setSubPartitionType(MTKConstants.TablePartitionType.LIST);
				} else if (subPartitionType.equalsIgnoreCase("RANGE")) {
					table.setSubPartitionType(MTKConstants.TablePartitionType.RANGE);
				} else if (subPartitionType.equalsIgnoreCase("HASH")) {
					table.setSubPartitionType(MTKConstants.TablePartitionType.HASH);
				}
				rs.close(); // Parent Table is sub-partitioned. Load information about
										// sub-partition key columns.
				boolean isVersion93OrLater = getDBServerMajorMinorVersion() >= Float.parseFloat("9.3");
				if (subPartitionKeyColsPS == null) {
					if (isVersion93OrLater) {
						subPartitionKeyColsPS = conn.getConnection().prepareStatement(SUB_PARTITION_KEY_COLS_QUERY);
					} else {
						subPartitionKeyColsPS = conn.getConnection()
								.prepareStatement(SUB_PARTITION_KEY_COLS_QUERY_PREAS93);
					}
				}
				if (isVersion93OrLater) {
					subPartitionKeyColsPS.setString(1, schema.getName());
					subPartitionKeyColsPS.setString(2, schema.getName());
					subPartitionKeyColsPS.setString(3, table.getName());
					subPartitionKeyColsPS.setString(4, table.getName());
				} else {
					subPartitionKeyColsPS.setString(1, schema.getName());
					subPartitionKeyColsPS.setString(2, table.getName());
				}
				rs = subPartitionKeyColsPS.executeQuery();
				// Key columns are looked up by name in the table's already loaded ColumnList, so
				// this must run after the table's columns are read.
				ColumnList tableColList = table.getColumns(); // All columns are loaded for
																											// the table.
				ColumnList tablePartitionKeyColList = new ColumnList();
				String keyColumn;
				while (rs.next()) {
					keyColumn = rs.getString(1); // It's quoted unless lower case.
					tablePartitionKeyColList.add(tableColList.get(keyColumn));
				}
				table.setSubPartitionKeyCols(tablePartitionKeyColList);

				rs.close();
				if (tableSubPartitionsPS == null) {
					tableSubPartitionsPS = conn.getConnection().prepareStatement(TABLE_SUB_PARTITIONS_QUERY);
				}
				tableSubPartitionsPS.setString(1, schema.getName());
				tableSubPartitionsPS.setString(2, schema.getName());
				tableSubPartitionsPS.setString(3, table.getName());
				tableSubPartitionsPS.setString(4, table.getName());
				rs = tableSubPartitionsPS.executeQuery();
				// Each sub-partition is added with its high value and the name of the partition it
				// belongs to.
				while (rs.next()) {
					table.addSubPartition(rs.getString("SUBPARTITION_NAME"), rs.getString("HIGH_VALUE"),
							rs.getString("PARTITION_NAME"));
				}
			}
		} finally {
			// Only the last ResultSet is closed here; the earlier ones were closed explicitly
			// before rs was reassigned.
			MTKConnection.closeResultSet(rs);
		}

	}

	/**
	 * Check if the specified table is partitioned and, if so, load the partition
	 * type, partition key columns and partitions into the table object, followed
	 * by its sub-partitions if any.
	 *
	 * @throws SQLException
	 */
	@Override
	protected void loadTableChildPartitions(Table table) throws SQLException {
		// Delegates to the parent loader when the target server is 10.0 or later (the negated <
		// test) and the source is not in Redwood mode. For example, target 11 with a non-Redwood
		// source goes to the parent; target 11 with a Redwood source, or any target below 10,
		// reads the catalog views here.
		if (!(MigrationToolkit.getInstance().getTargetMD().getDBServerMajorMinorVersion() < 10.0f)
				&& !MigrationToolkit.getInstance().isSourceDBInPPASRedwoodMode()) {
			super.loadTableChildPartitions(table);
			return;
		}
		// Check if the table is partitioned
		if (partitionTypePS == null) {
			partitionTypePS = conn.getConnection().prepareStatement(PARTITION_TYPE_QUERY);
		}
		partitionTypePS.setString(1, schema.getName());
		partitionTypePS.setString(2, schema.getName());
		partitionTypePS.setString(3, table.getName());
		partitionTypePS.setString(4, table.getName());
		ResultSet rs = partitionTypePS.executeQuery();
		try {
			if (rs.next()) {
				table.setPartitioned(true);
				String partitionType = rs.getString("PARTITIONING_TYPE");
				String subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
				String subPartitionKeyCtStr = rs.getString("subpartitioning_key_count");
				// A null sub-partition key count is treated as 0, which later skips the
				// sub-partition load.
				int subPartitionKeyCount = Integer.valueOf((subPartitionKeyCtStr == null) ? "0" : subPartitionKeyCtStr);
				if (partitionType.equalsIgnoreCase("LIST")) {
					table.setPartitionType(MTKConstants.TablePartitionType.LIST);
				} else if (partitionType.equalsIgnoreCase("RANGE")) {
					table.setPartitionType(MTKConstants.TablePartitionType.RANGE);
				} else if (partitionType.equalsIgnoreCase("HASH")) {
					table.setPartitionType(MTKConstants.TablePartitionType.HASH);
				}
				rs.close();
				// Parent Table is partitioned. Load information about partition key columns.
				MTKConnection.closeStatement(partitionKeyColsPS);
				// From 9.3 on, the four-parameter query with lowercased names is used; older
				// servers get the two-parameter query with raw names.
				if (getDBServerMajorMinorVersion() >= 9.3f) {
					partitionKeyColsPS = conn.getConnection().prepareStatement(PARTITION_KEY_COLS_QUERY);
					partitionKeyColsPS.setString(1, schema.getName());
					partitionKeyColsPS.setString(2, schema.getName());
					partitionKeyColsPS.setString(3, table.getName());
					partitionKeyColsPS.setString(4, table.getName());
				} else {
					partitionKeyColsPS = conn.getConnection().prepareStatement(PARTITION_KEY_COLS_QUERY_PREAS93);
					partitionKeyColsPS.setString(1, schema.getName());
					partitionKeyColsPS.setString(2, table.getName());
				}
				rs = partitionKeyColsPS.executeQuery();
				ColumnList tableColList = table.getColumns(); // All columns are loaded for
																											// the table.
				ColumnList tablePartitionKeyColList = new ColumnList();
				String keyColumn;
				while (rs.next()) {
					keyColumn = rs.getString(1);
					// Each key name must match a key of the table's ColumnList, which relies on
					// the query's quoting and lowercasing of names.
					tablePartitionKeyColList.add(tableColList.get(keyColumn));
				}
				table.setPartitionKeyCols(tablePartitionKeyColList);
				rs.close();
				if (tablePartitionsPS == null) {
					tablePartitionsPS = conn.getConnection().prepareStatement(TABLE_PARTITIONS_QUERY);
				}
				tablePartitionsPS.setString(1, schema.getName());
				tablePartitionsPS.setString(2, schema.getName());
				tablePartitionsPS.setString(3, table.getName());
				tablePartitionsPS.setString(4, table.getName());
				rs = tablePartitionsPS.executeQuery();
				// Partitions are added in partition_position order, each with its high value and
				// composite flag.
				while (rs.next()) {
					table.addPartition(rs.getString("partition_name"), rs.getString("high_value"),
							rs.getString("composite"));
				}
				// Sub-partitions are loaded only when the table has sub-partition key columns and
				// a sub-partition type other than NONE.
				if (subPartitionKeyCount > 0 && !subPartitionType.equalsIgnoreCase("NONE")) {
					loadTableChildSubPartitions(table);
				}
			}
		} finally {
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * For a child partition table, this reads the parent's partitioning type and the one
	 * all_tab_partitions row whose backing_table is the child itself. That partition is added to
	 * the child, followed by the child's sub-partitions when the parent is sub-partitioned.
	 */
	private void loadTableChildPartitionByName(Table childTable) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String partitionTypeQuery = "SELECT partitioning_type, partition_count, subpartitioning_type, "
				+ "subpartitioning_key_count FROM all_part_tables WHERE "
				+ "CASE WHEN substring(schema_name for 1) = '\"' THEN schema_name = ? "
				+ "ELSE lower(schema_name) = ? END " + "AND CASE WHEN substring(table_name for 1) = '\"' THEN table_name = ? "
				+ "ELSE lower(table_name) = ? END ";
		// Matches on backing_table cast to text, using the same quoted-or-lowercased rule as the
		// other queries, so the child's name is bound twice.
		String partitionInfoQuery = "SELECT CASE WHEN substring(partition_name for 1) = '\"' THEN partition_name "
				+ "ELSE lower(partition_name) END AS partition_name " + ", high_value, composite "
				+ "FROM all_tab_partitions WHERE "
				+ "CASE WHEN substring(backing_table::pg_catalog.text for 1) = '\"' THEN backing_table::pg_catalog.text = ? "
				+ "ELSE lower(backing_table::pg_catalog.text) = ? END ";
		try {
			stmt = conn.getConnection().prepareStatement(partitionTypeQuery);
			stmt.setString(1, schema.getName());
			stmt.setString(2, schema.getName());
			stmt.setString(3, childTable.getParentPartitionTableName());
			stmt.setString(4, childTable.getParentPartitionTableName());
			rs = stmt.executeQuery();
			// Defaults to no sub-partitions, so a missing parent row leaves the type unset and
			// skips the sub-partition load.
			String subPartitionType = "NONE";
			int subPartitionKeyCount = 0;
			if (rs.next()) {
				String partitionType = rs.getString("PARTITIONING_TYPE");
				subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
				String subPartitionKeyCtStr = rs.getString("subpartitioning_key_count");
				subPartitionKeyCount = Integer.valueOf((subPartitionKeyCtStr == null) ? "0" : subPartitionKeyCtStr);
				if (partitionType.equalsIgnoreCase("LIST")) {
					childTable.setPartitionType(MTKConstants.TablePartitionType.LIST);
				} else if (partitionType.equalsIgnoreCase("RANGE")) {
					childTable.setPartitionType(MTKConstants.TablePartitionType.RANGE);
				} else if (partitionType.equalsIgnoreCase("HASH")) {
					childTable.setPartitionType(MTKConstants.TablePartitionType.HASH);
				}
				rs.close();
				stmt.clearWarnings();
			}
			// The first statement is closed before the variable is reused; the finally block
			// closes whichever statement is current.
			MTKConnection.closeStatement(stmt);
			stmt = conn.getConnection().prepareStatement(partitionInfoQuery);
			stmt.setString(1, childTable.getName());
			stmt.setString(2, childTable.getName());
			rs = stmt.executeQuery();
			// Only the first matching partition row is used, because a backing table belongs to a
			// single partition.
			if (rs.next()) {
				childTable.addPartition(rs.getString("partition_name"), rs.getString("high_value"),
						rs.getString("composite"));
			}
			if (subPartitionKeyCount > 0 && !subPartitionType.equalsIgnoreCase("NONE")) {
				loadTableChildSubPartitions(childTable);
			}
		} finally {
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(stmt);
		}
	}

	@Override
	protected void initObjectTypeStatement(String typeNames) throws SQLException {
		// Returns the source lines of valid type specs and type bodies for the schema bound as
		// both parameters, with the typecode of each type.
		getObjectTypesStr = "SELECT s.name, s.line, s.text,t.typecode "
				+ "FROM all_source s, all_types t, all_objects o WHERE " + "s.type = 'TYPE' "
				+ "AND o.object_type = 'TYPE' " + "AND s.#SCHEMA_NAME# = ? " + "AND s.#SCHEMA_NAME# = t.schema_name "
				+ "AND s.name  = t.type_name " + "AND s.#SCHEMA_NAME# = o.#SCHEMA_NAME# "
				+ "AND s.name  = o.object_name " + "AND o.status = 'VALID' " + "UNION ALL "
				+ "SELECT s.name, s.line, s.text, t.typecode "
				+ "FROM all_source s, all_types t, all_objects o WHERE " + "s.type  = 'TYPE BODY' "
				+ "AND o.object_type = 'TYPE BODY' " + "AND s.#SCHEMA_NAME# = ? "
				+ "AND s.#SCHEMA_NAME# = t.schema_name " + "AND s.name  = t.type_name "
				+ "AND s.#SCHEMA_NAME# = o.#SCHEMA_NAME# " + "AND s.name  = o.object_name " + "AND o.status = 'VALID' ";

		// From 9.2 on, the source and type views name the column schema_name; earlier servers use
		// schemaname, and the placeholder is replaced accordingly.
		if (conn.getDatabaseProductVersionMajorMinor() > 9.1f) {
			getObjectTypesStr = getObjectTypesStr.replaceAll("#SCHEMA_NAME#", "schema_name");
		} else {
			getObjectTypesStr = getObjectTypesStr.replaceAll("#SCHEMA_NAME#", "schemaname");
		}
		getObjectTypes = conn.getConnection().prepareStatement(getObjectTypesStr);
	}

	@Override
	protected void getObjectTypes() throws SQLException {
		writeLog("Getting Object Type Definitions...");

		ResultSet rs = null;
		try {
			// Unless the schema name is case sensitive, it is looked up in upper case.
			String schemaName = schema.isCaseSensitive() ? schema.getName() : schema.getName().toUpperCase();
			getObjectTypes.setString(1, schemaName);
			getObjectTypes.setString(2, schemaName);

			rs = getObjectTypes.executeQuery();
			ObjectType objType = null;
			String lastObjTypeName = "";
			// Consecutive rows with the same name belong to one ObjectType. A new name first adds
			// the previous object to the schema, and every row's text is passed to setBody. This
			// assumes rows of one type arrive together.
			while (rs.next()) {
				String objTypeName = rs.getString("name");
				String typeBody = rs.getString("text");
				// Ignore time-zone information in the DDL
				if (typeBody.contains(" timestamp ")) {
					typeBody = typeBody.replace(" with time zone", "");
					typeBody = typeBody.replace(" without time zone", "");
				}
				if (lastObjTypeName.compareTo(objTypeName) != 0) {
					if (objType != null) {
						schema.addObjectType(objType);
					}
					objType = new ObjectType(objTypeName);
					objType.setDetails(schema, rs.getString("typecode"));
					lastObjTypeName = objTypeName;
				}
				if (objType != null) {
					objType.setBody(typeBody);
				}
			}
			// The last type built is added after the loop; an empty result adds nothing.
			if (objType != null) {
				schema.addObjectType(objType);
			}
		} finally {
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * Both driver connection class names are passed to findClass. The class it returns is the one
	 * whose server-version methods are called reflectively.
	 */
	private Class getConnectionClass() throws MTKException {
		return findClass("org.postgresql.jdbc.PgConnection", "org.postgresql.jdbc2.AbstractJdbc2Connection");
	}

	@Override
	protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException {

		// Stored before the profile list is computed, because addUserReferencedProfileNames reads
		// it.
		defaultUser = migratedSchemaName;

		// Only password resources are read; "limit" is double-quoted because it is a reserved
		// word.
		getProfilesStr = "select profile, resource_type, resource_name, " + "\"limit\" " // limit is a col name, and a
																																											// reserved key word
				+ "from dba_profiles where resource_type = 'PASSWORD'";

		// Unless all profiles are imported, the caller's list is replaced by the profiles named in
		// the options plus those used by the selected users. A null result means no IN filter.
		if (!MigrationToolkit.getInstance().isImportAllProfiles()) {
			commaSepProfileNames = addUserReferencedProfileNames();
		}

		if (commaSepProfileNames != null) {
			// Names are uppercased as a block, so 'app_p' filters on 'APP_P'.
			getProfilesStr += " AND profile in (" + commaSepProfileNames.toUpperCase() + ")";
			savedProfileList = commaSepProfileNames;
		} else {
			savedProfileList = null;
		}

		// The excluded profiles are always filtered out, whether or not a list was given.
		getProfilesStr += " AND profile not in (" + excludedProfiles.toUpperCase() + ")";

		// Sort by profile so that the resources of one profile come together.
		getProfilesStr += " order by profile, resource_name";

		getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
	}

	@Override
	protected void getProfileResources() throws SQLException {
		writeLog("Getting Profile Resource Definitions...");

		ResultSet rs = null;
		String resourceName;
		String limit;

		List<String> functionList = new ArrayList<>();

		try {
			// The statement is closed and set to null after every run, so a later call prepares it
			// again from getProfilesStr.
			if (getProfiles == null) {
				getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
			}

			// prepare List to collect all profile resources first
			List<ProfileResource> resources = new ArrayList<ProfileResource>();

			rs = getProfiles.executeQuery();
			while (rs.next()) {
				ProfileResource resource = new ProfileResource();
				resource.setProfile(rs.getString("profile"));
				resource.setResourceType(rs.getString("resource_type"));
				resourceName = rs.getString("resource_name");
				resource.setResourceName(resourceName);
				limit = rs.getString("limit");
				resource.setLimit(limit);

				resources.add(resource);

				// Password verify function names are collected once each, skipping the DEFAULT and
				// NULL limits.
				if ("PASSWORD_VERIFY_FUNCTION".equalsIgnoreCase(resourceName) && 
						!"DEFAULT".equalsIgnoreCase(limit) && !"NULL".equalsIgnoreCase(limit)
						&& !functionList.contains(limit) ) {
					functionList.add(limit);
				}
			}

			rs.close();

			rs = null;
			getProfiles.close();
			getProfiles = null;

			// loop through results and create Profile objects for each
			Profile profile = null;
			List<String> actualProfiles = new ArrayList<String>();
			// Grouping consecutive rows into one Profile relies on the ORDER BY profile in the
			// query; names are compared case-insensitively.
			for (ProfileResource resource : resources) {
				String profileName = resource.getProfile();
				actualProfiles.add(profileName);
				if (profile == null || !profileName.equalsIgnoreCase(profile.getProfileName())) {
					profile = new Profile();
					profile.setProfileName(profileName);
					schema.addProfile(profile);
				}

				profile.addResource(resource);
			}

			// Reports each requested, non-excluded profile that returned no rows. For example, the
			// list 'APP_P','GONE' becomes APP_P and GONE; if only APP_P had rows, the
			// unknown-profile message for GONE is printed to standard output.
			if (savedProfileList != null) {
				String candidates = savedProfileList.replace("'", "").toUpperCase();
				String[] requestedProfiles = candidates.split(",");
				for (String profileName : requestedProfiles) {
					if (!actualProfiles.contains(profileName) && !isExcludedProfile(profileName)) {
						String rbParameters[] = { profileName };
						System.out.println(ErrorCodes.getMessage(ErrorCodes.Code.ERR_UNKNOWN_PROFILE_CANNNOT_BE_MIGRATED,
								rbParameters, true));
					}
				}
			}
		} finally {
			// On an exception, the cleanup here closes the result set and statement that the
			// normal path would have closed already.
			MTKConnection.closeResultSet(rs);
			if (getProfiles != null) {
				getProfiles.close();
				getProfiles = null;
			}
		}
	}

	@Override
	protected void initAdvancedQueueStatement(String commaSepQueueNames, String commaSepExcludeQueueNames)
			throws SQLException {
		// Parameter 1 is the namespace holding the queue table, matched through the uppercased
		// relname; parameter 2 is the queue owner.
		getQueuesStr = "SELECT NAME, QUEUE_TYPE, q.QUEUE_TABLE, qt.OBJECT_TYPE, q.OWNER "
				+ "FROM ALL_QUEUES q, ALL_QUEUE_TABLES qt , pg_class a, pg_namespace b "
				+ "WHERE q.QUEUE_TABLE = qt.QUEUE_TABLE AND q.OWNER = qt.OWNER  and qt.QUEUE_TABLE = UPPER(a.relname) and a.relnamespace = b.oid and b.nspname = ?"
				+ " AND q.OWNER = ? ";
		// The include and exclude lists are spliced in whenever they are non-null, as pre-quoted
		// literals.
		if (commaSepQueueNames != null) {
			getQueuesStr += " AND NAME IN (" + commaSepQueueNames + ")";
		}
		if (commaSepExcludeQueueNames != null) {
			getQueuesStr += " AND NAME NOT IN (" + commaSepExcludeQueueNames + ") ";
		}

		getQueues = conn.getConnection().prepareStatement(getQueuesStr);
	}

	@Override
	protected void getQueues() throws SQLException {
		writeLog("Getting Advanced Queues...");

		ResultSet rs = null;
		try {
			if (getQueues == null) {
				getQueues = conn.getConnection().prepareStatement(getQueuesStr);
			}

			getQueues.setString(1, this.schema.getName());
			// The owner is bound to a fixed name rather than the schema name.
			getQueues.setString(2, "ENTERPRISEDB");
			rs = getQueues.executeQuery();
			while (rs.next()) {
				AdvancedQueue queue = new AdvancedQueue();
				String queueType = rs.getString("QUEUE_TYPE");
				// Exception queues and the queue named CALLBACK_QUEUE are not added to the schema.
				if (queueType.equals("EXCEPTION_QUEUE")) {
					continue;
				}
				String queueName = rs.getString("NAME");
				if (queueName.equals("CALLBACK_QUEUE")) {
					continue;
				}
				queue.setQueueType(queueType);
				queue.setQueueName(queueName);
				queue.setQueueTable(rs.getString("QUEUE_TABLE"));
				queue.setQueueMessageType(rs.getString("OBJECT_TYPE"));
				queue.setOwner(rs.getString("OWNER"));

				schema.addQueueList(queue);
			}
			rs.close();
			rs = null;
			getQueues.close();
			getQueues = null;
		} finally {
			MTKConnection.closeResultSet(rs);
			if (getQueues != null) {
				getQueues.close();
				getQueues = null;
			}
		}
	}

	/**
	 * The name is wrapped in quotes before the substring test, so "DEFAULT" matches the list while
	 * "DEF" does not.
	 */
	private boolean isExcludedProfile(String profileName) {
		return excludedProfiles.toUpperCase().contains("'" + profileName.toUpperCase() + "'");
	}

	private String addUserReferencedProfileNames() {

		// Merges the profile names from the options (uppercased) with the profiles of the selected
		// users, and returns them as a quoted, comma-separated list, or null when there are none.
		// For example, option profile p1 and defaultUser hr with profile APP_P give a list of P1
		// and APP_P.
		MigrationToolkit mtk = MigrationToolkit.getInstance();

		// Gather profiles already referenced via "import profile" option
		List<String> profileNames = new ArrayList<String>();
		String[] profileNamesArray = mtk.getProfileNames();
		if (profileNamesArray != null) {
			Collections.addAll(profileNames, profileNamesArray);
		}
		for (int idx = 0; idx < profileNames.size(); idx++) {
			profileNames.set(idx, profileNames.get(idx).toUpperCase());
		}

		ResultSet rs = null;

		try {
			String[] userNamesArray = mtk.getUserNames();
			// If "import user" clause not specified then assume default user for
			// migration is the target schema
			if (defaultUser != null) {
				// Explicit user names are uppercased, and defaultUser is appended in its own case
				// unless its uppercase form is already listed. With no explicit users, defaultUser
				// alone is used.
				if (userNamesArray != null) { // some users specified
					for (int i = 0; i < userNamesArray.length; i++) { // force to upper case
						userNamesArray[i] = userNamesArray[i].toUpperCase();
					}
					List<String> userNames = new ArrayList<String>(userNamesArray.length + 1);
					Collections.addAll(userNames, userNamesArray);
					// ...check whether the defaultUser already among the list,
					// and if not,
					// add it
					if (!userNames.contains(defaultUser.toUpperCase())) {
						userNames.add(defaultUser);
						userNamesArray = userNames.toArray(new String[] {});
					}
				} else { // no user specified explicitly
					userNamesArray = new String[] { defaultUser };
				}
			}

			// initUserStatement replaces getUsers, and column 3 is read below, which is the
			// profile column of the 9.5+ query.
			initUserStatement(mtk.getCommaSepObjectNames(userNamesArray, MTKConstants.ObjectTypes.USER, false));
			rs = getUsers.executeQuery();
			while (rs.next()) {
				// A profile is added only if it is non-null and not already in the list; the
				// server's value is compared as returned.
				String profileName = rs.getString(3);
				if (profileName != null) {
					if (!profileNames.contains(profileName)) {
						profileNames.add(profileName);
					}
				}
			}
		} catch (SQLException e) {
			// A query failure is printed and the names gathered so far are still used.
			e.printStackTrace();
		} finally {
			MTKConnection.closeResultSet(rs);
		}

		// Returning null tells initProfileStatement to add no IN filter to the profile query.
		if (profileNames.size() < 1) {
			return null;
		}
		return mtk.getCommaSepObjectNames(profileNames.toArray(new String[] {}), MTKConstants.ObjectTypes.PROFILE, false);
	}

}
