/*
 * Reads one source schema from the ALL_* and DBA_* catalog views into the shared schema field:
 * tables, views, stored code, types, synonyms, constraints, indexes, security objects, grants,
 * queues and links. Most kinds take two steps. An init...Statement method builds and prepares SQL
 * around quoted include and exclude lists, then its get... method binds the schema name and walks
 * the rows. Quoting comes from isCaseSensitive or, in ora-case mode, from a word scanner that
 * shares two static fields. The same catalog reads drive the DROP scripts for one table's
 * constraints and indexes.
 */
package com.drararix.dbhandler.redwood;
import com.drararix.MTKException;
import com.drararix.MigrationObject;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.MTKTransformDDL;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.commons.db.DBUtils;
import com.drararix.commons.db.Keywords;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DBLink;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.FunctionList;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.InvalidObject;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.ProfileList;
import com.drararix.schema.metadata.ProfileResource;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.RoleList;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.postgresql.core.Parser;

/**
 * The worker class responsible for getting database metadata and storing the objects
 * in the schema.
 * <p>
 * Reads table, column, partition and procedure definitions for one schema from the source's ALL_*
 * catalog views. Prepared statements are created lazily and reused across tables.
 * <p>
 * It also lists index and object type definitions, builds comma-separated table name lists
 * including partition child tables, and disables or re-enables a table's constraints and indexes
 * through ALTER statements. Its grant and profile queries are built from the data dictionary views
 * dba_tab_privs, dba_role_privs and DBA_SYS_PRIVS.
 */
public class MetaData extends MTKMetaDataValidated {

	/**
	 * The semicolon is put on its own line after each statement.
	 * executeScript splits on this as a regex. It has no metacharacters, so it matches a newline
	 * directly followed by a semicolon. A semicolon without a newline before it stays inside its
	 * statement. The field is not final, so changing it affects every instance.
	 */
	public static String SQL_STATEMENT_DELIMITER = "\n;";

			
	private final String getFuncBasedIndexColumnsStr = "SELECT column_expression column_name, column_position, table_name FROM all_ind_expressions WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";
	/**
	 * Prepared when getIndexes meets its first function-based index, then closed and set back to
	 * null in that method's finally block. A later getIndexes call that needs it therefore builds
	 * a fresh statement.
	 */
	private ValidatedPreparedStatement getFuncBasedIndexColumns = null;
	
	private final String partitionTypeQuery = "SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval FROM all_part_tables WHERE owner = ? AND table_name = ?";
	private final String partitionTypeQuery_post11g = "SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval, autolist FROM all_part_tables WHERE owner = ? AND table_name = ?";
	private final String partitionTypeQuery_pre11g = "SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count FROM all_part_tables WHERE owner = ? AND table_name = ?";
	private final String partitionKeyColsQuery = "SELECT column_name FROM all_part_key_columns WHERE object_type LIKE 'TABLE%' AND owner = ? AND name = ? ORDER BY column_position";
	private final String subPartitionKeyColsQuery = "SELECT column_name FROM all_subpart_key_columns WHERE object_type LIKE 'TABLE%' AND owner = ? AND name = ? ORDER BY column_position";
	private final String tablePartitionsQuery = "SELECT partition_name, high_value, tablespace_name, composite FROM all_tab_partitions WHERE table_owner = ? AND table_name = ? ORDER BY partition_position";
	private final String tableSubPartitionsQuery = "SELECT PARTITION_NAME, SUBPARTITION_NAME, HIGH_VALUE FROM ALL_TAB_SUBPARTITIONS WHERE table_owner = ? AND table_name = ? ORDER BY subpartition_position";
	private final String tableSubPartitionTemplateQuery = "select  subpartition_name, high_bound from all_subpartition_templates where user_name = ? and table_name = ? order by subpartition_position";
	private final String getPartIndexInfoQuery = "SELECT PARTITIONING_TYPE, PARTITION_COUNT, LOCALITY FROM ALL_PART_INDEXES WHERE OWNER = ? AND table_name = ?";
	
	/**
	 * Looks up LOCALITY for a partitioned index by owner and index name. Like the field above,
	 * getIndexes creates it on demand and closes and nulls it before returning.
	 */
	private ValidatedPreparedStatement getPartIndexInfoQueryPS = null;
	/**
	 * Table partition details
	 */
	private ValidatedPreparedStatement tablePartitionsPS = null;
	/**
	 * Holds a table's subpartition rows. loadTableSubPartitions prepares it on first use, then
	 * keeps it and rebinds it for later tables. It is a plain JDBC statement, bound with
	 * setString, unlike the validated wrappers beside it.
	 */
	private PreparedStatement tableSubPartitionsPS = null;
	/**
	 * Reads a table's subpartition template in subpartition_position order. It is created on first
	 * use in loadTablePartitions and reused for every later partitioned table.
	 */
	private ValidatedPreparedStatement tableSubPartitionTemplatePS = null;
	/**
	 * Partition type query whose column list is fixed the first time loadTablePartitions runs,
	 * from the version flags of that moment. It selects autolist above 12.1, interval from 11 on,
	 * and neither below 11.
	 */
	private ValidatedPreparedStatement partitionTypePS = null;
	/**
	 * The subpartitioning counterpart of partitionTypePS. loadTableSubPartitions prepares it with
	 * or without the interval column, depending on the connection's major version at first use.
	 */
	private PreparedStatement subPartitionTypePS = null;
	/**
	 * Partition key columns in column_position order. The ColumnList built from these rows keeps
	 * that order when it is handed to setPartitionKeyCols.
	 */
	private ValidatedPreparedStatement partitionKeyColsPS = null;
	/**
	 * Subpartition key columns, prepared lazily by loadTableSubPartitions and rebound with the
	 * schema and unquoted table name for each table.
	 */
	private PreparedStatement subPartitionKeyColsPS =null;
	
	private final String SYS_ROLES_PRIVS = "'SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN'";
    /**
     * Roles granted to one grantee, with a fixed list of built-in roles filtered out. DBA and
     * PDB_DBA are not in that list, so getRoles and getUsers can see them and set the dba flag or
     * skip the user. Both of those methods prepare it at the start of their call and bind one name
     * per row.
     */
    private String userPrivQuery = "select  granted_role from dba_role_privs where  granted_role not in ('CONNECT','RESOURCE','CTXAPP',  'OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN',  'AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER',  'DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE',  'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','IMP_FULL_DATABASE',  'LOGSTDBY_ADMINISTRATOR','RECOVERY_CATALOG_OWNER','XDBADMIN',  'SELECT_CATALOG_ROLE','XDBWEBSERVICES','ORDSYS','ORDPLUGINS',  'JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY',  'TIMESERIES_DEVELOPER','TIMESERIES_DBA','SNMPAGENT','OSE$HTTP$ADMIN','AURORA$ORB$UNAUTHENTICATED',  'MTSSYS','AURORA$JIS$UTILITY$','TSMSYS') and  grantee = ?";
	
	/**
	 * Set from the migrated schema name in initProfileStatement.
	 * When set, this user is added to the user list used to look up profiles.
	 */
	String defaultUser = null;
	
	/**
	 * Fallback source version for the four-argument constructor when it has no connection and the
	 * caller passes null. The values 19 and 0 then drive version checks such as those in
	 * initColumnStatement.
	 */
	protected final int DB_MAJOR_VERSION = 19;
	protected final int DB_MINOR_VERSION = 0;
	
	/**
	 * Largest number of names put in one IN list. splitListInToOraMaxExpressionLists, the
	 * constraint builders, appendChildTableNamesForSuccessfulTables and initGrantStatement cut
	 * longer lists into chunks of this size and join the chunks with OR or AND.
	 */
	final int MAX_EXPRESSION_LIST_SIZE = 999;

	
	/**
	 * First of five rewrites that getTable applies in order to IDENTITY_OPTIONS. It drops commas,
	 * colons, the _FLAG and _SIZE suffixes and any space followed by Y. For example, CYCLE_FLAG:
	 * N, CACHE_SIZE: 20 becomes CYCLE N CACHE 20, and ORDER_FLAG: Y shrinks to ORDER.
	 */
	private static final Pattern IDENTITY_PUNCTUATION_AND_SUFFIXES = Pattern.compile("[,:]|_FLAG|_SIZE| Y");
	/**
	 * Turns any _VALUE suffix into VALUE, so MAX_VALUE 9999 reads MAXVALUE 9999 and a KEEP_VALUE
	 * option reads KEEPVALUE. That is the spelling the two flag patterns below look for, so this
	 * rewrite must run before them.
	 */
	private static final Pattern IDENTITY_VALUE_SUFFIX = Pattern.compile("_VALUE");
	/**
	 * Turns a cycle flag left as CYCLE N by the first pattern into the NO CYCLE clause. A CYCLE Y
	 * has already been cut to CYCLE by the removal of " Y".
	 */
	private static final Pattern IDENTITY_CYCLE_OFF = Pattern.compile("CYCLE N");
	/**
	 * Removes a switched-off ORDER, SESSION, SCALE, EXTEND or KEEPVALUE option together with its
	 * leading space, so " ORDER N" disappears from the text.
	 */
	private static final Pattern IDENTITY_FLAGS_OFF = Pattern.compile(" (ORDER|SESSION|SCALE|EXTEND|KEEPVALUE) N");
	/**
	 * Removes what is left of those five keywords. A switched-on flag, already cut from
	 * ORDER_FLAG: Y to ORDER, is therefore dropped as well.
	 */
	private static final Pattern IDENTITY_FLAG_KEYWORDS = Pattern.compile(" (ORDER|SESSION|SCALE|EXTEND|KEEPVALUE)");
	
	/**
	 * getTable runs this over the rewritten options and replaces each integer with its long value.
	 * A number too large for long, such as a 28-digit MAXVALUE, fails Long.parseLong and is
	 * clamped to Long.MAX_VALUE, or to Long.MIN_VALUE when it starts with a minus sign.
	 */
	private static final Pattern DIGITS = Pattern.compile("(-?\\d+)"); // Pull out any integers including negative values
    

	/**
	 * Reads the source server's major and minor versions from the JDBC connection metadata. With a
	 * null conn or connection, or if the metadata call throws, the fields keep what the superclass
	 * gave them, and getDBServerMajorVersion can fill them later while they are null and a
	 * connection exists. targetSchemaName is not set by this constructor.
	 */
	public MetaData(IMTKConnection conn) {
		this.conn = conn;
		if (conn != null) {
			// dbConn is the raw JDBC connection that executeScript and initDBLinkStatement use
			// directly.
			dbConn = conn.getConnection();
			if (dbConn != null) {
				try {
					this.dbMajorVersion = dbConn.getMetaData().getDatabaseMajorVersion();
					this.dbMinorVersion = dbConn.getMetaData().getDatabaseMinorVersion();
				} catch (SQLException e) {
					//unknown db major version or minor version
				}
			}
		}
	}
	
	/**
	 * With a connection this behaves like the one-argument constructor and ignores the passed
	 * versions. Without one, it uses the caller's versions and falls back to DB_MAJOR_VERSION and
	 * DB_MINOR_VERSION, so (null, "s2", null, null) gives 19.0. In both cases it records the
	 * target schema name.
	 */
	public MetaData(IMTKConnection conn, String targetSchemaName,Integer dbMajorVersion, Integer dbMinorVersion) {
		this.conn = conn;
		if (conn != null) {
			dbConn = conn.getConnection();
			if (dbConn != null) {
				try {
					this.dbMajorVersion = dbConn.getMetaData().getDatabaseMajorVersion();
					this.dbMinorVersion = dbConn.getMetaData().getDatabaseMinorVersion();
				} catch (SQLException e) {
					//unknown db major version or minor version
				}
			}
		} else {
			if (dbMajorVersion != null) {
				this.dbMajorVersion = dbMajorVersion.intValue();
			} else {
				this.dbMajorVersion = DB_MAJOR_VERSION;
			}
			if (dbMinorVersion != null) {
				this.dbMinorVersion = dbMinorVersion.intValue();
			} else {
				this.dbMinorVersion = DB_MINOR_VERSION;
			}
		}

		// Table, View and MaterializedView objects receive this name. getMaterializedViews also
		// rewrites schema-qualified names in the query text to it.
		this.targetSchemaName = targetSchemaName;
	}

	/**
	 * Builds the invalid-object query: the schema's objects whose status is not VALID, plus
	 * function-based indexes whose funcidx_status is DISABLED, ordered by object type. schema must
	 * already hold the object names, because they are fetched in chunks of 900 to keep each IN
	 * list short.
	 */
	@Override
	protected void initInvalidObjectsStatement() throws SQLException {
		// Each chunk query keeps the owner column, so the wrapping SELECT can filter on OWNER = ?
		// once, outside the union.
		String invalidObjectsUnionQuery = "SELECT object_name, object_type, owner from all_objects WHERE status != 'VALID' ";
		String unionClause = "";
		StringBuilder sb = new StringBuilder();

		/*
		 * A workaround for the Oracle limit of 1000 elements in an expression
		 * list.
		 */
		List<String> objectNamesArray = schema.getObjectNamesArray(900);
		// With chunks c1 and c2 the text becomes SELECT object_name, object_type from (Q AND
		// object_name IN (c1) UNION Q AND object_name IN (c2)) WHERE OWNER = ?, where Q is the
		// base query above. With a null or empty chunk list, the schema's invalid objects are read
		// without a name filter.
		if(objectNamesArray != null && !objectNamesArray.isEmpty()) {
			sb.append("SELECT object_name, object_type from (");
			for (int i = 0; i < objectNamesArray.size(); i++) {
				// unionClause is empty for the first chunk and UNION afterwards, so no leading
				// UNION is written.
				sb.append(unionClause).append(invalidObjectsUnionQuery).append(" AND object_name IN (").append(objectNamesArray.get(i)).append(") ");
				unionClause = " UNION ";
			}
			sb.append(") WHERE OWNER = ?");
		} else {
			sb.append("SELECT object_name, object_type from all_objects WHERE status != 'VALID' AND OWNER = ?");
		}
		
		// The second arm supplies its own OWNER placeholder, which becomes parameter 2 in
		// getInvalidObjects. The ORDER BY after it sorts the rows of the whole UNION.
		sb.append(" UNION");
		sb.append(" SELECT index_name AS object_name, 'INDEX' AS object_type FROM all_indexes WHERE funcidx_status = 'DISABLED' AND OWNER = ?");
		
		sb.append(" ORDER BY object_type");

		getInvalidObjectStr = sb.toString();
		getInvalidObjects = conn.getConnection().prepareStatement(getInvalidObjectStr);
	}

	/**
	 * Selects synonyms owned by the schema, plus public ones that target the schema's objects or a
	 * database link with no target owner. Synonyms for the schema's temporary tables are left out.
	 * getPublicSynonyms binds all four placeholders to the schema name.
	 */
	@Override
	protected void initSynonymStatement(String commaSepSynNames,String commaSepExcludeSynNames) throws SQLException {
		getSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE (owner = 'PUBLIC' OR owner = ?) AND (owner = ? OR table_owner = ? OR (DB_LINK is not NULL and table_owner is null)) " +
						"AND (TABLE_NAME,TABLE_OWNER) NOT IN (SELECT object_name , OWNER FROM all_objects WHERE owner = ? AND object_type = 'TABLE' AND all_objects.TEMPORARY = 'Y')" ;
		
		// The include and exclude lists are pasted in as SQL text, so callers pass names already
		// wrapped in single quotes and separated by commas. No chunking is done here.
		if(commaSepSynNames != null) {
			getSynonymStr += " AND synonym_name IN ("+commaSepSynNames+")";
		}
		if(commaSepExcludeSynNames != null) {
			getSynonymStr += " AND synonym_name NOT IN ("+commaSepExcludeSynNames+") ";
		}
		getSynonymStr += " ORDER BY synonym_name";
		getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
	}
	
	/**
	 * Public synonyms that point at the schema's objects, or over a database link with no target
	 * owner. The single placeholder is bound in getAllPublicSynonyms.
	 */
	@Override
	protected void initAllPublicSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
		getAllPublicSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE owner = 'PUBLIC' AND (table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		
		if (commaSepExcludeSynNames != null) {
			getAllPublicSynonymStr += " AND synonym_name NOT IN (" + commaSepExcludeSynNames + ") ";
		}
		getAllPublicSynonymStr += " ORDER BY synonym_name";
		
		getAllPublicSynonyms = conn.getConnection().prepareStatement(getAllPublicSynonymStr);
	}
	
	/**
	 * All three placeholders are bound to the schema name in getAllPrivateSynonyms. The owner test
	 * inside the parentheses then holds for every row that passed owner = ?, so the query returns
	 * the schema's synonyms minus the excluded names.
	 */
	@Override
	protected void initAllPrivateSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
		getAllPrivateSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE owner = ? "
				+ "AND (owner = ? OR table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		
		if(commaSepExcludeSynNames != null) {
			getAllPrivateSynonymStr += " AND synonym_name NOT IN ("+commaSepExcludeSynNames+") ";
		}
		getAllPrivateSynonymStr += " ORDER BY synonym_name";
		
