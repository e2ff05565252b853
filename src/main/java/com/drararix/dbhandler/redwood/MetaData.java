package com.drararix.dbhandler.redwood;
import com.drararix.MigrationToolkit;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.ValidatedPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

public class MetaData extends MTKMetaDataValidated {

	/**
	 * The semicolon is put on its own line after each statement.
	 */
	public static String SQL_STATEMENT_DELIMITER = "\n;";

			
	private final String getFuncBasedIndexColumnsStr = "SELECT column_expression column_name, column_position, table_name FROM all_ind_expressions WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";
	private ValidatedPreparedStatement getFuncBasedIndexColumns = null;
	
	/**
	 * This variant includes interval. The post-11g variant adds autolist, and the pre-11g variant
	 * drops interval.
	 */
	private final String partitionTypeQuery = "SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval FROM all_part_tables WHERE owner = ? AND table_name = ?";
	private final String partitionTypeQuery_post11g = "SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval, autolist FROM all_part_tables WHERE owner = ? AND table_name = ?";
	private final String partitionTypeQuery_pre11g = "SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count FROM all_part_tables WHERE owner = ? AND table_name = ?";
	private final String partitionKeyColsQuery = "SELECT column_name FROM all_part_key_columns WHERE object_type LIKE 'TABLE%' AND owner = ? AND name = ? ORDER BY column_position";
	private final String subPartitionKeyColsQuery = "SELECT column_name FROM all_subpart_key_columns WHERE object_type LIKE 'TABLE%' AND owner = ? AND name = ? ORDER BY column_position";
	private final String tablePartitionsQuery = "SELECT partition_name, high_value, tablespace_name, composite FROM all_tab_partitions WHERE table_owner = ? AND table_name = ? ORDER BY partition_position";
	private final String tableSubPartitionsQuery = "SELECT PARTITION_NAME, SUBPARTITION_NAME, HIGH_VALUE FROM ALL_TAB_SUBPARTITIONS WHERE table_owner = ? AND table_name = ? ORDER BY subpartition_position";
	private final String tableSubPartitionTemplateQuery = "select  subpartition_name, high_bound from all_subpartition_templates where user_name = ? and table_name = ? order by subpartition_position";
	private final String getPartIndexInfoQuery = "SELECT PARTITIONING_TYPE, PARTITION_COUNT, LOCALITY FROM ALL_PART_INDEXES WHERE OWNER = ? AND table_name = ?";
	
	private ValidatedPreparedStatement getPartIndexInfoQueryPS = null;
	private ValidatedPreparedStatement tablePartitionsPS = null;
	private PreparedStatement tableSubPartitionsPS = null;
	private ValidatedPreparedStatement tableSubPartitionTemplatePS = null;
	private ValidatedPreparedStatement partitionTypePS = null;
	private PreparedStatement subPartitionTypePS = null;
	private ValidatedPreparedStatement partitionKeyColsPS = null;
	private PreparedStatement subPartitionKeyColsPS =null;
	
