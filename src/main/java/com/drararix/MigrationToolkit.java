package com.drararix;

import com.drararix.common.DDLScriptFileFactory;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKData;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.MTKTransformDDL;
import com.drararix.connection.handler.AttemptsCounter;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.commons.db.DBUtils;
import com.drararix.dbhandler.postgresql.PGTransformDDL;
import com.drararix.dbhandler.sybase.SybaseConnection;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.DBObject;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.IndexList;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.TableList;
import com.drararix.schema.metadata.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;

/**
 * The start of the program and its run flow: an online migration of one schema's objects and
 * its tables' data from a source database into a target database. One instance (getInstance())
 * holds the state of the run: the options, the source and target connections and metadata, the
 * DDL transformer and the migration summary, which the other classes read.
 */
public class MigrationToolkit {

	/** The connection properties file read when no -props option names another. */
	private static final String DEFAULT_PROPS_FILE = "toolkit.properties";

	private static final int DEFAULT_BATCH_SIZE = 100;
	private static final int MAX_BATCH_SIZE = 50000;
	private static final int DEFAULT_CP_BATCH_SIZE = 8;
	private static final int DEFAULT_LOB_BATCH_SIZE = 1;
	private static final short DEFAULT_CONN_RETRY_COUNT = 3;
	private static final short MAX_CONN_RETRY_COUNT = 50;
	private static final int DEFAULT_CONN_RETRY_INTERVAL = 30;
	private static final int MAX_CONN_RETRY_INTERVAL = 900;
	private static final int DEFAULT_PG_IDLE_TX_SESSION_TIMEOUT = 180;

	/** The form of a snapshot name that pg_export_snapshot() returns, e.g. 00000003-0000001B-1. */
	private static final Pattern SNAPSHOT_ID_PATTERN = Pattern.compile("[0-9A-Fa-f]+(-[0-9A-Fa-f]+)+");

	private static MigrationToolkit instance = null;

	/**
	 * Returns the one instance of the run, created on first use with the defaults of an
	 * option-free run.
	 */
	public static synchronized MigrationToolkit getInstance() {
		if (instance == null) {
			instance = new MigrationToolkit();
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------
	// Option state read by the other classes (statics); resetOptions() sets the defaults
	// ---------------------------------------------------------------------------------------

	/** Rows per batch of the bridges' INSERT loading. */
	public static int batchSize;
	/** Size in MB of one COPY chunk (MTKData); 0 keeps MTKData's own buffer size. */
	public static int cpBatchSize;
	/** Rows per batch when tables with large objects are loaded through a bridge. */
	public static int lobBatchSize;
	/** JDBC fetch size of the source reads; 0 leaves the driver's default. */
	public static int fetchSize;
	/** Oracle SCN the source reads are taken "AS OF"; 0 reads the current data. */
	public static long oracleSCN;
	/** Quote identifiers that are reserved keywords of the target. */
	public static boolean escapeKeywords;

	private static boolean useOraCase;
	private static boolean truncateBeforeLoad;
	private static boolean dataOnlyMode;
	private static boolean skipColDefaultClause;
	private static boolean flagIgnoreCheckConstFilter;
	private static boolean replaceNullChar;
	private static char nullReplacementChar;
	private static boolean importQueues;
	private static short connRetryCount;
	private static int connRetryInterval;
	private static int pgIdleTxSessionTimeOut;
	private static int failureCount;
	private static boolean customTargetSchemas;

	static {
		resetOptions();
	}

	/**
	 * Sets every option to the default of an option-free run.
	 */
	private static synchronized void resetOptions() {
		batchSize = DEFAULT_BATCH_SIZE;
		cpBatchSize = DEFAULT_CP_BATCH_SIZE;
		lobBatchSize = DEFAULT_LOB_BATCH_SIZE;
		fetchSize = 0;
		oracleSCN = 0;
		escapeKeywords = false;
		useOraCase = false;
		truncateBeforeLoad = false;
		dataOnlyMode = false;
		skipColDefaultClause = false;
		flagIgnoreCheckConstFilter = false;
		replaceNullChar = false;
		nullReplacementChar = ' ';
		importQueues = false;
		connRetryCount = DEFAULT_CONN_RETRY_COUNT;
		connRetryInterval = DEFAULT_CONN_RETRY_INTERVAL;
		pgIdleTxSessionTimeOut = DEFAULT_PG_IDLE_TX_SESSION_TIMEOUT;
		failureCount = 0;
		customTargetSchemas = false;
	}

	public static boolean isUseOraCase() {
		return useOraCase;
	}

	public static boolean isTruncateBeforeLoad() {
		return truncateBeforeLoad;
	}

	public static boolean isDataOnlyMode() {
		return dataOnlyMode;
	}

	public static boolean skipColDefaultClause() {
		return skipColDefaultClause;
	}

	public static boolean isFlagIgnoreCheckConstFilter() {
		return flagIgnoreCheckConstFilter;
	}

	public static boolean replaceNullChar() {
		return replaceNullChar;
	}

	public static char nullReplacementChar() {
		return nullReplacementChar;
	}

	public static boolean isImportQueues() {
		return importQueues;
	}

	/**
	 * Whether objects go to target schemas named other than their source schemas (-targetSchema).
	 */
	public static boolean isCustomTargetSchemas() {
		return customTargetSchemas;
	}

	/**
	 * Whether a table whose fast copy failed is truncated before it is loaded again: the COPY
	 * commits each chunk, so the chunks before the failure are in the table. The run empties a
	 * table that it created itself, and one that -truncLoad empties; in a data-only run without
	 * -truncLoad the target's rows are the user's, and offline there is no table to empty.
	 */
	public static boolean isTruncLoadInFailedFastMode() {
		return (!dataOnlyMode || truncateBeforeLoad) && !getInstance().offlineMigration();
	}

	public static short getConnRetryCount() {
		return connRetryCount;
	}

	/**
	 * Seconds to wait before each reconnect attempt.
	 */
	public static int getConnRetryInterval() {
		return connRetryInterval;
	}

	/**
	 * Seconds of the target session's idle_in_transaction_session_timeout while a bridge loads.
	 */
	public static int getPgIdleTxSessionTimeOut() {
		return pgIdleTxSessionTimeOut;
	}

	/**
	 * The options of the nzload command that NZData runs: none in this run. A new table each call,
	 * since NZData adds its own entries to what it gets.
	 */
	public static Hashtable<String, String> getNZOptions() {
		return new Hashtable<>();
	}

	/**
	 * Whether the partitioned table is to be loaded as a plain table; this run names no such
	 * tables.
	 */
	public static boolean isMemberOfPartitionTableList(Table table) {
		return false;
	}

	/**
	 * Counts one failed operation; the run ends with a non-zero status when any failed.
	 */
	public static synchronized void incrementFailureCount() {
		failureCount++;
	}

	private static synchronized int getFailureCount() {
		return failureCount;
	}

	public static void logMessage(String message) {
		logMessage(message, Level.INFO);
	}

	public static void logMessage(String message, Level level) {
		Utility.getLogger().log(level, message);
	}

	/**
	 * Logs the exception's message with its MTK code, and the message of its cause.
	 */
	public static void logMessage(MTKException mtke, Level level) {
		Utility.getLogger().log(level, formatError(mtke));
	}

	/**
	 * Ends the run when a connection failure could not be mended by reconnecting: maxAttempts
	 * reconnect attempts (none when it is 0) are used up. Other exceptions are left to the caller.
	 */
	public static void abortOnConnectionFailure(Exception ex, short maxAttempts) {
		SQLException sqle = findSQLException(ex);
		if (sqle == null || !ConnectionRetryHandler.isConnectionFailed(sqle)) {
			return;
		}
		MigrationToolkit mtk = getInstance();
		Utility.getLogger().error(ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION,
				new Object[] { mtk.getTargetDBType().getString() }, true) + " " + sqle.getMessage()
				+ " (reconnect attempts: " + maxAttempts + "); the migration is aborted.");
		Utility.getLogger().info(mtk.getSummary().getSummary());
		System.exit(1);
	}

	/**
	 * The SQLException in the exception's cause chain, or null.
	 */
	private static SQLException findSQLException(Throwable ex) {
		for (Throwable t = ex; t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				return (SQLException) t;
			}
			if (t.getCause() == t) {
				break;
			}
		}
		return null;
	}

	/**
	 * "MTK-nnnnn:message", as ErrorCodes prefixes a message, followed by the message of the cause
	 * when it says more.
	 */
	private static String formatError(MTKException mtke) {
		String msg = mtke.getMessage() == null ? "" : mtke.getMessage();
		if (mtke.getErrorCode() != null && !msg.startsWith("MTK-")) {
			msg = "MTK-" + mtke.getErrorCode() + ":" + msg;
		}
		Throwable cause = mtke.getCause();
		if (cause != null && cause.getMessage() != null && !msg.contains(cause.getMessage())) {
			msg += " " + cause.getMessage();
		}
		return msg;
	}

	// ---------------------------------------------------------------------------------------
	// Instance state of the run
	// ---------------------------------------------------------------------------------------

	/** Creates the connections, readers, transformers, data handlers and bridges. */
	public final MTKFactory mtkFactory = new MTKFactory();
	/** The DDL transformer of the source/target pair. */
	public MTKTransformDDL tddl = null;
	/** The target schema name, as the target expects it. */
	public String targetSchema = null;
	/** Replication statistics are not gathered by this run. */
	public boolean flagGenStats = false;
	public final Properties propRepStats = new Properties();
	/** Set when a table could not be created because an object it uses does not exist. */
	public volatile boolean dependentObjectFailure = false;

	private DATABASE_TYPE sourceDBType = DATABASE_TYPE.ORACLE;
	private DATABASE_TYPE targetDBType = DATABASE_TYPE.ENTERPRISEDB;
	private String sourceSchema = null;
	private String srcDBURL = null;
	private String srcDBUser = null;
	private String srcDBPassword = null;
	private String targetDBURL = null;
	private String targetDBUser = null;
	private String targetDBPassword = null;
	private IMTKConnection srcConn = null;
	private IMTKConnection targetConn = null;
	private MTKMetaDataValidated sourceMD = null;
	private MTKMetaDataValidated targetMD = null;
	private MigrationSummary summary = new MigrationSummary();
	/** Whether the enterprisedb target/source runs in its redwood dialect; null until read. */
	private Boolean targetRedwoodMode = null;
	private Boolean sourceRedwoodMode = null;
	/** The name of the snapshot the loaders' source sessions share, while it is exported. */
	private volatile String exportedSnapshotId = null;
	private int exportIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;
	/** Every object the run tried to create, with its summary type. */
	private final Map<DBObject, String> migratedObjects = new LinkedHashMap<>();
	/** Names of the source tables whose creation in the target failed. */
	private final Set<String> failedTableNames = new HashSet<>();
	/** Tables whose constraints, indexes and triggers were removed for a truncating load. */
	private final Set<Table> tablesToRestore = new LinkedHashSet<>();
	/** The toolkit-wide attempts counter of the connection retry handling. */
	private final AttemptsCounter attemptsCounter = new AttemptsCounter() {
		private short attempts = 0;

		@Override
		public synchronized void setAttemptsCount(short retryAttempts) {
			attempts = retryAttempts;
		}

		@Override
		public synchronized short getAttemptsCount() {
			return attempts;
		}
	};

	// Options of this run that only the run flow reads
	private String propsFile = DEFAULT_PROPS_FILE;
	/** The schema names of the last argument; empty with -allSchemas. */
	private String[] schemaNames = new String[0];
	/** -allSchemas: every schema of the source but its system schemas, instead of SCHEMA. */
	private boolean allSchemas = false;
	/** The source schemas of the run and their target schemas, in order. */
	private final List<String> sourceSchemas = new ArrayList<>();
	private final List<String> targetSchemas = new ArrayList<>();
	/** The target schema names of -targetSchema, one for each source schema; null without it. */
	private String[] targetSchemasList = null;
	/** How many schemas were migrated with errors. */
	private int failedSchemaCount = 0;
	private boolean schemaOnlyMode = false;
	private boolean safeMode = false;
	private boolean fastCopy = false;
	private char copyDelimiter = '\t';
	private boolean escapeTabDelimiter = true;
	/** Virtual columns (Oracle source) and computed columns (SQL Server source) are read as regular columns. */
	private boolean mapVirtualToRegular = false;
	/** Oracle source: partitioned tables are created with the Oracle partition syntax. */
	private boolean useOraPartitionSyntax = false;
	/** Oracle source, enterprisedb target: the data is copied through the target's dblink_ora module. */
	private boolean dbLinkOra = false;
	private int loaderCount = 1;
	/** Source rows of a table above which it is loaded in parts; 0 splits no table. */
	private int parallelLoadRowLimit = 0;
	/** The most parts, each loaded by its own loader thread, one table is split into. */
	private int tableLoaderLimit = 1;
	/** A snapshot exported by another session, which the loaders join instead of one the run exports. */
	private String pgTxSnapshotId = null;
	private boolean constraintsOption = false;
	/** The target types of columns, by the key colTypeKey makes of the names in the source's case. */
	private final Map<String, String> customColTypes = new LinkedHashMap<>();
	/** The comma-separated columns to leave out of each table, by the table's name in the source's case. */
	private final Map<String, String> tableColumnsFilter = new LinkedHashMap<>();
	private boolean indexesOption = false;
	private boolean triggersOption = false;
	private boolean skipFKConst = false;
	private boolean skipCKConst = false;
	/** The folder of the offline run's script and data files; null for an online run. */
	private String offlineMigrationPath = null;
	private boolean singleDataFile = false;
	/** The target server version the offline scripts are written for; null for the reader's default. */
	private Integer targetDBMajorVersion = null;
	private Integer targetDBMinorVersion = null;
	private String[] tablesList, excludeTablesList, viewsList, excludeViewsList, sequencesList, excludeSequencesList;
	private String[] procsList, excludeProcsList, funcsList, excludeFuncsList, packagesList, excludePackagesList;
	private String[] synonymsList, excludeSynonymsList, queuesList, excludeQueuesList;
	private String[] usersList, profilesList;
	private boolean allUsers, allProfiles, skipUserSchemaCreation, grantsOption, allDBLinks, allPublicSynonyms;

	MigrationToolkit() {
	}

	public DATABASE_TYPE getSourceDBType() {
		return sourceDBType;
	}

	public DATABASE_TYPE getTargetDBType() {
		return targetDBType;
	}

	public MTKMetaData getSourceMD() {
		return sourceMD;
	}

	public MTKMetaData getTargetMD() {
		return targetMD;
	}

	public IMTKConnection getSrcConn() {
		return srcConn;
	}

	public String getTargetSchema() {
		return targetSchema;
	}

	public MigrationSummary getSummary() {
		return summary;
	}

	public AttemptsCounter getAttemptsCounter() {
		return attemptsCounter;
	}

	/**
	 * Whether the run writes script files instead of a target database.
	 */
	public boolean offlineMigration() {
		return offlineMigrationPath != null;
	}