		getAllPrivateSynonyms = conn.getConnection().prepareStatement(getAllPrivateSynonymStr);
	}

	/**
	 * Lists the schema's non-generated tables with their comments, leaving out materialized-view
	 * container tables and, unless queues are imported, queue tables. When queues are imported,
	 * queue tables are kept and marked through a left join to ALL_QUEUE_TABLES, and the query has
	 * two placeholders instead of three. getTables must bind the same count.
	 */
	@Override
	protected void initTableStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException {
		// QUEUE_TABLE is selected as a null literal when queues are not imported. The column is
		// therefore present in either mode and getTables can read it by name.
		getTablesStr = "SELECT object_name table_name, b.comments, " + (MigrationToolkit.isImportQueues() ? "q.QUEUE_TABLE" : "null QUEUE_TABLE") + ", a.temporary  FROM all_objects a" + (MigrationToolkit.isImportQueues() ? " LEFT OUTER JOIN ALL_QUEUE_TABLES q on q.QUEUE_TABLE = a.object_name AND q.owner = a.owner" : "") + ", all_tab_comments b WHERE a.owner = ? AND a.object_type = 'TABLE' AND generated = 'N' AND object_name NOT IN " + " (SELECT table_name FROM all_snapshots WHERE owner = ?" + (MigrationToolkit.isImportQueues() ? "" : " UNION ALL select queue_table from ALL_QUEUE_TABLES WHERE owner = ?") + ") AND a.owner = b.owner AND a.object_name = b.table_name ";
		if (commaSepTableNames != null)
		{
			String operator = " AND (";
			// A list of 1500 names becomes two chunks of 999 and 501. They are appended as AND (
			// object_name IN (chunk1) OR object_name IN (chunk2)), so no single IN exceeds the
			// limit.
			String[] commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNames.split(","));
			for (String commaSepNames : commaSepTableNamesArray)
			{
				this.getTablesStr = (this.getTablesStr + operator + " object_name IN (" + commaSepNames + ")");
				operator = " OR ";
			}
			this.getTablesStr += ") ";
		}
		if (commaSepExcludeTableNames != null)
		{
			// Exclusion chunks are joined with AND, since a table must be absent from every chunk.
			String[] commaSepExcludeTableNamesArray = splitListInToOraMaxExpressionLists(commaSepExcludeTableNames.split(","));
			for (String commaSepExcludeNames : commaSepExcludeTableNamesArray)
			{
				this.getTablesStr += " AND object_name NOT IN (" + commaSepExcludeNames + ")";
			}
		}
		this.getTablesStr += " ORDER BY table_name ";
		// The wrapper is built with this object. getTables supplies the bindings through
		// setQueryParameters before calling executeQuery.
		getTables = new ValidatedPreparedStatement(this,getTablesStr);
	}

	/**
	 * Builds the per-table column query once, shaped by dbMajorVersion. From 11 on it reads
	 * all_tab_cols with VIRTUAL_COLUMN and a collection element type as base_type; above 11 it
	 * adds identity details from all_tab_identity_cols. getTable reads those columns under the
	 * same version tests, so the two must change together.
	 */
	@Override
	protected void initColumnStatement() throws SQLException {
		getColumnsStr = "SELECT a.data_default, a.column_name, a.data_type, "+((dbMajorVersion >= 11)?"COALESCE(c.elem_type_name, a.data_type) as base_type, ":"a.data_type as base_type, ") +
			      "a.data_length, a.data_precision, a.data_scale, a.nullable, b.comments, a.char_used, a.char_length"+
			      ((dbMajorVersion >= 11)?", a.VIRTUAL_COLUMN ":" ")+
			      ((dbMajorVersion > 11)?", i.GENERATION_TYPE, i.SEQUENCE_NAME, i.IDENTITY_OPTIONS ":" ")+
			      " FROM "+((dbMajorVersion >= 11)?"all_tab_cols":"all_tab_columns")+" a "+
			      " INNER JOIN all_col_comments b ON (a.owner = b.owner AND a.table_name = b.table_name AND a.column_name = b.column_name) ";
		// The if governs only the identity join on the next line. The statements below run for
		// every version despite their indentation.
		if(dbMajorVersion > 11)
			getColumnsStr += "LEFT OUTER JOIN all_tab_identity_cols i ON (a.owner = i.owner AND a.table_name = i.table_name AND a.column_name = i.column_name) ";
			
			// For 11 and later, a column whose type is a collection type gets that collection's
			// element type as base_type through the COALESCE in the select list. Other columns
			// keep data_type.
			getColumnsStr += ((dbMajorVersion >= 11)?"LEFT OUTER JOIN all_coll_types c ON a.owner = c.owner AND a.data_type = c.type_name ":" ")+			      
			      "WHERE a.owner = ? and a.table_name = ? ";
			// ORDER BY column_id keeps columns in table order, which getTable preserves as it adds
			// them one by one.
			getColumnsStr += " ORDER BY column_id ";
			getColumns = new ValidatedPreparedStatement(this,getColumnsStr);
			}

	/**
	 * Reads VALID, non-INSTEAD OF triggers on tables owned by the schema, joined to all_objects
	 * for the status. The optional table list is chunked and the chunks are ORed. getTriggers
	 * binds the single TABLE_OWNER placeholder.
	 */
	@Override
	protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
		getTriggersStr = "SELECT t.trigger_name, t.OWNER, TABLE_OWNER, t.trigger_type, t.triggering_event, t.table_name, t.trigger_body, t.when_clause, t.description FROM all_triggers t, all_objects o " +
				"WHERE o.object_name = t.trigger_name and o.owner = t.table_owner and o.object_type = 'TRIGGER' and o.status = 'VALID' and t.TABLE_OWNER = ? and t.trigger_type != 'INSTEAD OF' ";
		if (commaSepTableNames != null) {
			String operator = " AND (";
			String [] commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNames.split(","));
			for (String commaSepNames : commaSepTableNamesArray) {
				this.getTriggersStr += operator + " t.table_name IN (" + commaSepNames +")";
				operator = " OR ";
			}
			this.getTriggersStr += ") ";
		}
		getTriggers = new ValidatedPreparedStatement(this,getTriggersStr);
	}

	@Override
	protected void initViewStatement(String commaSepViewNames,String commaSepExcludeViewNames) throws SQLException {
		// The view and materialized-view statements share the include and exclude lists. getViews
		// needs both to be prepared.
		initNormalViewStatement(commaSepViewNames, commaSepExcludeViewNames);
		initMaterializedViewStatement(commaSepViewNames, commaSepExcludeViewNames);
	}

	/**
	 * Reads the schema's VALID views with their text, ordered by dependency depth. It has two
	 * placeholders: the owner for the dependency subquery and the owner of the views.
	 */
	private void initNormalViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException {
		StringBuilder query = new StringBuilder();
		// h walks all_dependencies from a view to the views that reference it (referenced_name =
		// PRIOR name). MAX(LEVEL) is then the longest chain ending at a name, so when V selects
		// from view W and both have rows in h, V sorts after W. NOCYCLE keeps loops from failing
		// the query, and the left join keeps views with no dependency row.
		query.append("SELECT v.view_name, v.text ").append("FROM all_views v JOIN all_objects o ON v.owner = o.owner AND v.view_name = o.object_name ")
		.append("LEFT OUTER JOIN ").append("(SELECT NAME, MAX(LEVEL) lvl FROM ")
		.append("(SELECT * FROM all_dependencies WHERE owner = ? AND type = 'VIEW') ")
		.append("CONNECT BY NOCYCLE referenced_name = PRIOR name GROUP BY name) h ON h.name = v.view_name ")
		.append("WHERE o.object_type = 'VIEW' AND v.owner = ? ").append("AND o.status = 'VALID' ");
		if (commaSepViewNames != null && !commaSepViewNames.isEmpty()) {
			String[] commaSepViewsArray = splitListInToOraMaxExpressionLists(commaSepViewNames.split(","));
			String operator = " AND (";
			for (String commaSepNames : commaSepViewsArray) {
				query.append(operator).append(" v.view_name IN (").append(commaSepNames).append(")");
				operator = " OR ";
			}
			query.append(") ");
		}
		
		// The exclusion list is pasted in whole, without chunking.
		if (commaSepExcludeViewNames != null) {
			query.append(" AND v.view_name NOT IN ("+commaSepExcludeViewNames +") ");
		}
		query.append(" order by h.lvl");
		getViewsStr = query.toString();
		getViews = new ValidatedPreparedStatement(this, getViewsStr);
	}

    /**
     * Initialize Materialized View Statement
     * @param commaSepViewNames comma separated materialized view names to include, or null for all
     * @param commaSepExcludeViewNames comma separated materialized view names to exclude, or null
     * @throws SQLException 
     */
    private void initMaterializedViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException
    {
        StringBuilder query    = new StringBuilder();
        
        // h ranks materialized views by their depth in ALL_MVIEW_DETAIL_RELATIONS, following
        // DETAILOBJ_NAME = PRIOR MVIEW_NAME. The old-style (+) outer join keeps mviews with no
        // detail row. The callers bind both placeholders to the schema name.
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
            
            for (String commaSepNames : commaSepViewsArray)
            {
                query.append(operator).append(" mv.mview_name IN (").append(commaSepNames).append(")");
                operator  = " OR ";
            }
            
            query.append(") ");
        }
        
        if (commaSepExcludeViewNames != null)
            query.append(" AND mv.mview_name NOT IN (").append(commaSepExcludeViewNames).append(") ");
        
        query.append(" order by h.lvl");

        getMaterializedViewsStr = query.toString();        
        // Unlike the normal view statement, this is a plain JDBC PreparedStatement, so callers
        // bind it with setString.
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
        // Despite the parameter names, the lists filter sequence_name. They are pasted in as
        // quoted SQL text, and the one placeholder is the sequence owner.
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

        // Source is read line by line for VALID objects. The placeholders are owner and object
        // type; getProcedures binds the type to PROCEDURE and getFunctions to FUNCTION, so one
        // statement serves both.
        if (commaSepTableNames != null)
            getProcsStr += " AND s.name IN (" + commaSepTableNames + ") ";
        
        if(commaSepExcludeTableNames != null)
            getProcsStr += " AND s.name NOT IN (" + commaSepExcludeTableNames + ") ";
        
        // Sorting by name and then line lets the getters spot a name change and rebuild each body
        // by appending its lines in order.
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
        // Reads spec and body lines of VALID packages. Ordering by name, type and line puts
        // PACKAGE lines before PACKAGE BODY lines for the same name, and getPackages routes them
        // into separate buffers by the type column.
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
        // Constraints of the schema, with the uniqueness of their backing index taken from a left
        // join on all_indexes by name and owner. is_index_unique is null when the constraint has
        // no index.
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

        // Restricts the rows to constraints on ordinary permanent tables of the schema that are
        // neither materialized-view containers nor queue tables. With the owner placeholder above,
        // the query has four placeholders, which getConstraints binds in order.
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


        // Columns of one constraint, bound per constraint through setConstraintColumnsPSParams.
        getConstraintColumnsStr  = "SELECT column_name, position, table_name FROM all_cons_columns WHERE owner = ? AND constraint_name = ? ORDER BY position ";
        // Columns of many constraints in one query. It is narrowed below by the same table filters
        // as the constraint query.
        getConstraintsColumnsStr = "SELECT constraint_name, column_name, position, table_name FROM all_cons_columns WHERE owner = ?  ";

        // A single entry holding more than 999 names, for example 2100, is split into 999, 999 and
        // 102 before the IN lists are written. Otherwise the entries are used as the caller
        // chunked them.
        if (commaSepTableNamesArray != null) {
            /* Check if a single entry with length > 999 comprising of comma separated Table names, then split the entry into 999 sized multiple entries*/
            if (commaSepTableNamesArray.length == 1 && commaSepTableNamesArray[0].split(",").length > MAX_EXPRESSION_LIST_SIZE) {
                commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNamesArray[0].split(","));
            }
            // With entries e0 and e1 the filter reads AND (ac.table_name IN (e0) OR ac.table_name
            // IN (e1)). The column query gets the same shape with the bare table_name column.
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
            if (processedExcludeTableNameArray.length == 1 && processedExcludeTableNameArray[0].split(",").length > MAX_EXPRESSION_LIST_SIZE) {
                processedExcludeTableNameArray = splitListInToOraMaxExpressionLists(processedExcludeTableNameArray[0].split(","));
            }
            // Exclusions are chained with AND, one NOT IN per chunk, in both queries.
            for (String commaSepExcludeTableNames : processedExcludeTableNameArray) {
                getConstraintsStr        += " AND ac.table_name NOT IN (" + commaSepExcludeTableNames + ") ";
                getConstraintsColumnsStr += " AND table_name NOT IN (" + commaSepExcludeTableNames + ") ";
            }
        }

        getConstraintsColumnsStr += "ORDER BY position ";
        getConstraints        = new ValidatedPreparedStatement(this, getConstraintsStr);
        getConstraintColumns  = new ValidatedPreparedStatement(this, getConstraintColumnsStr);
        // The bulk column statement is created when there is no table list, or when there is a
        // single entry with several names. For other list shapes the field keeps whatever it held
        // before this call.
        if (commaSepTableNamesArray == null || (commaSepTableNamesArray.length == 1 && commaSepTableNamesArray[0].split(",").length > 1)) {
            getConstraintsColumns = new ValidatedPreparedStatement(this, getConstraintsColumnsStr);
        }
    }

    /**
     * Collects foreign keys through a hierarchical query. START WITH picks the root rows by table,
     * and CONNECT BY PRIOR constraint_name = r_constraint_name follows rows whose referenced
     * constraint name is the prior row's name. The WHERE filters, including the NOT IN lists added
     * here, apply to the rows the hierarchy yields. Four owner placeholders are bound in
     * getConstraintsAsTargetDB.
     */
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
            if (processedTableNameArray.length == 1 && processedTableNameArray[0].split(",").length > MAX_EXPRESSION_LIST_SIZE) {
                processedTableNameArray = splitListInToOraMaxExpressionLists(processedTableNameArray[0].split(","));
            }
            // add constraints for tables not included in export list
            for (String commaSepTableNames : processedTableNameArray) {
                // Rows on tables in the export list are filtered out of the result. Those tables
                // still seed the hierarchy through the START WITH written below.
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
            if (processedExcludeTableNameArray.length == 1 && processedExcludeTableNameArray[0].split(",").length > MAX_EXPRESSION_LIST_SIZE) {
                processedExcludeTableNameArray = splitListInToOraMaxExpressionLists(processedExcludeTableNameArray[0].split(","));
            }
            // With an exclusion list, result rows are limited to tables in that list, and the
            // hierarchy starts from rows on tables outside it.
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
        // The hierarchy result is wrapped as sc, so the join to all_indexes for is_index_unique
        // takes place after CONNECT BY has produced its rows.
        getConstraintsAsTargetDBStr += " CONNECT BY PRIOR constraint_name = r_constraint_name\n" +
                " ) sc LEFT OUTER JOIN all_indexes ai ON sc.index_name = ai.index_name AND sc.owner = ai.owner \n";

        getConstraintsColumnsStr += "ORDER BY position ";

        getConstraintsAsTargetDB = new ValidatedPreparedStatement(this, getConstraintsAsTargetDBStr);
        getConstraintColumns     = new ValidatedPreparedStatement(this, getConstraintColumnsStr);
        // Here the bulk column statement is built whatever shape the table list has.
        getConstraintsColumns    = new ValidatedPreparedStatement(this, getConstraintsColumnsStr);
    }

    /**
     * Initialize Indexes
     * @throws SQLException
     */
    @Override
    protected void initIndexStatement(String[] commaSepTableNamesArray, String[] commaSepExcludeTableNamesArray) throws SQLException
    {
        // Indexes of the schema that are not temporary, not disabled function-based indexes, not
        // on materialized-view container tables, and not named like a primary or unique constraint
        // of the same table. The queue table is left joined so getIndexes can skip indexes on
        // queue tables. All four placeholders take the schema name.
        getIndexesStr   = "SELECT s.index_name, s.table_name, s.uniqueness, s.index_type, s.table_owner, s.partitioned, q.QUEUE_TABLE FROM all_indexes s"
                        + " LEFT OUTER JOIN ALL_QUEUE_TABLES q on q.QUEUE_TABLE = s.table_name AND q.owner = s.owner"
                        + " WHERE s.owner = ? AND s.temporary = 'N' AND (funcidx_status IS NULL OR funcidx_status != 'DISABLED')"
                        + " AND table_name not in (SELECT object_name table_name FROM all_objects WHERE owner = ? AND object_type = 'TABLE' "
                        + "AND table_name in  (SELECT table_name from all_snapshots where owner = ?))"
                        + " AND index_name not in (select constraint_name from all_constraints where table_name=s.table_name AND owner= ? AND constraint_type iN ('P','U')) ";

        getIndexColumnsStr = "SELECT column_name, column_position, table_name FROM all_ind_columns WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";

        // Unlike the table and constraint builders, this one uses the table-list entries exactly
        // as passed. Callers must already have cut them to at most 999 names each.
        if (commaSepTableNamesArray != null) {
            getIndexesStr += " AND (table_name IN (" + commaSepTableNamesArray[0] + ") ";
            for (int i = 1; i < commaSepTableNamesArray.length; i++) {
                getIndexesStr += " OR table_name IN (" + commaSepTableNamesArray[i] + ") ";
            }
            getIndexesStr += ") ";
        }

        if (commaSepExcludeTableNamesArray != null && commaSepExcludeTableNamesArray.length > 0) {
          for (String commaSepExcludeTableNames : commaSepExcludeTableNamesArray)
            getIndexesStr += " AND table_name NOT IN (" + commaSepExcludeTableNames + ") ";
        }

        getIndexesStr += " ORDER BY s.index_name";

        getIndexes    = new ValidatedPreparedStatement(this, getIndexesStr);
        // Plain column list of one index in position order. getIndexes may overlay expression
        // columns from all_ind_expressions at the same positions.
        getIndexColumns = new ValidatedPreparedStatement(this, getIndexColumnsStr);
    }

     /**
     * Initialize Object Type Statement
     * @throws SQLException
     */
    @Override
    protected void initObjectTypeStatement(String typeNames) throws SQLException
    {
        // Type specs and type bodies come from two UNION ALL arms with two placeholders each, four
        // in total, all bound to the schema name in getObjectTypes. Each arm inner-joins h, the
        // dependency depth per type, so a type appears only when all_dependencies holds a TYPE row
        // for it.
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
        
        // The sort keys are column positions: 6 is the dependency level, 5 the timestamp, 1 the
        // name and 2 the line. Lower-level types therefore come first, and the lines of one name
        // and timestamp stay together in order.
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
        // Reads column types owned by the schema itself, that is, the user-defined types its
        // tables use. Both placeholders take the schema name, and a null or blank table list
        // leaves the query unfiltered.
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
        // The superclass call runs first. When importViewAsTable is set, views and materialized
        // views matching the same name list are then loaded as tables too.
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
          // The binding lambda must match the placeholder count chosen in initTableStatement: two
          // when queues are imported, three otherwise.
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
            // Names starting with BIN$ or AQ$ are skipped before any column lookup.
            if ((!rs.getString("table_name").startsWith("BIN$")) && (!rs.getString("table_name").startsWith("AQ$")))
            {
              /*excluded gtt temp table from import and report as skipped*/
              if ("Y".equalsIgnoreCase(rs.getString("temporary")))
              {
                // A global temporary table is built only to be reported as found and as skipped.
                // Its columns are not read, and it is not added to the schema.
                Table globalTempTable = new Table(this.schema, rs.getString("table_name")
                                          , null, conn.dbHasCaseSensitiveComparison());
                MigrationToolkit.getInstance().getSummary().alertNewGlobalTempTable(globalTempTable);
                MigrationToolkit.getInstance().getSummary().alertSkipGlobalTempTable(globalTempTable);
              }
              else
              {
                // QUEUE_TABLE is non-null only for tables matched by the queue join, so isAQTable
                // is false whenever queues are not imported.
                boolean isAQTable = rs.getString("QUEUE_TABLE") != null;
                // getTable runs the column query and then the partition lookups for this table
                // before its comment is attached.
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
    /**
     * Loads each view's column list through getTable, so the view can be migrated as a table. Only
     * view_name is read from the row.
     */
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

	/**
	 * Does the same for materialized views as getViewsAsTables does for views, using the plain
	 * statement bound with setString. try-with-resources closes the result set.
	 */
	private void getMaterializedViewsAsTables() throws SQLException
	{
		writeLog("Getting Materialized View Definitions...");
		getMaterializedViews.setString(1, schema.getName());
		getMaterializedViews.setString(2,schema.getName());
		try(ResultSet rs = getMaterializedViews.executeQuery()) {
			while (rs.next())
			{
				// Ignore entries in the recycle bin (starting with BIN$)
				if (rs.getString("mview_name").startsWith("BIN$"))
				{
					continue;
				}

				// Get the table as is.
				Table table = getTable(rs.getString("mview_name"));
				if (table != null)
					schema.addTable(table);
			}
		}
	}

	@Override
	protected Table getTable(String tableName)
			throws SQLException
	{
		return getTable(tableName, false);
	}

	/**
	 * Pulls column data for a given table, used by getMaterializedViewsAsTables()
	 */
	protected Table getTable(String tableName, boolean isAQTable)
			throws SQLException
	{
		ResultSet rs = null;
		Table table = null;

		try
		{
			// Get a prepared statement if not previously loaded
			if (getColumns == null)
				initColumnStatement();

			// Get the column list from the database for the current table being processed
			String localTableName = tableName;
			getColumns.setQueryParameters(() -> {
				getColumns.getPs().setString(1, schema.getName());
				getColumns.getPs().setString(2, localTableName);
			});
			rs = getColumns.executeQuery();

			// Create the new table definition
			boolean colCaseSensitive = false;
			// A name that is case-sensitive or not a simple identifier is wrapped in double
			// quotes, so Orders becomes "Orders". The Table object and the out-of-range warning
			// further down then carry the quoted form.
			boolean isTableCaseSensitive = isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE);
			boolean isSimpleTableName = Utility.isValidOracleIdentifier(tableName);
			if (isTableCaseSensitive || !isSimpleTableName)
				tableName = "\"" + tableName + "\"";
			if (table == null)
				table = new Table(schema, tableName, targetSchemaName, conn.dbHasCaseSensitiveComparison());
			table.setIsAdvancedQueueTable(isAQTable);

			MigrationToolkit mtkInstance = MigrationToolkit.getInstance();

			// Advance to the next record.
			while (rs.next())
			{
				String data_default = rs.getString("data_default");
				Column.ColumnType columnType = Column.ColumnType.REGULAR;
				String colName = rs.getString("column_name");

				// Support for IDENTITY COLUMN
				if (dbMajorVersion > 11)
				{
					String generationType = rs.getString("GENERATION_TYPE");
					if (generationType != null)
					{
						String identityOptions = rs.getString("IDENTITY_OPTIONS");
						// Sample input START WITH: 1, INCREMENT BY: 1, MAX_VALUE: 9999,
						// CYCLE_FLAG: N, CACHE_SIZE: 20, ORDER_FLAG: N. It first becomes START
						// WITH 1 INCREMENT BY 1 MAX_VALUE 9999 CYCLE N CACHE 20 ORDER N. Then
						// MAX_VALUE turns into MAXVALUE and CYCLE N into NO CYCLE, and " ORDER N"
						// is removed. The result is START WITH 1 INCREMENT BY 1 MAXVALUE 9999 NO
						// CYCLE CACHE 20.
						identityOptions = IDENTITY_PUNCTUATION_AND_SUFFIXES.matcher(identityOptions).replaceAll("");
						identityOptions = IDENTITY_VALUE_SUFFIX.matcher(identityOptions).replaceAll("VALUE");
						identityOptions = IDENTITY_CYCLE_OFF.matcher(identityOptions).replaceAll("NO CYCLE");
						identityOptions = IDENTITY_FLAGS_OFF.matcher(identityOptions).replaceAll("");
						identityOptions = IDENTITY_FLAG_KEYWORDS.matcher(identityOptions).replaceAll("");

						Matcher matcher = DIGITS.matcher(identityOptions);

						// The below loop will match each number, and replace it with the appropriate (or converted) value.
						StringBuffer result = new StringBuffer();
						// appendReplacement copies the text before each match and then the
						// number's long form, so a value such as 0020 comes out as 20. appendTail
						// adds whatever follows the last number.
						while (matcher.find())
						{
							String value = matcher.group(0);
							boolean isNegative = value.startsWith("-");
							
							try
							{
								long number = Long.parseLong(value);
								matcher.appendReplacement(result, String.valueOf(number));
							}
							catch (Exception ex)
							{
								String replacementValue;

								// Identity sequence maximum/minimum value is out of the range
								// we have to convert that to a range that is acceptable.
								if (isNegative)
								{
									replacementValue = String.valueOf(Long.MIN_VALUE);

									matcher.appendReplacement(result, replacementValue);
								}
								else
								{
									replacementValue = String.valueOf(Long.MAX_VALUE); 

									matcher.appendReplacement(result, replacementValue);
								}
								
								// The warning lists the original digits, the column, the table and
								// the clamped value that replaced them.
								String[] rbParameters = { value, colName, tableName, replacementValue };
								Logger.getLogger(MetaData.class.getName()).log(Level.WARNING, ErrorCodes.getMessage(ErrorCodes.Code.WARN_MIN_MAX_SEQUENCE_OUT_OF_LIMIT, rbParameters));
							}
						}
						matcher.appendTail(result);

						// ALWAYS yields GENERATED ALWAYS AS IDENTITY (...), and any other
						// generation type yields GENERATED BY DEFAULT AS IDENTITY (...), with the
						// rewritten options inside the parentheses. The column type is set to
						// match.
						if ("ALWAYS".equalsIgnoreCase(generationType))
						{
							data_default = "GENERATED ALWAYS AS IDENTITY (";
							columnType = Column.ColumnType.IDENTITY_ALWAYS;
						}
						else
						{
							data_default = "GENERATED BY DEFAULT AS IDENTITY (";
							columnType = Column.ColumnType.IDENTITY_DEFAULT;
						}
						data_default += result + ")";
					}
				}

				// The default is split on dots and each part is unquoted, then its quotes are
				// restored only if isCaseSensitive says so. Outside ora-case mode, a mixed-case
				// part such as "NextId" keeps its quotes, while an upper-case part that passes the
				// identifier checks loses them. The parts are rejoined with dots.
				if (data_default != null)
				{
					// Since default value can point to a sequence we need to check table name and column names for case senstivity
					StringBuffer sb = new StringBuffer();
					String[] dataDefaultTokens = data_default.trim().split("\\.");
					for (int i = 0; i < dataDefaultTokens.length; i++)
					{
						if (i > 0)
							sb.append(".");

						String newToken = Utility.removeEnclosingQuotes(dataDefaultTokens[i]);
						sb.append(isCaseSensitive(newToken, MTKConstants.ObjectTypes.TABLE) ? dataDefaultTokens[i] : newToken);
					}
					data_default = sb.toString();
				}

				// Skip the internal columns of an Advanced Queue table
				if (isAQTable)
				{
					if(colName.equals("TIME_MANAGER_INFO") 
					|| colName.equals("LOCAL_ORDER_NO")
					|| colName.equals("CHAIN_NO")
					|| colName.equals("CSCN")
					|| colName.equals("DSCN")
					|| colName.equals("STEP_NO")
					|| colName.equals("RECIPIENT_KEY")
					|| colName.equals("DEQUEUE_MSGID")
					|| colName.equals("SENDER_NAME")
					|| colName.equals("SENDER_ADDRESS")
					|| colName.equals("SENDER_PROTOCOL")
					|| colName.equals("USER_PROP"))
						continue; // don't migrate these columns
				}

				// colCaseSensitive records this test and is passed to addDetail below.
				// isReservedOnlyInTargetDB is true for a name that Utility.isCaseSensitive finds
				// plain by source rules but Utility.isEDBReservedKeyword lists as reserved. It is
				// computed only inside this branch, so it stays false for names that get no
				// quotes.
				boolean isSimpleColumnName = Utility.isValidOracleIdentifier(colName);
				boolean isReservedOnlyInTargetDB = false;
				if ((colCaseSensitive = (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN) || !isSimpleColumnName)))
				{
					// If column name is OVER then add case sensitive quotes only when target server < 9.4.
					if(!colName.equals("OVER") ||
							( !mtkInstance.offlineMigration() && 
								mtkInstance.getTargetMD().getDBServerMajorMinorVersion() < 9.4f ) ){
						isReservedOnlyInTargetDB = ( !Utility.isCaseSensitive(colName, MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.COLUMN) &&
								Utility.isEDBReservedKeyword(colName, MTKConstants.ObjectTypes.COLUMN) );
						colName = "\"" + colName + "\"";
					}
				}

				Column column = new Column(table, colName);
				column.setColumnNameIsReservedKeyword(isReservedOnlyInTargetDB);

				// Apply any custom target data type configured for this column
				Column.DataType targetDBCustomDataType = MTKMetaData.getCustomDataType(column.getTableName(), colName, column.getDataType());
				column.setTargetDBCustomDataType(targetDBCustomDataType);


				// The pattern must match the whole name, case-insensitively: up to two characters,
				// then Q_, one optional character, and ID. ENQ_UID, for example, matches.
				if (isAQTable)
				{
					// Queue id columns of an AQ table are mapped to OID.
					if (Pattern.compile(".?.?Q_.?ID", Pattern.CASE_INSENSITIVE).matcher(colName).matches())
						column.setTargetDBCustomDataType(Column.DataType.OID);
				}

				String typeName = rs.getString("data_type");
				// Character-semantics columns report their length in characters. When char_used is
				// non-null, char_length is used, so a column declared for 10 characters gets size
				// 10 whatever its byte length; otherwise data_length is used.
				int typeSize = (rs.getString("char_used") == null ? rs.getInt("data_length") : rs.getInt("char_length"));

				// For PostgreSQL targets, or a target in PG mode, toPGType renames a few source
				// type names before they reach addDetail.
				if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.POSTGRESQL
						|| MigrationToolkit.getInstance().isTargetDBInPPASPGMode())
				{
					typeName = toPGType(typeName, typeSize);
				}

				//If the source DB Vers is 11.0 or greater, we need to differentiate between "Virtual"
				// and "User-Defined" columns.
				// Since XMLTYPE columns can only be "User-Defined" it does not need to be checked.
				if (dbMajorVersion >= 11 && !typeName.equalsIgnoreCase("XMLTYPE")
						&& rs.getString("VIRTUAL_COLUMN").equalsIgnoreCase("YES"))
				{
					// With the map-virtual-to-regular option, the expression is dropped and the
					// column stays REGULAR. Otherwise it is typed VIRTUAL and keeps its expression
					// as the default.
					if(MigrationToolkit.getInstance().isMapVirtualToRegular()){ //set default to null.
						data_default = null;
					}else {
						columnType = Column.ColumnType.VIRTUAL;
					}
				}

				// base_type is the collection element type on 11 and later, or data_type
				// otherwise. data_precision and data_scale come back as 0 when the column is NULL,
				// since JDBC getInt maps SQL NULL to 0.
				column.addDetail(typeName, rs.getString("base_type"), typeSize, rs.getInt("data_precision"), rs.getInt("data_scale"), rs.getString("nullable"), colCaseSensitive, data_default, rs.getString("comments"), null, columnType);
				table.addColumn(column);

				// If this is a queue table for Advanced Queues, we need to add an additional column
				if (isAQTable && colName.equals("EXPIRATION"))
				{
					// The extra NEXT_EVENT_TIME column is added right after EXPIRATION with fixed
					// details: TIMESTAMP(6), nullable flag Y, not case-sensitive, regular.
					column = new Column(table, "NEXT_EVENT_TIME");
					column.addDetail("TIMESTAMP(6)", 11, 0, 6, "Y", false, null, null, null, Column.ColumnType.REGULAR);
					table.addColumn(column);
				}
			}

			// Get table partition details
			loadTablePartitions(table);
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}

		return table;
	}

	/**
	 * Maps four source type names case-insensitively; for example, number becomes NUMERIC and clob
	 * becomes TEXT. Any other name is returned unchanged, in its original case.
	 */
	private String toPGType(String typeName, int typeSize){
		switch (typeName.toUpperCase()){
			case "VARCHAR2":
				typeName ="VARCHAR";
				break;
			case "NUMBER":
				typeName = "NUMERIC";
				break;
			case "CLOB":
				typeName = "TEXT";
				break;
			case "BLOB":
				typeName = "BYTEA";
				break;
		}
		return typeName;
	}

	/**
	 * loadTablePartitions calls this when the subpartitioning key count is above zero and the type
	 * is not NONE. It reads the subpartition type, the key columns and the subpartition rows, each
	 * bound to the schema and the unquoted table name. The 11g check reads the live connection
	 * metadata on each call, whereas loadTablePartitions uses dbMajorVersion.
	 */
	private void loadTableSubPartitions(Table table) throws SQLException
	{
		// Now let's check whether the source DB major version is >= 11
		boolean srcDBVer11gOrLater = true;
		if (conn.getConnection().getMetaData().getDatabaseMajorVersion() < 11)
			srcDBVer11gOrLater = false;

		// The statement is prepared once, with the column set chosen on this first call, and
		// reused for later tables.
		if (subPartitionTypePS == null)
		{
			if(srcDBVer11gOrLater)
				subPartitionTypePS = conn.getConnection().prepareStatement(
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
			else
				subPartitionTypePS = conn.getConnection().prepareStatement(
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
		}
		subPartitionTypePS.setString(1, schema.getName());
		subPartitionTypePS.setString(2, Utility.removeEnclosingQuotes((table.getName())));

		ResultSet rs = subPartitionTypePS.executeQuery();

		try
		{
			// With no row the table is left as it is.
			if (rs.next())
			{
				table.setPartitioned(true);
				String subPartitionType = rs.getString("subpartitioning_type");
				String partInterval = null;
				if (srcDBVer11gOrLater)
					partInterval = rs.getString("interval");

				// RANGE with an interval is recorded as INTERVAL. A type other than LIST, RANGE or
				// HASH leaves the subpartition type unset.
				if (subPartitionType.equalsIgnoreCase("LIST"))
				{
					table.setSubPartitionType(MTKConstants.TablePartitionType.LIST);
				}
				else if (subPartitionType.equalsIgnoreCase("RANGE"))
				{
					if (partInterval != null)
						table.setSubPartitionType(MTKConstants.TablePartitionType.INTERVAL);
					else
						table.setSubPartitionType(MTKConstants.TablePartitionType.RANGE);
				}
				else if (subPartitionType.equalsIgnoreCase("HASH"))
				{
					table.setSubPartitionType(MTKConstants.TablePartitionType.HASH);
				}

				// Stop here and close the resultset.
				rs.close();

				// Look up partition key columns and add them
				if (subPartitionKeyColsPS == null)
					subPartitionKeyColsPS = conn.getConnection().prepareStatement(
							"SELECT column_name FROM all_subpart_key_columns WHERE object_type LIKE 'TABLE%' "
									+ "AND owner = ? AND name = ? ORDER BY column_position");
				subPartitionKeyColsPS.setString(1, schema.getName());
				subPartitionKeyColsPS.setString(2, Utility.removeEnclosingQuotes((table.getName())));
				rs = subPartitionKeyColsPS.executeQuery();

				ColumnList tableColList = table.getColumns();
				ColumnList tablePartitionKeyColList = new ColumnList();
				while (rs.next())
				{
					String colName = rs.getString(1);
					if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN))
						colName = "\"" + colName + "\"";

					// The key name is quoted when isCaseSensitive says so, the same test getTable
					// uses for columns, and is then looked up in the table's column list.
					tablePartitionKeyColList.add(tableColList.get(colName));
				}
				table.setSubPartitionKeyCols(tablePartitionKeyColList);
				rs.close();

				// Add the partitions for this table as well
				if (tableSubPartitionsPS == null)
					tableSubPartitionsPS = conn.getConnection().prepareStatement(
							"SELECT PARTITION_NAME, SUBPARTITION_NAME, HIGH_VALUE FROM ALL_TAB_SUBPARTITIONS "
									+ "WHERE table_owner = ? AND table_name = ? ORDER BY subpartition_position");
				tableSubPartitionsPS.setString(1, schema.getName());
				tableSubPartitionsPS.setString(2, Utility.removeEnclosingQuotes((table.getName())));
				rs = tableSubPartitionsPS.executeQuery();

				while (rs.next())
				{
					// Each subpartition is stored with its bound and the name of its parent
					// partition, in subpartition_position order.
					table.addSubPartition(
							rs.getString("SUBPARTITION_NAME"),
							rs.getString("HIGH_VALUE"),
							rs.getString("PARTITION_NAME")
					);
				}
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * loadTablePartitions
	 * retrieve information regarding table partitioning (if partitioned)
	 *
	 * @throws SQLException
	 */
	private void loadTablePartitions(Table table) throws SQLException
	{
		// Now let's check whether the source DB major version is >= 11
		boolean srcDBVer11gOrLater = true;
		boolean srcDBVer12gOrLater = false;

		if (dbMajorVersion < 11)
			srcDBVer11gOrLater = false;
		// The 12.2-or-later flag comes from the connection's product version: 12.1 gives false,
		// while 12.2 or 19.0 give true. autolist is selected and read only in the true case.
		if (conn.getDatabaseProductVersionMajorMinor() > 12.1f)
			srcDBVer12gOrLater = true;

		if (partitionTypePS == null)
		{
			if (srcDBVer12gOrLater)
				partitionTypePS = new ValidatedPreparedStatement(
						this,
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval, autolist "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
			else if (srcDBVer11gOrLater)
				partitionTypePS = new ValidatedPreparedStatement(
						this,
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
			else
				partitionTypePS = new ValidatedPreparedStatement(
						this,
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
		}

		partitionTypePS.setQueryParameters(() -> {
			partitionTypePS.getPs().setString(1, schema.getName());
			partitionTypePS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
		});

		ResultSet rs = partitionTypePS.executeQuery();

		try
		{
			// One row in all_part_tables marks the table as partitioned. With no row, the method
			// returns without touching the table.
			if (rs.next())
			{
				table.setPartitioned(true);
				String partitionType = rs.getString("PARTITIONING_TYPE");
				String subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
				// The subpartitioning key count decides, together with the subpartition type,
				// whether loadTableSubPartitions is called further down.
				int subPartitionKeyCount = Integer.parseInt(rs.getString("subpartitioning_key_count"));
				String partInterval = null;
				if (srcDBVer11gOrLater)
					partInterval = rs.getString("interval");
				if (srcDBVer12gOrLater)
				{
					// Detect whether auto list is set from all_part_tables, whose column holds YES or NO.
					boolean autoList = "YES".equalsIgnoreCase(rs.getString("autolist"));
					table.setAutoList(autoList);
				}

				// A range partition with an interval is an interval partition.
				if (partitionType.equalsIgnoreCase("LIST"))
					table.setPartitionType(MTKConstants.TablePartitionType.LIST);
				else if (partitionType.equalsIgnoreCase("RANGE"))
				{
					if (partInterval != null)
					{
						table.setPartitionType(MTKConstants.TablePartitionType.INTERVAL);
						table.setIntervalValue(partInterval);
					}
					else
					{
						table.setPartitionType(MTKConstants.TablePartitionType.RANGE);
					}
				}
				else if (partitionType.equalsIgnoreCase("HASH"))
					table.setPartitionType(MTKConstants.TablePartitionType.HASH);
				else
					System.err.println("Encountered an unknown partition type '" + partitionType + "'!");

				// Stop here and close the resultset.
				rs.close();

				// Look up partition key columns and add them
				if (partitionKeyColsPS == null)
					partitionKeyColsPS = new ValidatedPreparedStatement(
							this,
							"SELECT column_name FROM all_part_key_columns WHERE object_type LIKE 'TABLE%' "
									+ "AND owner = ? AND name = ? ORDER BY column_position"
					);
				partitionKeyColsPS.setQueryParameters(() -> {
					partitionKeyColsPS.getPs().setString(1, schema.getName());
					partitionKeyColsPS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
				});

				rs = partitionKeyColsPS.executeQuery();

				// getTable adds all columns before it calls this method, so the key names resolve
				// against a complete column list.
				ColumnList tableColList = table.getColumns();
				ColumnList tablePartitionKeyColList = new ColumnList();
				while (rs.next())
				{
					String colName = rs.getString(1);
					if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN))
						colName = "\"" + colName + "\"";

					// Keys use the same quoting rule as in loadTableSubPartitions, so the name
					// matches how the column was stored.
					tablePartitionKeyColList.add(tableColList.get(colName));
				}
				table.setPartitionKeyCols(tablePartitionKeyColList);
				rs.close();

				// Add the partitions for this table as well
				if (tablePartitionsPS == null)
					tablePartitionsPS = new ValidatedPreparedStatement(
							this,
							"SELECT partition_name, high_value, tablespace_name, composite "
									+ "FROM all_tab_partitions WHERE table_owner = ? AND table_name = ? ORDER BY partition_position");
				tablePartitionsPS.setQueryParameters(() -> {
					tablePartitionsPS.getPs().setString(1, schema.getName());
					tablePartitionsPS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
				});

				rs = tablePartitionsPS.executeQuery();
				// Strip the TIMESTAMP keyword from high values of timestamp partition keys
				boolean tableHasTimestampPartitionKeyCol = table.hasTimestampPartitionKeyCol();
				while (rs.next())
				{
					String highValue = rs.getString("high_value");
					if(tableHasTimestampPartitionKeyCol && highValue !=null && !highValue.isEmpty())
					{
						// For example, TIMESTAMP'<value>' becomes '<value>'. High values of tables
						// without a timestamp key are stored as returned.
						highValue = highValue.replaceAll("TIMESTAMP'", "'");
					}
					// The composite column is stored with each partition, in partition_position
					// order.
					table.addPartition(
							rs.getString("partition_name"), 
							highValue,
							rs.getString("composite")
					);
				}

				// Get sub partition details
				if (subPartitionKeyCount > 0)
					if (!subPartitionType.equalsIgnoreCase("NONE"))
						loadTableSubPartitions(table);
				rs.close();

				// Templates are read for every partitioned table. A table without a template
				// yields no rows and no addSubPartitionTemplate calls.
				if (tableSubPartitionTemplatePS == null)
					tableSubPartitionTemplatePS = new ValidatedPreparedStatement(
							this,
							"select  subpartition_name, high_bound from all_subpartition_templates where user_name = ? and table_name = ? order by subpartition_position");
				tableSubPartitionTemplatePS.setQueryParameters(() -> {
					tableSubPartitionTemplatePS.getPs().setString(1, schema.getName());
					tableSubPartitionTemplatePS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
				});

				// The earlier result set was closed just above, so rs can be reused for the
				// template rows.
				rs = tableSubPartitionTemplatePS.executeQuery();
				while (rs.next())
				{
					table.addSubPartitionTemplate(
							rs.getString("subpartition_name"),
							rs.getString("high_bound")
					);

				}

			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * getProcedures
	 * Read procedure info
	 * Turn into the parsed data structures
	 *
	 * @throws SQLException
	 */
	@Override
	protected void getProcedures() throws SQLException
	{
		writeLog("Getting Procedure Definitions");

		ResultSet rs = null;
		StringBuilder sb = null;

		// Process results.
		String lastProcName = "";
		// lastProcName starts empty, so the first row starts a new procedure and proc stays null
		// until then.
		sb = new StringBuilder();

		try
		{
			getProcs.setString(1, schema.getName());
			getProcs.setString(2, "PROCEDURE");
			rs = getProcs.executeQuery();

			Procedure proc = null;
			while (rs.next())
			{
				// Get the proc name.
				String procName = rs.getString("name");
				if (procName.startsWith("BIN$"))
					continue;

				// On a new procedure, save off the previous one (if not the first)
				if (lastProcName.compareTo(procName) != 0)
				{
					// A change of name closes the previous procedure. Its collected text is
					// stored, converted to ora case when that mode is on, and added to the schema
					// before a new buffer starts.
					if (proc != null)
					{
						if (MigrationToolkit.isUseOraCase()){
							String newProcText = convertPLSQLObjectToOraCase(proc.getName(), sb.toString(), MTKConstants.ObjectTypes.PROCEDURE);
							proc.setSQL(newProcText);
						} else
							proc.setSQL(sb.toString());
						schema.addProcedure(proc);
						sb = new StringBuilder();
					}

					// Create a new Procedure object.
					boolean procNameCaseSensitive = isCaseSensitive(procName, MTKConstants.ObjectTypes.TYPE);
					proc = new Procedure(procName, getSchema().getName(), procNameCaseSensitive);
					lastProcName = procName;
				}

				if (proc != null)
				{
					String procText = rs.getString("text");
					// Post-process the source line for case-sensitive identifiers.
					procText = filterCaseSensitive(procText);
					sb.append(procText);
				}
			}
			// The last procedure has no following name change, so it is flushed here. With no
			// rows, nothing is added.
			if (proc != null)
			{
				if (MigrationToolkit.isUseOraCase()){
					String newProcText = convertPLSQLObjectToOraCase(proc.getName(), sb.toString(), MTKConstants.ObjectTypes.PROCEDURE);
					proc.setSQL(newProcText);
				} else
					proc.setSQL(sb.toString());
				schema.addProcedure(proc);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * Rewrites the object name in the given PL/SQL source in Oracle casing and
	 * terminates the source with "END <name>;".
	 */
	private String convertPLSQLObjectToOraCase(String objName, String sql, MTKConstants.ObjectTypes objectType)
	{
		String newSQL = sql;
		String header = ""; //Header to be converted to oracle case
		String newObjectName = ""; //Local var to hold updated object Name to hold oracle casing Name.
		// Look out for package, procedure or function header
		//Use MTKTransformDDL to get the function/procedure header
		if(objectType == MTKConstants.ObjectTypes.PROCEDURE)
		{
			// The header returned by MTKTransformDDL is run through the ora-case converter and cut
			// at its first parenthesis. A header PROCEDURE add_order(p NUMBER) would come out as
			// PROCEDURE "ADD_ORDER" if PROCEDURE is kept bare as a keyword.
			header = MTKTransformDDL.getProcedureHeader(sql);
			header = convertIdentifiersToOraCase(header, MTKConstants.ObjectTypes.PROCEDURE);

			if (header.contains("(") && header.contains(")"))
			{
				header =  header.substring(0,header.indexOf("("));
			}
		}
		else if (objectType == MTKConstants.ObjectTypes.FUNCTION)
		{
			header = MTKTransformDDL.getFunctionHeader(sql);
			header = convertIdentifiersToOraCase(header, MTKConstants.ObjectTypes.FUNCTION);

			if (header.contains("(") && header.contains(")"))
			{
				header =  header.substring(0,header.indexOf("("));
			}
		}
		else if (objectType == MTKConstants.ObjectTypes.PACKAGE)
		{
			header = MTKTransformDDL.getPackageHeader(sql);
			header = convertIdentifiersToOraCase(header, MTKConstants.ObjectTypes.PACKAGE);
			// BODY is removed so that a package spec and its body end up with the same name.
			header = Utility.replaceFirst(header, "(?i)BODY", "").trim();
		}

		// Removing the object-type word, such as PACKAGE, leaves just the converted name.
		newObjectName = header.replaceFirst("(?i)"+objectType.toString(), "").trim();

		// The name used after the closing END is quoted further down when the source name is
		// case-sensitive and not already quoted.
		boolean isObjectNameCaseSensitive = Utility.isCaseSensitive(objName,
				MigrationToolkit.getInstance().getSourceDBType(), false, objectType);

		//Remove all quotes if it is added
		if(newSQL.contains("\""+objName+"\""))
		{
			// If the source already quotes the name, the converted name is unquoted, so the
			// replacement below writes it inside the existing quotes without doubling them.
			newObjectName = Utility.removeEnclosingQuotes(newObjectName);
		}

		// The first case-insensitive occurrence of the name in the source takes the converted
		// spelling.
		newSQL = Utility.replaceFirst(newSQL, "(?i)"+objName, newObjectName).trim();
		//Check for case sensitivity
		if(isObjectNameCaseSensitive && !Utility.isDoubleQuoteEnclosed(newObjectName))
			newObjectName = "\"" + newObjectName + "\"";

		// The text is cut right after the last END found at a line start or after a space, and the
		// name and a semicolon are appended. A final END; line becomes END "ADD_ORDER"; followed
		// by a newline.
		int lastEnd = StringUtils.lastIndexOfIgnoreCase(newSQL,"\nEND");
		lastEnd = lastEnd > 0  ? lastEnd : StringUtils.lastIndexOfIgnoreCase(newSQL," END");
		newSQL=newSQL.substring(0,(lastEnd+4));
		newSQL = newSQL +" " + newObjectName + ";\n";

		return newSQL;
	}


	/**
	 * Gets all Function definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getFunctions() throws SQLException
	{
		writeLog("Getting Function Definitions");

		ResultSet rs = null;

		String lastFuncName = "";
		StringBuilder sb = new StringBuilder();

		try
		{
			getProcs.setString(1, schema.getName());
			getProcs.setString(2, "FUNCTION");
			rs = getProcs.executeQuery();

			Function func = null;
			while(rs.next())
			{
				String funcName = rs.getString("name");	//Function name

				if(funcName.startsWith("BIN$")) //Recycled object name
					continue;

				// Uses the same grouping as getProcedures: rows arrive ordered by name and line,
				// and a name change stores the previous function.
				if(lastFuncName.compareTo(funcName) != 0)
				{
					//Add earlier function to schema object
					//All the text of the src code of the function as been retrieved
					if(func != null)
					{
						if(MigrationToolkit.isUseOraCase())
						{
							String newFuncText=convertPLSQLObjectToOraCase(func.getName(), sb.toString(), MTKConstants.ObjectTypes.FUNCTION);
							func.setSQL(newFuncText);
						}
						else
						{
							func.setSQL(sb.toString());
						}
						schema.addFunction(func);
						sb = new StringBuilder();
					}

					// Unlike procedures, functions are created without a case-sensitivity flag.
					func = new Function(funcName, getSchema().getName());
					lastFuncName = funcName;
				}

				if (func != null)
				{
					String funcText = rs.getString("text");
					funcText=filterCaseSensitive(funcText);
					sb.append(funcText);	//Contains source code of the function
				}
			}

			// Flushes the final function, which no later name change would have stored.
			if (func != null)
			{
				if(MigrationToolkit.isUseOraCase())
				{
					String newFuncText=convertPLSQLObjectToOraCase(func.getName(), sb.toString(), MTKConstants.ObjectTypes.FUNCTION);
					func.setSQL(newFuncText);
				}
				else
				{
					func.setSQL(sb.toString());
				}
				schema.addFunction(func);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}


	/**
	 * Gets all View definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getViews() throws SQLException
	{
		// Normal views are read before materialized views. Both statements must have been prepared
		// by initViewStatement.
		getNormalViews();
		getMaterializedViews();
	}


	private void getNormalViews() throws SQLException
	{
		writeLog("Getting View Definitions...");

		ResultSet rs = null;
		String viewSource = null;
		try
		{
			getViews.setQueryParameters(() -> {
								getViews.getPs().setString(1, schema.getName());
								getViews.getPs().setString(2, schema.getName());
			});

			rs = getViews.executeQuery();

			while(rs.next())
			{
				String viewName = rs.getString("view_name");

				if(viewName.startsWith("BIN$") || viewName.startsWith("AQ$")) //Recycled or queue object name
					continue;

				viewSource = rs.getString("text");

				boolean isTableCaseSensitive = isCaseSensitive(viewName, MTKConstants.ObjectTypes.TABLE);
				boolean isSimpleTableName = Utility.isValidOracleIdentifier(viewName);

				// getTable is called with the bare catalog name, before any quoting, so the column
				// query binds the name as stored.
				Table viewTable = getTable(viewName);

				if(isTableCaseSensitive || !isSimpleTableName)
					viewName = "\"" + viewName + "\"";

				View view = new View(viewName, getSchema().getName(), targetSchemaName);

				if(viewTable != null)
				{
					// The alias list is built from the columns as getTable named them, for example
					// ID,"MixedCol". Quotes around columns that are not case-sensitive are then
					// stripped from the view text so that it matches.
					StringBuilder viewColumnList = new StringBuilder();
					for(int i = 0; i < viewTable.getColumns().size(); i++)
					{
						Column viewTableCol = viewTable.getColumns().get(i);

						if(i > 0)
							viewColumnList.append(",");

						viewColumnList.append(viewTableCol.getName());

						//Drop the quotes around columns that are not case sensitive
						if(!viewTableCol.isCaseSensitive())
						{
							viewSource = viewSource.replace("\"" + viewTableCol.getName() + "\"", viewTableCol.getName());
						}
					}

					view.setColumnAliasList(viewColumnList.toString());
				}

				// In ora-case mode the whole text is upper-cased and its identifiers quoted.
				// Otherwise filterCaseSensitive post-processes it.
				if(MigrationToolkit.isUseOraCase())
				{
					viewSource = convertIdentifiersToOraCase(viewSource, MTKConstants.ObjectTypes.VIEW);
				}
				else
				{
					viewSource = filterCaseSensitive(viewSource);
				}

				view.setSQL(viewSource);
				schema.addView(view);
			}	//While Ends
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}

	}	//getNormalViews Ends

	
	private void getMaterializedViews() throws SQLException
	{
		writeLog("Getting Materialized View Definitions...");

		ResultSet rs = null;

		try
		{
			getMaterializedViews.setString(1, schema.getName());
			getMaterializedViews.setString(2, schema.getName());
			rs = getMaterializedViews.executeQuery();

			while(rs.next())
			{
				String mviewName = rs.getString("mview_name");		
				boolean isViewCaseSensitive = isCaseSensitive(mviewName, MTKConstants.ObjectTypes.TABLE);
				boolean isSimpleViewName = Utility.isValidOracleIdentifier(mviewName);
				
				if(isViewCaseSensitive || !isSimpleViewName)
					mviewName = "\"" + mviewName + "\"";
				
				MaterializedView materializedView = new MaterializedView(mviewName, getSchema().getName(), targetSchemaName);
				
				materializedView.setBuildMode(rs.getString("build_mode"));
				materializedView.setRefreshMethod(rs.getString("refresh_method"));
				materializedView.setRefreshMode(rs.getString("refresh_mode"));
				materializedView.setRewriteEnable(rs.getString("rewrite_enabled"));
				String sql = rs.getString("query");
				sql=filterCaseSensitive(sql);
				// When the target schema differs, qualified references written with the upper-case
				// source schema are rewritten, so S1.ORDERS becomes s2.ORDERS for source S1 and
				// target s2. Lower-case or quoted qualifiers are left as they are.
				if (!(schema.getName().equalsIgnoreCase(targetSchemaName)))
				{
					sql = sql.replace(schema.getName().toUpperCase()+".", targetSchemaName+".");
				}
				materializedView.setSQL(sql);
				schema.addMaterializedView(materializedView);
			}	//While Ends

		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets list of all invalid objects from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getInvalidObjects() throws SQLException
	{
		writeLog("Getting all Invalid Objects");

		ResultSet rs = null;
		
		try
		{
			// Two placeholders: the OWNER filter of the main query and that of the disabled-index
			// arm.
			getInvalidObjects.setString(1, schema.getName());
			getInvalidObjects.setString(2, schema.getName());
			rs = getInvalidObjects.executeQuery();

			while(rs.next())
			{
				InvalidObject io = new InvalidObject(getSchema().getName());
				
				io.setName(rs.getString("object_name"));
				io.setType(rs.getString("object_type"));
				
				schema.addInvalidObjects(io);
			} // While Ends
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets all Public Synonym definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getPublicSynonyms() throws SQLException
	{
		writeLog("Getting Public Synonym Definitions");

		ResultSet rs = null;
		
		try
		{
			// Four placeholders, all the schema name, matching initSynonymStatement.
			getSynonyms.setString(1, schema.getName());
			getSynonyms.setString(2, schema.getName());
			getSynonyms.setString(3, schema.getName());
			getSynonyms.setString(4, schema.getName());
			rs = getSynonyms.executeQuery();

			while(rs.next())
			{
				Synonym syn = new Synonym(getSchema().getName());
				
				// The synonym name and the target name are each quoted when case-sensitive.
				String synName = rs.getString("synonym_name");
				if(isCaseSensitive(synName, MTKConstants.ObjectTypes.TABLE))
				{
					synName = "\"" + synName + "\"";
				}
				
				syn.setSynname(synName);
				syn.setDblink(rs.getString("db_link"));
				syn.setTable_owner(rs.getString("table_owner"));
				syn.setSynowner(rs.getString("owner"));
				String tableName = rs.getString("table_name");
				if(isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
				{
					tableName = ("\"" + tableName + "\"");
				}
				
				// For a synonym over a database link, the object name becomes target@link with the
				// link cut at its first dot, so ORDERS over LNK.DOMAIN gives ORDERS@LNK.
				if(syn.getDblink() != null)
				{
					syn.setSynobjname(tableName + "@" + (syn.getDblink().indexOf(".") != -1 ? syn.getDblink().substring(0, syn.getDblink().indexOf(".")) : syn.getDblink()));
				}
				else
				{
					syn.setSynobjname(tableName);
				}
	
				schema.addSynonym(syn);
			}	//While Ends
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
		
	}
	
	
	/**
	 * Gets all public synonym definitions from source DB into the current schema object
	 * @throws SQLException
	 */
	@Override
	protected void getAllPublicSynonyms() throws SQLException
	{
		writeLog("Getting all public synonym definitions...");
		ResultSet rs = null;
		
		try
		{
			getAllPublicSynonyms.setString(1, schema.getName());
			rs = getAllPublicSynonyms.executeQuery();
	
			while(rs.next())
			{
				Synonym syn = new Synonym(getSchema().getName());
				// Unlike getPublicSynonyms, this method stores names as returned, without
				// case-sensitivity quoting.
				syn.setSynname(rs.getString("synonym_name"));
				syn.setDblink(rs.getString("db_link"));
				syn.setTable_owner(rs.getString("table_owner"));
				syn.setSynowner(rs.getString("owner"));
				if(syn.getDblink() != null)
				{
					syn.setSynobjname(rs.getString("table_name") + "@" + (syn.getDblink().indexOf(".") != -1 ? syn.getDblink().substring(0, syn.getDblink().indexOf(".")) : syn.getDblink()));
				}
				else
				{
					syn.setSynobjname(rs.getString("table_name"));
				}
	
				schema.addSynonym(syn);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
		
	}
	
	
	/**
	 * Gets all Grants from source DB for the given users and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	public void getAllGrants (String[] prmCommaSepUserNamesArray) throws SQLException
	{
		// The user names are turned into comma-separated chunks before the grant query is built
		// and run.
		String[] commaSeparatedUserNamesArray = Utility.getCommaSepObjectNamesOra(prmCommaSepUserNamesArray);
		initGrantStatement(commaSeparatedUserNamesArray);
		getGrants();
	}
		
	/*
	 * Fetches all private synonyms and adds them to the schema.
	 */
	@Override
	protected void getAllPrivateSynonyms() throws SQLException
	{
		writeLog("Getting all private synonym definitions...");
		ResultSet rs = null;
		
		try
		{
			getAllPrivateSynonyms.setString(1, schema.getName());
			getAllPrivateSynonyms.setString(2, schema.getName());
			getAllPrivateSynonyms.setString(3, schema.getName());
			rs = getAllPrivateSynonyms.executeQuery();
	
			String tableName, synName;
			while(rs.next())
			{
				Synonym syn = new Synonym(getSchema().getName());
				
				synName=rs.getString("synonym_name");
				// Only the synonym name is quoted here; the target keeps its catalog spelling.
				if(isCaseSensitive(synName, MTKConstants.ObjectTypes.TABLE))
				{
					synName = ("\"" + synName + "\"");
				}
				
				syn.setSynname(synName);
				syn.setDblink(rs.getString("db_link"));
				syn.setTable_owner(rs.getString("table_owner"));
				syn.setSynowner(rs.getString("owner"));
				tableName=rs.getString("table_name");
				if(syn.getDblink() != null)
				{
					syn.setSynobjname(tableName + "@" + (syn.getDblink().indexOf(".") != -1 ? syn.getDblink().substring(0, syn.getDblink().indexOf(".")) : syn.getDblink()));
				}
				else
				{
					syn.setSynobjname(tableName);
				}
	
				schema.addSynonym(syn);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
		
	}
	
	/**
	 * Gets all Trigger definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */

	@Override
	protected void getTriggers() throws SQLException
	{
		writeLog("Getting Trigger Definitions");
	
		ResultSet rs = null;
		
		try
		{
			// One placeholder, the table owner.
			getTriggers.setQueryParameters(() -> {
					getTriggers.getPs().setString(1, schema.getName());
			});
			rs = getTriggers.executeQuery();
	
			while(rs.next())
			{
				if(rs.getString("trigger_name").startsWith("BIN$"))
					continue;
		
				String triggerName = rs.getString("trigger_name");
				
				boolean isTrigCaseSensitive = isCaseSensitive(triggerName, MTKConstants.ObjectTypes.TABLE);
				boolean isSimpleTrigName = Utility.isValidOracleIdentifier(triggerName);
					
				if(isTrigCaseSensitive ||  !isSimpleTrigName)
					triggerName = "\"" + triggerName + "\"";
				
				Trigger trigger = new Trigger(triggerName);
				String trigger_body = rs.getString("trigger_body");
				
				Table table = null;
				String tableName = rs.getString("table_name");
				if (tableName != null) {
					// getTable reloads the full column and partition metadata of the trigger's
					// table for every trigger. A null table_name leaves table null.
					table = getTable(tableName);	//table on which the trigger is defined
				}
		
				trigger.setDetails(table, rs.getString("trigger_type"), rs.getString("triggering_event"));
				String triggerOwner = rs.getString("OWNER");
				trigger.setOwnerName(triggerOwner);
				trigger.setTableOwnerName(rs.getString("TABLE_OWNER"));
		
				String triggerDescription = rs.getString("description");
		
				// In ora-case mode the description is converted with TRIGGER rules before the
				// owner prefix is removed.
				if(MigrationToolkit.isUseOraCase())
				{
					triggerDescription = convertIdentifiersToOraCase(triggerDescription, MTKConstants.ObjectTypes.TRIGGER);
				}
				
				//Remove owner name from description
				
				if(triggerDescription != null && !triggerDescription.isEmpty() && triggerOwner != null)
				{
					// The leading owner prefix is removed in one of three spellings, tried in
					// order: as stored, in lower case, or in double quotes. For example, APP.TRG1
					// BEFORE INSERT ON ... becomes TRG1 BEFORE INSERT ON ....
					if (triggerDescription.trim().startsWith(triggerOwner + "."))
					{
						triggerDescription = Utility.replaceFirst(triggerDescription, triggerOwner + ".", "");
					}
					else if (triggerDescription.trim().startsWith(triggerOwner.toLowerCase() + "."))
					{
						triggerDescription = Utility.replaceFirst(triggerDescription, triggerOwner.toLowerCase() + ".", "");
					}
					else if(triggerDescription.trim().startsWith("\"" + triggerOwner + "\"."))
					{
						triggerDescription = Utility.replaceFirst(triggerDescription, "\"" + triggerOwner + "\".", "");
					}
				}
				
				/* If the object is not case sensitive, remove double-quotes from trigger name and table name */
				if(!MigrationToolkit.isUseOraCase())
				{

					if(triggerDescription.contains("\"" + triggerName + "\"") && !isCaseSensitive(triggerName, MTKConstants.ObjectTypes.TABLE))
					{
						triggerDescription = triggerDescription.replace("\"" + triggerName + "\"", triggerName);
					}
	
					if(triggerDescription.contains("\"" + tableName + "\"") && !isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
					{
						triggerDescription = triggerDescription.replace("\"" + tableName + "\"", tableName);
					}
	
					if(table != null && triggerDescription.contains("\"" + table.getSchema() + "\"") && !isCaseSensitive(table.getSchema(), MTKConstants.ObjectTypes.TABLE))
					{
						triggerDescription = triggerDescription.replace("\"" + table.getSchema() + "\"", table.getSchema());
					}
				}	
				
				trigger.setDescription(triggerDescription);
				trigger.setBody(trigger_body);
			
				String whenClause = rs.getString("when_clause");
			
				// A non-blank WHEN clause is stored and flagged.
				if(whenClause != null && !whenClause.trim().equals(""))
				{
					trigger.setWhenClause(true);
					trigger.setWhenClauseDef(whenClause);
				}
		
				//Add this trigger to schema
				if(isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
				{
					// The trigger is filed under the table name, quoted by DBUtils.quoteIdentifier
					// when case-sensitive.
					tableName = DBUtils.quoteIdentifier(tableName);
				}
				schema.addTableTrigger(tableName, trigger);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets all Sequence definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getSequences() throws SQLException
	{
		writeLog("Getting Sequence Definitions");

		ResultSet rs = null;
		
		try
		{
			getSequences.setString(1, schema.getName());
			rs = getSequences.executeQuery();
	
			while(rs.next())
			{
				if(rs.getString("sequence_name").startsWith("BIN$") || rs.getString("sequence_name").startsWith("AQ$"))
					continue; //Skip recycled and queue sequences
		
				boolean seqNameCaseSensitive = isCaseSensitive(rs.getString("sequence_name"), MTKConstants.ObjectTypes.TABLE);
				
				Sequence sequence = new Sequence(rs.getString("sequence_name"), getSchema().getName(), seqNameCaseSensitive);
				// Bounds, increment and last number go through BigDecimal.toString, so values
				// beyond the long range, such as a 28-digit max_value, are kept exactly as text.
				sequence.setRange(rs.getBigDecimal("min_value").toString(), rs.getBigDecimal("max_value").toString());
				sequence.setIncrement(rs.getBigDecimal("increment_by").toString());
				sequence.setLastNumber(rs.getBigDecimal("last_number").toString());
				sequence.setCacheSize(rs.getLong("cache_size"));
				sequence.setCycleFlag(rs.getString("cycle_flag"));
		
				schema.addSequence(sequence);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Gets all Package definitions from source DB for current schema's user and stores them in the schema object
	 * @throws SQLException
	 */
	@Override
	protected void getPackages() throws SQLException
	{
		writeLog("Getting Package Definitions");
	
		ResultSet rs = null;

		// Spec and body lines of one package collect in separate buffers. A name change, or the
		// end of the rows, stores both and starts fresh.
		String lastPackageName = "";
		StringBuilder sbPackageHeader = new StringBuilder();
		StringBuilder sbPackageBody = new StringBuilder();

		try
		{
			getPackages.setString(1, schema.getName());
			rs = getPackages.executeQuery();

			com.drararix.schema.metadata.Package pack = null;

			while(rs.next())
			{
				String pkgName = rs.getString("name");	//Package name
				if(pkgName.startsWith("BIN$")) //Recycled object name
					continue;

				if(lastPackageName.compareTo(pkgName) != 0)
				{
					//Add earlier package to schema object
					//All the text of the src code of the package has been retrieved
					if(pack != null) 
					{
						
						if(MigrationToolkit.isUseOraCase())
						{
							String newPackageHeader = "";
							String newPackageBody = "";
							// An empty buffer, such as the body of a package that has only a spec,
							// is stored as empty text and not converted.
							if(!sbPackageHeader.toString().isEmpty())
							{
								newPackageHeader = convertPLSQLObjectToOraCase(pack.getName(), sbPackageHeader.toString(), MTKConstants.ObjectTypes.PACKAGE);
							}
							pack.setHeaderSQL(newPackageHeader);

							if(!sbPackageBody.toString().isEmpty())
							{
								newPackageBody = convertPLSQLObjectToOraCase(pack.getName(), sbPackageBody.toString(), MTKConstants.ObjectTypes.PACKAGE);
							}
							pack.setBodySQL(newPackageBody);
						}
						else
						{
							pack.setHeaderSQL(sbPackageHeader.toString());
							pack.setBodySQL(sbPackageBody.toString());
						}
						schema.addPackage(pack);
						sbPackageHeader = new StringBuilder();
						sbPackageBody = new StringBuilder();
					}

					pack = new com.drararix.schema.metadata.Package(pkgName, getSchema().getName());
					lastPackageName = pkgName;
				}

				if(pack != null)
				{
					String pkgText = rs.getString("text");
					pkgText = filterCaseSensitive(pkgText);
					// The type column routes each line: PACKAGE BODY lines go to the body buffer
					// and any other type to the header buffer.
					if(rs.getString("type").compareToIgnoreCase("PACKAGE BODY") == 0)
						sbPackageBody.append(pkgText);
					else
						sbPackageHeader.append(pkgText);
				}
			}
			
			// Flushes the last package.
			if(pack != null) 
			{
				if(MigrationToolkit.isUseOraCase())
				{
					String newPackageHeader = "";
					String newPackageBody = "";

					if(!sbPackageHeader.toString().isEmpty())
					{
						newPackageHeader = convertPLSQLObjectToOraCase(pack.getName(), sbPackageHeader.toString(), MTKConstants.ObjectTypes.PACKAGE);
					}
					pack.setHeaderSQL(newPackageHeader);

					if(!sbPackageBody.toString().isEmpty())
					{
						newPackageBody = convertPLSQLObjectToOraCase(pack.getName(), sbPackageBody.toString(), MTKConstants.ObjectTypes.PACKAGE);
					}

					pack.setBodySQL(newPackageBody);
				}
				else
				{
					pack.setHeaderSQL(sbPackageHeader.toString());
					pack.setBodySQL(sbPackageBody.toString());
				}
				
				schema.addPackage(pack);

			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	/**
	 * Gets metadata for Constraints for all tables in the current schema
	 * @param uniqueAndPkOnly If set to true, only unique and primary key constraints are retrieved
	 *                        otherwise all constraints are retrieved
	 * @throws SQLException
	 */
	@Override
	protected void getConstraints(boolean uniqueAndPkOnly) throws SQLException
	{
		// Four placeholders, matching initConstraintStatement. The bindings are registered before
		// the superclass call that uses the statement.
		getConstraints.setQueryParameters(() -> {
							getConstraints.getPs().setString(1, schema.getName());
			getConstraints.getPs().setString(2, schema.getName());
			getConstraints.getPs().setString(3, schema.getName());
			getConstraints.getPs().setString(4, schema.getName());
		});
		super.getConstraints(uniqueAndPkOnly);
	}
	
	/**
	 * Gets metadata for Constraints for all tables in the current schema
	 * @throws SQLException
	 */
	@Override
	protected void getConstraintsAsTargetDB() throws SQLException
	{
		// Four placeholders, matching initConstraintAsTargetDBStatement, registered before the
		// superclass call.
		getConstraintsAsTargetDB.setQueryParameters(() -> {
						getConstraintsAsTargetDB.getPs().setString(1, schema.getName());
			getConstraintsAsTargetDB.getPs().setString(2, schema.getName());
			getConstraintsAsTargetDB.getPs().setString(3, schema.getName());
			getConstraintsAsTargetDB.getPs().setString(4, schema.getName());
		});
		super.getConstraintsAsTargetDB();
	}

	/**
	 * Sets the Prepared statement params for execution of getConstraintColumns query
	 * @param constraint The constraint for whose columns are to be determined
	 * @throws SQLException
	 */
	@Override
	protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException
	{
		// Binds the owner and the constraint name for the single-constraint column query.
		getConstraintColumns.setQueryParameters(() -> {
							getConstraintColumns.getPs().setString(1, schema.getName());
			getConstraintColumns.getPs().setString(2, constraint.getName());
		});
	}

    @Override
    protected void getIndexes() throws SQLException {
        writeLog("Getting Index Definitions");
        ResultSet rs = null;
        ResultSet irs = null;
        ResultSet rsPartIndex = null;

        // The schema's index list is cleared first, so callers such as disableTableIndexesDefs see
        // only the indexes of this run.
        clearIndexesList();

        try
        {
            // Four placeholders, matching initIndexStatement.
            getIndexes.setQueryParameters(() -> {
                getIndexes.getPs().setString(1, schema.getName());
                getIndexes.getPs().setString(2, schema.getName());
                getIndexes.getPs().setString(3, schema.getName());
                getIndexes.getPs().setString(4, schema.getName());
            });
            rs = getIndexes.executeQuery();

            while (rs.next())
            {
                // Ignore tables whose names begin with BIN$
                if (rs.getString("table_name").startsWith("BIN$"))
                {
                    continue;
                }

                // Ignore indexes of queue tables
                if (rs.getString("QUEUE_TABLE") != null)
                {
                    continue;
                }

                String IndexName = rs.getString("index_name");
                // The unquoted name is kept for binding the catalog lookups below, because the
                // index name may be wrapped in quotes next.
                String IndexNameOriginal = IndexName;
                boolean isIndexCaseSensitive = isCaseSensitive(IndexName, MTKConstants.ObjectTypes.TABLE);
                boolean isSimpleIndexName = Utility.isValidOracleIdentifier(IndexName);
                if (isIndexCaseSensitive || !isSimpleIndexName)
                {
                    IndexName = "\"" + IndexName + "\"";
                }

                String indexTableOwner = rs.getString("table_owner");
                // The owner is quoted when it is case-sensitive under USER rules and not already
                // quoted.
                if (isCaseSensitive(indexTableOwner, MTKConstants.ObjectTypes.USER) && !Utility.isDoubleQuoteEnclosed(indexTableOwner))
                {
                    indexTableOwner = "\"" + indexTableOwner + "\"";
                }

                // getTable loads the indexed table's full metadata, including partitions, for
                // every index.
                Index index = new Index(getTable(rs.getString("table_name")), IndexName);
                index.setIndexTableOwner(indexTableOwner);
                index.setUniqueness(rs.getString("uniqueness"));

                String indexType = rs.getString("index_type");
                String partitioned = rs.getString("partitioned");
                // For a partitioned index the LOCALITY value is looked up. If ALL_PART_INDEXES has
                // no row, the locality stays unset.
                if (partitioned.equalsIgnoreCase("YES"))
                {
                    index.setIsPartitioned(true);

                    if (getPartIndexInfoQueryPS == null) {
                        getPartIndexInfoQueryPS = new ValidatedPreparedStatement(this,
                                "SELECT PARTITIONING_TYPE, PARTITION_COUNT, LOCALITY FROM ALL_PART_INDEXES WHERE OWNER = ? AND index_name = ?");
                    }

                    getPartIndexInfoQueryPS.setQueryParameters(() -> {
                        getPartIndexInfoQueryPS.getPs().setString(1, schema.getName());
                        // Bound to the index's own, unquoted name: its row gives its LOCALITY.
                        getPartIndexInfoQueryPS.getPs().setString(2, IndexNameOriginal);
                    });
                    rsPartIndex = getPartIndexInfoQueryPS.executeQuery();
                    if (rsPartIndex.next()) {
                        index.setPartLocality(rsPartIndex.getString("LOCALITY"));
                    }
                    rsPartIndex.close();
                }


                // LinkedHashMap keeps the columns in the order they were added
               Map<String,String> indexColumnsMap = new LinkedHashMap<>();
                getIndexColumns.setQueryParameters(() -> {
                    getIndexColumns.getPs().setString(1, schema.getName());
                    getIndexColumns.getPs().setString(2, IndexNameOriginal);
                });
                irs = getIndexColumns.executeQuery();
                while (irs.next())
                {
                    String indexColName = irs.getString("column_name");
                    String indexColPosition = irs.getString("column_position");
                    boolean isIndexColCaseSensitive = isCaseSensitive(indexColName, MTKConstants.ObjectTypes.COLUMN);
                    boolean isSimpleIndexColName = Utility.isValidOracleIdentifier(indexColName);

                    if (isIndexColCaseSensitive || !isSimpleIndexColName)
                    {
                        indexColName = "\"" + indexColName + "\"";
                    }

                    // Keys are positions as strings, for example {1=A, 2=B}. A later put for an
                    // existing position replaces the value but keeps its place in the order.
                    indexColumnsMap.put(indexColPosition,indexColName);
                }

                // Function-based index columns replace the plain columns at the same position
                if (indexType.equalsIgnoreCase("FUNCTION-BASED NORMAL"))
                {

                    if (getFuncBasedIndexColumns == null)
                    {
                        // get the function based index columns from the all_ind_expressions view
                        String getFunctionBasedIndColQry = "SELECT column_expression column_name, column_position, table_name FROM all_ind_expressions WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";
                        getFuncBasedIndexColumns = new ValidatedPreparedStatement(this, getFunctionBasedIndColQry);
                    }

                    getFuncBasedIndexColumns.setQueryParameters(() -> {
                        getFuncBasedIndexColumns.getPs().setString(1, schema.getName());
                        getFuncBasedIndexColumns.getPs().setString(2, IndexNameOriginal);
                    });
                    // The plain-column result set is closed before irs is reassigned to the
                    // expression query.
                    irs.close();
                    irs = getFuncBasedIndexColumns.executeQuery();


                    while (irs.next())
                    {
                        String indCol = irs.getString("column_name");
                        String indColPosition = irs.getString("column_position");
                        // Expressions pass through filterCaseSensitive and are wrapped in
                        // parentheses. An expression UPPER(B) at position 2 turns {1=A,
                        // 2=<generated name>} into {1=A, 2=(UPPER(B))}.
                        indCol = filterCaseSensitive(indCol);

                        // surround the expression with round brackets
                        indCol = "(" + indCol + ")";
                        indexColumnsMap.put(indColPosition,indCol);
                    }
                }

                // Columns are added in map order, which is the order in which positions were first
                // seen.
                for (String indexColumn : indexColumnsMap.values()) {
                    index.addColumn(new Column(indexColumn));
                }

                irs.close();
                schema.addIndex(index);
            }
        }

        finally
        {
            // Result sets are closed here as well, in case the loop exited through an exception.
            // The two per-call statements are closed and nulled, so the next call prepares fresh
            // ones.
            MTKConnection.closeResultSet(irs);
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeResultSet(rsPartIndex);

            if (getFuncBasedIndexColumns != null)
            {
                getFuncBasedIndexColumns.close();
                getFuncBasedIndexColumns = null;
            }

            if (getPartIndexInfoQueryPS != null) {
                getPartIndexInfoQueryPS.close();
                getPartIndexInfoQueryPS = null;
            }
        }
    }


    /**
     * Builds the list of table names to act on, including children of partitioned tables, as
     * quoted IN-ready chunks. With truncate-before-load it walks the names passed in; otherwise it
     * walks tables whose migration succeeded. Each appendChildTableNames result feeds the next
     * call, so the list grows cumulatively.
     */
    @Override
    public String[] appendChildTableNamesForSuccessfulTables(String commaSepTableNames)
    {
        String[] commaSepTableNamesArray = null;

        // Single quotes are removed first, so names compare and extend as plain text. They are put
        // back near the end.
        commaSepTableNames = removeSingleQuotes(commaSepTableNames);
        List<MigrationObject> successfulObjects = MigrationToolkit.getInstance().getFilteredMigrationObjects(MigrationObject.Status.SUCCESS);

        if (MigrationToolkit.isTruncateBeforeLoad()) {
            String[] identifierNamesList = commaSepTableNames.split(",");
            StringBuilder sb = new StringBuilder();
            // Each name is stripped of enclosing single quotes unless ora-case mode is on, and the
            // trailing comma is cut below.
            for (String identifierName: identifierNamesList) {
                if (MigrationToolkit.isUseOraCase()) {
                    sb.append(identifierName).append(",");
                } else
                    sb.append(Utility.removeEnclosingSingleQuotes(identifierName)).append(",");
            }
            String finalIdentifierNames = sb.toString().trim();
            if (finalIdentifierNames.endsWith(","))
                finalIdentifierNames = finalIdentifierNames.substring(0, finalIdentifierNames.length() - 1);
            commaSepTableNames = finalIdentifierNames;

            List<String> tableNames = Arrays.asList(commaSepTableNames.split(","));
            for (String tableName: tableNames) {
                Table table = null;
                try {
                    if (MigrationToolkit.isTruncateBeforeLoad() && !MigrationToolkit.isUseOraCase() && MigrationToolkit.getInstance().getTargetDBType().isPGFamily())
                        tableName = Utility.removeEnclosingSingleQuotes(tableName);
                    // getTable reads the table from the catalog so that its partitioning is known.
                    // The first entry of the returned array becomes the working list.
                    table = getTable(tableName);
                    commaSepTableNamesArray = appendChildTableNames(table, commaSepTableNames);
                    commaSepTableNames = commaSepTableNamesArray[0];
                } catch (SQLException throwables) {
                    // A failure for one name is printed, and the loop goes on with the next name.
                    throwables.printStackTrace();
                }
            }
        } else {
            for (MigrationObject mo : successfulObjects)
            {
                // Only migration objects that are tables contribute.
                if (mo.getDBObject() instanceof Table)
                {
                    Table table = (Table) mo.getDBObject();
                    commaSepTableNamesArray = appendChildTableNames(table,commaSepTableNames);
                    commaSepTableNames = commaSepTableNamesArray[0];
                }
            }
        }

        // When no table was processed, the input list becomes the single entry.
        if (commaSepTableNamesArray == null){
            commaSepTableNamesArray = new String[1];
            commaSepTableNamesArray[0] = commaSepTableNames;
        }

        for (int i = 0; i < commaSepTableNamesArray.length; i++) {
            // Names are wrapped in single quotes again for use in IN lists.
            commaSepTableNamesArray[i] = Utility.encloseIdentifiersWithSingleQuotes(commaSepTableNamesArray[i]);
        }

        // Oracle allows at most 1000 expressions in a list
        if (commaSepTableNamesArray.length == 1 && commaSepTableNamesArray[0].split(",").length > MAX_EXPRESSION_LIST_SIZE) {
            // A single entry of more than 999 names, for example 1200, is split into chunks of 999
            // and 201.
            commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNamesArray[0].split(","));
        }
        return commaSepTableNamesArray;
    }

    /**
     * Returns the list with the partition children of table appended, as a one-element array in
     * most paths. Nothing is added unless the table is partitioned and appears in the list.
     */
    @Override
    public String[] appendChildTableNames(Table table, String commaSepTableNames)
    {
        String[] commaSepTableNamesArray = null;

        // Double quotes are removed so that names compare as plain text.
        commaSepTableNames = commaSepTableNames.replaceAll("\"", "");

        if (table != null && table.isPartitioned()) {
            // The table counts as listed if its name, with enclosing quotes removed, appears among
            // the comma-separated names.
            if (Arrays.asList(commaSepTableNames.split(",")).contains(Utility.removeEnclosingQuotes(Utility.removeEnclosingQuotes(table.getName())))
                || MigrationToolkit.isUseOraCase() && MigrationToolkit.isTruncateBeforeLoad() && Arrays.asList(commaSepTableNames.split(",")).contains(Utility.removeEnclosingQuotes(table.getName()))) {
                MigrationToolkit mtk = MigrationToolkit.getInstance();
                // When either side is PG-family at 10 or later, an Oracle source uses the
                // Oracle-metadata declarative helper unless truncating. Otherwise a source below
                // 10 without truncation gets inheritance-based names, and the rest get declarative
                // names. Without a PG-family side at 10 or later, inheritance-based names are
                // used.
                if ((
                        mtk.getSourceDBType().isPGFamily() && mtk.getSourceMD().getDBServerMajorMinorVersion() >= 10.0f)
                        || (mtk.getTargetDBType().isPGFamily() && mtk.getTargetMD().getDBServerMajorMinorVersion() >= 10.0f)) {
                    if (mtk.getSourceDBType() == MTKConstants.DATABASE_TYPE.ORACLE && !MigrationToolkit.isTruncateBeforeLoad()) {
                        commaSepTableNamesArray = appendDeclarativePartitionedTableNamesFromOracleMD(table, commaSepTableNames);
                    }
                    else {
                        if (!MigrationToolkit.isTruncateBeforeLoad() && mtk.getSourceMD().getDBServerMajorMinorVersion() < 10.0f) {
                            commaSepTableNames = appendInheritanceBasedPartitionedTableNames(table, commaSepTableNames);
                            commaSepTableNamesArray = new String[1];
                            commaSepTableNamesArray[0] = commaSepTableNames;
                        } else {
                            commaSepTableNames = appendDeclarativePartitionedTableNames(table, commaSepTableNames);
                            commaSepTableNamesArray = new String[1];
                            commaSepTableNamesArray[0] = commaSepTableNames;
                        }
                    }
                } else {
                    commaSepTableNames = appendInheritanceBasedPartitionedTableNames(table, commaSepTableNames);
                    commaSepTableNamesArray = new String[1];
                    commaSepTableNamesArray[0] = commaSepTableNames;
                }
            }
            else {
                commaSepTableNamesArray = new String[1];
                commaSepTableNamesArray[0] = commaSepTableNames;
            }
        } else {
            commaSepTableNamesArray = new String[1];
            commaSepTableNamesArray[0] = commaSepTableNames;
        }

        return commaSepTableNamesArray;
    }

    /**
     * Reads type specs and bodies and groups their lines into statements. It cleans up each
     * statement and adds one ObjectType per name to the schema, then applies later MODIFY
     * ATTRIBUTE statements to that object.
     */
    @Override
    protected void getObjectTypes() throws SQLException
    {
        writeLog("Getting Object Type Definitions...");
        ResultSet rs = null;

        String objTypeName = null;
        LinkedHashMap<ObjectType, String> typesMap = new LinkedHashMap<>();
        String lastObjTypeName = null;
        StringBuilder lastTypeBody = new StringBuilder();
        String lastTypeCode = null;

        try
        {
            // Four placeholders, two per UNION ALL arm.
            getObjectTypes.setString(1, schema.getName());
            getObjectTypes.setString(2, schema.getName());
            getObjectTypes.setString(3, schema.getName());
            getObjectTypes.setString(4, schema.getName());

            rs = getObjectTypes.executeQuery();

            ObjectType objType = null;
            boolean isAlter = false;
            boolean isType = false;
            while (rs.next())
            {
                objTypeName = rs.getString("name");
                String typeBody = rs.getString("text");
                String typeCode = rs.getString("typecode");

                // The first row starts the first statement.
                if (lastObjTypeName == null) {
                    lastTypeBody.append(typeBody);
                    lastObjTypeName = objTypeName;
                    lastTypeCode = typeCode;
                } else {
                    if (objTypeName.equals(lastObjTypeName)) {
                        // Within one name, a line starting TYPE or ALTER TYPE, or another ALTER
                        // statement, closes the current chunk and starts a new one. On the line
                        // right after a non-TYPE ALTER line, isAlter suppresses the TYPE test. The
                        // trailing \s* lets the pattern absorb each line's newline, since
                        // String.matches needs the whole line to match.
                        isType = typeBody.toUpperCase().matches("\\s*(ALTER\\s+)?TYPE\\s+.*\\s*") && !isAlter;
                        if (!isType)
                            isAlter = typeBody.toUpperCase().matches("\\s*ALTER\\s+.*\\s*");

                        if (isAlter || isType)
                        {
                            objType = new ObjectType(lastObjTypeName);
                            objType.setDetails(schema,lastTypeCode);
                            typesMap.put (objType, lastTypeBody.toString());
                            lastObjTypeName = objTypeName;
                            lastTypeBody = new StringBuilder();
                            lastTypeBody.append(typeBody);
                            lastTypeCode = typeCode;
                        } else {
                            lastTypeBody.append(typeBody);
                        }
                    } else {
                        // A new name resets isAlter and stores the previous name's last chunk.
                        isAlter = false;
                        objType = new ObjectType(lastObjTypeName);
                        objType.setDetails(schema,lastTypeCode);
                        typesMap.put (objType, lastTypeBody.toString());
                        lastObjTypeName = objTypeName;
                        lastTypeBody = new StringBuilder();
                        lastTypeBody.append(typeBody);
                        lastTypeCode = typeCode;
                    }
                }
            }

            // Stores the final chunk.
            if (lastObjTypeName != null) {
                objType = new ObjectType(lastObjTypeName);
                objType.setDetails(schema,lastTypeCode);
                typesMap.put(objType,lastTypeBody.toString());
            }

            ObjectType lastObjType = null;

            objTypeName = null;
            for (Map.Entry<ObjectType, String> pair : typesMap.entrySet())
            {
                objType = pair.getKey();
                String typeBody = pair.getValue();
                objTypeName = objType.getName();

                // Only chunks starting with TYPE are turned into CREATE OR REPLACE statements;
                // ALTER chunks pass through unchanged.
                if (typeBody.trim().toUpperCase().startsWith("TYPE ")) {
                    // Prefix the body with "CREATE OR REPLACE" and strip
                    // a FORCE keyword that follows the TYPE keyword.
                    String typeBodyUpper = typeBody.toUpperCase();
                    char[] tokens = typeBodyUpper.toCharArray();
                    // The scan walks the upper-cased copy, skipping quoted text and comments with
                    // the PostgreSQL JDBC Parser helpers, which return the index of the
                    // construct's last character. It stops at the first opening parenthesis.
                    for (int i = 0; i < tokens.length; ++i) {
                        switch (tokens[i]) {
                            case '"':
                                i = Parser.parseDoubleQuotes(tokens, i);
                                break;

                            case '\'':
                                i = Parser.parseSingleQuotes(tokens, i, true);
                                break;

                            case '-':
                                i = Parser.parseLineComment(tokens, i);
                                break;

                            case '/':
                                i = Parser.parseBlockComment(tokens, i);
                                break;

                            case 'F':
                                // FORCE must be preceded by whitespace.
                                if (i > 0 && !Character.isWhitespace(tokens[i - 1]))
                                    break;
                                // FORCE must be followed by at least one character.
                                if (tokens.length <= i + 5)
                                    break;
                                // TYPE T1 FORCE AS OBJECT (A NUMBER) becomes TYPE T1  AS OBJECT (A
                                // NUMBER), with FORCE cut from the original text at the index
                                // found in the upper-cased copy. The line below then prefixes
                                // CREATE OR REPLACE.
                                if ("FORCE".equals(typeBodyUpper.substring(i, i + 5)) && Character.isWhitespace(tokens[i + 5])) {
                                    typeBody = typeBody.substring(0, i) + typeBody.substring(i + 5);
                                    i = tokens.length;
                                }
                                break;

                            case '(':
                                // FORCE must precede the left-paren so stop processing now.
                                i = tokens.length;
                                break;
                        }
                    }
                    typeBody = "CREATE OR REPLACE " + typeBody;
                }

                // With ora case, every occurrence of the name, as a whole name and not inside a
                // longer one, is quoted unless its quoted form already appears. Otherwise, quotes
                // are removed only when the name is all upper case.
                if (MigrationToolkit.isUseOraCase()) {
                    if (!typeBody.contains("\"" + objTypeName + "\"")) {
                        typeBody = typeBody.replaceAll("(?<![\\w$#])" + Pattern.quote(objTypeName) + "(?![\\w$#])",
                                Matcher.quoteReplacement("\"" + objTypeName + "\""));
                    }
                } else {
                    if (typeBody.contains("\"" + objTypeName + "\"")) {
                        if (objTypeName.toUpperCase().equals(objTypeName))
                            typeBody = typeBody.replace("\"" + objTypeName + "\"", objTypeName);
                    }
                }

                // Lower-case quoted identifiers that are keywords
                Pattern p = Pattern.compile("\"([^\"]*)\"");
                Matcher m = p.matcher(typeBody);
                while (m.find()) {
                    String identifier = m.group(1);
                    // A quoted identifier that is a keyword is lowered, so "DATE" becomes "date".
                    if (Keywords.isKeyword(identifier))
                        typeBody = typeBody.replace(identifier, identifier.toLowerCase());
                }

                // Integer display widths are dropped, so int(10) becomes int. The match is
                // case-sensitive, so INT(10) stays as it is.
                typeBody = typeBody.replaceAll("int\\([0-9]+\\)", "int");

                // An object type may appear more than once; add it only once.
                if (lastObjType == null || lastObjType.getName().compareTo(objTypeName)!=0) {
                    lastObjType = objType;
                    lastObjType.setBody(typeBody);
                    schema.addObjectType(lastObjType);
                }

                // Apply the attribute length from MODIFY ATTRIBUTE to the type body
                if (typeBody.toUpperCase().contains("MODIFY ATTRIBUTE")) {
                    // For ALTER TYPE T1 MODIFY ATTRIBUTE NAME VARCHAR2(60) CASCADE, attribute is "
                    // NAME VARCHAR2(60) " and the part before the parenthesis is " NAME VARCHAR2".
                    // The first " NAME VARCHAR2(n)" in the stored CREATE body, such as " NAME
                    // VARCHAR2(30)", takes the new length. Without CASCADE, attribute runs to the
                    // end of the body.
                    int index = typeBody.toUpperCase().indexOf("CASCADE");
                    if (index == -1) {
                        index = typeBody.length();
                    }
                    String attribute = typeBody.substring(typeBody.toUpperCase().indexOf("ATTRIBUTE") + "ATTRIBUTE".length(), index);
                    String attributeWithOutLength = attribute.substring(0, attribute.indexOf("("));
                    lastObjType.replaceBody(lastObjType.getBody().replaceFirst(attributeWithOutLength + "\\([0-9]+\\)", attribute));
                }
            }
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }
    }

    @Override
    protected String getTablesObjectTypeNames() throws SQLException
    {
        writeLog("Getting Tables Object Type Names...");
        ResultSet rs = null;
        StringBuilder sb = new StringBuilder();

        try
        {
            getTablesObjectTypeNames.setString(1, schema.getName());
            getTablesObjectTypeNames.setString(2, schema.getName());
            rs = getTablesObjectTypeNames.executeQuery();

            String objTypeName = null;
            // Builds a quoted list such as 'ADDR_T','PHONE_T' with one entry per column row, so a
            // type used by several columns appears several times.
            if (rs.next()) {
                objTypeName = "'" + rs.getString("data_type") + "'";
                sb.append(objTypeName);
                while (rs.next()) {
                    objTypeName = rs.getString("data_type");
                    sb.append(",'").append(objTypeName).append("'");
                }
            }
        }

        finally
        {
            MTKConnection.closeResultSet(rs);
        }

        return sb.toString();
    }

    @Override
    public boolean supportsSynonyms()
    {
        return false;
    }

    @Override
    public String getVersion() throws SQLException
    {
        return "";
    }

    /**
     * Decides whether an identifier needs double quotes. In ora-case mode the answer is yes.
     * Otherwise null gives no, a name containing a lower-case letter gives yes, and an upper-case
     * name that is not a valid source identifier gives yes. A valid upper-case name gives yes only
     * when it fails the target checks, so Orders gives true.
     */
    @Override
    public boolean isCaseSensitive(String identifierName, MTKConstants.ObjectTypes identifierSchemaType)
    {
        if (MigrationToolkit.isUseOraCase()) {
            return true;
        } else {
            if (identifierName == null)
                return false;

            if (identifierName.equals(identifierName.toUpperCase())) {
                if (Utility.isValidOracleIdentifier(identifierName)) {
                    // With keyword escaping on, the check takes the object type into account;
                    // without it, only the identifier pattern is tested.
                    if (MigrationToolkit.escapeKeywords)
                        return !Utility.isValidEDBIdentifier(identifierName, identifierSchemaType);
                    else
                        return !Utility.hasValidEDBIdentifierPattern(identifierName);
                } else {
                    // Not a valid Oracle identifier, so it needs quoting.
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    public void executeScript(String sql) throws MTKException {
        Statement stmt = null;

        try {
            // An empty script runs nothing. Otherwise the parts run in order on one Statement. The
            // first SQLException stops the rest and is rethrown wrapped in MTKException, and the
            // statement is closed either way.
            if(sql.compareTo("") != 0) {
                stmt = dbConn.createStatement();
                String[] arrSQL = sql.split(SQL_STATEMENT_DELIMITER);
                for(String strSQL : arrSQL) {
                    stmt.execute(strSQL);
                }
            }
        }
        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            MTKConnection.closeStatement(stmt);
        }
    }

    @Override
    public void disableTableConsts(Table table) throws MTKException {
        Constraint constraint = null;
        String tableName, constName;

        try {
            // The constraint list is cleared before and after the loop, so while the loop runs it
            // holds only this table's constraints and nothing is left behind for later callers.
            schema.clearConstraintsList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());

            // The table name goes in as a single-quoted literal, such as 'ORDERS', for the
            // list-based getConstraints.
            getConstraints("'" + tableName + "'", false);

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for(int i = 0; i < schema.getConstraints().size(); i++) {
                constraint = schema.getConstraints().get(i);
                constName = constraint.getName();

                if (isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE))
                    constName = "\"" + constName + "\"";

                // Each constraint is disabled with CASCADE.
                executeScript("ALTER TABLE " + tableName + " DISABLE CONSTRAINT " + constName + " CASCADE");
            }
        }

        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearConstraintsList();
        }
    }

    @Override
    public void disableTableIndexesDefs(Table table) throws MTKException {
        Index index = null;
        String tableName, indexName;

        try {
            schema.clearIndexesList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());

            getIndexes("'" + tableName + "'");

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for(int i = 0; i < schema.getIndexes().size(); i++) {
                index = schema.getIndexes().get(i);
                indexName = index.getName();

                if (isCaseSensitive(indexName, MTKConstants.ObjectTypes.TABLE))
                    indexName = "\"" + indexName + "\"";

                // Runs ALTER INDEX ... UNUSABLE for each index the catalog query found on this
                // table. enableTableIndexesDefs reverses this with REBUILD.
                executeScript("ALTER INDEX " + indexName + " UNUSABLE");
            }
        }

        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearIndexesList();
        }
    }

    @Override
    public void disableTableConstsAndIndexes(Table table) throws MTKException {
        // Constraints are disabled before indexes are marked unusable.
        disableTableConsts(table);
        disableTableIndexesDefs(table);
    }

    @Override
    public void enableTableConsts(Table table) throws MTKException {
        Constraint constraint = null;
        String tableName, constName;

        try {
            schema.clearConstraintsList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
            getConstraints("'" + tableName + "'", false);

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for (int i = 0; i < schema.getConstraints().size(); i++) {
                constraint = schema.getConstraints().get(i);
                constName = constraint.getName();

                if (isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE))
                    constName = "\"" + constName + "\"";

                // Constraints are re-enabled without CASCADE.
                executeScript("ALTER TABLE " + tableName + " ENABLE CONSTRAINT " + constName);
            }
        }

        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearConstraintsList();
        }
    }

    /***
     * Rebuilds the indexes of the passed table.
     * @param table
     * @throws MTKException
     ***/
    @Override
    public void enableTableIndexesDefs(Table table) throws MTKException {
        Index index = null;
        String tableName, indexName;

        try {
            schema.clearIndexesList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
            getIndexes("'" + tableName + "'");

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for(int i = 0; i < schema.getIndexes().size(); i++) {
                index = schema.getIndexes().get(i);
                indexName = index.getName();

                if (isCaseSensitive(indexName, MTKConstants.ObjectTypes.TABLE))
                    indexName = "\"" + indexName + "\"";

                executeScript("ALTER INDEX " + indexName + " REBUILD");
            }
        }
        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearIndexesList();
        }
    }

    @Override
    public void enableTableConstsAndIndexes(Table table) throws MTKException 
    {

        // Constraints are enabled before indexes are rebuilt.
        enableTableConsts(table);
        enableTableIndexesDefs(table);
    }
    
    /**
     * Drops the constraints of a given table, except the system generated NOT NULL checks.
     *
     * @param table the table whose constraints are dropped
     */
    protected void dropTableConsts(Table table) throws MTKException
    {
    	try
        {
	      
	        schema.clearConstraintsList();
	        String tableName= Utility.removeEnclosingQuotes(table.getORACompatibleName());
	        
	        // Generate the Constraint meta information from our current database connection.
	        getConstraints("'" + tableName + "'", false);
	        if(isCaseSensitive(tableName,MTKConstants.ObjectTypes.TABLE))
	            tableName ="\"" + tableName + "\"";
	            
		    for (int i = 0; i < schema.getConstraints().size(); i++)
		    {
		        Constraint constraint = schema.getConstraints().get(i);

		        // System-generated checks whose condition contains IS NOT NULL are kept and not
		        // dropped.
		        if(constraint.isSystemGenerated() && constraint.getSearchCondition()!= null && constraint.getSearchCondition().contains("IS NOT NULL"))
			        continue;
		        String constName = constraint.getName();
		       

		        if(isCaseSensitive(constName,MTKConstants.ObjectTypes.TABLE))
		            constName ="\"" + constName + "\"" ;
		        
	     	    // A dropped check constraint is recorded on the table through setHasCheckConst.
	     	    if (constraint.getType() == 'C')
	                table.setHasCheckConst(true);
	            
		        try
		        {
		            executeScriptValidated("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constName + " CASCADE");
		        }
		        catch(MTKException  me){
		        	// The exception is caught either way and the loop continues. Only SQLState
		        	// 72000 is logged, as a warning.
		        	if(((SQLException)me.getCause()).getSQLState()!= null && ((SQLException)me.getCause()).getSQLState().equals("72000"))
		        		Logger.getLogger(MetaData.class.getName()).log(
		  	                  Level.WARNING, me.getMessage());
		        }
	
		    }
        }
        catch(SQLException se)
        {
        	throw new MTKException(se);
        }
        finally
        {
        	schema.clearConstraintsList();
        }
    }

    /**
     * Drops all of the indexes for a given table.
     *
     * @param table the table whose indexes are dropped
     */
    @Override
    public void dropTableIndexesDefs(Table table) throws MTKException
    {
    	try
    	{
    		schema.clearIndexesList();
	        String tableName= Utility.removeEnclosingQuotes(table.getORACompatibleName());
	        
	        // Generate the Index meta information from our current database connection.
	        getIndexes("'" + tableName + "'");
	        if(isCaseSensitive(tableName,MTKConstants.ObjectTypes.TABLE))
	            tableName ="\"" + tableName + "\"";
		    for (int i = 0; i < schema.getIndexes().size(); i++)
		    {
		        Index index = schema.getIndexes().get(i);
		        String indexName = index.getName();
		      
	    		if(isCaseSensitive(indexName,MTKConstants.ObjectTypes.TABLE))
	                indexName ="\"" + indexName +  "\"";
			    
	    		// A DROP INDEX failure is not caught here; it ends the loop as an MTKException.
	    		executeScriptValidated("DROP INDEX " + indexName);
		    }
    	}
    	catch(SQLException se)
        {
        	throw new MTKException(se);
        }
        finally
        {
        	schema.clearIndexesList();
        }
    }
    
    @Override
    public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException
    {
        // Constraints are dropped before indexes.
        dropTableConsts(table);
        dropTableIndexesDefs(table);
    }


    @Override
    public String[] getSchemas() throws SQLException
    {
    	String excludes = "'ANONYMOUS','APEX_PUBLIC_USER','APEX_030200','APEX_040000','APEX_040200','APPQOSSYS','AUDSYS','CTXSYS','DMSYS','DBSNMP','DIP','DMSYS','DVF','DVSYS','EXFSYS','FLOWS_FILES','FLOWS_020100','GSMADMIN_INTERNAL','GSMCATUSER','GSMUSER','LBACSYS','MDDATA','MDSYS','MGMT_VIEW','OJVMSYS','OLAPSYS','ORDPLUGINS','ORDSYS','ORDDATA','OUTLN','ORACLE_OCM','OWBSYS','OWBYSS_AUDIT','RMAN','SI_INFORMTN_SCHEMA','SPATIAL_CSW_ADMIN_USR','SPATIAL_WFS_ADMIN_USR','SYS','SYSBACKUP','SYSDG','SYSKM','SYSTEM','SYSMAN','TSMSYS','WKPROXY','WKSYS','WK_TEST','WMSYS','XDB','XS$NULL','DBSFWUSER','GGSYS','REMOTE_SCHEDULER_AGENT','ADMIN','SYSRAC','SYS$UMF','RDSADMIN','RQSYS', 'PDBADMIN'";
    	Statement   stmt = null;
        ResultSet   rs = null;

        try 
        {
           stmt = conn.getConnection().createStatement();
           // Lists users visible in all_users, minus a fixed exclusion list, sorted by name.
           rs = stmt.executeQuery("select username from all_users where username not in (" + excludes + ") order by username");
           ArrayList<String> list = new ArrayList<String>();
           while (rs.next()) 
           {
              list.add(rs.getString(1));
           }
           return list.toArray(new String[0]);
        } 
        finally 
        {
          MTKConnection.closeResultSet(rs);
          MTKConnection.closeStatement(stmt);
        }
     }
    /**
     * creates the prepared statement for getting database link info.
     */
    @Override
    protected void initDBLinkStatement() throws SQLException
    {
        // There is no owner filter: every link the connected user can see is read.
        getDBLinksStr = "select owner, db_link, username,host from all_db_links";
        getDBLinks = dbConn.prepareStatement(getDBLinksStr);
    }
    /**
     * Load the database link definitions using the prepared statement.
     */
    @Override
    protected void getDBLinks() throws SQLException
    {
        
        writeLog("Getting DBLinks Definitions");
        ResultSet rs = null;
        try
        {
            // The statement has no parameters, so it is executed as prepared.
            rs = getDBLinks.executeQuery();
            while (rs.next())
            {
                DBLink dbLink = new DBLink();
    
                dbLink.setOwner(rs.getString("owner"));
                dbLink.setName(rs.getString("db_link"));
                dbLink.setUserName(rs.getString("username"));
                dbLink.setHost(rs.getString("host"));
        
                schema.addDBLink(dbLink);
            }
        }
        finally
        {
        	MTKConnection.closeResultSet(rs);
            
        }
    }
    /**
     * Load the metadata definition for each role contained in the database/schema being
     * migrated.
     *
     */
    @Override
    protected void getRoles() throws SQLException
    {

        writeLog("Getting Roles Definitions...");
        ResultSet rs = null;
        
        PreparedStatement psUserPrivs = null;
        ResultSet rsUserPrivs         = null;
        
        try
        {
        	// The role-grant statement is prepared once per call and rebound for each role.
        	psUserPrivs = conn.getConnection().prepareStatement(userPrivQuery);
            rs = getRoles.executeQuery();
            Role role = null;
            while (rs.next())
            {
                role = new Role();
                String roleName = rs.getString("role");
               
                role.setRoleName(roleName);
                
                // A role name that needs quotes under source rules, or any role in ora-case mode,
                // is stored quoted unless already quoted.
                boolean isCaseSensitive = Utility.isCaseSensitive(role.getName(),MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.TABLE);
                if (isCaseSensitive || MigrationToolkit.isUseOraCase())
                {
                    String roleName1 = role.getName();
                    if(!Utility.isDoubleQuoteEnclosed(roleName1))
                    {
                    	roleName1 = "\"" + roleName1 +  "\"";
                    	role.setRoleName(roleName1);
                    }
                }
                String passwordRequired = rs.getString("password_required");
                if (passwordRequired != null)
                {
                    if (passwordRequired.equalsIgnoreCase("yes"))
                    {
                        role.setPasswordRequired(true);
                    }
                    else
                    {
                        role.setPasswordRequired(false);
                    }
                }
                // The catalog name, not the quoted form, is bound as the grantee.
                psUserPrivs.setString(1, roleName);
                rsUserPrivs = psUserPrivs.executeQuery();
                while(rsUserPrivs.next()){
                	String grantedRole = rsUserPrivs.getString("granted_role");
    	
                	// A role that has been granted DBA is marked as dba.
                	if(grantedRole.trim().equalsIgnoreCase("dba")){
                		role.setDba(true);
                	}

                }
                schema.addRole(role);            
            }
        }
        finally
        {
       	 MTKConnection.closeResultSet(rs);
       	 MTKConnection.closeResultSet(rsUserPrivs);
		 MTKConnection.closeStatement(psUserPrivs);    
        }
    }
    
    @Override
    protected void initRoleStatement(String commaSepRoleNames) throws SQLException
    {
        // Selects roles from dba_roles minus a fixed list of built-in roles. The optional list is
        // pasted in as quoted SQL text.
        getRolesStr = "select role, password_required from dba_roles "+
                "where role not in ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA'," +
                "'CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR'," +
                "'PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE'," +
                "'AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE'," +
                "'EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT'," +
                "'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS',"
                +"'GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV',"
                +"'JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY',"
                +"'LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS'," +
                "'RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000'," +
                "'SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE'," +
                "'DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK'," +
                "'XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE'," +
                "'HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES'," +
                "'XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN'," +
                "'AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE'," +
                "'PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN'," +
                "'XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE'," +
                "'RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL'," +
                "'GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN'," +
                "'OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN'," +
                "'CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE'," +
                "'DBSNMP','LBACSYS'," +
                "'DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR'," +
                "'DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN'," +
                "'DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP'," +
                "'DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER'," +
                "'APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT'," +
                "'DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD'," +
                "'SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP'," +
                "'DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN')";
        
        
        if(commaSepRoleNames!=null)
        	getRolesStr += (" AND role in (" + commaSepRoleNames  + ")");
        getRoles = conn.getConnection().prepareStatement(getRolesStr);
    }
    
    /**
     * Load the metadata definition for each user contained in the database/schema being
     * migrated. Users granted PDB_DBA are skipped.
     *
     */
    @Override
    protected void getUsers() throws SQLException
    {
        writeLog("Getting Users Definitions...");
        ResultSet rs = null;
        PreparedStatement user_privileges = null;
        ResultSet rs_priv = null;
        try {
        // getUsers must already have been prepared by initUserStatement. This statement binds one
        // user at a time.
        user_privileges = conn.getConnection().prepareStatement(userPrivQuery);
        rs = getUsers.executeQuery();
        User user = null;
        boolean isUserPDBAdmin = false;
        while (rs.next())
        {
            user = new User();
            String username=rs.getString("username");			
            user.setName(username);
            user_privileges.setString(1, username);

            rs_priv = user_privileges.executeQuery();
            while(rs_priv.next())
           {
	                	String grantedRole = rs_priv.getString("granted_role");
	        	        	
	                	// A PDB_DBA grant ends the scan for that user. The flag, reset below, then
	                	// skips the user entirely.
	                	if(grantedRole.equalsIgnoreCase("PDB_DBA")){
	                		isUserPDBAdmin = true;
	                		break;
	                	}
	
	                	// A user that has been granted DBA is marked as dba.
	                	if(grantedRole.trim().equalsIgnoreCase("dba")){
	                		user.setDba(true);
	                	}
	
            }
                
           if(isUserPDBAdmin){
               isUserPDBAdmin = false;
               continue;
           }
      
            // profile comes from the user row of the joined dba_profiles query.
            String profile = rs.getString("profile");
            user.setProfile(profile);
           
	    	// User names follow the same quoting rule as roles.
	    	boolean isCaseSensitive = Utility.isCaseSensitive(user.getName(), MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.TABLE);
	        if (isCaseSensitive || MigrationToolkit.isUseOraCase())
	        {
	            String uName = user.getName();
	            if(!Utility.isDoubleQuoteEnclosed(uName))
	            {
	        	  	uName = "\"" + uName +  "\"";
	        	 	user.setName(uName);
	            }

	        }
            rs_priv.close();
            schema.addUser(user);
    
        }
        } 

		finally {

		 MTKConnection.closeResultSet(rs);
		 MTKConnection.closeResultSet(rs_priv);
		 MTKConnection.closeStatement(user_privileges);              
		}
    }
    
    @Override
    public boolean isPDBAdminSchema(String schemaName) throws SQLException{
    	boolean isPDBAdmin = false;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	try {
			// Returns true when DBA_ROLE_PRIVS has a PDB_DBA grant to the schema.
			stmt = conn.getConnection().prepareStatement("SELECT GRANTEE FROM DBA_ROLE_PRIVS WHERE GRANTED_ROLE = 'PDB_DBA' AND GRANTEE = ?");
			stmt.setString(1, schemaName);
	    	
	    	rs = stmt.executeQuery();
	    	isPDBAdmin = rs.next();
		}
		catch (SQLException sqle){

			// ORA-00942: the view is not accessible, treat as not an admin schema
			if(sqle.getErrorCode() != 942){	
				// Other errors are logged as warnings, and the answer stays false.
				Logger.getLogger(MetaData.class.getName()).log(
		                Level.WARNING, sqle.getMessage());
			}
		}
    	finally
    	{

	   	 MTKConnection.closeResultSet(rs);          
	   	 MTKConnection.closeStatement(stmt);
    	}
	    	 
    	return isPDBAdmin;
    	
    }

   /**
    * prepares our statement used to find users.
    */
    @Override
    protected void initUserStatement(String commaSepUserNames) throws SQLException
    {
      // Joins each user to the PASSWORD_LIFE_TIME row of its profile, so one row per user comes
      // back, with the profile in column 3. System users and names starting with FLOWS are
      // excluded.
      getUsersStr = "select u.username,u.account_status,p.profile, p.resource_name,p.limit from dba_users u, dba_profiles p where UPPER(username) not in ('DIP','EXFSYS','SYS','SYSTEM','OUTLN', 'MDSYS','CTXSYS','XDB','ANONYMOUS','REPADMIN', 'DBSNMP','LBACSYS','MDDATA','MGMT_VIEW','OLAPSYS','ORDSYS','ORDPLUGINS', 'OWBSYS','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY', 'TIMESERIES_DEVELOPER','TIMESERIES_DBA','SNMPAGENT','OSE$HTTP$ADMIN', 'AURORA$ORB$UNAUTHENTICATED','MTSSYS','AURORA$JIS$UTILITY$','TSMSYS','PUBLIC',  'DMSYS','SI_INFORMTN_SCHEMA','SYSMAN','WK_TEST','WKSYS','WKPROXY','WMSYS',  'GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS',  'SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER',  'SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF', 'APEX_040000','DBSFWUSER','GGSYS','REMOTE_SCHEDULER_AGENT','ADMIN','SYSRAC','SYS$UMF','RDSADMIN', 'RQSYS') and upper(username) not like 'FLOWS%' and p.profile = u.profile and resource_name ='PASSWORD_LIFE_TIME'";

       if(commaSepUserNames!=null)
    	   getUsersStr += (" AND u.username in (" + commaSepUserNames  + ")");
       getUsers = conn.getConnection().prepareStatement(getUsersStr);
    }
    
    /**
     * Load the metadata definition for each profile contained in the database being migrated.
     * The functions used as 'PASSWORD_VERIFY_FUNCTION' are captured, and those that were not
     * migrated as part of function migration get a warning in the log.
     */
    @Override
    protected void getProfileResources() throws SQLException
    {
        writeLog("Getting Profile Resource Definitions...");
        ResultSet rs = null;
        List<String> functionList = new ArrayList<String>();
        try
        {
	        // getProfiles is closed and nulled after use below, so a repeated call prepares it
	        // again from getProfilesStr.
	        if (getProfiles == null)
	        {
	            getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
	        }
	        // Hold on to all resources before we sort them into profiles.
	        List<ProfileResource> resources = new ArrayList<ProfileResource>();
	        rs = getProfiles.executeQuery();
	        while (rs.next())
	        {
	            ProfileResource resource = new ProfileResource();
	            String profile = rs.getString("profile");
	          
				// ORA_STIG_PROFILE rows and INACTIVE_ACCOUNT_TIME resources are skipped.
				if(profile.equalsIgnoreCase("ORA_STIG_PROFILE") || rs.getString("resource_name").equals("INACTIVE_ACCOUNT_TIME"))
					continue;				
	    	   resource.setProfile(profile);
	
	           resource.setResourceType(rs.getString("resource_type"));
	            String resourceName = rs.getString("resource_name");
	            resource.setResourceName(resourceName);
	            String limit = rs.getString("limit");
	            resource.setLimit(limit);
	            resources.add(resource);
	            // Verify functions other than DEFAULT, NULL and the four listed names are
	            // collected once each for the warning step below.
	            if("PASSWORD_VERIFY_FUNCTION".equalsIgnoreCase(resourceName) && !"DEFAULT".equalsIgnoreCase(limit)
	            && !"NULL".equalsIgnoreCase(limit) && !limit.equalsIgnoreCase("verify_function") && !limit.equalsIgnoreCase("verify_function_11G") 
	            && !limit.equalsIgnoreCase("ora12c_verify_function") && !limit.equalsIgnoreCase("ora12c_strong_verify_function")
	            && !functionList.contains(limit))
	            {
	            	functionList.add(limit);
	            }
	        }
	        // These are closed and nulled here so the finally block does not close them again.
	        rs.close();
	        rs=null;
	        getProfiles.close();
	        getProfiles = null;
	        
	        // Sort the profile resources under their appropriate Profile
	        Profile profile = null;       
	        List<String> actualProfiles=new ArrayList<String>();
	        // Rows come ordered by profile, so a new Profile starts whenever the name changes.
	        // Rows P1, P1, P2 give two profiles, with two resources and one resource.
	        for (ProfileResource resource : resources)
	        {
	            String profileName = resource.getProfile();	         
				actualProfiles.add(profileName);           
	            if ((profile == null) || (!profileName.equalsIgnoreCase(profile.getProfileName())))
	            {
	                profile = new Profile();
	                profile.setProfileName(profileName);
	                schema.addProfile(profile);
	            }
	            profile.addResource(resource);
	        }

	        // Requested names are compared upper-cased with their quotes removed, so 'p1','P2'
	        // becomes P1 and P2. A name with no rows that is not excluded is reported as unknown.
	        if (savedProfileList != null)
	        {
	        	 String candidates = savedProfileList.replace("'", "").toUpperCase();
		         String[] requestedProfiles = candidates.split(",");
		         for(String profileName  : requestedProfiles)
		         {
		        	 if(!actualProfiles.contains(profileName) && !isExcludedProfile(profileName))
		        	 {
						 String[] rbParameters = new String[1];
	                     rbParameters[0] = profileName;

		        		 System.out.println(ErrorCodes.getMessage(ErrorCodes.Code.ERR_UNKNOWN_PROFILE_CANNNOT_BE_MIGRATED,rbParameters,true));
		        	 }
		         } 
	        }
	       
           // Functions already in the schema's function list are not reported. The rest get a
           // printed and logged warning through addVerifyFunctions.
           if (functionList.size()>0)
            {
        	   	FunctionList fl = schema.getFunctions();
        	   	List<String>migratedFunctions;
        	   	if(fl!=null)
        	   		migratedFunctions = fl.getFunctionNames();
        	   	else
        	   		migratedFunctions = new ArrayList<String>();
        	   	List<String> requiredFunctions = new ArrayList<String>(functionList.size());
        	   	for(String name:functionList)
        	   	{
        	   		if(!migratedFunctions.contains(name))
        	   		{
        	   			requiredFunctions.add(name);
        	   			migratedFunctions.add(name);
        	   		}
        	   	}
        	   	if(requiredFunctions.size()>0)
        	   	{
	                ProfileList profiles = schema.getProfiles();
	                Profile firstProfile = profiles.get(0);
	                addVerifyFunctions(firstProfile,requiredFunctions);
        	    }
            }
        }
       finally
       {
       	 MTKConnection.closeResultSet(rs);  
       	 if(getProfiles != null){
       		MTKConnection.closeStatement(getProfiles); 
       		 getProfiles = null;
       	 }
       }
    }
    
    private void addVerifyFunctions(Profile profile ,List<String> functionNames)throws SQLException{
    	
    		for (String functionName: functionNames)
    		{
    			
    			String[] rbParameters = new String[1];
    			rbParameters[0] = functionName;
    			String warning = ErrorCodes.getMessage(ErrorCodes.Code.WRN_PROFILE_PASSWORD_VERIFY_FUNCTION_MUST_BE_EXPLICITLY_MIGRATED,rbParameters,true);
    			System.out.println(warning);
    			writeLog(warning);
    		}
    	
    }
    
    /**
     * The profile list last used to filter the query, kept so getProfileResources can report
     * requested profiles that returned no rows. It is null when no filter was applied.
     */
    private String savedProfileList = null;
    /**
     * Quoted, comma-joined exclusions, used both in the query's NOT IN and by isExcludedProfile.
     */
    final String excludedProfiles = "'DEFAULT',"  + "'MONITORING_PROFILE'";
    
    /**
     * prepares our statement used to find profiles.
     */
    @Override
    protected void initProfileStatement(String commaSepProfileNames,String migratedSchemaName) throws SQLException
    { 
    	// getProfilesStr starts with password resources only; the filters are appended below.
    	defaultUser = migratedSchemaName;
        getProfilesStr = "select profile, resource_type, resource_name, limit from dba_profiles where resource_type = 'PASSWORD'";
        
        // Unless all profiles are imported, the caller's list is replaced by the configured
        // profile names plus the profiles of the selected users. A null result means no IN filter.
        if(!MigrationToolkit.getInstance().isImportAllProfiles()){
        	commaSepProfileNames = addUserReferencedProfileNames();
        	
        }
        if(commaSepProfileNames!=null)
       	 getProfilesStr += (" AND profile in (" + commaSepProfileNames.toUpperCase()  + ")");
        
        if(commaSepProfileNames!=null)
       	 savedProfileList =commaSepProfileNames;
        else
       	 savedProfileList = null;
       
       
       getProfilesStr += (" AND profile not in (" + excludedProfiles.toUpperCase()  + ")");
   		
       	// getProfileResources relies on the ordering by profile to group rows into profiles.
       	getProfilesStr += " order by profile, resource_name";        
        getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
    }

    private String addUserReferencedProfileNames()
    {
        MigrationToolkit mtk = MigrationToolkit.getInstance();

        List<String> profileNames = new ArrayList<>();
        String[] profileNamesArray = mtk.getProfileNames();

        if(profileNamesArray != null)
        {
            Collections.addAll(profileNames,profileNamesArray);
        }

        // Configured names are upper-cased so that the contains test below matches catalog
        // spellings.
        for(int idx=0; idx < profileNames.size(); ++idx)
        {
            profileNames.set(idx,profileNames.get(idx).toUpperCase());
        }

        ResultSet rs = null;
        try
        {
            String[] userNamesArray = mtk.getUserNames();

            // Make sure the default user is part of the user list
            if(defaultUser!=null)
            {
                // defaultUser is appended unless an upper-case match is already present. When no
                // user list is configured, it becomes the whole list.
                if(userNamesArray != null)
                {
                    for(int i=0; i<userNamesArray.length; ++i)
                        userNamesArray[i] = userNamesArray[i].toUpperCase();

                    List<String> userNames = new ArrayList<>(userNamesArray.length+1);
                    Collections.addAll(userNames, userNamesArray);

                    if(!userNames.contains(defaultUser.toUpperCase()))
                    {
                        userNames.add(defaultUser);
                        userNamesArray = userNames.toArray(new String[0]);
                    }
                }
                else
                    userNamesArray = new String[]{defaultUser};
            }

            // This replaces the getUsers statement with one filtered to these users.
            initUserStatement(mtk.getCommaSepObjectNames(userNamesArray, MTKConstants.ObjectTypes.USER, false));

            rs = getUsers.executeQuery();

            while(rs.next())
            {
                // Column 3 is the user's profile; each new profile name is added once.
                String profileName = rs.getString(3);

                if(profileName!=null && !profileNames.contains(profileName))
                    profileNames.add(profileName);
            }
        }
        catch (SQLException e)
        {
            // A query failure is printed, and the names gathered so far are used.
            e.printStackTrace();
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }

        // With no names the method returns null, which leaves the profile query unfiltered.
        if(profileNames.size() < 1)
        {
            return null;
        }

        return mtk.getCommaSepObjectNames(profileNames.toArray(new String[0]), MTKConstants.ObjectTypes.PROFILE, false);
    }

    /**
     * Matches the quoted, upper-cased name as a substring of the exclusion text, so
     * monitoring_profile gives true.
     */
    private boolean isExcludedProfile(String profileName)
    {
        return (excludedProfiles.toUpperCase().contains(
                        "'" + profileName.toUpperCase() + "'"))
                ;
    }

    /**
     * Builds one query with three UNION arms. They cover object privileges from dba_tab_privs
     * joined to all_objects, role grants from dba_role_privs, and ANY TABLE or ANY SEQUENCE system
     * privileges from DBA_SYS_PRIVS. Built-in grantees and owners are excluded. The system arm
     * also covers roles already in the schema, so roles must be loaded before this runs.
     */
    @Override
    protected void initGrantStatement(String []commaSepUserNamesArray) throws SQLException
    {
        getGrantsStr = "select GRANTEE ,dba_tab_privs.OWNER,TABLE_NAME OBJECT_NAME,GRANTOR,PRIVILEGE,GRANTABLE,HIERARCHY, 'OBJECT' ROLE_TYPE,all_objects.object_type from dba_tab_privs,all_objects  where grantee NOT IN ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN') and privilege in ('SELECT','INSERT','UPDATE','DELETE','REFERENCES','ALL','EXECUTE')  and dba_tab_privs.owner not in ('SYSMAN','OLAPSYS','WMSYS','EXFSYS','DMSYS','ORDSYS','SYS','SYSTEM','FLOWS_FILES','MDSYS','OMWB','OMWB_EMULATION','CTXSYS','XDB', 'GSMADMIN_INTERNAL',  'DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER', 'SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF', 'LBACSYS','DBSFWUSER','GGSYS','REMOTE_SCHEDULER_AGENT','ADMIN','SYSRAC','SYS$UMF','RDSADMIN') "
                + "and upper(dba_tab_privs.owner) not like 'FLOWS%'  and upper(grantee) not like 'FLOW%'  and upper(dba_tab_privs.owner) not like 'APEX%' ";

        // Add filter for DB Objects, in IN lists of at most 999 entries
        StringBuffer dbObjectsToMigrate = new StringBuffer();
        MigrationToolkit mtk = MigrationToolkit.getInstance();
        // Offline migrations consider all objects; online ones consider only objects whose
        // migration succeeded.
        List<MigrationObject> migrationObjects = (mtk.offlineMigration())?((mtk.getAllObjects())):(mtk.getFilteredMigrationObjects(MigrationObject.Status.SUCCESS));
        int count = 0;
        int totalCount = 0;

        if(migrationObjects.size() > 0)
        {
            getGrantsStr += " AND (";
            for(MigrationObject migrationObject : migrationObjects)
            {
                // Each object becomes a literal such as 'S1.ORDERS', matched against
                // OWNER||'.'||TABLE_NAME.
                dbObjectsToMigrate.append("'").append(migrationObject.getDBObject().getSchema()).append(".").
                        append(migrationObject.getDBObject().getName()).append("'").append(",");
                ++count;
                ++totalCount;

                // A chunk is written when it reaches 999 entries or when the last object has been
                // added.
                if(count == MAX_EXPRESSION_LIST_SIZE || totalCount == migrationObjects.size())
                {
                    dbObjectsToMigrate.replace(dbObjectsToMigrate.length()-1,
                            dbObjectsToMigrate.length()-1,
                            "");

                    // Double quotes are removed and the trailing comma is cut, so the literal for
                    // a quoted name reads 'S1.Mixed'.
                    String strDbObjects = dbObjectsToMigrate.toString().replace("\"","");
                    strDbObjects = strDbObjects.substring(0,strDbObjects.length()-1);

                    if(strDbObjects.length() > 0)
                    {
                        // Chunks are joined with OR. After the last chunk the trailing OR is
                        // trimmed and the group closed, giving AND ( ... IN ( 'S.A','S.B' )  ) for
                        // two objects, or two IN lists joined by OR for 1000 objects.
                        getGrantsStr += " dba_tab_privs.OWNER||'.'||TABLE_NAME IN ( "
                                        + strDbObjects + " ) OR ";

                        if(totalCount == migrationObjects.size())
                        {
                            getGrantsStr = getGrantsStr.substring(0, getGrantsStr.length() -3);
                            getGrantsStr+=" ) ";
                        }
                    }

                    dbObjectsToMigrate = new StringBuffer();
                    count = 0;
                }
            }
        }

        // Object grants are kept only when the grantor is one of the given users.
        if(commaSepUserNamesArray != null)
        {
            String operator=" AND (";

            for(String commaSepUserNames:commaSepUserNamesArray)
            {
                getGrantsStr += (operator +
                        " grantor in (" + commaSepUserNames + ")");

                operator=" OR ";
            }
            getGrantsStr+=") ";
        }

        // The join to all_objects supplies object_type and drops package bodies and materialized
        // views.
        getGrantsStr += " AND dba_tab_privs.OWNER = all_objects.OWNER "
                + " AND dba_tab_privs.TABLE_NAME = all_objects.object_name "
                + " AND all_objects.object_type NOT IN ('PACKAGE BODY', 'MATERIALIZED VIEW') ";


        // Role grants carry nulls in the object columns and ROLE as ROLE_TYPE, so getGrants can
        // tell the arms apart.
        getGrantsStr += " UNION SELECT GRANTEE, null OWNER, GRANTED_ROLE OBJECT_NAME,null GRANTOR , null PRIVILEGE, null GRANTABLE, null HIERARCHY, 'ROLE' ROLE_TYPE, null OBJECT_TYPE  from sys.dba_role_privs WHERE grantee NOT IN ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN') AND granted_role NOT IN ('SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN')";


        // Role grants are kept only for the given grantees.
        if(commaSepUserNamesArray != null)
        {
            String operator=" AND (";

            for(String commaSepUserNames:commaSepUserNamesArray)
            {
                getGrantsStr += (operator +
                        " grantee in (" + commaSepUserNames + ")");

                operator=" OR ";
            }
            getGrantsStr+=") ";
        }

        /*
         * Prepare comma separated role lists of at most 999 roles each.
         */
        RoleList roleList = this.schema.getRoles();
        // The chunk count is the number of roles divided by 999, rounded up. 1000 roles give two
        // chunks of 999 and 1, and zero roles give an empty array.
        int numberOfRoles = roleList.size();
        int rolesArraySize = numberOfRoles / MAX_EXPRESSION_LIST_SIZE;
        if((numberOfRoles - (rolesArraySize * MAX_EXPRESSION_LIST_SIZE)) > 0)
        {
            rolesArraySize++;
        }
        String[] commaSepRolesArray = new String[rolesArraySize];
        int index = 0;

        count = 0;
        StringBuilder commaSepRoleList = new StringBuilder();

        if(roleList != null)
        {
            if(roleList.size() > 0)
            {
                for(int i=0;i < roleList.size();i++)
                {
                    if(count > 0)
                    {
                        commaSepRoleList.append(",");
                    }
                    // Role names are unquoted here and single-quoted when the IN list is written
                    // below.
                    commaSepRoleList.append(Utility.removeEnclosingQuotes(roleList.get(i).getName()));
                    ++count;
                    if(count == MAX_EXPRESSION_LIST_SIZE)
                    {
                        commaSepRolesArray[index] = commaSepRoleList.toString();
                        commaSepRoleList.setLength(0);
                        ++index;
                        count=0;
                    }
                }
                if(count > 0)
                {
                    commaSepRolesArray[index] = commaSepRoleList.toString();
                }
            }
        }

        // System privileges become OBJECT rows with grantable NO. The CASE maps ANY TABLE to TABLE
        // and ANY SEQUENCE to SEQUENCE.
        getGrantsStr += " UNION \n"
        + "  SELECT GRANTEE,\n"
        + "  NULL OWNER,\n"
        + "  NULL OBJECT_NAME,\n"
        + "  NULL GRANTOR ,\n"
        + "  PRIVILEGE PRIVILEGE,\n"
        + "  'NO' GRANTABLE,\n"
        + "  'NO' HIERARCHY,\n"
        + "  'OBJECT' ROLE_TYPE,\n"
        + "  CASE\n"
        + "    WHEN PRIVILEGE LIKE '%ANY TABLE%'\n"
        + "    THEN 'TABLE'\n"
        + "    WHEN PRIVILEGE LIKE '%ANY SEQUENCE'\n"
        + "    THEN 'SEQUENCE'\n"
        + "  END AS OBJECT_TYPE\n"
        + "FROM SYS.DBA_SYS_PRIVS\n"
        + "WHERE ";

        // The grantee filters open with a parenthesis. If any were written, the operator is left
        // at OR and turned into ) AND to close the group; otherwise the WHERE goes straight to the
        // privilege list. With user list 'A' and no roles: WHERE (grantee in ('A')) AND PRIVILEGE
        // IN (...).
        String operator = "(";

        if(commaSepUserNamesArray != null)
        {
            for(String commaSepUserNames:commaSepUserNamesArray)
            {
                getGrantsStr += (operator +
                        "grantee in (" + commaSepUserNames + ")");

                operator = " OR ";
            }
        }

        if(commaSepRolesArray != null)
        {
            for(String commaSepRoleNames:commaSepRolesArray)
            {
                getGrantsStr += (operator +
                            " grantee in (" + Utility.encloseIdentifiersWithSingleQuotes(commaSepRoleNames) + ")");

                operator = " OR ";
            }
        }


        if(" OR ".equalsIgnoreCase(operator))
        {
            operator = ") AND ";
        }
        else
        {
            operator = " ";
        }

        getGrantsStr += operator +
        "PRIVILEGE IN ('SELECT ANY TABLE','INSERT ANY TABLE','UPDATE ANY TABLE','DELETE ANY TABLE','ALTER ANY SEQUENCE','SELECT ANY SEQUENCE') \n";
        // ORDER BY grantee sorts the whole union.
        getGrantsStr += " order by grantee ";


        getGrants = conn.getConnection().prepareStatement(getGrantsStr);
    }

	@Override
	protected void getGrants() throws SQLException
	{
		writeLog("Getting Grants Definitions...");
		
		ResultSet rs = null;
		String privilege = "";
		// Maps source schema names to target names; used for the owners of object grants.
		Hashtable<String,String> sourceToTargetSchemaMappings = MTKTransformDDL.getSourceToTargetNames();

		try
		{
			rs = getGrants.executeQuery();

			Grant grant = null;
			MigrationToolkit mtk = MigrationToolkit.getInstance();
			
			while (rs.next())
			{
				grant = new Grant();

				grant.setGrantee(rs.getString("GRANTEE"));
				grant.setObjectName(rs.getString("OBJECT_NAME"));
				grant.setObjectType(rs.getString("OBJECT_TYPE"));
				
				// Rows are either role grants or object grants
				if(rs.getString("ROLE_TYPE").equalsIgnoreCase("ROLE"))
					grant.setPrivilegeType(Grant.PRIV_TYPE.ROLE);
				
				if(rs.getString("ROLE_TYPE").equalsIgnoreCase("OBJECT"))
				{
					// For object rows, the owner is mapped to its target name. An owner that is
					// not case-sensitive and maps to its own lower case keeps the source spelling,
					// so APP mapped to app stays APP, while APP mapped to app2 becomes app2.
					grant.setGrantable(rs.getString("GRANTABLE").equalsIgnoreCase("yes"));
					String owner = rs.getString("OWNER");
					String targetOwnerName = owner;
					
					if(owner != null && isCaseSensitive(owner, MTKConstants.ObjectTypes.USER) == false && 
					   sourceToTargetSchemaMappings.get(owner).equals(owner.toLowerCase()))
						targetOwnerName = owner;
					else if(owner != null)
						targetOwnerName = sourceToTargetSchemaMappings.get(owner);

					grant.setOwner(owner != null ? targetOwnerName : null);
					
					grant.setGrantor(rs.getString("GRANTOR"));
					grant.setPrivilege(rs.getString("PRIVILEGE"));
					
					// ANY privileges are rewritten for the target. SELECT ANY TABLE becomes SELECT
					// ON ALL TABLES, and ALTER ANY SEQUENCE becomes UPDATE ON ALL SEQUENCES.
					privilege = rs.getString("PRIVILEGE").trim();
					if(privilege.contains("ANY TABLE"))
						privilege = privilege.replace("ANY TABLE", "ON ALL TABLES");
					else if(privilege.contains("ANY SEQUENCE"))
					{
						privilege = privilege.replace("ANY SEQUENCE", "ON ALL SEQUENCES");
						privilege = privilege.contains("ALTER") ? 
										privilege.replace("ALTER", "UPDATE") :
										privilege;
					}
					grant.setPrivilege(privilege);
				}
				schema.addGrant(grant);

				// A privilege containing ALL on an object grant is repeated once for each schema
				// in getAllSchemaList. Each copy has that schema's target name as owner, chosen by
				// the same rule as above.
				if(!privilege.isEmpty() && privilege.contains("ALL") && grant.getPrivilegeType() == Grant.PRIV_TYPE.OBJECT)
				{
					String[] schemas = mtk.getAllSchemaList();
					String targetOwnerName;
					for(String schemaName : schemas)
					{
						Grant grant1 = new Grant(grant);
						// add an additional grant for each user
						// we add one grant per ALL and user
						if(schemaName != null && isCaseSensitive(schemaName, MTKConstants.ObjectTypes.TABLE) == false && 
						   sourceToTargetSchemaMappings.get(schemaName).equals(schemaName.toLowerCase()))
							targetOwnerName = schemaName;
						else
							targetOwnerName = sourceToTargetSchemaMappings.get(schemaName);

						grant1.setOwner(targetOwnerName);
						schema.addGrant(grant1);
					}
				}
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
	
	/**
	 * JSON maps to VARCHAR for servers below 21; for anything else the method returns null.
	 */
	@Override
	public Column.DataType getTargetDbCompatibleDataType(Column.DataType dataType)
	{
		if(dataType == Column.DataType.JSON)
		{
			int majorVersion = getDBServerMajorVersion();
			if(majorVersion < 21)
				return Column.DataType.VARCHAR;
		}
		return null;
	}
	
    @Override
    public int getDBServerMajorVersion() 
    {
    	// Filled lazily from connection metadata while the field is null. A failure is logged as
    	// SEVERE and the field keeps its value.
    	if(conn != null && dbMajorVersion == null)
    	{
	    	try 
	    	{
	    		dbMajorVersion = conn.getConnection().getMetaData().getDatabaseMajorVersion();
			} 
	    	catch (SQLException ex) 
	    	{
	            Logger.getLogger(MetaData.class.getName()).log(Level.SEVERE, null, ex);
	        }
    	}
    	return dbMajorVersion;
    }

    @Override
    public int getDBServerMinorVersion() 
    {
    	if(conn != null && dbMinorVersion == null)
    	{
	    	try 
	    	{
	    		dbMinorVersion = conn.getConnection().getMetaData().getDatabaseMinorVersion();
			} 
	    	catch (SQLException ex) 
	    	{
	            Logger.getLogger(MetaData.class.getName()).log(Level.SEVERE, null, ex);
	        }
    	}
    	return dbMinorVersion;
    }
	
	/**
	 * This override and the ones below that throw UnsupportedOperationException mark features this
	 * class does not provide.
	 */
	@Override
	protected void initRulesStatement(String commaSepRuleNames) throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void getRules() throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void initGroupsStatement(String commaSepGroupNames) throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void getGroups() throws SQLException 
	{throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	/** Returns name of the Database 
	 * 
	 * Note: Not supported for this database.
	 */
	public String getDatabaseName() 
	{		
		throw new UnsupportedOperationException("Not supported yet.");
	}

	 /**
     * Prepare statement for domains query.
     *
     * @param commaSepDomainNames comma separated domain names
     * @throws SQLException in case of any SQL error.
     */
    @Override
	protected void initDomainsStatement(String commaSepDomainNames) throws SQLException 
    {
    	throw new UnsupportedOperationException("Not supported yet.");    	
	}
    
    
    /**
     * Get table level domain, 
     * 
     * Note: Not supported for this database.
     * 
     */
    @Override
	protected void getDomains() throws SQLException {
    	throw new UnsupportedOperationException("Not supported yet."); 
	}
	
	/**
	 * Prepare statement for Custom Data Type retrieval query.
	 *
	 * @param commaSepTypes comma separated custom data type names
	 * @throws SQLException in case of any SQL error.
	 */
	@Override
	protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
    protected void getCustomDataTypes() throws SQLException
    {
		throw new UnsupportedOperationException("Not supported yet.");
    }	
	
	@Override
	protected void loadTablePrivileges(String commSepTableNames) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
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
	protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException 
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/*Member variables for converting Oracle identifiers to Oracle case*/
	protected static String lastNonIdentifierWord = "";
	/**
	 * Scanner state for convertIdentifiersToOraCase and its helpers: the last word written bare,
	 * and whether the last word was quoted as an identifier. Both are static, so all instances
	 * share them; the converter resets the word at its start but not this flag.
	 */
	protected static boolean wasLastWordIdentifier = false;
	
	/**
	 * convertIdentifiersToOraCase
	 * 
	 * Uppercases the words of the text and encloses identifiers in double quotes.
	 * Quoted text, string literals and comments are kept as they are.
	 * 
	 * @param query the query to convert
	 * @param schemaObjectType the type of the object being converted
	 * @return the converted query
	 */
	protected String convertIdentifiersToOraCase(String query, MTKConstants.ObjectTypes schemaObjectType)
	{
		// Null or empty input is returned as is.
		if (null == query || query.length() == 0)
			return query;
		boolean isTrigger = (schemaObjectType == MTKConstants.ObjectTypes.TRIGGER);
		// Passed to the Parser so that backslashes inside single-quoted literals are not treated
		// as escapes.
		boolean standardConformingStrings = true;
		
		int i, j;
		char [] tokens = query.toCharArray();
		StringBuilder sb = new StringBuilder();
		// j marks the start of the pending word, and processWord flushes characters j to i-1
		// whenever a delimiter is reached. For example, select id from orders gives SELECT "ID"
		// FROM "ORDERS" when SELECT and FROM are in the reserved-word list.
		lastNonIdentifierWord = "";
		//Scan the text, splitting it into words and keeping quoted text and comments unchanged
		for (j=0, i = 0; i < tokens.length; i++) 
		{
			char token = tokens[i];
			
			switch (token) 
			{
				// The pending word is flushed first. The whole literal, quotes included, is then
				// copied unchanged, and scanning resumes after it.
				case '\'':
					processWord(query, sb, i, j, schemaObjectType);
					j = i;	
					i = Parser.parseSingleQuotes(tokens, i, standardConformingStrings);
					//Add the string literal back
					if (i > j) 
					{
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					
					break;
					
				// Quoted identifiers are copied unchanged.
				case '\"':
					processWord(query, sb, i, j, schemaObjectType);
					j = i;
					i = Parser.parseDoubleQuotes(tokens, i);
					//Add the double quoted string back
					if (i > j) {
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					
					break;
				
				// A block comment is copied unchanged.
				case '/':	/*Comments*/
						processWord(query, sb, i, j, schemaObjectType);
						j = i;
						i = Parser.parseBlockComment(tokens, i);
						//Add the block comment back
						if (i > j) 
						{
							sb.append(query.substring(j, i + 1));
							j = i + 1;
						}				
					
					break;
					
				case '-':	/*Comments*/
						// Two dashes start a line comment, which is copied unchanged. A single
						// minus flushes the word and is copied as an operator.
						if(i + 1 < tokens.length && tokens[i+1] == token)
						{
							processWord(query, sb, i, j, schemaObjectType);
							j = i;
							
							i = Parser.parseLineComment(tokens, i);
							
							//Add the line comment back
							if (i > j) 
							{
								sb.append(query.substring(j, i + 1));
								j = i + 1;
							}	
						}
						else
						{
							processWord(query, sb, i, j, schemaObjectType);
							sb.append(token);
							j = i + 1;
						}
					
					break;
					
				default:
					
					// Whitespace ends a word and is copied as it is.
					if(Character.isWhitespace(token))
					{
						//This is the next non whitespace word
						processWord(query, sb, i, j, schemaObjectType);
						sb.append(token);
						j = i + 1;
					} 
					else //We have a non whitespace character
					{
						// For other punctuation, the word plus this character is tested.
						// Characters that keep it a valid identifier let the word keep growing;
						// otherwise the word is flushed and the character copied. So a.b gives
						// "A"."B" when A. fails the check.
						if(!Character.isLetterOrDigit(token))
						{
							if(isTrigger && token == '.')
								//reset if last word
								wasLastWordIdentifier = false;
							
							String word = query.substring(j, i + 1).toUpperCase();
							
							// A word that stays a valid identifier with this character keeps growing;
							// procedures and functions also need a valid PL/SQL object identifier.
							if(!Utility.isValidOracleIdentifier(word))
							{
								//This is the end of the non identifier word
								processWord(query, sb, i, j, schemaObjectType);
								sb.append(token);
								j = i + 1;
							}
							else 
							{
								// Procedures and functions also end the word when it fails the
								// PL/SQL object identifier check.
								if(((schemaObjectType == MTKConstants.ObjectTypes.FUNCTION) || (schemaObjectType == MTKConstants.ObjectTypes.PROCEDURE)))
								{
									if((Utility.isValidOracleIdentifierForPLSQLObjects(word) == false))
									{
										processWord(query, sb, i, j, schemaObjectType);
										sb.append(token);
										j = i + 1;
									}
								}
							}
						}
					}
			}
		

		}
		//Now we have to cover the case where there are no more non words as we read the entire input
		processWord(query, sb, i, j, schemaObjectType);
		return sb.toString();
	}

	private void processWord(String query, StringBuilder sb, int i, int j, MTKConstants.ObjectTypes schemaObjectType) 
	{
		
		// Nothing is written for an empty word, which occurs when two delimiters follow each
		// other.
		if(i > j)
		{
			boolean identifierFound = false;
			String word = query.substring(j, i).toUpperCase();
			// Reserved words, PL/SQL keywords and numbers are written bare in upper case. Trigger
			// headers and bodies are handed to their own helpers.
			if(Utility.isOraSQLReservedWords(word) == true ||
			   Utility.isOraPLSQLKeywords(word))
			{
				sb.append(word);
			} else if((schemaObjectType==MTKConstants.ObjectTypes.FUNCTION 
						|| schemaObjectType==MTKConstants.ObjectTypes.PROCEDURE) 
					&& Utility.isOraPLSQLKeywords(word)) 
			{	
				sb.append(word);
			} else if(Utility.isNumeric(word) == true ) 
			{
				sb.append(word);
			}else if (schemaObjectType == MTKConstants.ObjectTypes.TRIGGER) {				
				processTriggerHeader(word, sb);
				return;
			}else if (schemaObjectType == MTKConstants.ObjectTypes.TRIGGER_BODY) {				
				processTriggerBody(word, sb);
				return;
			}		
			else if ("OF".equals(lastNonIdentifierWord) &&
					("XMLTYPE".equals(word)
					|| (wasLastWordIdentifier && "UNDER".equals(word))) ) {
				sb.append(word);
			}
			else if("XMLTYPE".equals(lastNonIdentifierWord) &&
					("XMLSCHEMA".equals(word) ||
					"ELEMENT".equals(word))
					) {
				sb.append(word);
			}
			else if("XMLSCHEMA".equals(lastNonIdentifierWord) &&
					wasLastWordIdentifier && "ELEMENT".equals(word)) {
				sb.append(word);
			}
			else if (("XMLSCHEMA".equals(lastNonIdentifierWord) || "ELEMENT".equals(lastNonIdentifierWord)) &&
					wasLastWordIdentifier && ("ALLOW".equals(word) || "DISALLOW".equals(word))) {
				sb.append(word);
			}			
			else if(("ALLOW".equals(lastNonIdentifierWord) &&
					("ANYSCHEMA".equals(word) ||
					"NOSCHEMA".equals(word))
					) ) {
				sb.append(word);
			}	
			else if("DISALLOW".equals(lastNonIdentifierWord) &&
					("NOSCHEMA".equals(word))) {
				sb.append(word);
			}
			else if(("WITH".equals(lastNonIdentifierWord) &&
					("OBJECT".equals(word) ||
					"READ".equals(word))
					) ) {
				sb.append(word);
			}
			else if(("OBJECT".equals(lastNonIdentifierWord) &&
					"IDENTIFIER".equals(word))) {
				sb.append(word);
			}
			else if("READ".equals(lastNonIdentifierWord) && "ONLY".equals(word)) {
				sb.append(word);
			}
			else if("OPTION".equals(lastNonIdentifierWord) && "CONSTRAINT".equals(word)) {
				sb.append(word);
			}			
			else {
				// Any other word is treated as an identifier and quoted. The branches above keep
				// multi-word clauses bare by checking the last bare word, as in OF XMLTYPE, ALLOW
				// ANYSCHEMA, WITH OBJECT IDENTIFIER, WITH READ ONLY and OPTION CONSTRAINT.
				sb.append("\"").append(word).append("\"");
				identifierFound = true;
				wasLastWordIdentifier = true;
			}
			
			// lastNonIdentifierWord advances only on bare words. In WITH READ ONLY, WITH lets READ
			// stay bare, and READ then lets ONLY stay bare.
			wasLastWordIdentifier = identifierFound;
			if(!wasLastWordIdentifier)
				lastNonIdentifierWord = word;
			
		}
	}

	/**
	 * Appends a word of a trigger header, quoting it if it is an identifier.
	 * 
	 * @param word the uppercased word
	 * @param sb the output buffer
	 */
	private void processTriggerHeader(String word, StringBuilder sb) 
	{
		boolean identifierFound = false;
		// Reserved words stay bare, AFTER stays bare right after an identifier, and EACH stays
		// bare after a bare FOR. Other words are quoted.
		if(Utility.isOraSQLReservedWords(word) == true)
		{
			sb.append(word);
		} else if(wasLastWordIdentifier && "AFTER".equals(word) ) {
				sb.append(word);
		} else if("FOR".equals(lastNonIdentifierWord) && "EACH".equals(word)){
				sb.append(word);
				
		} else {
			  sb.append("\"").append(word).append("\"");
			  identifierFound = true; 
			  wasLastWordIdentifier = true;
		}
			
		wasLastWordIdentifier = identifierFound;
		if(!wasLastWordIdentifier)
			lastNonIdentifierWord = word;
	}
	
	/**
	 * Appends a word of a trigger body, quoting it if it is an identifier.
	 * 
	 * @param word the uppercased word
	 * @param sb the output buffer
	 */
	private void processTriggerBody(String word, StringBuilder sb) 
	{
		boolean identifierFound = false;
		// In a trigger body, reserved words, BEGIN, END and numbers stay bare, and other words are
		// quoted.
		if(Utility.isOraSQLReservedWords(word) == true)
		{
			sb.append(word);
		} else if(("BEGIN".equals(word) 
				   ||  "END".equals(word) ) ) {
			sb.append(word);
				
		} else if(Utility.isNumeric(word) == true ) {
			sb.append(word);
		} else {
			  sb.append("\"").append(word).append("\"");
			  identifierFound = true; 
			  wasLastWordIdentifier = true;
		}
			
		wasLastWordIdentifier = identifierFound;
		if(!wasLastWordIdentifier)
			lastNonIdentifierWord = word;
	}
	
	/* Advanced Queuing Support Start*/	

	/**
	 * Prepare statement for advanced queue retrieval query.
	 *
	 * @param commaSepQueueNames comma separated queue names
	 * @param commaSepExcludeQueueNames comma separated names of queues to leave out
	 * @throws SQLException in case of any SQL error.
	 */
	@Override
    protected void initAdvancedQueueStatement(String commaSepQueueNames, String commaSepExcludeQueueNames) throws SQLException
	{
		/* Queues owned by the given schema, with the message type of their queue table*/
		getQueuesStr = "SELECT NAME, QUEUE_TYPE, q.QUEUE_TABLE, qt.OBJECT_TYPE, q.OWNER" +
					   " FROM ALL_QUEUES q, ALL_QUEUE_TABLES qt" +
					   " WHERE q.QUEUE_TABLE = qt.QUEUE_TABLE" +
					   " AND q.OWNER = qt.OWNER" +
					   " AND q.OWNER = ? ";
		
		// Include and exclude lists are pasted in as quoted SQL text. There is one placeholder,
		// the owner.
		if (commaSepQueueNames != null)
		{
			getQueuesStr += " AND NAME IN (" + commaSepQueueNames + ")";
		}
		
		if (commaSepExcludeQueueNames != null)
		{
			getQueuesStr += " AND NAME NOT IN (" + commaSepExcludeQueueNames + ") ";
		}
		
		getQueues = conn.getConnection().prepareStatement(getQueuesStr);
	}

    /**
     * Load the advanced queue details for a particular schema
     */
    @Override
    protected void getQueues() throws SQLException
    {
        writeLog("Getting Advanced Queues...");
        ResultSet rs = null;
        try
        {
        	// The statement is closed after each run, so a later call prepares it again from
        	// getQueuesStr.
        	if (getQueues == null)
        	{
        		getQueues = conn.getConnection().prepareStatement(getQueuesStr);
        	}
        	getQueues.setString(1, schema.getName());
            rs = getQueues.executeQuery();
            while(rs.next())
            {
            	AdvancedQueue queue = new AdvancedQueue();

            	String queueType = rs.getString("QUEUE_TYPE");
            	// Exception queues are skipped
        		if(queueType.equals("EXCEPTION_QUEUE"))
        		{
        			continue;
        		}
        		queue.setQueueType(queueType);
            	queue.setQueueName(rs.getString("NAME"));
            	queue.setQueueTable(rs.getString("QUEUE_TABLE"));
            	queue.setQueueMessageType(rs.getString("OBJECT_TYPE"));
            	queue.setOwner(rs.getString("OWNER"));
            	schema.addQueueList(queue);
            }
            // Closed and nulled on success, so the finally block has nothing left to close.
            rs.close();
			rs = null;
			getQueues.close();
			getQueues = null;
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
			if(getQueues != null)
			{
				MTKConnection.closeStatement(getQueues);
				getQueues = null;
			}
        }
    }
    
    protected void initRetrieveParametersDataTypesStatement() throws SQLException
    {
    	getParameterDataTypesStr = "SELECT DATA_TYPE, TYPE_NAME, TYPE_OWNER FROM ALL_ARGUMENTS WHERE OWNER = ? AND OBJECT_NAME = ? AND ARGUMENT_NAME IS NOT NULL ORDER BY POSITION";
    	// Any statement left from an earlier call is closed before a new one is prepared.
    	MTKConnection.closeStatement(getParameterDataTypes);
    	getParameterDataTypes = conn.getConnection().prepareStatement(getParameterDataTypesStr);
    }
    
    /**
     * Find the parameters data type for each stored program.
     * 
     */    
    @Override
    public void retrieveParametersDataTypes(String schemaName, List<String> objectNames, MTKConstants.ObjectTypes objectType) throws SQLException 
    { 
    	// The statement is prepared once per call, in place of the last call's, and reused for
    	// every object name. Only each result set is closed per name.
    	initRetrieveParametersDataTypesStatement();
    	
    	ResultSet rs = null;
    	
    	for(String objName : objectNames) 
        {
    		StringBuilder parametersDataType = new StringBuilder();
    		try
    		{
	    		getParameterDataTypes.setString(1, schemaName);
	    		getParameterDataTypes.setString(2, objName);
	        	rs = getParameterDataTypes.executeQuery();
	
	        	// Named arguments, in position order, build a list such as
	        	// NUMBER,S1.ADDR_T,VARCHAR2, where OBJECT and TABLE arguments are written as
	        	// owner.type.
	        	while(rs.next())
	            {
	        		if ("OBJECT".equalsIgnoreCase(rs.getString("DATA_TYPE")) || "TABLE".equalsIgnoreCase(rs.getString("DATA_TYPE")))
	        			parametersDataType.append(rs.getString("TYPE_OWNER") + "." + rs.getString("TYPE_NAME") + ",");
	        		else
	        			parametersDataType.append(rs.getString("DATA_TYPE") + ",");
	            }	        	
				// The trailing comma is removed, and the list is stored in the static procedure or
				// function parameter map under the name from Utility.getDBObjectName. Objects
				// without named arguments get no entry.
				if(parametersDataType.toString().isEmpty() == false && parametersDataType.toString().contains(","))
				{
					parametersDataType.deleteCharAt(parametersDataType.lastIndexOf(","));
					if(objectType == MTKConstants.ObjectTypes.PROCEDURE)
						Procedure.getProcedureParameterList().put(Utility.getDBObjectName(objName, MTKConstants.ObjectTypes.TYPE), parametersDataType.toString());
					else if (objectType == MTKConstants.ObjectTypes.FUNCTION)
						Function.getFunctionParameterList().put(Utility.getDBObjectName(objName, MTKConstants.ObjectTypes.TYPE), parametersDataType.toString());
				}
    		}
    		finally
    		{
    			MTKConnection.closeResultSet(rs);
    		}
        }
    }
    
    @Override
	protected void loadSchemaPrivileges() 
    {
    	throw new UnsupportedOperationException("Not supported yet."); 
    }
	
    /* Advanced Queuing Support End*/
    
    /**
	 * This method breaks the input array into comma separated lists
	 * of at most 999 names each, for use in "IN" clauses.
	 * 
	 * @param schemaObjectNames Input array of object names
	 * @return Array of Comma Separated object names
	 */
    protected String[] splitListInToOraMaxExpressionLists(String[] schemaObjectNames)
    {
    	// Null or empty input gives null.
    	String[] commaSepObjectArray = null;
    	
    	if(schemaObjectNames != null && schemaObjectNames.length > 0)
    	{
	    	int numberOfObjects = schemaObjectNames.length;
	    	// 2000 names give 2000 / 999 = 2 full chunks plus a remainder of 2, so three entries
	    	// of 999, 999 and 2 names.
	    	int objectArraySize = numberOfObjects / MAX_EXPRESSION_LIST_SIZE;
	    	if((numberOfObjects - objectArraySize * MAX_EXPRESSION_LIST_SIZE) > 0)
	    		objectArraySize++;
	    	
	    	commaSepObjectArray = new String[objectArraySize];
	    	
	    	int index = 0;
	    	int count = 0;
	    	StringBuilder commaSepObjectList = new StringBuilder();
	
	    	for (String schemaObjectName : schemaObjectNames)
	    	{
	    		if (count > 0)
	    		{
	    			commaSepObjectList.append(",");
	    		}
	    		// Each name passes through Utility.removeEnclosingQuotes before it is joined with
	    		// commas.
	    		commaSepObjectList.append(Utility.removeEnclosingQuotes(schemaObjectName));
	    		count ++;
	    		if(count == MAX_EXPRESSION_LIST_SIZE)
	    		{
	    			commaSepObjectArray[index] = commaSepObjectList.toString();
	    			commaSepObjectList.setLength(0);
	    			index++;
	    			count = 0;
	    		}
	    	}
	    	// If names remain after the last full chunk, they are stored as a final, shorter
	    	// chunk.
	    	if(count > 0)
	    	{
	    		commaSepObjectArray[index] = commaSepObjectList.toString();
	    	}
    	} 
    	
    	return commaSepObjectArray;
    }
    
    @Override
    public void loadDatabaseReservedKeywords() throws SQLException
    {
    	throw new UnsupportedOperationException("Not supported yet."); 
    }

}