	/**
	 * This is a pre-quoted, comma-separated literal list, ready to go inside an IN or NOT IN
	 * clause.
	 */
	private final String SYS_ROLES_PRIVS = "'SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP','OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN','AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER','DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE','EJBCLIENT','EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE','JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY','LOGSTDBY_ADMINISTRATOR','MGMT_USER','MGMT_VIEW','OLAP_DBA','OLAP_USER','OLAPSYS','RECOVERY_CATALOG_OWNER','XDBADMIN','ORDSYS','SYSMAN','WMSYS','PUBLIC','GSMADMIN_INTERNAL','DVSYS','AUDSYS','GSMUSER','XS$NULL','SYSKM','OJVMSYS','APPQOSSYS','SPATIAL_WFS_ADMIN_USR','ORACLE_OCM','SPATIAL_CSW_ADMIN_USR','APEX_040200','APEX_PUBLIC_USER','SYSDG','ORDDATA','SYSBACKUP','GSMCATUSER','DVF','APEX_040000','SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES','REPADMIN','DBFS_ROLE','DATAPUMP_EXP_FULL_DATABASE','DATAPUMP_IMP_FULL_DATABASE','ADM_PARALLEL_EXECUTE_TASK','XDB_WEBSERVICES_OVER_HTTP','HS_ADMIN_SELECT_ROLE','HS_ADMIN_EXECUTE_ROLE','XDB_SET_INVOKER','XDB_WEBSERVICES','XDB_WEBSERVICES_WITH_PUBLIC','APEX_ADMINISTRATOR_ROLE','AUDIT_ADMIN','AUDIT_VIEWER','CAPTURE_ADMIN','CDB_DBA','PDB_DBA','GSMUSER_ROLE','PROVISIONER','XS_RESOURCE','XS_SESSION_ADMIN','XS_NAMESPACE_ADMIN','XS_CACHE_ADMIN','OPTIMIZER_PROCESSING_RATE','GSMADMIN_ROLE','RECOVERY_CATALOG_USER','EM_EXPRESS_BASIC','EM_EXPRESS_ALL','GSM_POOLADMIN_ROLE','GDS_CATALOG_SELECT','JMXSERVER','ORDADMIN','OLAP_XS_ADMIN','SPATIAL_WFS_ADMIN','WFS_USR_ROLE','SPATIAL_CSW_ADMIN','CSW_USR_ROLE','LBAC_DBA','APEX_GRANTS_FOR_NEW_USERS_ROLE','DBSNMP','LBACSYS','DV_SECANALYST','DV_MONITOR','DV_ADMIN','DV_OWNER','DV_ACCTMGR','DV_PUBLIC','DV_PATCH_ADMIN','DV_STREAMS_ADMIN','DV_GOLDENGATE_ADMIN','DV_XSTREAM_ADMIN','DV_GOLDENGATE_REDO_ACCESS','DV_AUDIT_CLEANUP','DV_DATAPUMP_NETWORK_LINK','DV_REALM_RESOURCE','DV_REALM_OWNER','APPLICATION_TRACE_VIEWER','GSMROOTUSER_ROLE','XS_CONNECT','DBMS_MDX_INTERNAL','BDSQL_ADMIN','BDSQL_USER','RECOVERY_CATALOG_OWNER_VPD','SYSUMF_ROLE','MAINTPLAN_APP','GGSYS_ROLE','SODA_APP','DATAPATCH_ROLE','RDS_MASTER_ROLE', 'DBJAVASCRIPT', 'RDFCTX_ADMIN', 'DV_POLICY_OWNER','PDB_ADMIN','RQROLE','RQSYS','RQADMIN'";
    /**
     * The statement takes one parameter, the grantee. Roles in the list are never returned.
     */
    private String userPrivQuery = "select  granted_role from dba_role_privs where  granted_role not in ('CONNECT','RESOURCE','CTXAPP',  'OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN',  'AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER',  'DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE',  'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','IMP_FULL_DATABASE',  'LOGSTDBY_ADMINISTRATOR','RECOVERY_CATALOG_OWNER','XDBADMIN',  'SELECT_CATALOG_ROLE','XDBWEBSERVICES','ORDSYS','ORDPLUGINS',  'JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY',  'TIMESERIES_DEVELOPER','TIMESERIES_DBA','SNMPAGENT','OSE$HTTP$ADMIN','AURORA$ORB$UNAUTHENTICATED',  'MTSSYS','AURORA$JIS$UTILITY$','TSMSYS') and  grantee = ?";
	
	String defaultUser = null;
	
	protected final int DB_MAJOR_VERSION = 19;
	protected final int DB_MINOR_VERSION = 0;
	
	/**
	 * This stays one below the 1000-element expression list limit.
	 */
	final int MAX_EXPRESSION_LIST_SIZE = 999;

	
	private static final Pattern IDENTITY_PATTERN_01 = Pattern.compile("[,:]|_FLAG|_SIZE| Y");
	private static final Pattern IDENTITY_PATTERN_02 = Pattern.compile("_VALUE");
	private static final Pattern IDENTITY_PATTERN_03 = Pattern.compile("CYCLE N");
	private static final Pattern IDENTITY_PATTERN_04 = Pattern.compile(" (ORDER|SESSION|SCALE|EXTEND|KEEPVALUE) N");
	private static final Pattern IDENTITY_PATTERN_05 = Pattern.compile(" (ORDER|SESSION|SCALE|EXTEND|KEEPVALUE)");
	