	/**
	 * Whether the offline run writes the INSERT statements of all tables into one data file.
	 */
	public boolean useSingleDataFile() {
		return singleDataFile;
	}

	/**
	 * Whether partitioned tables are created with the Oracle partition syntax of the target
	 * (-useOraPartitionSyntax, Oracle source), else with the target's own partitioning.
	 */
	public boolean getUseOraPartitionSyntax() {
		return useOraPartitionSyntax;
	}

	public boolean getGenStats() {
		return flagGenStats;
	}

	public boolean hasReplicationContext() {
		return false;
	}

	public boolean hasXDBCtrlSchemaContext() {
		return false;
	}

	public boolean hasXDBMMRMode() {
		return false;
	}

	public boolean hasXDBWALMode() {
		return false;
	}

	public boolean hasXDBAddTableContext() {
		return false;
	}

	public boolean isMapVirtualToRegular() {
		return mapVirtualToRegular;
	}

	public boolean isImportAllProfiles() {
		return allProfiles;
	}

	public boolean isImportProfiles() {
		return allProfiles || profilesList != null;
	}

	public boolean isSkipUserSchemaCreation() {
		return skipUserSchemaCreation;
	}

	/**
	 * The user names of -users, in a copy the caller may change; null when no list is given.
	 */
	public String[] getUserNames() {
		return usersList == null ? null : usersList.clone();
	}

	/**
	 * The profile names of -profiles, in a copy the caller may change; null when no list is given.
	 */
	public String[] getProfileNames() {
		return profilesList == null ? null : profilesList.clone();
	}

	/**
	 * The source schemas of the run.
	 */
	public String[] getAllSchemaList() {
		return sourceSchemas.toArray(new String[0]);
	}

	/**
	 * True when the target is an enterprisedb server in its Oracle-compatible (redwood) mode; read
	 * from the server on first use.
	 */
	public synchronized boolean isTargetDBInPPASRedwoodMode() throws SQLException {
		if (targetDBType != DATABASE_TYPE.ENTERPRISEDB || targetConn == null) {
			return false;
		}
		if (targetRedwoodMode == null) {
			targetRedwoodMode = isRedwoodMode(targetConn);
		}
		return targetRedwoodMode;
	}

	/**
	 * True when the target is an enterprisedb server in its PostgreSQL mode.
	 */
	public boolean isTargetDBInPPASPGMode() throws SQLException {
		return targetDBType == DATABASE_TYPE.ENTERPRISEDB && !isTargetDBInPPASRedwoodMode();
	}

	/**
	 * True when the source is an enterprisedb server in its Oracle-compatible (redwood) mode; read
	 * from the server on first use.
	 */
	public synchronized boolean isSourceDBInPPASRedwoodMode() throws SQLException {
		if (sourceDBType != DATABASE_TYPE.ENTERPRISEDB || srcConn == null) {
			return false;
		}
		if (sourceRedwoodMode == null) {
			sourceRedwoodMode = isRedwoodMode(srcConn);
		}
		return sourceRedwoodMode;
	}

	/**
	 * The value of one nzload option: null, since this run gives none.
	 */
	public String getNZOptionValue(String name) {
		return null;
	}

	/**
	 * Every object the run tried to create, each with its current status in the summary.
	 */
	public synchronized List<MigrationObject> getAllObjects() {
		List<MigrationObject> list = new ArrayList<>();
		for (Map.Entry<DBObject, String> e : migratedObjects.entrySet()) {
			list.add(new MigrationObject(e.getKey(), summary.hasSuccessStatus(e.getValue(), e.getKey())));
		}
		return list;
	}

	/**
	 * The objects of getAllObjects() whose status is the given one.
	 */
	public List<MigrationObject> getFilteredMigrationObjects(MigrationObject.Status status) {
		List<MigrationObject> list = new ArrayList<>();
		for (MigrationObject mo : getAllObjects()) {
			if (mo.hasStatus(status)) {
				list.add(mo);
			}
		}
		return list;
	}

	/**
	 * Builds the comma separated list of single quoted literals ('A','B') that the metadata
	 * readers take as a name filter. A name in double quotes keeps its case; the others take the
	 * case the source folds unquoted names to (upper for Oracle, lower for the PostgreSQL family)
	 * unless keepCase is set. Returns null for no names.
	 *
	 * @param type the kind of objects the names are, as the readers' callers pass it
	 */
	public String getCommaSepObjectNames(String[] names, MTKConstants.ObjectTypes type, boolean keepCase) {
		if (names == null || names.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (name == null || name.trim().isEmpty()) {
				continue;
			}
			String n = name.trim();
			if (Utility.isDoubleQuoteEnclosed(n)) {
				n = Utility.removeEnclosingQuotes(n);
			} else if (!keepCase) {
				n = foldToSourceCase(n);
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append('\'').append(n.replace("'", "''")).append('\'');
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * An unquoted name in the case the source database stores unquoted names in.
	 */
	private String foldToSourceCase(String name) {
		return foldToCase(sourceDBType, name);
	}

	/**
	 * An unquoted name in the case a database of the type stores unquoted names in.
	 */
	private static String foldToCase(DATABASE_TYPE type, String name) {
		if (type == DATABASE_TYPE.ORACLE) {
			return name.toUpperCase(Locale.ROOT);
		} else if (type.isPGFamily()) {
			return Utility.toLowerCaseASCIIOnly(name);
		}
		return name;
	}

	// ---------------------------------------------------------------------------------------
	// Connections, metadata and sessions (also used by DataLoader and Table)
	// ---------------------------------------------------------------------------------------

	/**
	 * Opens a new connection to the source database.
	 */
	public IMTKConnection createNewSourceConnection() throws MTKException {
		return mtkFactory.createConnection(sourceDBType, srcDBURL, srcDBUser, srcDBPassword);
	}

	/**
	 * Opens a new connection to the target database.
	 */
	public IMTKConnection createNewTargetConnection() throws MTKException {
		return mtkFactory.createConnection(targetDBType, targetDBURL, targetDBUser, targetDBPassword);
	}

	/**
	 * Creates a metadata reader of the target database over the given connection, for the target
	 * schema.
	 */
	public MTKMetaDataValidated createTargetMetaData(IMTKConnection conn) throws MTKException {
		return mtkFactory.createMetaData(targetDBType, conn, targetSchema, targetDBMajorVersion, targetDBMinorVersion);
	}

	/**
	 * Replaces the run's source connection when it is no longer usable; the source metadata
	 * reader then works on the new one.
	 */
	public synchronized void validateAndInitializeSourceConnection() throws MTKException, SQLException {
		if (!isUsable(srcConn)) {
			Utility.getLogger().warn("Source database connection is invalid, acquiring new connection...");
			srcConn = createNewSourceConnection();
			if (sourceMD != null) {
				sourceMD.setConnection(srcConn);
			}
		}
	}

	/**
	 * Replaces the run's target connection when it is no longer usable; the target metadata
	 * reader then works on the new one, with the session settings of the run.
	 */
	public synchronized void validateAndInitializeTargetConnection() throws MTKException, SQLException {
		if (offlineMigration()) {
			return;
		}
		if (!isUsable(targetConn)) {
			Utility.getLogger().warn("Target database connection is invalid, acquiring new connection...");
			targetConn = createNewTargetConnection();
			if (targetMD != null) {
				targetMD.setConnection(targetConn);
				configPGGUCs(targetSchema, targetDBType, targetMD);
			}
		}
	}

	/**
	 * A connection is usable when it is open and answers; the jTDS driver (SQL Server, Sybase) has
	 * no isValid, so only its open state is checked.
	 */
	private static boolean isUsable(IMTKConnection conn) throws SQLException {
		if (conn == null || conn.getConnection() == null || conn.getConnection().isClosed()) {
			return false;
		}
		Connection c = conn.getConnection();
		if (conn instanceof SybaseConnection || c.getClass().getName().equals("net.sourceforge.jtds.jdbc.JtdsConnection")) {
			return true;
		}
		return c.isValid(60);
	}

	/**
	 * Joins a source session to the snapshot the run exported for its data load (or the one
	 * -pgTxSnapshotId names), so every loader reads the same state of the PostgreSQL-family
	 * source. Does nothing when no snapshot is exported.
	 */
	public void startExportedSnapshotSession(IMTKConnection conn) throws SQLException {
		String snapshotId = exportedSnapshotId;
		if (snapshotId == null || conn == null || conn.getConnection() == null || !sourceDBType.isPGFamily()) {
			return;
		}
		Connection c = conn.getConnection();
		if (!c.getAutoCommit()) {
			c.rollback();
		}
		c.setAutoCommit(true);
		c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		c.setAutoCommit(false);
		try (Statement st = c.createStatement()) {
			// SET TRANSACTION SNAPSHOT takes no parameter; the name is checked against the form
			// pg_export_snapshot() gives before it is written into the statement.
			st.execute("SET TRANSACTION SNAPSHOT '" + snapshotId + "'");
		}
	}

	/**
	 * Ends a source session's snapshot transaction, so the session reads committed data again.
	 */
	public void endExportedSnapshotSession(IMTKConnection conn) throws SQLException {
		if (conn == null || conn.getConnection() == null || !sourceDBType.isPGFamily()) {
			return;
		}
		Connection c = conn.getConnection();
		if (!c.isClosed() && !c.getAutoCommit()) {
			c.rollback();
			c.setAutoCommit(true);
			c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}
	}

	/**
	 * Exports a snapshot of the source for the data load: the run's source session opens a
	 * repeatable read transaction whose snapshot the loaders' sessions join. Only the PostgreSQL
	 * family exports snapshots. With -pgTxSnapshotId the loaders join that one, and none is exported.
	 */
	private void exportSnapshot() throws SQLException {
		if (!sourceDBType.isPGFamily()) {
			return;
		}
		if (pgTxSnapshotId != null) {
			exportedSnapshotId = pgTxSnapshotId;
			return;
		}
		Connection c = srcConn.getConnection();
		exportIsolationLevel = c.getTransactionIsolation();
		c.setAutoCommit(true);
		c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		c.setAutoCommit(false);
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT pg_catalog.pg_export_snapshot()")) {
			if (rs.next() && rs.getString(1) != null && SNAPSHOT_ID_PATTERN.matcher(rs.getString(1)).matches()) {
				exportedSnapshotId = rs.getString(1);
			}
		}
	}

	/**
	 * Ends the exporting transaction; the snapshot is gone with it.
	 */
	private void endSnapshotExport() {
		if (exportedSnapshotId == null) {
			return;
		}
		exportedSnapshotId = null;
		try {
			Connection c = srcConn.getConnection();
			if (!c.isClosed() && !c.getAutoCommit()) {
				c.rollback();
				c.setAutoCommit(true);
			}
			c.setTransactionIsolation(exportIsolationLevel);
		} catch (SQLException e) {
			Utility.getLogger().warn("Failed to end the exported snapshot session: " + e.getMessage());
		}
	}

	/**
	 * Sets the session of a PostgreSQL-family (or NPS) target so the migrated objects resolve in
	 * the target schema first: the schema is put at the head of the search_path. Other targets are
	 * left as they are.
	 */
	public void configPGGUCs(String targetSchema, DATABASE_TYPE targetDBType, MTKMetaDataValidated targetMD) throws MTKException {
		if (!(targetDBType.isPGFamily() || targetDBType == DATABASE_TYPE.NPS) || targetSchema == null || targetMD == null
				|| targetMD.getConnection() == null || targetMD.getConnection().getConnection() == null) {
			return;
		}
		Connection c = targetMD.getConnection().getConnection();
		String schemaEntry = "\"" + Utility.removeEnclosingQuotes(targetSchema).replace("\"", "\"\"") + "\"";
		try {
			String current = null;
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT pg_catalog.current_setting('search_path')")) {
				if (rs.next()) {
					current = rs.getString(1);
				}
			}
			if (current != null && current.startsWith(schemaEntry)) {
				return;
			}
			String searchPath = (current == null || current.trim().isEmpty()) ? schemaEntry : schemaEntry + ", " + current;
			try (PreparedStatement ps = c.prepareStatement("SELECT pg_catalog.set_config('search_path', ?, false)")) {
				ps.setString(1, searchPath);
				ps.execute();
			}
		} catch (SQLException e) {
			throw new MTKException("configPGGUCs()", ErrorCodes.Code.GENERAL_ERROR.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.GENERAL_ERROR, new Object[] { e.getMessage() }), e);
		}
	}