	private static final Pattern DIGITS = Pattern.compile("(-?\\d+)"); // Pull out any integers including negative values
    

	/**
	 * If the metadata call fails, the version fields keep their prior values.
	 */
	public MetaData(IMTKConnection conn) {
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
		}
	}
	
	/**
	 * The version arguments are used only when there is no connection. With a connection, the live
	 * database version wins. A null argument falls back to 19.0.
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

		this.targetSchemaName = targetSchemaName;
	}

	@Override
	protected void initInvalidObjectsStatement() throws SQLException {
		String invalidObjectsUnionQuery = "SELECT object_name, object_type, owner from all_objects WHERE status != 'VALID' ";
		String unionClause = "";
		StringBuilder sb = new StringBuilder();

		/*
		 * A workaround for the Oracle limit of 1000 elements in an expression
		 * list.
		 */
		List<String> objectNamesArray = schema.getObjectNamesArray(900);
		// Each chunk of at most 900 names becomes its own subquery, and the subqueries are
		// UNIONed. The owner filter is applied once, outside, to the combined rows. Both branches
		// bind the same two owner parameters.
		if(objectNamesArray != null && !objectNamesArray.isEmpty()) {
			sb.append("SELECT object_name, object_type from (");
			for (int i = 0; i < objectNamesArray.size(); i++) {
				sb.append(unionClause).append(invalidObjectsUnionQuery).append(" AND object_name IN (").append(objectNamesArray.get(i)).append(") ");
				unionClause = " UNION ";
			}
			sb.append(") WHERE OWNER = ?");
		} else {
			sb.append("SELECT object_name, object_type from all_objects WHERE status != 'VALID' AND OWNER = ?");
		}
		
		// Disabled function-based indexes are reported alongside invalid objects as type INDEX.
		// UNION also drops duplicate rows.
		sb.append(" UNION");
		sb.append(" SELECT index_name AS object_name, 'INDEX' AS object_type FROM all_indexes WHERE funcidx_status = 'DISABLED' AND OWNER = ?");
		
		// This ORDER BY applies to the whole union, not to the last branch.
		sb.append(" ORDER BY object_type");

		getInvalidObjectStr = sb.toString();
		getInvalidObjects = conn.getConnection().prepareStatement(getInvalidObjectStr);
	}

	@Override
	protected void initSynonymStatement(String commaSepSynNames,String commaSepExcludeSynNames) throws SQLException {
		// Keeps private synonyms of the schema and public synonyms. Each must point into the
		// schema, or through a database link with no target owner. Synonyms over the schema's
		// temporary tables are excluded. The statement takes four parameters.
		getSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE (owner = 'PUBLIC' OR owner = ?) AND (owner = ? OR table_owner = ? OR (DB_LINK is not NULL and table_owner is null)) " +
						"AND (TABLE_NAME,TABLE_OWNER) NOT IN (SELECT object_name , OWNER FROM all_objects WHERE owner = ? AND object_type = 'TABLE' AND all_objects.TEMPORARY = 'Y')" ;
		
		// The name lists are spliced in as written, so they must already be comma-separated quoted
		// literals.
		if(commaSepSynNames != null) {
			getSynonymStr += " AND synonym_name IN ("+commaSepSynNames+")";
		}
		if(commaSepExcludeSynNames != null) {
			getSynonymStr += " AND synonym_name NOT IN ("+commaSepExcludeSynNames+") ";
		}
		getSynonymStr += " ORDER BY synonym_name";
		getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
	}
	
	@Override
	protected void initAllPublicSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
		// Public synonyms only, targeting the schema's objects or a database link with no target
		// owner. The statement takes one parameter.
		getAllPublicSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE owner = 'PUBLIC' AND (table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		
		if (commaSepExcludeSynNames != null) {
			getAllPublicSynonymStr += " AND synonym_name NOT IN (" + commaSepExcludeSynNames + ") ";
		}
		getAllPublicSynonymStr += " ORDER BY synonym_name";
		
		getAllPublicSynonyms = conn.getConnection().prepareStatement(getAllPublicSynonymStr);
	}
	
	@Override
	protected void initAllPrivateSynonymStatement(String commaSepExcludeSynNames) throws SQLException {
		// Private synonyms owned by the schema. Three parameters bind the schema, and two of them
		// cover the target conditions.
		getAllPrivateSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE owner = ? "
				+ "AND (owner = ? OR table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		
		if(commaSepExcludeSynNames != null) {
			getAllPrivateSynonymStr += " AND synonym_name NOT IN ("+commaSepExcludeSynNames+") ";
		}
		getAllPrivateSynonymStr += " ORDER BY synonym_name";
		
		getAllPrivateSynonyms = conn.getConnection().prepareStatement(getAllPrivateSynonymStr);
	}

	@Override
	protected void initTableStatement(String commaSepTableNames, String commaSepExcludeTableNames) throws SQLException {
		// With queue import on, queue tables are outer-joined in and named; with it off, they are
		// excluded in the subquery instead. So the statement takes two owner parameters with queue
		// import on and three with it off.
		getTablesStr = "SELECT object_name table_name, b.comments, " + (MigrationToolkit.isImportQueues() ? "q.QUEUE_TABLE" : "null QUEUE_TABLE") + ", a.temporary  FROM all_objects a" + (MigrationToolkit.isImportQueues() ? " LEFT OUTER JOIN ALL_QUEUE_TABLES q on q.QUEUE_TABLE = a.object_name AND q.owner = a.owner" : "") + ", all_tab_comments b WHERE a.owner = ? AND a.object_type = 'TABLE' AND generated = 'N' AND object_name NOT IN " + " (SELECT table_name FROM all_snapshots WHERE owner = ?" + (MigrationToolkit.isImportQueues() ? "" : " UNION ALL select queue_table from ALL_QUEUE_TABLES WHERE owner = ?") + ") AND a.owner = b.owner AND a.object_name = b.table_name ";
		if (commaSepTableNames != null)
		{
			String operator = " AND (";
			// Each chunk becomes its own IN list. The lists are ORed, so a table is kept if it
			// matches any chunk.
			String[] commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNames.split(","));
			for (String commaSepNames : commaSepTableNamesArray)
			{
				this.getTablesStr = (this.getTablesStr + operator + " object_name IN (" + commaSepNames + ")");
				operator = " OR ";
			}
			// Closes the parenthesis opened by the first operator so the OR group does not bind
			// with the later AND conditions.
			this.getTablesStr += ") ";
		}
		if (commaSepExcludeTableNames != null)
		{
			// The exclude chunks are ANDed, so a table is dropped if it appears in any chunk.
			String[] commaSepExcludeTableNamesArray = splitListInToOraMaxExpressionLists(commaSepExcludeTableNames.split(","));
			for (String commaSepExcludeNames : commaSepExcludeTableNamesArray)
			{
				this.getTablesStr += " AND object_name NOT IN (" + commaSepExcludeNames + ")";
			}
		}
		this.getTablesStr += " ORDER BY table_name ";
		getTables = new ValidatedPreparedStatement(this,getTablesStr);
	}

	@Override
	protected void initColumnStatement() throws SQLException {
		// The column list depends on the version. Version 11 and later add base_type through
		// all_coll_types and VIRTUAL_COLUMN, reading all_tab_cols. Versions above 11 also add the
		// three identity columns. Readers of the result must expect these columns only on those
		// versions.
		getColumnsStr = "SELECT a.data_default, a.column_name, a.data_type, "+((dbMajorVersion >= 11)?"COALESCE(c.elem_type_name, a.data_type) as base_type, ":"a.data_type as base_type, ") +
			      "a.data_length, a.data_precision, a.data_scale, a.nullable, b.comments, a.char_used, a.char_length"+
			      ((dbMajorVersion >= 11)?", a.VIRTUAL_COLUMN ":" ")+
			      ((dbMajorVersion > 11)?", i.GENERATION_TYPE, i.SEQUENCE_NAME, i.IDENTITY_OPTIONS ":" ")+
			      " FROM "+((dbMajorVersion >= 11)?"all_tab_cols":"all_tab_columns")+" a "+
			      " INNER JOIN all_col_comments b ON (a.owner = b.owner AND a.table_name = b.table_name AND a.column_name = b.column_name) ";
		// This if guards only the next line. The lines after it always run, whatever the version.
		if(dbMajorVersion > 11)
			getColumnsStr += "LEFT OUTER JOIN all_tab_identity_cols i ON (a.owner = i.owner AND a.table_name = i.table_name AND a.column_name = i.column_name) ";
			
			getColumnsStr += ((dbMajorVersion >= 11)?"LEFT OUTER JOIN all_coll_types c ON a.owner = c.owner AND a.data_type = c.type_name ":" ")+			      
			      "WHERE a.owner = ? and a.table_name = ? ";
			getColumnsStr += " ORDER BY column_id ";
			getColumns = new ValidatedPreparedStatement(this,getColumnsStr);
			}

	@Override
	protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
		// Only VALID triggers are read, and INSTEAD OF triggers are left out. The trigger's object
		// row is matched on the table owner.
		getTriggersStr = "SELECT t.trigger_name, t.OWNER, TABLE_OWNER, t.trigger_type, t.triggering_event, t.table_name, t.trigger_body, t.when_clause, t.description FROM all_triggers t, all_objects o " +
				"WHERE o.object_name = t.trigger_name and o.owner = t.table_owner and o.object_type = 'TRIGGER' and o.status = 'VALID' and t.TABLE_OWNER = ? and t.trigger_type != 'INSTEAD OF' ";
		if (commaSepTableNames != null) {
			String operator = " AND (";
			String [] commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNames.split(","));
			// Chunks are ORed and closed with a parenthesis, the same as the table filter.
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
		initNormalViewStatement(commaSepViewNames, commaSepExcludeViewNames);
		initMaterializedViewStatement(commaSepViewNames, commaSepExcludeViewNames);
	}

	/**
	 * Orders views so that each one comes after the views it depends on. With no START WITH, every
	 * dependency row starts a chain, and each step follows a dependent view whose referenced_name
	 * is the prior name. MAX(LEVEL) is the longest chain ending at a view. Example: if A selects
	 * from table T and B selects from A, then A gets 1 and B gets 2, so A comes first. NOCYCLE
	 * stops mutually dependent views from raising an error.
	 */
	private void initNormalViewStatement(String commaSepViewNames, String commaSepExcludeViewNames) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append("SELECT v.view_name, v.text ").append("FROM all_views v JOIN all_objects o ON v.owner = o.owner AND v.view_name = o.object_name ")
		.append("LEFT OUTER JOIN ").append("(SELECT NAME, MAX(LEVEL) lvl FROM ")
		.append("(SELECT * FROM all_dependencies WHERE owner = ? AND type = 'VIEW') ")
		.append("CONNECT BY NOCYCLE referenced_name = PRIOR name GROUP BY name) h ON h.name = v.view_name ")
		.append("WHERE o.object_type = 'VIEW' AND v.owner = ? ").append("AND o.status = 'VALID' ");
		// An empty include list is treated as no filter. The exclude list below is only checked
		// for null.
		if (commaSepViewNames != null && !commaSepViewNames.isEmpty()) {
			String[] commaSepViewsArray = splitListInToOraMaxExpressionLists(commaSepViewNames.split(","));
			String operator = " AND (";
			for (String viewsNameArry : commaSepViewsArray) {
				query.append(operator).append(" v.view_name IN (").append(viewsNameArry).append(")");
				operator = " OR ";
			}
			query.append(") ");
		}
		
		if (commaSepExcludeViewNames != null) {
			query.append(" AND v.view_name NOT IN ("+commaSepExcludeViewNames +") ");
		}
		// Views with no dependency rows get a null lvl, and Oracle sorts nulls last in ascending
		// order.
		query.append(" order by h.lvl");
		getViewsStr = query.toString();
		getViews = new ValidatedPreparedStatement(this, getViewsStr);
	}

}