	/**
	 * Reads whether an enterprisedb server runs in its Oracle-compatible (redwood) dialect; a
	 * server without the setting is in PostgreSQL mode.
	 */
	private static boolean isRedwoodMode(IMTKConnection conn) throws SQLException {
		try (PreparedStatement ps = conn.getConnection().prepareStatement("SELECT pg_catalog.current_setting(?, true)")) {
			ps.setString(1, "db_dialect");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && "redwood".equalsIgnoreCase(rs.getString(1));
			}
		}
	}

	/**
	 * Connects the target's dblink_ora module to the source Oracle database, for loading through
	 * it. Only the enterprisedb data handler has the module.
	 */
	public boolean connectDBLinkOra(MTKData targetData) throws SQLException, MTKException {
		if (!(targetData instanceof com.drararix.dbhandler.enterprisedb.Data)) {
			return false;
		}
		return ((com.drararix.dbhandler.enterprisedb.Data) targetData).connectDBlinkOra(srcDBURL, srcDBUser, srcDBPassword);
	}

	/**
	 * Before a table is truncated for a load: its constraints and indexes are removed from the
	 * target (disabled on Oracle) and its triggers disabled. restoreTablesAfterLoad() puts them
	 * back once the data is in. Only in a data-only run: a run that creates the tables creates
	 * these after the data, so there is nothing to remove or restore.
	 */
	public void dropTableConstraintsIndexesAndTriggers(Table table, MTKMetaDataValidated md) throws MTKException {
		if (!dataOnlyMode) {
			return;
		}
		if (targetDBType == DATABASE_TYPE.ORACLE) {
			md.disableTableConstsValidated(table);
			md.disableTableIndexesDefsValidated(table);
		} else {
			md.dropTableConstsAndIndexesValidated(sourceDBType, table);
		}
		md.disableTableTriggersValidated(sourceDBType, targetDBType, table);
		synchronized (tablesToRestore) {
			tablesToRestore.add(table);
		}
	}

	/**
	 * Logs the data load figures of a table once every part of it is loaded.
	 */
	public void displayTableDataLoadSummary(Table table) {
		table.getTableStats().setTableStatsAvailable(true);
		Table.TableStats stats = table.getControlData().getTableParts().isEmpty() ? table.getTableStats()
				: table.getControlData().getCombinedTableStats();
		if (stats == null) {
			return;
		}
		logMessage(String.format(Locale.ROOT, "[%s] Data Load Summary: Total Time (s): %.3f, Total Rows: %d, Total Size (MB): %.4f",
				table.getFullName(), stats.getRowsLoadedTime() / 1000.0, stats.getRowsLoaded(), stats.getDataSizeKBs() / 1024.0));
	}

	// ---------------------------------------------------------------------------------------
	// The start
	// ---------------------------------------------------------------------------------------

	/**
	 * Runs the migration with the command line arguments and ends the process with its status:
	 * 0 when everything was migrated, 1 otherwise.
	 */
	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * Runs the migration as main does and returns the exit status instead of ending the process.
	 * Each run starts from the defaults.
	 */
	public static int run(String[] args) {
		MigrationToolkit mtk;
		synchronized (MigrationToolkit.class) {
			resetOptions();
			instance = new MigrationToolkit();
			mtk = instance;
		}
		try {
			try {
				if (!mtk.parseOptions(args)) {
					return 0;
				}
			} catch (MTKException e) {
				Utility.getLogger().error(formatError(e));
				Utility.getLogger().error(ErrorCodes.getMessage(ErrorCodes.Code.WRN_RUN_MTK_HELP, true));
				return 1;
			}
			mtk.loadConnectionProperties();
			mtk.migrate();
		} catch (MTKException e) {
			Utility.getLogger().error(formatError(e));
			return 1;
		} catch (SQLException | RuntimeException e) {
			Utility.getLogger().error(ErrorCodes.getMessage(ErrorCodes.Code.GENERAL_ERROR, new Object[] { e.getMessage() }, true), e);
			return 1;
		} finally {
			mtk.closeConnections();
		}
		return (getFailureCount() > 0 || mtk.failedSchemaCount > 0) ? 1 : 0;
	}

	// ---------------------------------------------------------------------------------------
	// Options
	// ---------------------------------------------------------------------------------------

	/** How an option takes its value. */
	private enum OptionKind {
		FLAG, VALUE, TRUE_FALSE, OPTIONAL_VALUE
	}

	/** The options, by their name in lower case. */
	private static final Map<String, OptionSpec> OPTIONS = new LinkedHashMap<>();

	private static final class OptionSpec {
		final String name;
		final OptionKind kind;
		final String help;

		OptionSpec(String name, OptionKind kind, String help) {
			this.name = name;
			this.kind = kind;
			this.help = help;
		}
	}

	private static void option(String name, OptionKind kind, String help) {
		OPTIONS.put(name.toLowerCase(Locale.ROOT), new OptionSpec(name, kind, help));
	}

	static {
		option("help", OptionKind.FLAG, "Print this help and end.");
		option("allSchemas", OptionKind.FLAG, "Migrate every schema of the source database but its system schemas; the last argument, instead of SCHEMA.");
		option("targetSchema", OptionKind.VALUE, "<list> The target schemas, one for each source schema in their order (default: the source schemas' names).");
		option("props", OptionKind.VALUE, "<file> Connection properties file (default: " + DEFAULT_PROPS_FILE + ").");
		option("optionsFile", OptionKind.VALUE, "<file> Read more options from the file, one '-option [value]' a line.");
		option("sourceDBType", OptionKind.VALUE, "<type> Source database type: oracle, sqlserver, sybase, postgresql, enterprisedb (default: oracle).");
		option("targetDBType", OptionKind.VALUE, "<type> Target database type: postgresql, enterprisedb, oracle, sqlserver (default: enterprisedb).");
		option("schemaOnly", OptionKind.FLAG, "Migrate the schema objects only, no data.");
		option("dataOnly", OptionKind.FLAG, "Migrate the tables' data only, into existing tables.");
		option("truncLoad", OptionKind.FLAG, "With -dataOnly: empty each target table before loading it.");
		option("tables", OptionKind.VALUE, "<list> Migrate only these tables (comma separated).");
		option("excludeTables", OptionKind.VALUE, "<list> Do not migrate these tables.");
		option("views", OptionKind.VALUE, "<list> Migrate only these views.");
		option("excludeViews", OptionKind.VALUE, "<list> Do not migrate these views.");
		option("sequences", OptionKind.VALUE, "<list> Migrate only these sequences.");
		option("excludeSequences", OptionKind.VALUE, "<list> Do not migrate these sequences.");
		option("procs", OptionKind.VALUE, "<list> Migrate only these procedures.");
		option("excludeProcs", OptionKind.VALUE, "<list> Do not migrate these procedures.");
		option("funcs", OptionKind.VALUE, "<list> Migrate only these functions.");
		option("excludeFuncs", OptionKind.VALUE, "<list> Do not migrate these functions.");
		option("packages", OptionKind.VALUE, "<list> Migrate only these packages.");
		option("excludePackages", OptionKind.VALUE, "<list> Do not migrate these packages.");
		option("synonyms", OptionKind.VALUE, "<list> Migrate only these synonyms.");
		option("excludeSynonyms", OptionKind.VALUE, "<list> Do not migrate these synonyms.");
		option("queues", OptionKind.VALUE, "<list> Migrate only these queues (Oracle source).");
		option("excludeQueues", OptionKind.VALUE, "<list> Do not migrate these queues.");
		option("allUsers", OptionKind.FLAG, "Migrate all users and roles of the source database, and its groups with their members.");
		option("users", OptionKind.VALUE, "<list> Migrate these users and roles, and the groups of these names with their members.");
		option("skipUserSchemaCreation", OptionKind.FLAG, "With -allUsers or -users: create each user without a schema of its own (Oracle source).");
		option("allProfiles", OptionKind.FLAG, "Migrate all profiles of the source database.");
		option("profiles", OptionKind.VALUE, "<list> Migrate these profiles and those of the migrated users.");
		option("grants", OptionKind.FLAG, "After the objects: migrate the privileges on the schema and its objects, and the objects' owners"
				+ " (with -users: of these users only).");
		option("allDBLinks", OptionKind.FLAG, "Read the source's database links; no target takes them yet, so each is reported.");
		option("allPublicSynonyms", OptionKind.FLAG, "Migrate the public synonyms of the schema's objects, where both databases have synonyms.");
		option("constraints", OptionKind.FLAG, "With -tables: migrate the tables' constraints.");
		option("indexes", OptionKind.FLAG, "With -tables: migrate the tables' indexes.");
		option("triggers", OptionKind.FLAG, "With -tables: migrate the tables' triggers.");
		option("skipFKConst", OptionKind.FLAG, "Do not migrate foreign key constraints.");
		option("skipCKConst", OptionKind.FLAG, "Do not migrate check constraints.");
		option("ignoreCheckConstFilter", OptionKind.FLAG, "Read every check constraint of the source (Sybase), unfiltered.");
		option("skipColDefaultClause", OptionKind.FLAG, "Do not migrate the columns' default clauses.");
		option("customColTypeMapping", OptionKind.VALUE, "<list> Target types of columns: TABLE.COLUMN=TYPE entries separated by ';'.");
		option("customColTypeMappingFile", OptionKind.VALUE, "<file> Target types of columns from the file, one TABLE.COLUMN=TYPE entry a line.");
		option("columnsFilterPropsFile", OptionKind.VALUE, "<file> Leave columns out of the tables: TABLE=COLUMN[,COLUMN...] entries of a properties file.");
		option("batchSize", OptionKind.VALUE, "<n> Rows per INSERT batch, 1 to " + MAX_BATCH_SIZE + " (default: " + DEFAULT_BATCH_SIZE + ").");
		option("cpBatchSize", OptionKind.VALUE, "<n> MB per COPY chunk (default: " + DEFAULT_CP_BATCH_SIZE + ").");
		option("fetchSize", OptionKind.VALUE, "<n> Rows per fetch from the source (default: the driver's).");
		option("copyDelimiter", OptionKind.VALUE, "<c> Field delimiter of the COPY data (default: tab).");
		option("escapeTabDelimiter", OptionKind.TRUE_FALSE, "<true|false> Escape tabs in the COPY data (default: true).");
		option("loaderCount", OptionKind.VALUE, "<n> Data loader threads (default: 1).");
		option("parallelLoadRowLimit", OptionKind.VALUE, "<n> Load each table of more than n rows in parts, by several loader threads at once (default: no table).");
		option("tableLoaderLimit", OptionKind.VALUE, "<n> With -parallelLoadRowLimit: the most parts, and loader threads, one table gets, at most -loaderCount (default: -loaderCount).");
		option("pgTxSnapshotId", OptionKind.VALUE, "<id> The loaders read the PostgreSQL-family source in this snapshot, exported by another session"
				+ " with pg_export_snapshot() and kept open, instead of one the run exports.");
		option("connRetryCount", OptionKind.VALUE, "<n> Reconnect attempts after a lost connection, 0 to " + MAX_CONN_RETRY_COUNT
				+ " (default: " + DEFAULT_CONN_RETRY_COUNT + "); when used up, the run is aborted.");
		option("connRetryInterval", OptionKind.VALUE, "<s> Seconds between reconnect attempts, 0 to " + MAX_CONN_RETRY_INTERVAL
				+ " (default: " + DEFAULT_CONN_RETRY_INTERVAL + ").");
		option("pgIdleTxSessionTimeOut", OptionKind.VALUE, "<s> idle_in_transaction_session_timeout of the target sessions while loading, 0 = none (default: "
				+ DEFAULT_PG_IDLE_TX_SESSION_TIMEOUT + ").");
		option("safeMode", OptionKind.FLAG, "Load the data row by row instead of with COPY.");
		option("fastCopy", OptionKind.FLAG, "Create each table in the transaction that loads it (PostgreSQL-family target).");
		option("replaceNullChar", OptionKind.FLAG, "Replace NUL characters in the data (PostgreSQL-family target).");
		option("nullReplacementChar", OptionKind.VALUE, "<c> With -replaceNullChar: the replacement character (default: space).");
		option("useOraCase", OptionKind.FLAG, "Keep the Oracle case of identifiers.");
		option("mapVirtualToRegular", OptionKind.FLAG, "Create virtual (computed) columns as regular columns and copy their data (Oracle, SQL Server source).");
		option("useOraPartitionSyntax", OptionKind.FLAG, "Create partitioned tables with the Oracle partition syntax (Oracle source, enterprisedb target).");
		option("oracleSCN", OptionKind.VALUE, "<scn> Read the data as of this system change number (Oracle source; default: 0, the current data).");
		option("dbLinkOra", OptionKind.FLAG, "Copy the data through the target's dblink_ora module (Oracle source, enterprisedb target).");
		option("escapeKeywords", OptionKind.TRUE_FALSE, "<true|false> Quote identifiers that are reserved keywords (default: false).");
		option("offlineMigration", OptionKind.OPTIONAL_VALUE, "[<folder>] Write the DDL and the data into script files in the folder"
				+ " (default: the working directory) instead of the target database.");
		option("targetDBVersion", OptionKind.VALUE, "<n[.n]> With -offlineMigration: the target server version the scripts are for.");
		option("singleDataFile", OptionKind.FLAG, "With -offlineMigration -safeMode: write the INSERT statements of all tables into one file.");
	}

	/**
	 * Prints the usage.
	 */
	private static void printUsage() {
		StringBuilder sb = new StringBuilder();
		sb.append("Usage: java -jar <jar> [options] SCHEMA[,SCHEMA...] | -allSchemas").append(System.lineSeparator());
		sb.append("Migrates each schema SCHEMA from the source database into the target database.").append(System.lineSeparator());
		sb.append("Options:").append(System.lineSeparator());
		for (OptionSpec spec : OPTIONS.values()) {
			sb.append("  -").append(spec.name).append(' ').append(spec.help).append(System.lineSeparator());
		}
		System.out.print(sb);
	}

	private static MTKException optionError(ErrorCodes.Code code, Object... params) {
		return new MTKException("parseOptions()", code.getKey(), ErrorCodes.getMessage(code, params, true));
	}

	/**
	 * Parses and checks the command line, and sets the options of the run. Returns false when the
	 * help was asked for (and printed).
	 */
	boolean parseOptions(String[] args) throws MTKException {
		for (String arg : args) {
			if ("-help".equalsIgnoreCase(arg)) {
				printUsage();
				return false;
			}
		}
		allSchemas = args.length > 0 && "-allSchemas".equalsIgnoreCase(args[args.length - 1]);
		if (args.length == 0 || (args[args.length - 1].startsWith("-") && !allSchemas)) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_LAST_ARG);
		}
		Map<String, String> given = new LinkedHashMap<>();
		collectOptions(args, args.length - 1, given);
		if (given.containsKey("optionsfile")) {
			readOptionsFile(given.get("optionsfile"), given);
		}
		if (given.containsKey("allschemas")) {
			throw optionError(ErrorCodes.Code.ERR_ALL_SCHEMA_LAST);
		}
		String schemaArg = args[args.length - 1].trim();
		schemaNames = allSchemas ? new String[0] : DBUtils.split(schemaArg, ',', '"');
		for (String name : schemaNames) {
			if (!isValidName(name)) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_SRC_SCHEMA, schemaArg);
			}
		}
		applyOptions(given);
		applySchemaOptions(given);
		return true;
	}

	/** Whether a schema name is not empty and either in double quotes or free of them at its ends. */
	private static boolean isValidName(String name) {
		return !name.isEmpty() && name.startsWith("\"") == (name.endsWith("\"") && name.length() > 1) && !"\"\"".equals(name);
	}

	/**
	 * The schema options: several schemas (a list, or -allSchemas) migrate whole, and the target
	 * schemas of -targetSchema are valid names.
	 */
	private void applySchemaOptions(Map<String, String> o) throws MTKException {
		if ((allSchemas || schemaNames.length > 1) && isPartOfSchema()) {
			throw optionError(ErrorCodes.Code.ERR_LIST_MULTIPLE_SCHEMAS);
		}
		targetSchemasList = o.containsKey("targetschema") ? DBUtils.split(o.get("targetschema"), ',', '"') : null;
		customTargetSchemas = targetSchemasList != null;
		for (String name : customTargetSchemas ? targetSchemasList : new String[0]) {
			if (!isValidName(name)) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_SCHEMA_NAME, o.get("targetschema"));
			}
		}
	}

	/**
	 * Reads the options of args[0..end) into given (lower-case name to value, null for flags).
	 */
	private static void collectOptions(String[] args, int end, Map<String, String> given) throws MTKException {
		for (int i = 0; i < end; i++) {
			String arg = args[i];
			if (!arg.startsWith("-") || arg.length() < 2) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_ARG_PREFIX, arg);
			}
			String name = arg.substring(1);
			OptionSpec spec = OPTIONS.get(name.toLowerCase(Locale.ROOT));
			if (spec == null) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_ARG, arg);
			}
			String value = null;
			if (spec.kind == OptionKind.OPTIONAL_VALUE) {
				if (i + 1 < end && !args[i + 1].startsWith("-")) {
					value = args[++i];
				}
			} else if (spec.kind != OptionKind.FLAG) {
				if (i + 1 >= end || (args[i + 1].startsWith("-") && !isNumber(args[i + 1]))) {
					throw optionError(ErrorCodes.Code.ERR_NO_VALUE_SPECIFIED, arg);
				}
				value = args[++i];
			}
			putOption(spec, value, given);
		}
	}

	private static boolean isNumber(String s) {
		return s.matches("-?\\d+");
	}

	private static void putOption(OptionSpec spec, String value, Map<String, String> given) throws MTKException {
		String key = spec.name.toLowerCase(Locale.ROOT);
		if (given.containsKey(key)) {
			throw optionError(ErrorCodes.Code.ERR_DUPLICATE_OPTION, "-" + spec.name);
		}
		given.put(key, value);
	}

	/**
	 * The lines of a file of the options; one that cannot be read ends with the code, given the
	 * file and the reason.
	 */
	private static List<String> readLines(String file, ErrorCodes.Code code) throws MTKException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw optionError(code, file, e.getMessage());
		}
		return lines;
	}

	/**
	 * Adds the options of an options file: one "-option [value]" a line, the value being the rest
	 * of the line; blank lines and lines starting with # are skipped.
	 */
	private static void readOptionsFile(String file, Map<String, String> given) throws MTKException {
		for (String line : readLines(file, ErrorCodes.Code.ERR_READING_OPTIONS_FILE)) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			String[] parts = trimmed.split("\\s+", 2);
			if (!parts[0].startsWith("-") || parts[0].length() < 2) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_ARG_PREFIX, parts[0]);
			}
			OptionSpec spec = OPTIONS.get(parts[0].substring(1).toLowerCase(Locale.ROOT));
			if (spec == null) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_ARG, parts[0]);
			}
			String value = parts.length > 1 ? parts[1].trim() : null;
			if (spec.kind == OptionKind.FLAG && value != null) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_VALUE, parts[0], value);
			}
			if ((spec.kind == OptionKind.VALUE || spec.kind == OptionKind.TRUE_FALSE) && value == null) {
				throw optionError(ErrorCodes.Code.ERR_NO_VALUE_SPECIFIED, parts[0]);
			}
			putOption(spec, value, given);
		}
	}

	/**
	 * Turns the given options into the state of the run and checks them against each other.
	 */
	private void applyOptions(Map<String, String> o) throws MTKException {
		if (o.containsKey("props")) {
			propsFile = o.get("props");
		}
		if (o.containsKey("sourcedbtype")) {
			sourceDBType = parseDBType(o.get("sourcedbtype"), ErrorCodes.Code.ERR_INVALID_DATABASE_TYPE);
		}
		if (o.containsKey("targetdbtype")) {
			targetDBType = parseDBType(o.get("targetdbtype"), ErrorCodes.Code.ERR_INVALID_TARGET_DB);
		}
		if (!MTKFactory.isSupported(sourceDBType, targetDBType)) {
			throw optionError(ErrorCodes.Code.ERR_SOURCE_TARGET_PERMUTATION_NOT_SUPPORTED, sourceDBType.getString(),
					targetDBType.getString());
		}

		schemaOnlyMode = o.containsKey("schemaonly");
		dataOnlyMode = o.containsKey("dataonly");
		truncateBeforeLoad = o.containsKey("truncload");
		if (schemaOnlyMode && dataOnlyMode) {
			throw optionError(ErrorCodes.Code.ERR_SCHEMA_ONLY_AND_DATA_ONLY_MODES);
		}
		if (truncateBeforeLoad && !dataOnlyMode) {
			throw optionError(ErrorCodes.Code.ERR_TRUNC_LOAD_WITHOUT_DATAONLY);
		}

		tablesList = splitList(o.get("tables"));
		excludeTablesList = splitList(o.get("excludetables"));
		viewsList = splitList(o.get("views"));
		excludeViewsList = splitList(o.get("excludeviews"));
		sequencesList = splitList(o.get("sequences"));
		excludeSequencesList = splitList(o.get("excludesequences"));
		procsList = splitList(o.get("procs"));
		excludeProcsList = splitList(o.get("excludeprocs"));
		funcsList = splitList(o.get("funcs"));
		excludeFuncsList = splitList(o.get("excludefuncs"));
		packagesList = splitList(o.get("packages"));
		excludePackagesList = splitList(o.get("excludepackages"));
		synonymsList = splitList(o.get("synonyms"));
		excludeSynonymsList = splitList(o.get("excludesynonyms"));
		queuesList = splitList(o.get("queues"));
		excludeQueuesList = splitList(o.get("excludequeues"));
		checkExclusive(tablesList, excludeTablesList, ErrorCodes.Code.ERR_EXCLUDETABLES_WITH_TABLES_MODE);
		checkExclusive(viewsList, excludeViewsList, ErrorCodes.Code.ERR_EXCLUDEVIEWS_WITH_VIEWS_MODE);
		checkExclusive(sequencesList, excludeSequencesList, ErrorCodes.Code.ERR_EXCLUDESEQUENCES_WITH_SEQUENCES_MODE);
		checkExclusive(procsList, excludeProcsList, ErrorCodes.Code.ERR_EXCLUDEPROCS_WITH_PROCS_MODE);
		checkExclusive(funcsList, excludeFuncsList, ErrorCodes.Code.ERR_EXCLUDEFUNCS_WITH_FUNCS_MODE);
		checkExclusive(packagesList, excludePackagesList, ErrorCodes.Code.ERR_EXCLUDEPACKAGES_WITH_PACKAGES_MODE);
		checkExclusive(synonymsList, excludeSynonymsList, ErrorCodes.Code.ERR_EXCLUDESYNONYMS_WITH_SYNONYMS_MODE);
		checkExclusive(queuesList, excludeQueuesList, ErrorCodes.Code.ERR_EXCLUDEQUEUES_WITH_QUEUES_MODE);
		importQueues = sourceDBType == DATABASE_TYPE.ORACLE && (queuesList != null || excludeQueuesList != null);
		allUsers = o.containsKey("allusers");
		usersList = splitList(o.get("users"));
		allProfiles = o.containsKey("allprofiles");
		profilesList = splitList(o.get("profiles"));
		if ((allUsers && usersList != null) || (allProfiles && profilesList != null)) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_ARGS);
		}
		skipUserSchemaCreation = o.containsKey("skipuserschemacreation");
		if (skipUserSchemaCreation && !allUsers && usersList == null) {
			Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WRN_USER_SCHEMA_CREATION_MSG, true));
		}
		grantsOption = o.containsKey("grants");
		allDBLinks = o.containsKey("alldblinks");
		allPublicSynonyms = o.containsKey("allpublicsynonyms");

		constraintsOption = o.containsKey("constraints");
		indexesOption = o.containsKey("indexes");
		triggersOption = o.containsKey("triggers");
		if ((constraintsOption || indexesOption || triggersOption) && tablesList == null) {
			throw optionError(ErrorCodes.Code.ERR_CONST_INDEXES_TRIG_WITH_PART_SCHEMA);
		}
		skipFKConst = o.containsKey("skipfkconst");
		skipCKConst = o.containsKey("skipckconst");
		flagIgnoreCheckConstFilter = o.containsKey("ignorecheckconstfilter");
		boolean constraintsMigrated = !dataOnlyMode && migrates(constraintsOption);
		if (skipFKConst && !constraintsMigrated) {
			throw optionError(ErrorCodes.Code.ERR_SKIPFKCONST_WITH_CONSTRAINTS);
		}
		if (skipCKConst && !constraintsMigrated) {
			throw optionError(ErrorCodes.Code.ERR_SKIPCKCONST_WITH_CONSTRAINTS);
		}
		if (flagIgnoreCheckConstFilter && !constraintsMigrated) {
			throw optionError(ErrorCodes.Code.ERR_IGNORECHECKCONSTFILTER_WITH_CONSTRAINTS);
		}
		skipColDefaultClause = o.containsKey("skipcoldefaultclause");
		if (skipColDefaultClause && dataOnlyMode) {
			throw optionError(ErrorCodes.Code.ERR_SKIP_COL_DEF_CLAUSE_WITH_DATAONLY);
		}

		applyColumnOptions(o);
		batchSize = parseInt(o, "batchsize", DEFAULT_BATCH_SIZE, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_BATCH_SIZE);
		if (batchSize < 1 || batchSize > MAX_BATCH_SIZE) {
			throw optionError(ErrorCodes.Code.ERR_BATCH_SIZE_RANGE, 1, MAX_BATCH_SIZE);
		}
		cpBatchSize = parseInt(o, "cpbatchsize", DEFAULT_CP_BATCH_SIZE, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_COPY_BATCH_SIZE);
		if (cpBatchSize < 1) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_COPY_BATCH_SIZE, 0);
		}
		fetchSize = parseInt(o, "fetchsize", 0, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_FETCH_SIZE);
		if (o.containsKey("fetchsize") && fetchSize < 1) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_FETCH_SIZE, 0);
		}

		if (o.containsKey("copydelimiter")) {
			String d = o.get("copydelimiter");
			if ("\\t".equals(d)) {
				d = "\t";
			}
			if (d.length() != 1) {
				throw optionError(ErrorCodes.Code.ERR_COPY_DELIMIT_MUST_BE_A_SINGLE_CHAR);
			}
			copyDelimiter = d.charAt(0);
		}
		if (o.containsKey("escapetabdelimiter")) {
			escapeTabDelimiter = parseTrueFalse(o.get("escapetabdelimiter"), "-escapeTabDelimiter", ErrorCodes.Code.ERR_ONLY_TRUE_FALSE_ALLOWED);
			if (copyDelimiter != '\t') {
				throw optionError(ErrorCodes.Code.ERR_TAB_DELIMIT_WITHOUT_TAB_COPY_DELIMIT);
			}
		}

		loaderCount = parseInt(o, "loadercount", 1, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_LOADER_THREAD_COUNT);
		if (loaderCount < 1) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_LOADER_THREAD_COUNT, 0);
		}
		int retryCount = parseInt(o, "connretrycount", DEFAULT_CONN_RETRY_COUNT, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_CONN_RETRY_COUNT);
		if (retryCount < 0 || retryCount > MAX_CONN_RETRY_COUNT) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_CONN_RETRY_COUNT, 0, MAX_CONN_RETRY_COUNT);
		}
		connRetryCount = (short) retryCount;
		connRetryInterval = parseInt(o, "connretryinterval", DEFAULT_CONN_RETRY_INTERVAL, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_CONN_RETRY_INTERVAL);
		if (connRetryInterval < 0 || connRetryInterval > MAX_CONN_RETRY_INTERVAL) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_CONN_RETRY_INTERVAL, 0, MAX_CONN_RETRY_INTERVAL);
		}
		pgIdleTxSessionTimeOut = parseInt(o, "pgidletxsessiontimeout", DEFAULT_PG_IDLE_TX_SESSION_TIMEOUT,
				ErrorCodes.Code.ERR_INVALID_PG_IDLE_TX_SESSION_TIMEOUT);
		if (pgIdleTxSessionTimeOut < 0) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_PG_IDLE_TX_SESSION_TIMEOUT, o.get("pgidletxsessiontimeout"));
		}

		safeMode = o.containsKey("safemode");
		fastCopy = o.containsKey("fastcopy");
		if (fastCopy && schemaOnlyMode) {
			throw optionError(ErrorCodes.Code.ERR_FASTCOPY_WITH_SCHEMAONLY);
		}
		applyParallelLoadOptions(o);
		replaceNullChar = o.containsKey("replacenullchar");
		if (replaceNullChar && !targetDBType.isPGFamily()) {
			throw optionError(ErrorCodes.Code.ERR_OPT_REPLACE_NULL_CHAR_INVALID_CONTEXT);
		}
		if (o.containsKey("nullreplacementchar")) {
			if (!replaceNullChar) {
				throw optionError(ErrorCodes.Code.ERR_OPT_NULL_REPLACEMENT_CHAR_INVALID_CONTEXT);
			}
			String c = o.get("nullreplacementchar");
			if (c.length() != 1) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_VALUE, "-nullReplacementChar", c);
			}
			nullReplacementChar = c.charAt(0);
		}
		useOraCase = o.containsKey("useoracase");
		if (useOraCase) {
			Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WRN_USEORACASE_MSG, true));
		}
		if (o.containsKey("escapekeywords")) {
			escapeKeywords = parseTrueFalse(o.get("escapekeywords"), "-escapeKeywords", ErrorCodes.Code.ERR_INVALID_VALUE_FOR_ESCAPE_KEYWORDS);
		}
		applyOfflineOptions(o);
		applyOracleOptions(o);
	}

	/**
	 * The offline options: the folder of the script files (the working directory when the given
	 * one does not exist), the target version and the single data file of the INSERT scripts.
	 */
	private void applyOfflineOptions(Map<String, String> o) throws MTKException {
		if (o.containsKey("offlinemigration")) {
			String defaultPath = new File(System.getProperty("user.dir")).getAbsolutePath();
			String path = o.get("offlinemigration");
			if (path != null && !new File(path).isDirectory()) {
				Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WARN_OFFLINE_PATH_NOT_FOUND, new Object[] { path, defaultPath }, true));
				path = null;
			}
			offlineMigrationPath = path == null ? defaultPath : new File(path).getAbsolutePath();
			if (truncateBeforeLoad) {
				throw optionError(ErrorCodes.Code.ERR_TRUNC_LOAD_AND_OFFLINE_MODES);
			}
		}
		MTKMetaData.offlineMigrationSchemaDDLFilePath = offlineMigrationPath;
		if (o.containsKey("targetdbversion")) {
			String version = o.get("targetdbversion").trim();
			if (!version.matches("\\d{1,9}(\\.\\d{1,9})?")) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_TARGET_DB_VERSION, version);
			}
			if (!offlineMigration()) {
				throw optionError(ErrorCodes.Code.ERROR_TARGET_DB_VERSION_WITHOUT_OFFLINE_MIGRATION);
			}
			String[] parts = version.split("\\.");
			targetDBMajorVersion = Integer.valueOf(parts[0]);
			targetDBMinorVersion = parts.length > 1 ? Integer.valueOf(parts[1]) : 0;
		}
		singleDataFile = o.containsKey("singledatafile");
		if (singleDataFile && !safeMode && targetDBType.isPGFamily()) {
			throw optionError(ErrorCodes.Code.ERROR_SINGLE_FILE_IN_COPY_MODE);
		}
	}

	/**
	 * The column options: the target types of columns, given inline or in a file, and the columns
	 * filter properties file. A name in double quotes keeps its case, another takes the case the
	 * source folds unquoted names to, as in the name lists.
	 */
	private void applyColumnOptions(Map<String, String> o) throws MTKException {
		if (o.containsKey("customcoltypemapping") && o.containsKey("customcoltypemappingfile")) {
			throw optionError(ErrorCodes.Code.ERR_CUST_COL_TYPE_MAP_WITH_CUST_COL_TYPE_MAP_FILE);
		}
		if (o.containsKey("customcoltypemapping")) {
			for (String entry : DBUtils.split(o.get("customcoltypemapping"), ';', '"')) {
				addCustomColType(entry);
			}
		}
		String file = o.get("customcoltypemappingfile");
		if (file != null) {
			for (String line : readLines(file, ErrorCodes.Code.ERR_CUSTOM_TYPE_MAP_FLE_LOAD)) {
				if (!line.trim().startsWith("#")) {
					addCustomColType(line);
				}
			}
			if (customColTypes.isEmpty()) {
				throw optionError(ErrorCodes.Code.ERR_EMPTY_MAAPPING_FILE, file);
			}
		}
		file = o.get("columnsfilterpropsfile");
		if (file != null) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				throw optionError(ErrorCodes.Code.ERR_COL_FILTER_PROPS_FILE_CAN_NOT_BE_LOADED, file, e.getMessage());
			}
			for (String table : props.stringPropertyNames()) {
				List<String> columns = new ArrayList<>();
				for (String column : splitList(props.getProperty(table))) {
					columns.add(Utility.removeEnclosingQuotes(column));
				}
				tableColumnsFilter.put(storedName(sourceDBType, table.trim()), String.join(",", columns));
			}
		}
	}

	/**
	 * Adds one TABLE.COLUMN=TYPE entry of the custom column types; a blank entry is skipped.
	 */
	private void addCustomColType(String entry) throws MTKException {
		if (entry.trim().isEmpty()) {
			return;
		}
		String[] parts = DBUtils.split(entry, '=', '"');
		String[] name = DBUtils.split(parts[0], '.', '"');
		if (parts.length != 2 || parts[1].isEmpty() || name.length != 2 || name[0].isEmpty() || name[1].isEmpty()) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_ENTRY_IN_CUST_TYPE_MAP_FILE, entry.trim());
		}
		customColTypes.put(colTypeKey(storedName(sourceDBType, name[0]), storedName(sourceDBType, name[1])), parts[1]);
	}

	/** A name of an option's entry as a database of the type stores it. */
	private static String storedName(DATABASE_TYPE type, String name) {
		return Utility.isDoubleQuoteEnclosed(name) ? Utility.removeEnclosingQuotes(name) : foldToCase(type, name);
	}

	private static String colTypeKey(String tableName, String columnName) {
		return DBUtils.quoteIdentifier(tableName) + "." + DBUtils.quoteIdentifier(columnName);
	}

	/**
	 * The target type the run maps the column to, or null; the names as the source reader gives
	 * them, double-quoted when case sensitive.
	 */
	public String getCustomColType(String tableName, String columnName) {
		if (tableName == null || columnName == null) {
			return null;
		}
		return customColTypes.get(colTypeKey(Utility.removeEnclosingQuotes(tableName), Utility.removeEnclosingQuotes(columnName)));
	}

	private static DATABASE_TYPE parseDBType(String value, ErrorCodes.Code code) throws MTKException {
		try {
			return DATABASE_TYPE.valueOf(value.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw optionError(code, value);
		}
	}

	/**
	 * The options of the data load: the row limit above which a table is loaded in parts (not for
	 * a source whose row paging the part SQL of Table lacks: Sybase), the most parts of one table,
	 * and the source snapshot the loaders join.
	 */
	private void applyParallelLoadOptions(Map<String, String> o) throws MTKException {
		if (schemaOnlyMode && o.containsKey("loadercount")) {
			throw optionError(ErrorCodes.Code.ERR_SCHEMA_ONLY_AND_DATA_LOAD_THREAD_COUNT);
		}
		parallelLoadRowLimit = parseInt(o, "parallelloadrowlimit", 0, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_PARALLEL_LOAD_ROW_LIMIT);
		if (o.containsKey("parallelloadrowlimit")) {
			if (parallelLoadRowLimit < 1) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_PARALLEL_LOAD_ROW_LIMIT, 0);
			}
			if (schemaOnlyMode) {
				throw optionError(ErrorCodes.Code.ERR_SCHEMA_ONLY_AND_PARALLEL_LOAD_ROW_LIMIT);
			}
			if (!(sourceDBType == DATABASE_TYPE.ORACLE || sourceDBType == DATABASE_TYPE.SQLSERVER || sourceDBType.isPGFamily())) {
				throw optionError(ErrorCodes.Code.ERR_PARALLEL_LOADING_UNSUPPORTED, sourceDBType.getString());
			}
			if (fastCopy) {
				throw optionError(ErrorCodes.Code.ERR_FAST_COPY_WITH_PARALLEL_TABLE_LOAD);
			}
		}
		tableLoaderLimit = parseInt(o, "tableloaderlimit", loaderCount, ErrorCodes.Code.ERR_INVALID_NUMBER_FOR_TABLE_LOADER_LIMIT);
		if (tableLoaderLimit < 1) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_TABLE_LOADER_LIMIT, 0);
		}
		if (schemaOnlyMode && o.containsKey("tableloaderlimit")) {
			throw optionError(ErrorCodes.Code.ERR_SCHEMA_ONLY_AND_TABLE_LOADER_LIMIT);
		}
		pgTxSnapshotId = o.get("pgtxsnapshotid");
		if (pgTxSnapshotId != null && !SNAPSHOT_ID_PATTERN.matcher(pgTxSnapshotId).matches()) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_PG_TX_SNAPSHOT_ID, pgTxSnapshotId);
		}
	}

	private static int parseInt(Map<String, String> o, String key, int defaultValue, ErrorCodes.Code code) throws MTKException {
		if (!o.containsKey(key)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(o.get(key).trim());
		} catch (NumberFormatException e) {
			throw optionError(code, o.get(key));
		}
	}

	/**
	 * The options of an Oracle source. Virtual columns read as regular ones (the SQL Server reader
	 * reads its computed columns so too); the Oracle partition syntax and the SCN of the data,
	 * which other sources leave out, as the queue options are; the copy through the dblink_ora
	 * module, which only an enterprisedb target has and an offline run cannot do.
	 */
	private void applyOracleOptions(Map<String, String> o) throws MTKException {
		mapVirtualToRegular = o.containsKey("mapvirtualtoregular");
		boolean oracleSource = sourceDBType == DATABASE_TYPE.ORACLE;
		useOraPartitionSyntax = oracleSource && o.containsKey("useorapartitionsyntax");
		if (o.containsKey("oraclescn")) {
			String scn = o.get("oraclescn").trim();
			if (!scn.matches("\\d{1,18}")) {
				throw optionError(ErrorCodes.Code.ERR_INVALID_COMMAND_LINE_VALUE, "-oracleSCN", scn);
			}
			oracleSCN = oracleSource ? Long.parseLong(scn) : 0;
		}
		dbLinkOra = o.containsKey("dblinkora");
		if (dbLinkOra) {
			if (offlineMigration()) {
				throw optionError(ErrorCodes.Code.ERR_DBLINKORA_AND_OFFLINE_MODES);
			}
			if (targetDBType != DATABASE_TYPE.ENTERPRISEDB) {
				throw optionError(ErrorCodes.Code.ERR_LOAD_DBLINKORA_MODULE);
			}
			Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WRN_DBLINKORA_MSG, true));
		}
	}

	/**
	 * Before anything is migrated with -dbLinkOra: the module connects to the Oracle server that
	 * the source URL names (parsed again when each loader connects it), and the enterprisedb
	 * target must be 8.4 or later and have the module installed.
	 */
	private void checkDBLinkOra() throws MTKException {
		if (!dbLinkOra) {
			return;
		}
		Utility.parseOracleURL(srcDBURL);
		if (targetMD.getDBServerMajorMinorVersion() < 8.4f) {
			throw optionError(ErrorCodes.Code.ERR_LOAD_DBLINKORA_84);
		}
		if (!((com.drararix.dbhandler.enterprisedb.MetaData) targetMD).isDBLinkOraInstalledValidated()) {
			throw optionError(ErrorCodes.Code.ERR_LOAD_DBLINKORA_MODULE);
		}
	}

	private static boolean parseTrueFalse(String value, String option, ErrorCodes.Code code) throws MTKException {
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		throw code == ErrorCodes.Code.ERR_ONLY_TRUE_FALSE_ALLOWED ? optionError(code, option) : optionError(code, value);
	}

	private static String[] splitList(String value) {
		if (value == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (String n : DBUtils.split(value, ',', '"')) {
			if (!n.isEmpty()) {
				names.add(n);
			}
		}
		return names.toArray(new String[0]);
	}

	private static void checkExclusive(String[] list, String[] excludeList, ErrorCodes.Code code) throws MTKException {
		if (list != null && excludeList != null) {
			throw optionError(code);
		}
	}

	/** Whether any option picks a part of the schema. */
	private boolean isPartOfSchema() {
		return tablesList != null || viewsList != null || sequencesList != null || procsList != null || funcsList != null
				|| packagesList != null || synonymsList != null || queuesList != null;
	}

	/** Whether an object kind is migrated: everything in a whole-schema run, else what is picked. */
	private boolean migrates(boolean picked) {
		return !isPartOfSchema() || picked;
	}

	/**
	 * Reads the connection settings: SRC_DB_URL, SRC_DB_USER, SRC_DB_PASSWORD, TARGET_DB_URL,
	 * TARGET_DB_USER and TARGET_DB_PASSWORD. The file must not be readable by other users.
	 */
	void loadConnectionProperties() throws MTKException {
		File file = new File(propsFile);
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			checkCredentialsFileAccess(file.toPath());
			props.load(in);
		} catch (IOException e) {
			throw optionError(ErrorCodes.Code.ERR_PROPS_FILE_CAN_NOT_BE_LOADED, file.getPath(), e.getMessage());
		}
		srcDBURL = trimToNull(props.getProperty("SRC_DB_URL"));
		srcDBUser = trimToNull(props.getProperty("SRC_DB_USER"));
		srcDBPassword = props.getProperty("SRC_DB_PASSWORD", "");
		targetDBURL = trimToNull(props.getProperty("TARGET_DB_URL"));
		targetDBUser = trimToNull(props.getProperty("TARGET_DB_USER"));
		targetDBPassword = props.getProperty("TARGET_DB_PASSWORD", "");
		if (srcDBURL == null || srcDBUser == null) {
			throw optionError(ErrorCodes.Code.ERR_SRC_DB_CONN_NOT_FOUND, srcDBURL == null ? "SRC_DB_URL" : "SRC_DB_USER");
		}
		if (!offlineMigration() && (targetDBURL == null || targetDBUser == null)) {
			throw optionError(ErrorCodes.Code.ERR_DEST_DB_CONN_NOT_FOUND, targetDBURL == null ? "TARGET_DB_URL" : "TARGET_DB_USER");
		}
	}

	private static void checkCredentialsFileAccess(Path path) throws IOException, MTKException {
		PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
		if (view == null) {
			return;
		}
		Set<PosixFilePermission> perms = view.readAttributes().permissions();
		if (perms.contains(PosixFilePermission.GROUP_READ) || perms.contains(PosixFilePermission.OTHERS_READ)) {
			throw optionError(ErrorCodes.Code.ERR_INSECURE_CONN_CREDENTIALS_FILE, path.toString());
		}
	}

	private static String trimToNull(String s) {
		return (s == null || s.trim().isEmpty()) ? null : s.trim();
	}

	// ---------------------------------------------------------------------------------------
	// The run flow
	// ---------------------------------------------------------------------------------------

	/**
	 * Connects and migrates each source schema in turn into its target schema.
	 */
	private void migrate() throws MTKException, SQLException {
		srcConn = createNewSourceConnection();
		srcConn.logProductInfo();
		if (offlineMigration()) {
			Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WRN_OFFLINE_MSG, new Object[] { offlineMigrationPath }, true));
		} else {
			targetConn = createNewTargetConnection();
			targetConn.logProductInfo();
		}

		resolveSchemas();
		for (int i = 0; i < sourceSchemas.size(); i++) {
			migrateSchema(sourceSchemas.get(i), targetSchemas.get(i), i == 0);
		}
	}

	/**
	 * Reads the source schema and creates its objects and data in the target schema, kind by kind
	 * in an order that lets each be created, then prints the schema's summary. The users and roles
	 * of the source database go with the first schema.
	 */
	private void migrateSchema(String source, String target, boolean first) throws MTKException, SQLException {
		sourceSchema = source;
		targetSchema = target;
		summary = new MigrationSummary();
		migratedObjects.clear();
		failedTableNames.clear();
		dependentObjectFailure = false;
		int failuresBefore = getFailureCount();

		sourceMD = mtkFactory.createMetaData(sourceDBType, srcConn, targetSchema, null, null);
		targetMD = createTargetMetaData(targetConn);
		checkDBLinkOra();
		MTKMetaDataValidated srcMD = sourceMD;
		MTKMetaDataValidated tgtMD = targetMD;
		srcMD.setAttemptsCounter(attemptsCounter);
		srcMD.setValidateConnectionTask(() -> {
			validateAndInitializeSourceConnection();
			srcMD.initializeMetaData();
		});
		tgtMD.setAttemptsCounter(attemptsCounter);
		tgtMD.setValidateConnectionTask(() -> {
			validateAndInitializeTargetConnection();
			tgtMD.initializeMetaData();
		});
		sourceMD.setSchema(sourceSchema, sourceMD.isCaseSensitive(sourceSchema, MTKConstants.ObjectTypes.SCHEMA));
		sourceMD.getSchema().setTableColumnsFilter(tableColumnsFilter);
		targetMD.setSchema(targetSchema, false);
		tddl = mtkFactory.createTransformDDL(sourceDBType, targetDBType, sourceMD, targetMD);

		logMessage("Migrating schema " + sourceSchema + " from " + sourceDBType.getString() + " to schema " + targetSchema
				+ " in " + targetDBType.getString() + "...");
		if (!dataOnlyMode) {
			if (first) {
				migrateUsersAndRoles(sourceMD.getSchema());
			}
			createTargetSchema();
		}
		configPGGUCs(targetSchema, targetDBType, targetMD);

		Schema schema = sourceMD.getSchema();
		boolean ddl = !dataOnlyMode;
		if (ddl && !isPartOfSchema()) {
			migrateDataTypes(schema);
			migrateDomains(schema);
			migrateObjectTypes(schema);
		}
		if (ddl && migrates(sequencesList != null)) {
			migrateSequences(schema);
		}

		TableList tables = new TableList();
		if (migrates(tablesList != null)) {
			tables = readTables(schema);
			if (ddl && !loaderCreatesTables()) {
				createTables(tables);
			}
			if (!schemaOnlyMode) {
				loadData(tables);
			}
		}
		if (!tablesToRestore.isEmpty()) {
			restoreTablesAfterLoad();
		}
		if (ddl) {
			if (migrates(constraintsOption)) {
				migrateConstraints();
			}
			if (migrates(procsList != null)) {
				migrateProcedures(schema);
			}
			if (migrates(funcsList != null)) {
				migrateFunctions(schema);
			}
			if (migrates(packagesList != null)) {
				migratePackages(schema);
			}
			if (migrates(viewsList != null)) {
				migrateViews(schema);
			}
			// After the views: a materialized view can have indexes.
			if (migrates(indexesOption)) {
				migrateIndexes();
			}
			if (!isPartOfSchema()) {
				migrateRules(schema);
			}
			if (migrates(triggersOption)) {
				migrateTriggers(schema);
			}
			if (migrates(synonymsList != null)) {
				migrateSynonyms(schema);
			}
			if (importQueues) {
				migrateQueues(schema);
			}
			if (allPublicSynonyms) {
				migratePublicSynonyms(schema);
			}
			if (grantsOption) {
				migrateGrants(schema);
			}
		}
		if (dependentObjectFailure) {
			Utility.getLogger().warn("Some tables could not be created because an object they use does not exist in the target.");
		}

		logMessage(System.lineSeparator() + "Migration summary of schema " + sourceSchema + ":" + System.lineSeparator()
				+ summary.getSummary());
		if (getFailureCount() == failuresBefore && summary.getFailedCount() == 0) {
			logMessage("Schema " + sourceSchema + " migrated successfully.");
		} else {
			failedSchemaCount++;
			logMessage("Schema " + sourceSchema + " migrated with errors.");
		}
		if (offlineMigration()) {
			DDLScriptFileFactory.getInstance(offlineMigrationPath, targetSchema).closeWriters();
		}
	}

	/**
	 * The source schemas of the run (each named one, or with -allSchemas those the source reader
	 * lists, which leaves the system schemas out) and their target schemas; the transformers map
	 * the source schemas' names to the target ones.
	 */
	private void resolveSchemas() throws MTKException, SQLException {
		List<String> schemas = new ArrayList<>();
		try (ResultSet rs = srcConn.getConnection().getMetaData().getSchemas()) {
			while (rs.next()) {
				schemas.add(rs.getString("TABLE_SCHEM"));
			}
		}
		List<String> userSchemas = null;
		try {
			userSchemas = Arrays.asList(mtkFactory.createMetaData(sourceDBType, srcConn, null, null, null).getSchemas());
		} catch (SQLException e) {
			if (allSchemas) {
				throw e;
			}
			Utility.getLogger().debug("The source's schemas are not listed: " + e.getMessage());
		}
		sourceSchemas.clear();
		for (String name : allSchemas ? userSchemas.toArray(new String[0]) : schemaNames) {
			String schema = allSchemas ? name : resolveSourceSchema(name, schemas);
			if (userSchemas != null && !userSchemas.contains(schema)) {
				throw optionError(ErrorCodes.Code.ERR_SYSTEM_SCHEMA, schema);
			}
			sourceSchemas.add(schema);
		}
		if (targetSchemasList != null && targetSchemasList.length != sourceSchemas.size()) {
			throw optionError(ErrorCodes.Code.ERR_INVALID_SCHEMA_NAME, String.join(",", targetSchemasList));
		}
		targetSchemas.clear();
		MTKTransformDDL.getSourceToTargetNames().clear();
		for (int i = 0; i < sourceSchemas.size(); i++) {
			String name = targetSchemasList == null ? toTargetCase(sourceSchemas.get(i)) : storedName(targetDBType, targetSchemasList[i]);
			targetSchemas.add(name);
			MTKTransformDDL.getSourceToTargetNames().put(sourceSchemas.get(i), name);
		}
	}

	/**
	 * The source schema a name of the last argument names: a name in double quotes as it is, any
	 * other name as given or in the case the source folds unquoted names to.
	 */
	private String resolveSourceSchema(String arg, List<String> schemas) throws MTKException {
		if (Utility.isDoubleQuoteEnclosed(arg)) {
			String name = Utility.removeEnclosingQuotes(arg);
			if (schemas.contains(name)) {
				return name;
			}
		} else if (schemas.contains(arg)) {
			return arg;
		} else if (schemas.contains(foldToSourceCase(arg))) {
			return foldToSourceCase(arg);
		}
		throw optionError(ErrorCodes.Code.ERR_INVALID_SOURCE_SCHEMA, arg);
	}

	/**
	 * The target schema name of a source schema: unquoted Oracle names go to the lower case of the
	 * PostgreSQL family (unless -useOraCase), unquoted PostgreSQL-family names to the upper case
	 * of Oracle; others are kept.
	 */
	private String toTargetCase(String name) {
		if (sourceDBType == DATABASE_TYPE.ORACLE && targetDBType.isPGFamily() && !useOraCase
				&& !Utility.isCaseSensitive(name, DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.SCHEMA)) {
			return Utility.toLowerCaseASCIIOnly(name);
		} else if (sourceDBType.isPGFamily() && targetDBType == DATABASE_TYPE.ORACLE
				&& !Utility.isCaseSensitive(name, sourceDBType, false, MTKConstants.ObjectTypes.SCHEMA)) {
			return name.toUpperCase(Locale.ROOT);
		}
		return name;
	}

	/** The target schema name as written in the target's SQL. */
	private String quotedTargetSchema() {
		return Utility.escape(targetSchema, targetDBType, true, MTKConstants.ObjectTypes.TABLE, true);
	}

	private void createTargetSchema() throws MTKException, SQLException {
		if (!offlineMigration() && targetMD.schemaExistsValidated(targetSchema)) {
			return;
		}
		logMessage("Creating schema " + targetSchema + "...");
		try {
			executeScript(MTKConstants.ObjectTypes.SCHEMA, "CREATE SCHEMA " + quotedTargetSchema());
			if (offlineMigration()) {
				DDLScriptFileFactory files = DDLScriptFileFactory.getInstance(offlineMigrationPath, targetSchema);
				files.getMasterFileWriter().println(files.getSearchPathString());
			}
		} catch (MTKException | IOException e) {
			throw new MTKException("createTargetSchema()", ErrorCodes.Code.ERR_SCHEMA_MIGRATION.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_SCHEMA_MIGRATION, new Object[] { targetSchema, e.getMessage() }), e);
		}
	}

	/** Builds the DDL of one object; UnsupportedOperationException means the target has none. */
	private interface ScriptBuilder<T> {
		String build(T obj) throws MTKException;
	}

	/**
	 * Creates one object in the target: summary.alertNewObject, the transformer's script, the
	 * target's executeScript, then alertSuccess, or alertFail and a counted failure. An object the
	 * transformer has no DDL for is skipped with a warning. Returns whether it was created.
	 */
	private <T extends DBObject> boolean createObject(String type, T obj, ErrorCodes.Code errorCode, ScriptBuilder<T> builder) {
		String sql;
		try {
			sql = builder.build(obj);
		} catch (UnsupportedOperationException e) {
			Utility.getLogger().warn(type + " " + obj.getFullName() + " is not migrated: " + e.getMessage());
			return false;
		} catch (MTKException | RuntimeException e) {
			registerObject(type, obj);
			failObject(type, obj, errorCode, e);
			return false;
		}
		if (sql == null || sql.trim().isEmpty()) {
			Utility.getLogger().warn(type + " " + obj.getFullName() + " is not migrated: the target has no DDL for it.");
			return false;
		}
		registerObject(type, obj);
		try {
			executeScript(MTKConstants.ObjectTypes.valueOf(type.replace(" ", "").toUpperCase(Locale.ROOT)), sql);
			summary.alertSuccess(type, obj);
			return true;
		} catch (MTKException | RuntimeException e) {
			failObject(type, obj, errorCode, e);
			return false;
		}
	}

	/**
	 * Runs a script on the target. Offline it is written instead into the script file of its
	 * object kind and into the master file, which so holds every script in the order of the run.
	 */
	private void executeScript(MTKConstants.ObjectTypes type, String sql) throws MTKException {
		if (!offlineMigration()) {
			targetMD.executeScriptValidated(sql);
			return;
		}
		String script = sql.trim().endsWith(";") ? sql : sql + MTKMetaData.SQL_STATEMENT_DELIMITER;
		try {
			DDLScriptFileFactory files = DDLScriptFileFactory.getInstance(offlineMigrationPath, targetSchema);
			files.getFileWriter(type).println(script);
			files.getMasterFileWriter().println(script);
		} catch (IOException e) {
			throw new MTKException("executeScript()", ErrorCodes.Code.GENERAL_ERROR.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.GENERAL_ERROR, new Object[] { e.getMessage() }), e);
		}
	}

	private synchronized void registerObject(String type, DBObject obj) {
		summary.alertNewObject(type, obj);
		migratedObjects.put(obj, type);
	}

	private void failObject(String type, DBObject obj, ErrorCodes.Code errorCode, Exception e) {
		summary.alertFail(type, obj);
		incrementFailureCount();
		MTKException mtke = new MTKException("createObject()", errorCode.getKey(),
				ErrorCodes.getMessage(errorCode, new Object[] { obj.getFullName() }), e);
		logMessage(mtke, Level.WARN);
		if (obj instanceof Table && e.getMessage() != null
				&& (e.getMessage().contains("DB-42883") || e.getMessage().contains("does not exist"))) {
			dependentObjectFailure = true;
		}
	}

	/**
	 * Runs a metadata loader; a loader the source reader does not have leaves that kind out. A
	 * kind that cannot be read is logged and counted as a failure, and the run goes on without it.
	 */
	private boolean load(String what, SQLAction action) {
		try {
			action.run();
			return true;
		} catch (UnsupportedOperationException e) {
			Utility.getLogger().debug(what + " are not read from " + sourceDBType.getString() + ": " + e.getMessage());
			return false;
		} catch (SQLException e) {
			incrementFailureCount();
			logMessage(new MTKException("load()", ErrorCodes.Code.ERR_GETTING_DATABASE_METADATA.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_GETTING_DATABASE_METADATA, new Object[] { what + ": " + e.getMessage() }), e),
					Level.ERROR);
			return false;
		}
	}

	private interface SQLAction {
		void run() throws SQLException;
	}

	private String names(String[] list, MTKConstants.ObjectTypes type) {
		return getCommaSepObjectNames(list, type, false);
	}

	private void migrateDomains(Schema schema) throws MTKException {
		if (load("Domains", () -> sourceMD.getDomains(null))) {
			for (int i = 0; i < schema.getDomains().size(); i++) {
				createObject(MigrationSummary.TYPE_DOMAIN, schema.getDomains().get(i), ErrorCodes.Code.ERR_CREATING_DOMAIN,
						d -> tddl.getCreateScript(d));
			}
		}
	}

	private void migrateDataTypes(Schema schema) throws MTKException {
		if (load("Data types", () -> sourceMD.getCustomDataTypes(null))) {
			for (int i = 0; i < schema.getDataTypes().size(); i++) {
				createObject(MigrationSummary.TYPE_DATATYPE, schema.getDataTypes().get(i), ErrorCodes.Code.ERR_CREATING_CUSTOM_TYPE,
						t -> tddl.getCreateScript(t));
			}
		}
	}

	private void migrateRules(Schema schema) throws MTKException {
		if (load("Rules", () -> sourceMD.getRules(null))) {
			for (Rule rule : schema.getRules()) {
				createObject(MigrationSummary.TYPE_RULE, rule, ErrorCodes.Code.ERR_CREATING_RULE, r -> tddl.getCreateScript(r));
			}
		}
	}

	private void migrateObjectTypes(Schema schema) throws MTKException {
		if (load("Object types", () -> sourceMD.getObjectTypes(null))) {
			for (int i = 0; i < schema.getObjectTypes().size(); i++) {
				createObject(MigrationSummary.TYPE_OBJECTTYPE, schema.getObjectTypes().get(i), ErrorCodes.Code.ERR_CREATING_OBJECTTYPE,
						t -> tddl.getCreateScript(t));
			}
		}
	}

	private void migrateSequences(Schema schema) throws MTKException {
		String list = names(sequencesList, MTKConstants.ObjectTypes.SEQUENCE);
		String exclude = names(excludeSequencesList, MTKConstants.ObjectTypes.SEQUENCE);
		if (load("Sequences", () -> sourceMD.getSequences(list, exclude))) {
			for (int i = 0; i < schema.getSequences().size(); i++) {
				createObject(MigrationSummary.TYPE_SEQUENCE, schema.getSequences().get(i), ErrorCodes.Code.ERR_CREATING_SEQUENCE,
						s -> tddl.getCreateScript(s));
			}
		}
	}

	/**
	 * Reads the tables to migrate; each table is its own single load part.
	 */
	private TableList readTables(Schema schema) throws MTKException {
		String list = tableNames(tablesList);
		String exclude = tableNames(excludeTablesList);
		if (list != null) {
			load("Tables", () -> sourceMD.getTables(list, false));
		} else {
			load("Tables", () -> sourceMD.getAllTables(exclude));
		}
		TableList tables = schema.getTables();
		for (int i = 0; i < tables.size(); i++) {
			if (tables.get(i).getControlData().getTableParts().isEmpty()) {
				tables.get(i).getControlData().addTablePart(tables.get(i));
			}
		}
		return tables;
	}

	/**
	 * With -parallelLoadRowLimit: splits each table of more source rows than the limit into
	 * parts, each loaded by its own loader thread. The rows are counted in the snapshot the
	 * loaders read. Returns the load parts of all the tables; an unsplit table is its own part.
	 */
	private List<Table> splitTablesIntoParts(List<Table> tables) throws MTKException, SQLException {
		int partCount = Math.min(tableLoaderLimit, loaderCount);
		if (parallelLoadRowLimit > 0 && partCount > 1) {
			// Table finds the key it splits or orders the parts by among the source's constraints.
			String list = getCommaSepObjectNames(unquotedNames(tables), MTKConstants.ObjectTypes.TABLE, true);
			sourceMD.clearConstraintsList();
			load("Constraints", () -> sourceMD.getConstraints(list, true));
			IMTKConnection conn = createNewSourceConnection();
			try {
				startExportedSnapshotSession(conn);
				for (Table table : tables) {
					splitTable(conn, table, partCount);
				}
			} finally {
				conn.getConnection().close();
			}
		}
		List<Table> parts = new ArrayList<>();
		for (Table table : tables) {
			parts.addAll(table.getControlData().getTableParts());
		}
		return parts;
	}

	/**
	 * Splits the table into partCount parts when it has more rows than the limit. Parts of a table
	 * with a one-column integer primary or unique key (Table.getMinMaxClause) take equal ranges of
	 * the key's values from its MIN to its MAX; the other tables' parts take equal runs of rows in
	 * the order of their key. Each part is a copy of the table sharing its ControlData.
	 */
	private void splitTable(IMTKConnection conn, Table table, int partCount) throws SQLException {
		String minMax = table.getMinMaxClause();
		String select = sourceDBType == DATABASE_TYPE.ORACLE || sourceDBType == DATABASE_TYPE.SQLSERVER ? table.getSelectSQL(sourceDBType)
				: table.getSelectSQL();
		BigInteger first;
		BigInteger last;
		try (Statement st = conn.getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*)" + (minMax.isEmpty() ? "" : ", " + minMax) + " FROM (" + select + ") t")) {
			if (!rs.next() || rs.getLong(1) <= parallelLoadRowLimit) {
				return;
			}
			first = minMax.isEmpty() ? BigInteger.ONE : rs.getBigDecimal(2).toBigInteger();
			last = minMax.isEmpty() ? BigInteger.valueOf(rs.getLong(1)) : rs.getBigDecimal(3).toBigInteger();
		}
		BigInteger count = BigInteger.valueOf(partCount);
		BigInteger increment = last.subtract(first).add(count).divide(count);
		table.getControlData().getTableParts().clear();
		for (int i = 0; i < partCount; i++) {
			Table part = i == 0 ? table : table.clone();
			part.setPartNumber(i + 1);
			part.setRowNumber(first.add(increment.multiply(BigInteger.valueOf(i))));
			part.setRowIncrement(increment);
			table.getControlData().addTablePart(part);
		}
	}

	/** The tables' names without enclosing quotes. */
	private static String[] unquotedNames(List<Table> tables) {
		String[] names = new String[tables.size()];
		for (int i = 0; i < tables.size(); i++) {
			names[i] = Utility.removeEnclosingQuotes(tables.get(i).getName());
		}
		return names;
	}

	/**
	 * The names of a table list option; a name may be qualified with the migrated schema.
	 */
	private String tableNames(String[] list) throws MTKException {
		if (list == null) {
			return null;
		}
		String[] plain = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			String name = list[i];
			int dot = name.startsWith("\"") ? name.indexOf("\".") + 1 : name.indexOf('.');
			if (dot > 0 || name.startsWith(".")) {
				String qualifier = name.substring(0, Math.max(dot, 0));
				boolean sameSchema = Utility.isDoubleQuoteEnclosed(qualifier) ? Utility.removeEnclosingQuotes(qualifier).equals(sourceSchema)
						: (qualifier.equals(sourceSchema) || foldToSourceCase(qualifier).equals(sourceSchema));
				if (!sameSchema) {
					throw optionError(ErrorCodes.Code.ERR_NON_SCHEMA_QUALIFIED_TABLE, name);
				}
				name = name.substring(Math.max(dot, 0) + 1);
			}
			plain[i] = name;
		}
		return getCommaSepObjectNames(plain, MTKConstants.ObjectTypes.TABLE, false);
	}

	/** Whether the data loader creates the tables itself, each in the transaction that loads it. */
	private boolean loaderCreatesTables() {
		return fastCopy && !safeMode && !dataOnlyMode && !offlineMigration() && targetDBType.isPGFamily();
	}

	private void createTables(TableList tables) {
		for (int i = 0; i < tables.size(); i++) {
			Table table = tables.get(i);
			logMessage(ResourceHandler.getValue("INFO_CREATING_TABLE",
					new Object[] { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) }));
			boolean created = createObject(MigrationSummary.TYPE_TABLE, table, ErrorCodes.Code.ERR_CREATING_TABLE, t -> {
				try {
					targetMD.createEnumTypes(t, offlineMigration());
				} catch (IOException e) {
					throw new MTKException(e);
				}
				return tddl.getCreateScript(t);
			});
			table.getControlData().setTableCreated(created);
			table.getControlData().setCreationFailure(!created);
			if (!created) {
				failedTableNames.add(table.getName());
			}
		}
	}

	/**
	 * Loads the tables' data through a DataLoader: a PostgreSQL-family target copies each table
	 * with COPY (fast mode), tables with large objects are loaded through the bridge afterwards,
	 * and the tables whose copy failed are loaded again through the bridge, emptied first where
	 * isTruncLoadInFailedFastMode allows it. Other targets load
	 * through the bridge; safe mode loads row by row.
	 */
	private void loadData(TableList tables) throws MTKException, SQLException {
		List<Table> toLoad = new ArrayList<>();
		for (int i = 0; i < tables.size(); i++) {
			if (!tables.get(i).getControlData().isCreationFailure()) {
				toLoad.add(tables.get(i));
			}
		}
		if (toLoad.isEmpty()) {
			return;
		}
		boolean createTables = loaderCreatesTables();
		long totalRows = 0;
		long totalTime = 0;
		double totalKB = 0;
		exportSnapshot();
		try {
			List<Table> parts = splitTablesIntoParts(toLoad);
			DataLoader loader = newDataLoader(createTables);
			try {
				for (Table table : parts) {
					if (safeMode) {
						loader.queueDataForSafeMode(table);
					} else if (targetDBType.isPGFamily()) {
						loader.queueDataForFastMode(table);
						if (table.hasLargeObject()) {
							loader.queueDataForLoMode(table);
						}
					} else if (table.hasLargeObject()) {
						loader.queueDataForLoMode(table);
					} else {
						loader.queueDataForFailedFastMode(table);
					}
				}
				loader.startLoading();
				if (createTables) {
					for (Table table : toLoad) {
						if (table.getControlData().isTableCreated()) {
							synchronized (this) {
								migratedObjects.put(table, MigrationSummary.TYPE_TABLE);
							}
						} else if (table.getControlData().isCreationFailure()) {
							failedTableNames.add(table.getName());
						}
					}
				}
				totalRows += loader.getTotalRows();
				totalTime += loader.getTotalTime();
				totalKB += loader.getTotalDataSize();
			} finally {
				loader.finalize();
			}

			// A reload that truncates the table takes every part of it, and empties it again.
			List<Table> failedFast = new ArrayList<>();
			if (!safeMode && targetDBType.isPGFamily()) {
				for (Table table : parts) {
					if ((table.hasDataLoadFailure() || isTruncLoadInFailedFastMode() && table.getControlData().isTablePartFailed())
							&& !table.hasLargeObject() && !table.getControlData().isCreationFailure()) {
						failedFast.add(table);
					}
				}
			}
			for (Table table : failedFast) {
				table.resetDataLoadFailed();
				table.resetConnectionFailed();
				table.setDataLoadCompleted(false);
				table.getControlData().setDataTruncated(false);
			}
			if (!failedFast.isEmpty()) {
				DataLoader reloader = newDataLoader(createTables);
				try {
					for (Table table : failedFast) {
						reloader.queueDataForFailedFastMode(table);
					}
					reloader.startLoading();
					totalRows += reloader.getTotalRows();
					totalTime += reloader.getTotalTime();
					totalKB += reloader.getTotalDataSize();
				} finally {
					reloader.finalize();
				}
			}
		} finally {
			endSnapshotExport();
		}
		for (Table table : toLoad) {
			if (!table.hasDataLoadFailure() && !table.getControlData().isCreationFailure()) {
				setSerialSequences(table);
			}
		}
		logMessage(String.format(Locale.ROOT, "Data Load Summary: Total Time (s): %.3f, Total Rows: %d, Total Size (MB): %.4f",
				totalTime / 1000.0, totalRows, totalKB / 1024.0));
	}

	/**
	 * Sets the target sequences of a loaded table's serial columns (the source reader turns a
	 * column whose default takes nextval of its own sequence into serial) to the source sequences'
	 * last values, so the next insert into the target does not reuse a copied id. Only between
	 * PostgreSQL-family databases; a source sequence never called is left alone; a failure is
	 * logged and counted.
	 */
	private void setSerialSequences(Table table) {
		if (!sourceDBType.isPGFamily() || !targetDBType.isPGFamily() || table.getColumns() == null) {
			return;
		}
		for (int i = 0; i < table.getColumns().size(); i++) {
			String column = Utility.removeEnclosingQuotes(table.getColumns().get(i).getName());
			if (!table.getColumns().get(i).getDataTypeStr().toLowerCase(Locale.ROOT).endsWith("serial")) {
				continue;
			}
			try (PreparedStatement src = srcConn.getConnection().prepareStatement(
					"SELECT pg_catalog.pg_sequence_last_value(pg_catalog.pg_get_serial_sequence(?, ?)::regclass)")) {
				src.setString(1, DBUtils.quoteIdentifier(sourceSchema) + "." + DBUtils.quoteIdentifier(Utility.removeEnclosingQuotes(table.getName())));
				src.setString(2, column);
				try (ResultSet rs = src.executeQuery()) {
					if (rs.next() && rs.getObject(1) != null) {
						setSerialSequence(table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false), column, rs.getLong(1));
					}
				}
			} catch (SQLException | MTKException e) {
				incrementFailureCount();
				Utility.getLogger().warn("Failed to set the sequence of serial column " + table.getFullName() + "." + column + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Sets the target sequence of a serial column to the last value; offline the statement goes
	 * into the table script, as literals, since a script file takes no parameters.
	 */
	private void setSerialSequence(String table, String column, long lastValue) throws SQLException, MTKException {
		if (offlineMigration()) {
			executeScript(MTKConstants.ObjectTypes.TABLE, "SELECT pg_catalog.setval(pg_catalog.pg_get_serial_sequence('" + table.replace("'", "''")
					+ "', '" + column.replace("'", "''") + "'), " + lastValue + ", true)");
			return;
		}
		try (PreparedStatement tgt = targetConn.getConnection().prepareStatement(
				"SELECT pg_catalog.setval(pg_catalog.pg_get_serial_sequence(?, ?)::regclass, ?, true)")) {
			tgt.setString(1, table);
			tgt.setString(2, column);
			tgt.setLong(3, lastValue);
			tgt.execute();
		}
	}

	private DataLoader newDataLoader(boolean createTables) throws MTKException {
		try {
			return new DataLoader(loaderCount, this, summary, sourceDBType, targetDBType, truncateBeforeLoad, copyDelimiter,
					escapeTabDelimiter, createTables, createTables, offlineMigration(), false, dbLinkOra, targetSchema);
		} catch (MTKException e) {
			throw new MTKException("loadData()", ErrorCodes.Code.ERR_DATALOADER_INITIALIZATION.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATALOADER_INITIALIZATION), e);
		}
	}

	/**
	 * After a truncating load: gives the loaded tables back what was removed before they were
	 * truncated. Oracle enables the disabled constraints and indexes again; the other targets get
	 * the constraints (with the foreign keys of other tables that referenced the tables) and the
	 * indexes created again from the source. Then the triggers are enabled.
	 */
	private void restoreTablesAfterLoad() throws MTKException {
		List<Table> tables = new ArrayList<>(tablesToRestore);
		tablesToRestore.clear();
		if (targetDBType == DATABASE_TYPE.ORACLE) {
			for (Table table : tables) {
				targetMD.enableTableConstsAndIndexesValidated(table);
			}
		} else {
			String list = getCommaSepObjectNames(unquotedNames(tables), MTKConstants.ObjectTypes.TABLE, true);
			sourceMD.clearConstraintsList();
			load("Constraints", () -> sourceMD.getConstraints(list, false));
			List<Constraint> constraints = toList(sourceMD.getSchema().getConstraints());
			// Exclusion constraints are not dropped before a truncating load; they are still there.
			constraints.removeIf(c -> c.getType() == 'X');
			sourceMD.clearConstraintsList();
			load("Constraints", () -> sourceMD.getConstraintsAsTargetDB(list));
			Set<String> seen = new HashSet<>();
			for (Constraint c : constraints) {
				seen.add(c.getFullName() + "." + c.getTableName());
			}
			for (Constraint c : toList(sourceMD.getSchema().getConstraints())) {
				if (seen.add(c.getFullName() + "." + c.getTableName())) {
					constraints.add(c);
				}
			}
			createConstraints(constraints);
			sourceMD.clearIndexesList();
			load("Indexes", () -> sourceMD.getIndexes(list));
			createIndexes(sourceMD.getSchema().getIndexes());
		}
		for (Table table : tables) {
			try {
				targetMD.enableTableTriggersValidated(sourceDBType, targetDBType, table);
			} catch (MTKException e) {
				incrementFailureCount();
				logMessage(e, Level.WARN);
			}
		}
	}

	private static List<Constraint> toList(ConstraintList list) {
		List<Constraint> result = new ArrayList<>();
		for (int i = 0; list != null && i < list.size(); i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/**
	 * The constraints of the migrated tables: primary and unique keys first, then exclusion
	 * constraints (PostgreSQL family) and checks, then the foreign keys that reference them.
	 */
	private void migrateConstraints() throws MTKException {
		sourceMD.clearConstraintsList();
		String list = tableNames(tablesList);
		if (list != null) {
			load("Constraints", () -> sourceMD.getConstraints(list, false));
		} else {
			String exclude = tableNames(excludeTablesList);
			load("Constraints", () -> sourceMD.getAllConstraints(exclude, false));
		}
		createConstraints(toList(sourceMD.getSchema().getConstraints()));
	}

	private void createConstraints(List<Constraint> constraints) {
		char[] order = { MTKConstants.CONST_PRIMARY, MTKConstants.CONST_UNIQUE, 'X', MTKConstants.CONST_CHECK, MTKConstants.CONST_FOREIGN };
		for (char type : order) {
			for (Constraint c : constraints) {
				char t = c.getType() == 'R' ? MTKConstants.CONST_FOREIGN : c.getType();
				if (t != type || (skipFKConst && t == MTKConstants.CONST_FOREIGN) || (skipCKConst && t == MTKConstants.CONST_CHECK)) {
					continue;
				}
				if (failedTableNames.contains(c.getTableName())) {
					continue;
				}
				createObject(MigrationSummary.TYPE_CONSTRAINT, c, ErrorCodes.Code.ERR_CREATING_CONSTRAINT, x -> tddl.getCreateScript(x));
			}
		}
	}

	private void migrateIndexes() throws MTKException {
		sourceMD.clearIndexesList();
		String list = tableNames(tablesList);
		if (list != null) {
			load("Indexes", () -> sourceMD.getIndexes(list));
		} else {
			String exclude = tableNames(excludeTablesList);
			load("Indexes", () -> sourceMD.getAllIndexes(exclude));
		}
		createIndexes(sourceMD.getSchema().getIndexes());
	}

	private void createIndexes(IndexList indexes) {
		for (int i = 0; indexes != null && i < indexes.size(); i++) {
			Index index = indexes.get(i);
			if (failedTableNames.contains(index.getTableName())) {
				continue;
			}
			createObject(MigrationSummary.TYPE_INDEX, index, ErrorCodes.Code.ERR_CREATING_INDEX, x -> tddl.getCreateScript(x));
		}
	}

	private void migrateProcedures(Schema schema) throws MTKException {
		String list = names(procsList, MTKConstants.ObjectTypes.PROCEDURE);
		String exclude = names(excludeProcsList, MTKConstants.ObjectTypes.PROCEDURE);
		if (load("Procedures", () -> sourceMD.getProcedures(list, exclude))) {
			for (int i = 0; i < schema.getProcedures().size(); i++) {
				createObject(MigrationSummary.TYPE_PROCEDURE, schema.getProcedures().get(i), ErrorCodes.Code.ERR_CREATING_PROCEDURE,
						p -> tddl.getCreateScript(p));
			}
		}
	}

	private void migrateFunctions(Schema schema) throws MTKException {
		String list = names(funcsList, MTKConstants.ObjectTypes.FUNCTION);
		String exclude = names(excludeFuncsList, MTKConstants.ObjectTypes.FUNCTION);
		if (load("Functions", () -> sourceMD.getFunctions(list, exclude))) {
			for (int i = 0; i < schema.getFunctions().size(); i++) {
				createObject(MigrationSummary.TYPE_FUNCTION, schema.getFunctions().get(i), ErrorCodes.Code.ERR_CREATING_FUNC,
						f -> tddl.getCreateScript(f));
			}
		}
	}

	/**
	 * Each package: its specification, then its body; the package counts as migrated when both
	 * are created.
	 */
	private void migratePackages(Schema schema) throws MTKException {
		String list = names(packagesList, MTKConstants.ObjectTypes.PACKAGE);
		String exclude = names(excludePackagesList, MTKConstants.ObjectTypes.PACKAGE);
		if (load("Packages", () -> sourceMD.getPackages(list, exclude))) {
			for (int i = 0; i < schema.getPackages().size(); i++) {
				com.drararix.schema.metadata.Package pkg = schema.getPackages().get(i);
				if (createObject(MigrationSummary.TYPE_PACKAGE, pkg, ErrorCodes.Code.ERR_CREATING_PACKAGE_SPEC,
						p -> tddl.getCreateScriptPackageSpec(p))) {
					String body = tddl.getCreateScriptPackageBody(pkg);
					if (body != null && !body.trim().isEmpty()) {
						try {
							executeScript(MTKConstants.ObjectTypes.PACKAGE, body);
						} catch (MTKException | RuntimeException e) {
							failObject(MigrationSummary.TYPE_PACKAGE, pkg, ErrorCodes.Code.ERR_CREATING_PACKAGE_BODY, e);
						}
					}
				}
			}
		}
	}

	/**
	 * Views may use other views, so those that fail are tried again while a pass creates any;
	 * what still fails then counts as failed.
	 */
	private void migrateViews(Schema schema) throws MTKException {
		String list = names(viewsList, MTKConstants.ObjectTypes.VIEW);
		String exclude = names(excludeViewsList, MTKConstants.ObjectTypes.VIEW);
		if (!load("Views", () -> sourceMD.getViews(list, exclude))) {
			return;
		}
		List<View> pending = new ArrayList<>();
		for (int i = 0; i < schema.getViews().size(); i++) {
			pending.add(schema.getViews().get(i));
		}
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			List<View> failed = new ArrayList<>();
			for (View view : pending) {
				try {
					String sql = tddl.getCreateScript(view);
					if (sql == null || sql.trim().isEmpty()) {
						continue;
					}
					executeScript(MTKConstants.ObjectTypes.VIEW, sql);
					registerObject(MigrationSummary.TYPE_VIEW, view);
					summary.alertSuccess(MigrationSummary.TYPE_VIEW, view);
					progress = true;
				} catch (MTKException | RuntimeException e) {
					failed.add(view);
				}
			}
			pending = failed;
		}
		for (View view : pending) {
			createObject(MigrationSummary.TYPE_VIEW, view, ErrorCodes.Code.ERR_CREATING_VIEW, v -> tddl.getCreateScript(v));
		}
		for (int i = 0; i < schema.getMaterializedViews().size(); i++) {
			createObject(MigrationSummary.TYPE_VIEW, schema.getMaterializedViews().get(i), ErrorCodes.Code.ERR_CREATING_MVIEW,
					v -> tddl.getCreateScript(v));
		}
	}

	/**
	 * The triggers of the migrated tables. With -excludeTables they are read by the names of the
	 * tables and views read, as the reader has no exclude list for triggers.
	 */
	private void migrateTriggers(Schema schema) throws MTKException {
		String list = excludeTablesList != null ? readTableAndViewNames(schema) : tableNames(tablesList);
		if (excludeTablesList != null && list == null) {
			return;
		}
		if (list != null) {
			load("Triggers", () -> sourceMD.getTriggers(list));
		} else {
			load("Triggers", () -> sourceMD.getAllTriggers());
		}
		for (int i = 0; i < schema.getTriggers().size(); i++) {
			createObject(MigrationSummary.TYPE_TRIGGER, schema.getTriggers().get(i), ErrorCodes.Code.ERR_CREATING_TRIGGERS,
					t -> tddl.getCreateScript(t));
		}
	}

	/**
	 * The names of the tables and views read from the source, as a name filter; null for none.
	 */
	private String readTableAndViewNames(Schema schema) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < schema.getTables().size(); i++) {
			names.add(schema.getTables().get(i).getName());
		}
		for (int i = 0; i < schema.getViews().size(); i++) {
			names.add(schema.getViews().get(i).getName());
		}
		return getCommaSepObjectNames(names.toArray(new String[0]), MTKConstants.ObjectTypes.TABLE, true);
	}

	/**
	 * The schema's synonyms, where both databases have synonyms (PostgreSQL has none).
	 */
	private void migrateSynonyms(Schema schema) throws MTKException {
		if (!sourceMD.supportsSynonyms() || targetDBType == DATABASE_TYPE.POSTGRESQL) {
			return;
		}
		String list = names(synonymsList, MTKConstants.ObjectTypes.SYNONYM);
		String exclude = names(excludeSynonymsList, MTKConstants.ObjectTypes.SYNONYM);
		boolean loaded = list != null ? load("Synonyms", () -> sourceMD.getPublicSynonyms(list, null))
				: load("Synonyms", () -> sourceMD.getAllPrivateSynonyms(exclude));
		if (loaded) {
			for (int i = 0; i < schema.getSynonyms().size(); i++) {
				createObject(MigrationSummary.TYPE_SYNONYM, schema.getSynonyms().get(i), ErrorCodes.Code.ERR_CREATING_PRIVATE_SYNONYMS,
						s -> tddl.getCreateScript(s));
			}
		}
	}

	/**
	 * The Oracle source's advanced queues, after their queue tables; the summary has no queue
	 * type, so a failed queue is logged and counted only.
	 */
	private void migrateQueues(Schema schema) throws MTKException {
		String list = names(queuesList, MTKConstants.ObjectTypes.QUEUE);
		String exclude = names(excludeQueuesList, MTKConstants.ObjectTypes.QUEUE);
		if (!load("Queues", () -> sourceMD.getQueues(list, exclude))) {
			return;
		}
		for (AdvancedQueue queue : schema.getQueueList()) {
			boolean queueTableExist = false;
			TableList tables = schema.getTables();
			for (int i = 0; i < tables.size(); i++) {
				if (tables.get(i).getName().equalsIgnoreCase(queue.getQueueTable()) && tables.get(i).getControlData().isTableCreated()) {
					queueTableExist = true;
				}
			}
			try {
				String sql = tddl.getCreateScript(queue, queueTableExist);
				if (sql != null && !sql.trim().isEmpty()) {
					executeScript(MTKConstants.ObjectTypes.QUEUE, sql);
				}
			} catch (MTKException | RuntimeException e) {
				incrementFailureCount();
				logMessage(new MTKException("migrateQueues()", ErrorCodes.Code.ERR_CREATING_QUEUES.getKey(),
						ErrorCodes.getMessage(ErrorCodes.Code.ERR_CREATING_QUEUES, new Object[] { queue.getName() }), e), Level.WARN);
			}
		}
	}

	/**
	 * Before the schema and its objects: with -allUsers or -users, the users, roles and groups are
	 * read (a named one found in none of them ends the run), then the profiles and the database
	 * links are migrated, then the roles, the users and the groups are created, and the groups'
	 * members added once all of them are there.
	 */
	private void migrateUsersAndRoles(Schema schema) throws MTKException {
		boolean users = allUsers || usersList != null;
		String list = names(usersList, MTKConstants.ObjectTypes.USER);
		if (users) {
			load("Users", () -> sourceMD.getUsers(list));
			load("Roles", () -> sourceMD.getRoles(list));
			load("Groups", () -> sourceMD.getGroups(list));
			checkUsersFound(schema);
		}
		if (isImportProfiles()) {
			migrateProfiles(schema);
		}
		if (allDBLinks) {
			migrateDBLinks(schema);
		}
		if (!users) {
			return;
		}
		Set<String> roleNames = new HashSet<>();
		for (int i = 0; i < schema.getRoles().size(); i++) {
			roleNames.add(schema.getRoles().get(i).getName());
			createObject(MigrationSummary.TYPE_ROLE, schema.getRoles().get(i), ErrorCodes.Code.ERR_CREATING_ROLE, r -> tddl.getCreateScript(r));
		}
		// A PostgreSQL-family user or group is a role too, and was created as that role.
		for (int i = 0; i < schema.getUsers().size(); i++) {
			if (!roleNames.contains(schema.getUsers().get(i).getName())) {
				createObject(MigrationSummary.TYPE_USER, schema.getUsers().get(i), ErrorCodes.Code.ERR_CREATING_USER, u -> tddl.getCreateScript(u));
			}
		}
		List<Group> groups = new ArrayList<>();
		for (Group group : schema.getGroups()) {
			if (roleNames.contains(group.getName())
					|| createObject(MigrationSummary.TYPE_GROUP, group, ErrorCodes.Code.ERR_CREATING_GROUP, g -> tddl.getCreateScript(g))) {
				groups.add(group);
			}
		}
		for (Group group : groups) {
			try {
				if (tddl instanceof PGTransformDDL) {
					executeScript(MTKConstants.ObjectTypes.GROUP, ((PGTransformDDL) tddl).getMembershipScript(group));
				}
			} catch (MTKException | RuntimeException e) {
				failObject(MigrationSummary.TYPE_GROUP, group, ErrorCodes.Code.ERR_CREATING_GROUP_MEMBERSHIP, e);
			}
		}
	}

	/**
	 * Ends the run with ERR_SRC_DB_USERS_NOT_FOUND when a name of -users is no user, role or group
	 * of the source.
	 */
	private void checkUsersFound(Schema schema) throws MTKException {
		if (usersList == null) {
			return;
		}
		Set<String> found = new HashSet<>();
		List<DBObject> read = new ArrayList<>(schema.getUsers());
		read.addAll(schema.getGroups());
		for (int i = 0; i < schema.getRoles().size(); i++) {
			read.add(schema.getRoles().get(i));
		}
		for (DBObject obj : read) {
			found.add(Utility.removeEnclosingQuotes(obj.getName()));
		}
		List<String> missing = new ArrayList<>();
		for (String name : usersList) {
			if (!found.contains(storedName(sourceDBType, name))) {
				missing.add(name);
			}
		}
		if (!missing.isEmpty()) {
			throw new MTKException("migrateUsersAndRoles()", ErrorCodes.Code.ERR_SRC_DB_USERS_NOT_FOUND.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_SRC_DB_USERS_NOT_FOUND, new Object[] { String.join(", ", missing) }));
		}
	}

	/**
	 * The profiles; the summary has no profile type, so a failed profile is logged and counted
	 * only. A target without profiles is named once.
	 */
	private void migrateProfiles(Schema schema) {
		String list = names(profilesList, MTKConstants.ObjectTypes.PROFILE);
		if (!load("Profiles", () -> sourceMD.getProfiles(list, sourceSchema))) {
			return;
		}
		for (int i = 0; i < schema.getProfiles().size(); i++) {
			Profile profile = schema.getProfiles().get(i);
			try {
				executeScript(MTKConstants.ObjectTypes.PROFILE, tddl.getCreateScript(profile));
			} catch (UnsupportedOperationException e) {
				Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WRN_PROFILE_MIGRATION_NOT_SUPPORTED,
						new Object[] { targetDBType.getString() }, true));
				return;
			} catch (MTKException | RuntimeException e) {
				incrementFailureCount();
				logMessage(new MTKException("migrateProfiles()", ErrorCodes.Code.ERR_CREATING_PROFILE.getKey(),
						ErrorCodes.getMessage(ErrorCodes.Code.ERR_CREATING_PROFILE, new Object[] { profile.getName() }), e), Level.WARN);
			}
		}
	}

	/**
	 * The source's database links. No transformer builds one (a reader cannot read a link's
	 * password), so each is reported as not migrated.
	 */
	private void migrateDBLinks(Schema schema) {
		if (load("Database links", () -> sourceMD.getAllDBLinks())) {
			for (int i = 0; i < schema.getDBLinks().size(); i++) {
				Utility.getLogger().warn(ErrorCodes.getMessage(ErrorCodes.Code.WRN_DBLINK_MSG, new Object[] { targetDBType.getString() }, true)
						+ " " + schema.getDBLinks().get(i).getFullName());
			}
		}
	}

	/**
	 * The public synonyms of the schema's objects, where both databases have synonyms (PostgreSQL
	 * has none); only those this load adds, as -synonyms may have read some already.
	 */
	private void migratePublicSynonyms(Schema schema) throws MTKException {
		if (!sourceMD.supportsSynonyms() || targetDBType == DATABASE_TYPE.POSTGRESQL) {
			logMessage("Public synonyms are not migrated from " + sourceDBType.getString() + " to " + targetDBType.getString() + ".");
			return;
		}
		int read = schema.getSynonyms().size();
		String exclude = names(excludeSynonymsList, MTKConstants.ObjectTypes.SYNONYM);
		if (load("Public synonyms", () -> sourceMD.getAllPublicSynonyms(exclude))) {
			for (int i = read; i < schema.getSynonyms().size(); i++) {
				createObject(MigrationSummary.TYPE_SYNONYM, schema.getSynonyms().get(i), ErrorCodes.Code.ERR_CREATING_PUBLIC_SYNONYMS,
						s -> tddl.getCreateScript(s));
			}
		}
	}

	/**
	 * After the objects they name: the privileges on the schema's objects with the objects' owners
	 * (with -users: those of these users), and the privileges on the schema itself.
	 */
	private void migrateGrants(Schema schema) throws MTKException {
		String users = names(usersList, MTKConstants.ObjectTypes.USER);
		load("Grants", () -> sourceMD.getAllGrants(users == null ? null : new String[] { users }));
		load("Schema privileges", () -> sourceMD.getSchemaPrivileges());
		for (int i = 0; i < schema.getGrants().size(); i++) {
			Grant grant = schema.getGrants().get(i);
			createObject(MigrationSummary.TYPE_GRANT, grant, grant.getPrivilegeType() == Grant.PRIV_TYPE.ROLE ? ErrorCodes.Code.ERR_GRANTING_ROLE
					: ErrorCodes.Code.ERR_GRANTING_PRIVILEGE, g -> tddl.getCreateScript(g));
		}
	}

	/**
	 * Closes the run's connections; errors are only logged.
	 */
	private void closeConnections() {
		for (IMTKConnection conn : new IMTKConnection[] { srcConn, targetConn }) {
			try {
				if (conn != null && conn.getConnection() != null && !conn.getConnection().isClosed()) {
					conn.getConnection().close();
				}
			} catch (SQLException e) {
				Utility.getLogger().warn("Failed to close a connection: " + e.getMessage());
			}
		}
	}
}
