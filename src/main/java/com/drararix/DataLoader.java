/*
 * Runs a pool of worker threads that copy table data from a source database into a target
 * database, each thread using its own connections. The constructor calls initialize, which opens
 * one ThreadInfo of connections, data handlers and target metadata per worker and files it under
 * the name "dataload_job_N". startLoading then starts the same number of threads with the same
 * names and joins them. Each thread's run works through four shared queues in a fixed order: fast,
 * safe, failed-fast, then large-object. Synchronized index methods hand out tables, static latches
 * and the tablesAdded flag end each phase together or reopen it for re-queued retries, and
 * synchronized adders sum the totals.
 */
package com.drararix;

import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKBridge;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.connection.handler.AttemptsCounter;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.connection.handler.ConnectionValidationTask;
import com.drararix.dbhandler.enterprisedb.Data;
import com.drararix.dbhandler.enterprisedb.NZData;
import com.drararix.dbhandler.sybase.SybaseConnection;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.LargeBufferInputStream;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.Level;

/**
 * A single Runnable instance is shared by every worker thread, so all non-local state below is
 * shared between threads.
 */
public class DataLoader implements Runnable {
	/**
	 * Sets the number of ThreadInfo entries built by initialize, the number of threads started,
	 * and the starting count of each phase latch.
	 */
	private final int numberOfThreads;
	private final boolean truncateBeforeLoad;
	/**
	 * Passed both to the source when chunks are read and to the target when they are written on
	 * the COPY path, so both sides agree on the field separator.
	 */
	private final char copyDelimiter;
	private final boolean escapeTabDelimiter;
	private final MigrationSummary summary;
	private final MTKConstants.DATABASE_TYPE sourceDBType;
	private final MTKConstants.DATABASE_TYPE targetDBType;
	private final MigrationToolkit mtk;
	/**
	 * Tables for the safe phase; read through nextSafeTable and extended at the claim point by
	 * addToSafeModeQueue when parts are re-queued.
	 */
	private final List<Table> safeQueue = new ArrayList<Table>();
	/**
	 * Tables for the first phase; nothing is ever inserted back into this queue, so the fast phase
	 * is a single pass.
	 */
	private final List<Table> fastModeQueue = new ArrayList<Table>();
	/**
	 * Tables for the failed-fast phase, which reloads them through the batch bridge.
	 */
	private final List<Table> failedFastModeQueue = new ArrayList<Table>();
	/**
	 * Tables for the large-object phase; only tables with large objects are loaded there.
	 */
	private final List<Table> loQueue = new ArrayList<Table>();
	/**
	 * Each index starts at -1 and points at the last table handed out; the next* methods increment
	 * it before reading, so the first claim returns element 0.
	 */
	private int currentSafeIndex = -1;
	private int currentFastModeIndex = -1;
	private int currentFailedFastModeIndex = -1;
	private int currentLoIndex = -1;
	private boolean copyTableDDL = false;
	private boolean flagFastCopy = false;
	private boolean offlineMigration = false;
	private boolean flagExitOnError = false;
	private boolean isDBLinkOra = false;
	private String targetSchema = null;
	private long totalTime = 0L;
	private long totalRows = 0L;
	private double totalSizeKBytes = 0;
	/**
	 * Keyed by thread name; every load method looks up its connections with
	 * Thread.currentThread().getName(), so the keys must match the names startLoading gives its
	 * threads.
	 */
	private Map<String, ThreadInfo> threadInfoMap = null;
	/**
	 * Filled by startLoading so it can join the workers; cleared by finalize.
	 */
	ArrayList<Thread> listOfThreads = null;
	/**
	 * Static lock under which a woken thread rechecks and clears tablesAdded, so only one thread
	 * opens a new latch round for each batch of re-queued tables.
	 */
	private static final Object loaderLock = new Object();
	/**
	 * Set by tableDataLoadCompleted when it puts a table's parts back on a queue; threads read it
	 * after their phase latch releases to decide whether the phase goes on.
	 */
	private static boolean tablesAdded = false;
	/**
	 * The three phase latches are static and replaced by startLoading and by the phase methods. A
	 * thread always reads the current instance from the field, never a local copy.
	 */
	private static CountDownLatch safeModeCDLatch;
	private static CountDownLatch failedFastCDLatch;
	private static CountDownLatch loModeCDLatch = null;
	/**
	 * Held while truncating, deleting or dropping constraints on a target table, so that two
	 * workers never run these steps at the same time.
	 */
	final Object truncateDropConstSyncLock = new Object();

	/**
	 * Holds one worker's private source and target connections, data handlers and metadata. It
	 * also counts that worker's connection attempts, because initialize registers it as the
	 * attempts counter of its targetMD.
	 */
	public class ThreadInfo implements AttemptsCounter {
		// Below connections are specific to this thread.
		public ThreadInfo(IMTKConnection srcConn,IMTKConnection targetConn,MTKMetaDataValidated targetMD,MTKData sourceData, MTKData targetData, boolean isDBLinkOra) throws MTKException {
			this.srcConn = srcConn;
			this.targetConn = targetConn;
			this.targetMD = targetMD;
			this.sourceData = sourceData;
			this.targetData = targetData;
			// Connects the DBLink module during construction, so a failure aborts initialize
			// before the worker exists.
			initializeDBLinkOra();
		}

		/**
		 * The counter is the ThreadInfo itself, so the argument to setAttemptsCounter is ignored.
		 */
		public AttemptsCounter getAttemptsCounter() {
			return this;
		}

		public void setAttemptsCounter(AttemptsCounter connAttemptsCounter) {
		}

		private short attemptsCount = 0;
		@Override
		public short getAttemptsCount() {
			return attemptsCount;
		}

		@Override
		public void setAttemptsCount(short attemptsCount) {
			this.attemptsCount = attemptsCount;
			// Resetting to zero also resets the toolkit-wide counter, so each new table starts
			// from zero at both levels.
			if(attemptsCount == 0) {
				mtk.getAttemptsCounter().setAttemptsCount((short) 0);
			}
		}

		public void initializeDBLinkOra() throws MTKException {
			// Reads the enclosing DataLoader's isDBLinkOra field, which the DataLoader constructor
			// sets before it calls initialize.
			if (isDBLinkOra) {
				try {
					// Records success so that destroy disconnects only a module that was actually
					// connected.
					DBLinkLoaded = mtk.connectDBLinkOra(targetData);
				} catch (SQLException | MTKException ex) {
					throw new MTKException("ThreadInfo()",
							ErrorCodes.Code.ERR_CONNECT_DBLINKORA_MODULE
									.getKey(), ErrorCodes
									.getMessage(ErrorCodes.Code.ERR_CONNECT_DBLINKORA_MODULE),
							ex);
				}
			}
		}

		IMTKConnection getSourceConn() {
			return srcConn;
		}

		void validateAndInitializeSourceConn() throws SQLException,
				MTKException {
			// A connection is replaced when it is missing, closed, or fails a JDBC isValid check
			// with a 60-second timeout.
			if (srcConn == null  
					|| srcConn.getConnection() == null
					|| srcConn.getConnection().isClosed()
					|| !srcConn.getConnection().isValid(60)) {
				Utility.getLogger().warn("Thread-level source database connection is invalid, acquiring new connection...");  
				srcConn = mtk.createNewSourceConnection();  
				// When migrating online, the replacement connection joins the exported snapshot
				// session, like the connections opened in initialize.
				if(!mtk.offlineMigration()) {  
					mtk.startExportedSnapshotSession(srcConn);  
				}       
			}
		}

		IMTKConnection getTargetConn() {
			return targetConn;
		}

		void validateAndInitializeTargetConn() throws SQLException,
				MTKException {
			Connection targetJDBCConn = null;
			if (targetConn != null) {
				targetJDBCConn = targetConn.getConnection();
			}

			// The isValid probe is skipped for SybaseConnection wrappers and jTDS connections;
			// those are replaced only when null or closed.
			if (targetJDBCConn == null
					|| targetJDBCConn.isClosed()
					|| (!((targetConn instanceof SybaseConnection) 
							|| (targetJDBCConn.getClass().getName().equals("net.sourceforge.jtds.jdbc.JtdsConnection"))) 
							&& !targetJDBCConn.isValid(60))) {
				Utility.getLogger().warn("Thread-level target database connection is invalid, acquiring new connection...");
				targetConn = mtk.createNewTargetConnection();
			}
		}

		MTKMetaDataValidated getTargetMD() {
			return targetMD;
		}

		private IMTKConnection srcConn = null;
		private IMTKConnection targetConn = null;
		private MTKMetaDataValidated targetMD = null;
		private MTKData sourceData = null;
		private MTKData targetData = null;

		private boolean DBLinkLoaded = false;

		/**
		 * Releases resources in order: DBLink module, snapshot session and source connection, then
		 * target connection. Each step catches and logs its own failure, so one failure never
		 * keeps the next resource open; a null srcConn ends up as a logged RuntimeException.
		 */
		void destroy() {
			if (DBLinkLoaded) {
				try {
					((Data) targetData).disConnectDBlinkOra();
					DBLinkLoaded = false;
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			try {
				mtk.endExportedSnapshotSession(srcConn);
				srcConn.getConnection().close();
			} catch (SQLException | RuntimeException exp) {
				Utility.getLogger().warn(
						"Error: " + exp.getMessage()
						);
			}
			try {
				if (targetConn != null) {
					targetConn.getConnection().close();
				}
			} catch (SQLException | RuntimeException exp) {
				Utility.getLogger().warn(
						"Error: " + exp.getMessage()
						);
			}
		}

		public MTKData getSourceData() {
			return sourceData;
		}

		public void setSourceData(MTKData sourceData) {
			this.sourceData = sourceData;
		}

		public MTKData getTargetData() {
			return targetData;
		}

		public void setTargetData(MTKData targetData) {
			this.targetData = targetData;
		}

		/**
		 * Source is checked before target; an exception from the source check leaves the target
		 * unchecked.
		 */
		public void validateAndInitializeConnections() throws MTKException, SQLException {
			validateAndInitializeSourceConnections();
			validateAndInitializeTargetConnections();
		}

		/**
		 * Validates the toolkit's shared source connection first. The thread's own connection is
		 * replaced, and pushed into sourceData, only when sourceData reports it invalid.
		 */
		public void validateAndInitializeSourceConnections() throws MTKException, SQLException {
			mtk.validateAndInitializeSourceConnection();
			if (!sourceData.isDBConnectionValid()) {
				this.validateAndInitializeSourceConn();
				sourceData.setConnection(this.getSourceConn());
			}   					
		}

		public void validateAndInitializeTargetConnections() throws MTKException, SQLException {
			mtk.validateAndInitializeTargetConnection();
			// Offline migrations have no target connection, so only the toolkit-level check runs.
			if (!mtk.offlineMigration()) {
				if (!targetData.isDBConnectionValid()) {
					this.validateAndInitializeTargetConn();
					targetData.setConnection(this.getTargetConn());
					// targetMD gets the same new connection as targetData, so metadata scripts and
					// data writes share one session.
					targetMD.setConnection(this.getTargetConn());
				}
			}			
		}
	}

	/**
	 * Carries the row count and the size in kilobytes out of copyViaCopyAPI.
	 */
	private class RowsAndSize {
		long tableRows = 0L;
		double tableSizeKBytes = 0;

		public RowsAndSize(long tableRows, double tableSizeKBytes) {
			this.tableRows = tableRows;
			this.tableSizeKBytes = tableSizeKBytes;
		}

		public long getTableRows() {
			return tableRows;
		}

		public void setTableRows(long tableRows) {
			this.tableRows = tableRows;
		}

		public double getTableSizeKBytes() {
			return tableSizeKBytes;
		}

		public void setTableSizeKBytes(double tableSizeKBytes) {
			this.tableSizeKBytes = tableSizeKBytes;
		}
	}

	/**
	 * Stores the options and then opens every worker's connections at once through initialize; a
	 * failure for any worker aborts construction.
	 */
	public DataLoader(int numberOfThreads, MigrationToolkit mtk, MigrationSummary summary,
			MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType,
			boolean truncateBeforeLoad, char copyDelimiter,
			boolean escapeTabDelimiter, boolean copyTableDDL,
			boolean flagFastCopy, boolean offlineMigration, boolean flagExitOnError, boolean isDBLinkOra, String targetSchema) throws MTKException {

		this.numberOfThreads = numberOfThreads;
		this.mtk = mtk;
		this.summary = summary;
		this.sourceDBType = sourceDBType;
		this.targetDBType = targetDBType;
		this.truncateBeforeLoad = truncateBeforeLoad;
		this.copyDelimiter = copyDelimiter;
		this.escapeTabDelimiter = escapeTabDelimiter;
		this.copyTableDDL = copyTableDDL;
		this.flagFastCopy = flagFastCopy;
		this.offlineMigration = offlineMigration;
		this.flagExitOnError = flagExitOnError;
		this.isDBLinkOra = isDBLinkOra;
		this.targetSchema = targetSchema;
		initialize();
	}

	/**
	 * Runs on every worker thread. The fast phase ends when its queue is empty; an exception there
	 * is logged and the loop takes the next table, because hasMoreFastModeData keeps its last
	 * value. Each later phase returns false only once its latch has reached zero, so threads leave
	 * those phases together. An Error rethrown by loadDataInFastMode is not caught here and ends
	 * the thread.
	 */
	@Override
	public void run() {

		boolean hasMoreFastModeData = true;
		// Let all threads load data in fast mode, first.
		while (hasMoreFastModeData) {
			try {
				hasMoreFastModeData = loadDataInFastMode();
			} catch (Exception ex) {
				mtk.logMessage(ResourceHandler.getValue(
						"ERR_IN_COPY_TABLES",
						new String[] { ex.getMessage() }
						));
			}
		}
		// Load data in safe mode. 
		while (loadDataInSafeMode()) {
		}

		// Let all the threads load data for failed tables (Fast copy).
		while (loadDataForFailedFastMode()) {
		}
		
		// Let all the threads load data for LO tables.
		while (loadDataForLoMode()) {
		}
	}

	/**
	 * Latches are recreated with numberOfThreads on each call. The thread names built here must
	 * equal the keys initialize used.
	 */
	protected void startLoading() throws MTKException {
		safeModeCDLatch = new CountDownLatch(numberOfThreads);
		failedFastCDLatch = new CountDownLatch(numberOfThreads);
		loModeCDLatch = new CountDownLatch(numberOfThreads);
		listOfThreads = new ArrayList<Thread>();

		for (int i = 0; i < this.numberOfThreads; i++) {
			String threadName = "dataload_job_" + (i + 1);
			Thread t = new Thread(this);
			t.setName(threadName);
			// Uncaught throwables from a worker are only logged, and the other workers keep
			// running.
			t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread t, Throwable e) {
					Utility.getLogger().error(
							ResourceHandler.getValue(
									"ERR_IN_COPY_TABLES",
									new String[] { MessageFormat.format("DataLoader thread {0} terminated with an error, Reason: {1}.",
											t.getName(), e.getMessage()) }
									));
				}

			});
			listOfThreads.add(t);
		}
		// Start all dataload worker threads.
		for (int i = 0; i < listOfThreads.size(); i++) {
			listOfThreads.get(i).start();
		}

		// Wait for termination of all worker threads.
		for (int i = 0; i < listOfThreads.size(); i++) {
			try {
				listOfThreads.get(i).join();
			} catch (InterruptedException interruptedEx) {
			}
		}

	}

	/**
	 * For each worker, opens a source connection and, when online, a target connection with its
	 * own metadata. The metadata gets the toolkit's index definitions, and the source connection
	 * enters the snapshot session. Offline workers get metadata with a null connection and a
	 * target data handler built on null. Every ThreadInfo is stored under the worker name
	 * startLoading will use.
	 */
	protected void initialize() throws MTKException {
		threadInfoMap = new HashMap<String, ThreadInfo>();
		for (int i = 0; i < numberOfThreads; i++) {
			mtk.logMessage(ResourceHandler.getValue("INFO_INITIALIZING_LOADER", new Object[] {i + 1}));
			final IMTKConnection srcConn = mtk.createNewSourceConnection();
			IMTKConnection targetConn = null;
			MTKMetaDataValidated targetMD;
			if (!mtk.offlineMigration()) {
				targetConn = mtk.createNewTargetConnection();
				targetMD = mtk.createTargetMetaData(targetConn);
				// Tell the thread's 'targetMD' about the index definitions
				targetMD.setMapTableIndexesDefs(mtk.getTargetMD().getMapTableIndexesDefs());
				try {
					// Failures here surface as MTKException with ERR_DATA_LOADING, so the caller
					// sees a single error type.
					mtk.startExportedSnapshotSession(srcConn);
					targetMD.setSchema(mtk.targetSchema, false);
				} catch (SQLException | RuntimeException e) {
					throw new MTKException("initialize()",
							ErrorCodes.Code.ERR_DATA_LOADING
									.getKey(),
									ErrorCodes
									.getMessage(ErrorCodes.Code.ERR_DATA_LOADING), e);
				}
			} else {
				targetMD = mtk.createTargetMetaData(null);
			}
			MTKData sourceData = mtk.mtkFactory.createMTKData(sourceDBType, srcConn, MigrationToolkit.cpBatchSize);
			MTKData targetData = mtk.mtkFactory.createMTKData(targetDBType, targetConn, MigrationToolkit.cpBatchSize);
			final ThreadInfo info = new ThreadInfo(srcConn, targetConn, targetMD, sourceData, targetData, isDBLinkOra);
			String threadName = "dataload_job_" + (i + 1);
			threadInfoMap.put(threadName, info);

			if (targetMD != null) {				
				// Registered with targetMD as the task its retry handler runs to revalidate a
				// connection. It refreshes the thread's target connections and reapplies session
				// settings to both the toolkit and the thread metadata. It then reconnects the
				// DBLink module and reinitializes the metadata.
				ConnectionValidationTask validateConnection = () -> {
					info.validateAndInitializeTargetConnections();
					configPGGUCs((MTKMetaDataValidated) mtk.getTargetMD());
					configPGGUCs(targetMD);
					info.initializeDBLinkOra();
					targetMD.initializeMetaData();
				};

				// Makes this ThreadInfo the attempts counter, so retry counts are kept per worker.
				targetMD.setAttemptsCounter(info);
				targetMD.setValidateConnectionTask(validateConnection);
				configPGGUCs(targetMD);
			}
		}
	}

	/**
	 * Applies only to EnterpriseDB, NPS and PostgreSQL targets. A RuntimeException is wrapped as
	 * ERR_DATA_LOADING, while an MTKException from the toolkit passes through unchanged.
	 */
	private void configPGGUCs(MTKMetaDataValidated targetMD) throws MTKException {
		try {
			if(targetDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB || targetDBType == MTKConstants.DATABASE_TYPE.NPS ||
					targetDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL) {
				mtk.configPGGUCs(targetSchema, targetDBType, targetMD);
			}				
		} catch (RuntimeException e) {
			throw new MTKException("initialize()",
					ErrorCodes.Code.ERR_DATA_LOADING
					.getKey(),
					ErrorCodes
					.getMessage(ErrorCodes.Code.ERR_DATA_LOADING), e);
		}
	}

	/**
	 * Static form of ThreadInfo.validateAndInitializeConnections that uses the MigrationToolkit
	 * singleton. It checks both toolkit-level connections before either of the thread's own, and
	 * skips the target side when offline.
	 */
	public static void validateAndInitializeConnections(ThreadInfo threadInfo) throws MTKException, SQLException {
		MTKData sourceData = threadInfo.getSourceData();
		MigrationToolkit mtk = MigrationToolkit.getInstance();

		mtk.validateAndInitializeSourceConnection();
		mtk.validateAndInitializeTargetConnection();
		if (!sourceData.isDBConnectionValid()) {
			threadInfo.validateAndInitializeSourceConn();
			sourceData.setConnection(threadInfo.getSourceConn());
		}   					

		if (!mtk.offlineMigration()) {
			MTKData targetData = threadInfo.getTargetData();
			if (!targetData.isDBConnectionValid()) {
				threadInfo.validateAndInitializeTargetConn();
				targetData.setConnection(threadInfo.getTargetConn());
				// Update the TargetMD with new valid connection.
				MTKMetaDataValidated targetMD = threadInfo.getTargetMD();
				targetMD.setConnection(threadInfo.getTargetConn());
			}
		}
	}

	/**
	 * Adds to the toolkit-wide failure count; called only when a table will not be retried.
	 */
	private void operationFailed() {
		MigrationToolkit.incrementFailureCount();
	}

	/**
	 * The adders are synchronized because every worker adds its per-table figures to the same
	 * totals.
	 */
	private synchronized void rowsLoaded(long tableRows) {
		this.totalRows += tableRows;
	}

	private synchronized void rowsLoadedInTime(long tableTime) {
		this.totalTime += tableTime;
	}

	private synchronized void tableDataSize(double tableSizeKBytes) {
		this.totalSizeKBytes += tableSizeKBytes;
	}

	/**
	 * Returns null once every queued table has been handed out, without moving the index, so later
	 * calls keep returning null until tables are inserted after it. For example, with 3 tables and
	 * index 2, 2 + 1 >= 3 gives null.
	 */
	private synchronized Table nextSafeTable() {
		Table t = null;
		if ((this.currentSafeIndex + 1) >= this.safeQueue.size()) {
			return null;
		} else {
			this.currentSafeIndex++;
			t = this.safeQueue.get(this.currentSafeIndex);
		}
		return t;
	}

	/**
	 * Same claiming rule as nextSafeTable, applied to the fast-mode queue.
	 */
	private synchronized Table nextFastModeTable() {
		Table t = null;
		if ((this.currentFastModeIndex + 1) >= this.fastModeQueue.size()) {
			return null;
		} else {
			this.currentFastModeIndex++;
			t = this.fastModeQueue.get(this.currentFastModeIndex);
		}
		return t;
	}

	/**
	 * Same claiming rule, applied to the failed-fast queue.
	 */
	private synchronized Table nextFailedFastModeTable() {
		Table t = null;
		if ((this.currentFailedFastModeIndex + 1) >= this.failedFastModeQueue
				.size()) {
			return null;
		} else {
			this.currentFailedFastModeIndex++;
			t = this.failedFastModeQueue.get(this.currentFailedFastModeIndex);
		}
		return t;
	}

	/**
	 * Same claiming rule, applied to the large-object queue.
	 */
	private synchronized Table nextLoTable() {
		Table t = null;
		if ((this.currentLoIndex + 1) >= this.loQueue.size()) {
			return null;
		} else {
			this.currentLoIndex++;
			t = this.loQueue.get(this.currentLoIndex);
		}
		return t;
	}


	/**
	 * Inserts right after the last claimed table, so re-queued parts are handed out next. With
	 * index 4 and six queued tables, the parts land at position 5, ahead of the unclaimed sixth
	 * table.
	 */
	private synchronized void addToSafeModeQueue(List tables) {
		safeQueue.addAll(currentSafeIndex + 1, tables);
	}

	private synchronized void addToFailedFastModeQueue(List tables) {
		failedFastModeQueue.addAll(currentFailedFastModeIndex + 1, tables);
	}	

	private synchronized void addToLoModeQueue(List tables) {
		loQueue.addAll(currentLoIndex + 1, tables);
	}	

	/**
	 * The queueDataFor methods append without locking, so they are meant for filling the queues
	 * before startLoading starts the workers.
	 */
	public void queueDataForSafeMode(Table table) {
		safeQueue.add(table);
	}

	public void queueDataForLoMode(Table table) {
		loQueue.add(table);
	}

	public void queueDataForFailedFastMode(Table table) {
		failedFastModeQueue.add(table);

	}

	public void queueDataForFastMode(Table table) {
		fastModeQueue.add(table);
	}	

	/**
	 * When no table is left, the thread counts down and waits until every worker has done the
	 * same. A woken thread that sees tablesAdded claims a table under loaderLock and opens a new
	 * latch round. The flag is cleared so the others just retry nextSafeTable. A thread finding
	 * nothing and a zero latch returns false. With two threads and one re-queued table, one takes
	 * it and the other counts the new latch down to 1 and waits.
	 */
	public boolean loadDataInSafeMode() {
		Table table = nextSafeTable();
		while (table == null) {
			if (safeModeCDLatch.getCount() == 0) {
				//If the countdown reaches zero within this thread then everything has to be over.!
				return false;
			}

			safeModeCDLatch.countDown(); // Mark this threads completion
			//Now wait for remaining threads to complete
			try {
				safeModeCDLatch.await();
			} catch (InterruptedException interruptedEx) {
			}// wait for it
			//Here we have came out means Countdown latch is zero or a new instance is started
			if (tablesAdded) {
				synchronized (loaderLock) {      //Boolean condition is checked under lock
					if (tablesAdded) { //Making sure that table has been added
						table = nextSafeTable();
						//If a table was picked up, start a new latch round
						if (table != null)
							safeModeCDLatch = new CountDownLatch(numberOfThreads); //New instance created, with the new task added for this round
						tablesAdded = false; //Made false for all the other instances to wait for the upcoming refresh                                             
					}
				}
			}
			if (table == null) {
				table = nextSafeTable();
			}
		}

		// Uses this worker's own connections, found by thread name.
		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());
		MTKMetaDataValidated targetMD = info.getTargetMD();
		ConnectionRetryHandler connRetryHandler = targetMD.getConnRetryHandler();					
		// Parts re-queued by tableDataLoadCompleted go back into the safe queue at the claim
		// point.
		ConnectionRetryHandler.AddToQueue addToQueue = tables -> addToSafeModeQueue(tables);
		// A table coming back from the retry queue still carries the completed flag that
		// tableDataLoadCompleted set, so isConnRetry is true and forces a truncate before the
		// reload. The flag is then cleared for this attempt.
		boolean isConnRetry = table.isDataLoadCompleted();
		table.setDataLoadCompleted(false);
		Exception lastEx = null;

		try {
			//Initialize connections.
			info.validateAndInitializeConnections();

			// Starts each table with a zero attempts count.
			targetMD.getAttemptsCounter().setAttemptsCount((short) 0);
			targetMD.setValidationContextStr(getValidationContextStr(table));
			summary.alertNewTable(table);
			Date startTime = new Date();
			long tableRows = 0L;

			// Set the message to display.
			String[] rbParameters = {table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false)};

			// Tables split into parts have a part number above zero and log the part; unsplit
			// tables log the table name alone.
			if (table.getPartNumber() > 0) {
				rbParameters = new String[] { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false), String.valueOf(table.getPartNumber()) };
				mtk.logMessage(ResourceHandler.getValue("INFO_LOADING_TABLE_PART", rbParameters));
			} else {
				mtk.logMessage(ResourceHandler.getValue("INFO_LOADING_TABLE", rbParameters));
			}

			// The isDataTruncated check under the shared lock means only the first part of a table
			// to get here truncates; later parts skip it.
			if (truncateBeforeLoad || isConnRetry) {
				// Truncate data form this table if this is a connection 
				// retry attempt or if truncate-before-load is set to true							
				synchronized (truncateDropConstSyncLock) {
					if (!table.getControlData().isDataTruncated()) {																	

						//  Truncate data after dropping indexes and constraints.
						if (!(MigrationToolkit.getInstance().getTargetMD().getDBServerMajorMinorVersion() < 10) 
								|| !(table.isPartitioned() || table.isChildPartitionTable() || MigrationToolkit.isMemberOfPartitionTableList(table))) {
							mtk.dropTableConstraintsIndexesAndTriggers(table, targetMD);
						}

						mtk.logMessage(ResourceHandler.getValue("INFO_TRUNCATING_TABLE", rbParameters));

						// A table counts as partitioned here only when it is not in the toolkit's
						// partition table list. Such a table is emptied with DELETE unless Oracle
						// partition syntax is in use on a version 10 or later server.
						boolean partitionedTable =  table.isPartitioned() &&  !MigrationToolkit.isMemberOfPartitionTableList(table);

						// Partitioned tables are emptied with DELETE unless partition syntax is used on a 10+ server
						if(partitionedTable && (!mtk.getUseOraPartitionSyntax() || (mtk.getTargetMD().getDBServerMajorMinorVersion() < 10))) {
							targetMD.executeScriptValidated("DELETE FROM " + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
						} else {
							String truncateCommand = "Truncate Table ";
							// TRUNCATE ONLY empties the named parent alone, not tables inheriting
							// from it.
							if (table.isParent() && !table.isPartitioned()) {
								// ONLY keyword cannot be used with declartive partition tree
								truncateCommand = truncateCommand + " ONLY "; 
							}

							targetMD.executeScriptValidated(truncateCommand + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
						}
						// Marks the shared control data so the table's other parts skip the
						// truncate.
						table.getControlData().setDataTruncated(true);
					}
				}
			}
			
			// A new bridge per table wraps this worker's current connections and retry handler, so
			// a connection replaced during validation is the one used.
			MTKBridge bridge = mtk.mtkFactory.createMTKBridge(sourceDBType, targetDBType, info.getSourceConn(), info.getTargetConn(), connRetryHandler);
			tableRows += bridge.setTableDataInSafeMode(table, sourceDBType, targetDBType);
			rowsLoaded(tableRows);
			table.getTableStats().rowsLoaded(tableRows);

			summary.alertSuccessTable(table);
			Date endTime = new Date();
			long tableTime = endTime.getTime() - startTime.getTime();
			this.rowsLoadedInTime(tableTime);
			table.getTableStats().rowsLoadedInTime(tableTime);
			table.getTableStats().setDataLoadStartTime(startTime.getTime());
			mtk.displayTableDataLoadSummary(table);

		} catch (MTKException | SQLException | IOException | RuntimeException ex) {
			lastEx = ex;
			// In data-only mode without truncate-before-load, a failed table is only marked failed
			// and never handed to the retry logic.
			if (!truncateBeforeLoad && MigrationToolkit.isDataOnlyMode()) {
				isConnRetry = false;
				table.dataLoadFailed();
			} else {
				table.dataLoadFailed();
				isConnRetry = tableDataLoadCompleted(table, addToQueue, ex, connRetryHandler);
			}

			// Failures that will be retried are not counted.
			if (!isConnRetry)
				operationFailed();
			String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
			MTKException mtke = new MTKException("loadDataInSafeMode()", ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), ex);
			mtk.logMessage(mtke, Level.INFO);

			//Log the stack trace in case genuine error found. 
			if(!isConnRetry)
				Utility.getLogger().error("Stack Trace:", mtke);

		} finally {
			// On success, the table is marked complete when truncate-before-load is set or
			// data-only mode is off. This can re-queue all parts when a sibling part failed on its
			// connection. Attempts and context are reset unless a retry is pending.
			if (table != null) {
				if(lastEx == null && (truncateBeforeLoad || !MigrationToolkit.isDataOnlyMode()))
					// Mark the loading of data is complete.
					isConnRetry = tableDataLoadCompleted(table, addToQueue, null, connRetryHandler);
				if(!isConnRetry) {
					info.getAttemptsCounter().setAttemptsCount((short) 0);
					targetMD.setValidationContextStr("");
				}
			}
		}
		// Always true; only the latch logic above ends the safe phase.
		return true;
	}

	/**
	 * Returns false only when the fast queue is empty. Otherwise it may create the target table,
	 * truncate it, copy the data over DBLink or the COPY API, and record statistics. Per-table
	 * exceptions are caught and logged, and the table is marked failed. MTKException and
	 * SQLException from the connection steps, or from the exit-on-error path, propagate to run.
	 */
	public boolean loadDataInFastMode() throws MTKException, SQLException {
		long tableRows = 0L;
		double tableSizeKBytes = 0;
		long tableTime = 0;
		Date startTime;
		Table table = nextFastModeTable();
		if (table == null) {
			return false;
		}

		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());        
		MTKMetaDataValidated targetMD = info.getTargetMD();
		MTKData sourceData = info.getSourceData();
		MTKData targetData = info.getTargetData();
		ConnectionRetryHandler connRetryHandler = targetMD.getConnRetryHandler();
		targetMD.setValidationContextStr(getValidationContextStr(table));
		try {
			//Validate and initialize the source connection
			info.validateAndInitializeSourceConnections();

			// Turn the auto commit off.
			connRetryHandler.execute(() -> {
				if (!mtk.offlineMigration()) {
					info.getTargetConn().setAutoCommit(false);
				}
			});

			// Locks the control data shared by all parts of a table, so exactly one part runs
			// creation; the others see isTableCreated or isCreationFailure.
			synchronized (table.getControlData()) {
				if (table.getControlData().isCreationFailure()) {
					String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
					mtk.logMessage(ErrorCodes
							.getMessage(
									ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED,
									rbParameters), Level.INFO);
					// Returning here still runs the finally block, which restores autocommit and
					// resets the counters.
					return true;
				} else {
					if (table.getControlData().isTablePartFailed()) {
						table.dataLoadFailed();
						String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
						mtk.logMessage(ErrorCodes
								.getMessage(
										ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED,
										rbParameters), Level.INFO);
						return true;
					} else if (copyTableDDL && flagFastCopy && !table.isAdvancedQueueTable() && !table.getControlData().isTableCreated()) {
						try {
							String[] rbParameters = { table
									.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) };
							mtk.logMessage(ResourceHandler.getValue("INFO_CREATING_TABLE", rbParameters));
							summary.alertNewTable(table);

							// Creates ENUM types needed by the table first
							targetMD.createEnumTypes(table, offlineMigration);

							targetMD.executeScript(mtk.tddl.getCreateScript(table));

							summary.alertSuccessTable(table);
							targetData.commit();
							table.getControlData().setTableCreated(true);

						} catch (MTKException | IOException | RuntimeException ex) {
							String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) };
							// Sets dependentObjectFailure when the error text contains "DB-42883"
							// or "does not exist" after its first character.
							if ((ex.getLocalizedMessage().indexOf("DB-42883") > 0) || (ex.getLocalizedMessage().indexOf("does not exist") > 0))
								mtk.dependentObjectFailure = true;
							MTKException mtke = new MTKException("loadDataInFastMode()", ErrorCodes.Code.ERR_CREATING_TABLE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_CREATING_TABLE, rbParameters),ex);
							Utility.getLogger().warn(mtke.getMessage());
							Utility.logBadSQL(mtke);
							Utility.getLogger().error("Stack Trace:", mtke);
							// Recording the failure in the shared control data makes the table's
							// other parts skip loading.
							table.getControlData().setCreationFailure(true);
							try {
								targetData.rollback();
							} catch (SQLException | RuntimeException exp) {
								// NoOp
							}
							this.operationFailed();

							// Exit-on-error restores autocommit and throws; the exception passes
							// through the finally block to run, which logs it.
							if (flagExitOnError) {
								if (mtk.flagGenStats) {
									mtk.propRepStats.setProperty("STATUS", "F");
								}
								info.getTargetConn().setAutoCommit(true); 
								throw new MTKException(
										"loadDataInFastMode()",
										ErrorCodes.Code.ERR_TABLE_CREATION_FAIL
										.getKey(),
										ErrorCodes
										.getMessage(
												ErrorCodes.Code.ERR_TABLE_CREATION_FAIL,
												new Object[] {table.getName(),
														targetDBType
														.getString()}),
														ex);
							}
						}
					} else {
						// No DDL to run, so the table counts as created and later parts skip this
						// block.
						table.getControlData().setTableCreated(true);
					}
				}
			}                     

			// Data copy is not done for Oracle and SQL Server targets.
			if (targetDBType == MTKConstants.DATABASE_TYPE.ORACLE || targetDBType == MTKConstants.DATABASE_TYPE.SQLSERVER) {
				// Mark the table as failed.
				table.dataLoadFailed();
				summary.alertNewTable(table);
				summary.alertFailTable(table);
				info.getTargetConn().setAutoCommit(true); 
			} else {

				if (!table.getControlData().isCreationFailure()) {
					// Tables with large objects are skipped here; only their pending DDL is
					// committed, in the else branch.
					if (!table.hasLargeObject()) {
						try {
							summary.alertNewTable(table);

							if (truncateBeforeLoad) {
								synchronized (truncateDropConstSyncLock) {

									// Truncation runs under the retry handler with autocommit off,
									// so a retry repeats the whole truncate.
									connRetryHandler.execute(() -> {
										info.getTargetConn().setAutoCommit(false); 
										truncateTableData(table, targetMD, targetData);
									});
								}
							}

							String schemaQualifiedTableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
							if (table.getPartNumber() > 0) {
								mtk.logMessage(ResourceHandler
										.getValue(
												"INFO_LOADING_TABLE_PART",
												new String[] { schemaQualifiedTableName, String.valueOf(table.getPartNumber()) }));
							} else {
								mtk.logMessage(ResourceHandler
										.getValue(
												"INFO_LOADING_TABLE",
												new String[] { schemaQualifiedTableName }));
							}

							// Set the date so that we can record the time taken
							// for loading the data.       
							startTime = new Date();                     

							if (isDBLinkOra) {
								// Load the table via DBLink Ora, otherwise via the COPY API.
								tableRows = connRetryHandler.getResult(() ->{
									info.getTargetConn().setAutoCommit(false);                                    
									targetData.initDBLinkOraCopyStmt();                                    
									int currTransactionRows = targetData.setTableDataViaDBLinkOra(table.getFullName(true), table.getSelectSQL(sourceDBType), targetSchema, table.getTargetTableName(sourceDBType, targetDBType, false), false, table.getPartNumber());
									info.getTargetConn().commit();               
									return currTransactionRows;
								});                                
							} else {
								RowsAndSize rowsAndSize =  copyViaCopyAPI(connRetryHandler, table, sourceData, targetData);
								tableRows = rowsAndSize.getTableRows();
								tableSizeKBytes = rowsAndSize.getTableSizeKBytes();
							}

							// Commits the COPY path's rows; offline runs have no target connection
							// to commit.
							if (!offlineMigration) {
								targetData.commit();
							}
							if (mtk.flagGenStats)
								mtk.propRepStats.setProperty(table
										.getFullName(true), String
										.valueOf(tableRows));

							// Calculate the exact data copy time.
							Date endTime = new Date();
							// Elapsed wall-clock milliseconds, from just before the copy to after
							// the commit.
							tableTime = (endTime.getTime() - startTime
									.getTime()); 

							this.rowsLoadedInTime(tableTime);
							this.rowsLoaded(tableRows);
							this.tableDataSize(tableSizeKBytes);

							Table.TableStats tableStats = table.getTableStats();
							tableStats.setDataLoadStartTime(startTime
									.getTime());
							tableStats.rowsLoadedInTime(tableTime);
							tableStats.rowsLoaded(tableRows);
							tableStats.tableDataSize(tableSizeKBytes);
							mtk.displayTableDataLoadSummary(table);

							summary.alertSuccessTable(table);
						} catch (Exception ex) {
							if(this.targetDBType == MTKConstants.DATABASE_TYPE.NPS) {
								summary.alertFailTable(table);
								operationFailed();
							}
							table.dataLoadFailed();
							// Once attempts exceed the configured retry count, the table is also
							// marked as a connection failure.
							if(info.getAttemptsCounter().getAttemptsCount() > MigrationToolkit.getConnRetryCount()) {
								table.markConnectionFailed();
							}
							// Offline runs skip the rollback since there is no target connection.
							if (!offlineMigration) {
								try {
									targetData.rollback();
								} catch (Exception exp) {
									mtk.logMessage(
											"Failed on rollback(), Reason: "
													+ exp.getMessage(),
													Level.WARN);
								}
							}
							// Reset the source data state.
							sourceData.reset();

							String[] rbParameters = null;
							// Encoding errors add a second parameter carrying the encoding
							// message.
							if (ex.getMessage().contains("Rreport_invalid_encoding")) {
								rbParameters = new String[] { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true), ErrorCodes.getMessage(ErrorCodes.Code.ERR_ENCODING_MESSAGE) };
							} else {
								rbParameters = new String[] { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
							}
							MTKException mtke = new MTKException(
									"loadDataInFastMode()",
									ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE
									.getKey(),
									ErrorCodes
									.getMessage(
											ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE,
											rbParameters), ex);
							mtk.logMessage(mtke, Level.INFO);
							Utility.getLogger().error("Stack Trace:", mtke);
						}  
					} else {
						if (copyTableDDL && !offlineMigration && !isDBLinkOra) {
							try {
								targetData.commit();
							} catch (Exception exp) {
								mtk.logMessage(
										"Failed on commit(), Reason: "
												+ exp.getMessage(),
												Level.WARN);
							}
						}
					}
				}
			}
		} catch(Error error) {
			table.dataLoadFailed();
			if(info.getAttemptsCounter().getAttemptsCount() > MigrationToolkit.getConnRetryCount()) {
				table.markConnectionFailed();
			}
			if (!offlineMigration && !isDBLinkOra) {                    
				try {
					info.getTargetConn().rollback();
				} catch (SQLException sqle) {
					mtk.logMessage("Failed on rollback(), Reason: " + sqle.getMessage(), Level.WARN);
				}
			}
			mtk.logMessage(ResourceHandler.getValue("ERR_LOADING_DATA_IN_TABLE", new String[] { table.getFullName() , error == null ? "Error is null" : error.getMessage()}));
			throw error;
		} finally {
			// Table attempt is completed, reset the attempts counter.
			info.getAttemptsCounter().setAttemptsCount((short) 0);
			targetMD.setValidationContextStr("");
			// Restores autocommit for the next table on this worker's target connection.
			if (!mtk.offlineMigration()) {
				info.getTargetConn().setAutoCommit(true); 
			} 
		}

		return true;
	}

	/**
	 * Reads the table from the source in chunks and writes each chunk to the target until
	 * getTableData returns null. Rows are summed per chunk, minus any NZ bad rows, and size adds
	 * length / 1024 per chunk, so a 2048-byte chunk adds 2.0 KB.
	 */
	private RowsAndSize copyViaCopyAPI(ConnectionRetryHandler connRetryHandler, Table table, MTKData sourceData, MTKData targetData) throws Exception {
		long tableRows = 0L;
		double tableSizeKBytes = 0;
		LargeBufferInputStream pis = sourceData.getTableData(sourceDBType, targetDBType, table, copyDelimiter, escapeTabDelimiter);

		// A missing or non-numeric maxRows option fails to parse and leaves 0, which means no row
		// limit.
		String nzMaxRowsStr = mtk.getNZOptionValue("maxRows");
		int nzMaxRows = 0;
		try {
			nzMaxRows = Integer.parseInt(nzMaxRowsStr);
		} catch(NumberFormatException nfe) {
			// for maxRows = 0, we want all records loaded
		}
		boolean maxRowsFlag = (nzMaxRows > 0);             
		long oldRowCount = 0;
		while (pis != null) {
			// Stops this part as soon as another part of the same table has failed.
			if (table.getControlData().isTablePartFailed()) {
				table.dataLoadFailed();
				// For control data 
				String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
				throw new MTKException(ErrorCodes
						.getMessage(
								ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED,
								rbParameters));
			}
			// oldRowCount holds the total before this chunk, so the row limit and the log can be
			// based on it.
			oldRowCount = tableRows; 
			tableRows = tableRows + pis.getNumRows();
			tableSizeKBytes = tableSizeKBytes + pis.getLength()/1024.0;
			targetData.setTableData(sourceDBType, targetDBType, table, pis, copyDelimiter, connRetryHandler);
			long skipped = 0;
			// Only NZ targets report rejected rows; they are subtracted from the running total.
			if (targetData instanceof NZData) {											
				skipped = ((NZData)targetData).getBadRows();
			}

			tableRows = tableRows - skipped;
			boolean logMigratedRowsInfo = false;
			String[] rbParameters = {""};
			// Progress is logged only when this chunk changed the count.
			if(oldRowCount != tableRows) {
				// Log rows migration information at intervals
				logMigratedRowsInfo = true;
				if(!maxRowsFlag) {
					rbParameters = new String[] {String.valueOf(tableRows)};
				} else {
					// i.e. oldRowCount + maxRows 
					rbParameters = new String[] {
							(nzMaxRows < pis.getNumRows() ? String.valueOf(oldRowCount + nzMaxRows - skipped) : String.valueOf(tableRows))
					}; 
				}
			}
			// With a limit, each chunk uses up part of the remaining quota. For maxRows 2500 and
			// 1000-row chunks, the quota goes 1500 after the first chunk and 500 after the second.
			// On the third chunk 500 <= 1000, so the total becomes 2000 + 500 = 2500 and the loop
			// stops.
			if(maxRowsFlag) {								
				if(nzMaxRows <= pis.getNumRows()) {                         
					tableRows = oldRowCount + nzMaxRows - skipped;
					// Break if we have copied the requested number of rows
					if(logMigratedRowsInfo) {												
						mtk.logMessage("[" + table.getFullNameWithPartNumber() + "] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", rbParameters));
					}
					break;
				} else {
					// Set the remaining number of rows to be copied
					nzMaxRows = nzMaxRows - pis.getNumRows(); 
				}
			}

			pis = sourceData.getTableData(sourceDBType, targetDBType, table, copyDelimiter, escapeTabDelimiter);

			// Important to call checkSetTableDataSuccess()
			//  after sourceData.getTableData() above as this
			//  will ensure that the last exception is captured
			//  in case getTableData calls fails.

			targetData.checkSetTableDataSuccess();
			if(logMigratedRowsInfo) {										
				mtk.logMessage("[" + table.getFullNameWithPartNumber() + "] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", rbParameters));
			}
		}

		// Join last chunk thread, in case of successful completion
		targetData.joinLastThread();
		// pis is non-null only when the row limit ended the loop, leaving an open chunk to close.
		if (pis != null) {
			pis.close();
		}
		return new RowsAndSize(tableRows, tableSizeKBytes);
	}


	/**
	 * Uses the same latch protocol as loadDataInSafeMode, on the failed-fast queue and latch. It
	 * reloads a table in batches of MigrationToolkit.batchSize through the bridge; errors are
	 * handled here, and it always returns true once a table was claimed.
	 */
	public boolean loadDataForFailedFastMode() {
		Table table = nextFailedFastModeTable();		
		while (table == null) {
			if (failedFastCDLatch.getCount() == 0) {
				//If the countdown reaches zero within this thread then everything has to be over.!
				return false;
			}

			failedFastCDLatch.countDown(); // Mark this threads completion
			//Now wait for remaining threads to complete
			try {
				failedFastCDLatch.await();
			} catch (InterruptedException interruptedEx) {
			}// wait for it
			//Here we have came out means Countdown latch is zero or a new instance is started
			if (tablesAdded) {
				synchronized (loaderLock) {      //Boolean condition is checked under lock
					if (tablesAdded) { //Making sure that table has been added
						table = nextFailedFastModeTable();
						//If a table was picked up, start a new latch round
						if (table != null)
							failedFastCDLatch = new CountDownLatch(numberOfThreads); //New instance created, with the new task added for this round
						tablesAdded = false; //Made false for all the other instances to wait for the upcoming refresh                                             
					}
				}
			}
			if (table == null) {
				table = nextFailedFastModeTable();
			}
		}

		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());        
		MTKMetaDataValidated targetMD = info.getTargetMD();
		MTKData targetData = info.getTargetData();
		ConnectionRetryHandler connRetryHandler = targetMD.getConnRetryHandler();					
		// Parts re-queued for retry go back into the failed-fast queue.
		ConnectionRetryHandler.AddToQueue addToQueue = tables -> addToFailedFastModeQueue(tables);
		boolean isConnRetry = table.isDataLoadCompleted();
		table.setDataLoadCompleted(false);
		Exception lastEx = null;

		// Resets the batch failure count, so the success alert below reflects only this attempt.
		table.resetBatchFailureCount();
		long tableTime = 0;
		long tableRows = 0L;
		double tableSizeKBytes = 0;
		try {
			//Validate and initialize connections
			info.validateAndInitializeConnections(); 
			targetMD.getAttemptsCounter().setAttemptsCount((short) 0);
			targetMD.setValidationContextStr(getValidationContextStr(table));

			// Same creation handshake as the fast phase, except that only part numbers 0 or 1 may
			// run the create script, and exit-on-error does not touch autocommit.
			synchronized (table.getControlData()) {
				if (table.getControlData().isCreationFailure()) {
					String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
					mtk.logMessage(ErrorCodes
							.getMessage(
									ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED,
									rbParameters), Level.INFO);
					return true;
				} else {
					if (table.getControlData().isTablePartFailed()) {
						table.dataLoadFailed();
						String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
						mtk.logMessage(ErrorCodes
								.getMessage(
										ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED,
										rbParameters), Level.INFO);
						return true;
					} else if(copyTableDDL && flagFastCopy && (table.getPartNumber() <= 1) && !table.getControlData().isTableCreated()) {
						try {
							summary.alertNewTable(table);
							targetMD.executeScriptValidated(mtk.tddl.getCreateScript(table));
							summary.alertSuccessTable(table);
							targetData.commit();
							table.getControlData().setTableCreated(true);
						} catch (MTKException | RuntimeException ex) {
							String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) };
							MTKException mtke = new MTKException("loadDataForFailedFastMode()", ErrorCodes.Code.ERR_CREATING_TABLE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_CREATING_TABLE, rbParameters),ex);
							Utility.getLogger().warn(mtke.getMessage());
							Utility.logBadSQL(mtke);
							Utility.getLogger().error("Stack Trace:", mtke);
							table.getControlData().setCreationFailure(true);
							this.operationFailed();                                                        
							if(flagExitOnError) {
								if (mtk.flagGenStats) {
									mtk.propRepStats.setProperty("STATUS", "F");
								}                                
								throw new MTKException(
										"loadDataForFailedFastMode()",
										ErrorCodes.Code.ERR_TABLE_CREATION_FAIL
										.getKey(),
										ErrorCodes
										.getMessage(
												ErrorCodes.Code.ERR_TABLE_CREATION_FAIL,
												new Object[] {table.getName(),
														targetDBType
														.getString()}),
														ex);
							}
						}
					} else {
						table.getControlData().setTableCreated(true);
					}
				}
			}

			// Large objects are loaded in LO mode.
			if(!table.hasLargeObject()) {
				// Set the date so that we can record the time taken
				// for loading the data.       
				Date startTime = new Date();                                    
				// The global isTruncLoadInFailedFastMode flag also forces a truncate here, in
				// addition to truncate-before-load and a retry.
				if (truncateBeforeLoad || isConnRetry || MigrationToolkit.isTruncLoadInFailedFastMode()) { 
					synchronized (truncateDropConstSyncLock) {
						// Copied into a local because table is reassigned in the latch loop and
						// cannot be captured by the lambda.
						Table localTable = table;
						connRetryHandler.execute(() -> truncateTableData(localTable, targetMD, targetData));
					}
				}

				// For EDB and PostgreSQL targets log a reload message instead of a new table alert
				if(targetDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB || targetDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL) {
					mtk.logMessage(ResourceHandler.getValue( "INFO_TRYING_TO_RELOAD_TABLE", new String[] {table.getFullName(), String.valueOf(MigrationToolkit.batchSize)}));
				} else {
					summary.alertNewTable(table);
				}

				// The table is reported as failed before the reload, then as successful only if no
				// batch failed.
				summary.alertFailTable(table);
				MTKBridge bridge = mtk.mtkFactory.createMTKBridge(sourceDBType, targetDBType, info.getSourceConn(), info.getTargetConn(), connRetryHandler);
				tableRows = bridge.setTableData(table,MigrationToolkit.batchSize,sourceDBType, targetDBType, false);
				// The bridge reports bytes; dividing by 1024.0 gives kilobytes.
				tableSizeKBytes = bridge.getLastMigratedDataSize() / 1024.0;
				if(table.getBatchFailureCount() == 0) {
					summary.alertSuccessTable(table);
				}

				if (mtk.flagGenStats)
					mtk.propRepStats.setProperty(table
							.getFullName(true), String
							.valueOf(tableRows));

				// Calculate the exact data copy time.
				Date endTime = new Date();
				tableTime = (endTime.getTime() - startTime
						.getTime()); // in ms
				this.rowsLoadedInTime(tableTime);
				this.rowsLoaded(tableRows);
				this.tableDataSize(tableSizeKBytes);

				Table.TableStats tableStats = table.getTableStats();
				tableStats.setDataLoadStartTime(startTime
						.getTime());
				tableStats.rowsLoadedInTime(tableTime);
				tableStats.rowsLoaded(tableRows);
				tableStats.tableDataSize(tableSizeKBytes);
				mtk.displayTableDataLoadSummary(table);
			}
		} catch (MTKException | SQLException | IOException | RuntimeException ex) {
			lastEx = ex;
			if(!truncateBeforeLoad && MigrationToolkit.isDataOnlyMode()) {
				isConnRetry = false;
				table.dataLoadFailed();
			} else {
				table.dataLoadFailed();
				isConnRetry = tableDataLoadCompleted(table, addToQueue, ex, connRetryHandler);
			}
			if(!isConnRetry)
				operationFailed();
			String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
			MTKException mtke = new MTKException("loadDataForFailedFastMode()", ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), ex);
			mtk.logMessage(mtke, Level.INFO);
			//Log the stack trace in case genuine error found. 
			if(!isConnRetry)
				Utility.getLogger().error("Stack Trace:", mtke);
			// Returns from the catch; the finally block still runs before the method returns.
			return true;
		} finally {
			if (table != null) {
				if(lastEx == null && (truncateBeforeLoad || !MigrationToolkit.isDataOnlyMode()))
					// Mark the loading of data is complete.
					isConnRetry = tableDataLoadCompleted(table, addToQueue, null, connRetryHandler);
				if(!isConnRetry) {
					info.getAttemptsCounter().setAttemptsCount((short) 0);
					targetMD.setValidationContextStr("");
				}
			}
		}                        
		return true;
	}

	/**
	 * Shared truncate step for the fast and failed-fast phases; the callers hold
	 * truncateDropConstSyncLock. It drops constraints, empties the table with DELETE or TRUNCATE
	 * by the same rules as the safe phase, commits when online, and then flags the table
	 * truncated.
	 */
	private void truncateTableData(Table table, MTKMetaDataValidated targetMD, MTKData targetData) throws MTKException, SQLException {

		if (!table.getControlData().isDataTruncated()) {

			if (!(MigrationToolkit.getInstance().getTargetMD().getDBServerMajorMinorVersion() < 10) 
					|| !(table.isPartitioned() || table.isChildPartitionTable() || MigrationToolkit.isMemberOfPartitionTableList(table))) {
				mtk.dropTableConstraintsIndexesAndTriggers(table, targetMD);
			}

			String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) };  
			mtk.logMessage(ResourceHandler.getValue("INFO_TRUNCATING_TABLE", rbParameters));                                        

			boolean partitionedTable =  table.isPartitioned() &&  !MigrationToolkit.isMemberOfPartitionTableList(table);

			// Partitioned tables are emptied with DELETE unless partition syntax is used on a 10+ server
			if(partitionedTable && (!mtk.getUseOraPartitionSyntax() || (mtk.getTargetMD().getDBServerMajorMinorVersion() < 10))) {
				targetMD.executeScriptValidated("DELETE FROM " + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
			} else {
				String truncateCommand = "Truncate Table ";
				if (table.isParent() && !table.isPartitioned()) {
					// ONLY keyword cannot be used with declartive partition tree
					truncateCommand = truncateCommand + " ONLY "; 
				}

				targetMD.executeScriptValidated(truncateCommand + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
			}
			if (!mtk.offlineMigration()) {
				targetData.commit();
			}
			table.getControlData().setDataTruncated(true);
		}        
	}

	/**
	 * Uses the same latch protocol as loadDataInSafeMode, on the large-object queue and latch.
	 * Only tables with large objects are loaded, in batches of MigrationToolkit.lobBatchSize or
	 * over DBLink. Tables whose creation failed and tables without large objects are skipped, and
	 * the method returns true.
	 */
	public boolean loadDataForLoMode() {
		Table table = nextLoTable();
		while (table == null) {
			if (loModeCDLatch.getCount() == 0) {
				//If the countdown reaches zero within this thread then everything has to be over.!
				return false;
			}

			loModeCDLatch.countDown(); // Mark this threads completion
			//Now wait for remaining threads to complete
			try {
				loModeCDLatch.await();
			} catch (InterruptedException interruptedEx) {
			}// wait for it
			//Here we have came out means Countdown latch is zero or a new instance is started
			if (tablesAdded) {
				synchronized (loaderLock) {      //Boolean condition is checked under lock
					if (tablesAdded) { //Making sure that table has been added
						table = nextLoTable();
						//If a table was picked up, start a new latch round
						if (table != null)
							loModeCDLatch = new CountDownLatch(numberOfThreads); //New instance created, with the new task added for this round
						tablesAdded = false; //Made false for all the other instances to wait for the upcoming refresh                                             
					}
				}
			}
			if (table == null) {
				table = nextLoTable();
			}
		}

		ThreadInfo info = threadInfoMap.get(Thread.currentThread().getName());
		MTKMetaDataValidated targetMD = info.getTargetMD();
		MTKData targetData = info.getTargetData();
		ConnectionRetryHandler connRetryHandler = targetMD.getConnRetryHandler();
		ConnectionRetryHandler.AddToQueue addToQueue = tables -> addToLoModeQueue(tables);
		boolean isConnRetry = table.isDataLoadCompleted();
		table.setDataLoadCompleted(false);
		Exception lastEx = null;

		table.resetBatchFailureCount();
		long tableTime = 0;
		long tableRows = 0L;
		double tableSizeKBytes = 0;
		if(!table.getControlData().isCreationFailure()) {
			try {
				//Validate and initialize connections
				if (table.hasLargeObject()) {                        
					info.validateAndInitializeConnections(); 
					targetMD.getAttemptsCounter().setAttemptsCount((short) 0);
					targetMD.setValidationContextStr(getValidationContextStr(table));

					Date startTime = new Date();
					// Truncates in place under the shared lock; the commit that follows applies
					// only to online DBLink runs.
					if(truncateBeforeLoad || isConnRetry) {
						synchronized (truncateDropConstSyncLock) {
							if (!table.getControlData().isDataTruncated()) {                               
								//  Truncate data after dropping indexes and constraints.
								if ((!(MigrationToolkit.getInstance().getTargetMD().getDBServerMajorMinorVersion() < 10)) || !(table.isPartitioned() || table.isChildPartitionTable() ||  MigrationToolkit.isMemberOfPartitionTableList(table))) {
									mtk.dropTableConstraintsIndexesAndTriggers(table, targetMD);
								}
								String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) };  
								mtk.logMessage(ResourceHandler.getValue("INFO_TRUNCATING_TABLE", rbParameters));                                        

								boolean partitionedTable =  table.isPartitioned() &&  !MigrationToolkit.isMemberOfPartitionTableList(table);

								// Partitioned tables are emptied with DELETE unless partition syntax is used on a 10+ server
								if(partitionedTable && (!mtk.getUseOraPartitionSyntax() || (mtk.getTargetMD().getDBServerMajorMinorVersion() < 10))) {
									targetMD.executeScriptValidated("DELETE FROM " + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
								}
								else
								{
									String truncateCommand = "Truncate Table ";
									if (table.isParent() && !table.isPartitioned()) {
										// ONLY keyword cannot be used with declartive partition tree
										truncateCommand = truncateCommand + " ONLY "; 
									}

									targetMD.executeScriptValidated(truncateCommand + table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false));
								}

								if (!mtk.offlineMigration() && isDBLinkOra) {
									targetData.commit();
								}

								table.getControlData().setDataTruncated(true);
							}
						}
					}

					String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false) };
					mtk.logMessage(ResourceHandler.getValue("INFO_LOADING_LARGE_OBJECTS_IN_TABLE", rbParameters));
					summary.alertNewTable(table);

					if (isDBLinkOra) {
						Table localTable = table;
						tableRows = connRetryHandler.getResult(() -> {
							info.getTargetConn().setAutoCommit(false);                        
							info.getTargetData().initDBLinkOraCopyStmt();                        
							int currTransactionRows = info.getTargetData().setTableDataViaDBLinkOra(localTable.getFullName(true), 
									localTable.getSelectSQL(sourceDBType), targetSchema, localTable.getTargetTableName(sourceDBType, targetDBType, false), false, localTable.getPartNumber());
							// Turning autocommit back on commits the open DBLink transaction, as
							// JDBC requires when the mode changes inside a transaction.
							info.getTargetConn().setAutoCommit(true);                        
							return currTransactionRows;

						});
					} else {
						MTKBridge bridge = mtk.mtkFactory.createMTKBridge(sourceDBType, targetDBType, info.getSourceConn(), info.getTargetConn(), connRetryHandler); 
						tableRows = bridge.setTableData(table, MigrationToolkit.lobBatchSize, sourceDBType, targetDBType, false);  
						tableSizeKBytes = bridge.getLastMigratedDataSize()/1024.0;
					}
					// Reports success only if no batch of this attempt failed.
					if (table.getBatchFailureCount() == 0) {
						summary.alertSuccessTable(table);
					}

					if (mtk.flagGenStats)
						mtk.propRepStats.setProperty(table
								.getFullName(true), String
								.valueOf(tableRows));

					// Calculate the exact data copy time.
					Date endTime = new Date();
					tableTime = (endTime.getTime() - startTime
							.getTime());

					this.rowsLoadedInTime(tableTime);
					this.rowsLoaded(tableRows);
					this.tableDataSize(tableSizeKBytes);

					Table.TableStats tableStats = table.getTableStats();
					tableStats.setDataLoadStartTime(startTime
							.getTime());
					tableStats.rowsLoadedInTime(tableTime);
					tableStats.rowsLoaded(tableRows);
					tableStats.tableDataSize(tableSizeKBytes);
					mtk.displayTableDataLoadSummary(table);
				}
			} catch (MTKException | SQLException | IOException | RuntimeException ex) {
				lastEx = ex;
				if(isDBLinkOra || (!truncateBeforeLoad && MigrationToolkit.isDataOnlyMode())) {
					isConnRetry = false;
					table.dataLoadFailed();
				} else {
					table.dataLoadFailed();
					isConnRetry = tableDataLoadCompleted(table, addToQueue, ex, connRetryHandler);
				}
				isConnRetry = isConnRetry && !isDBLinkOra;
				if(!isConnRetry)
					operationFailed();
				String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true) };
				MTKException mtke = new MTKException("loadDataForFailedFastMode()", ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_LOADING_DATA_IN_TABLE, rbParameters), ex);
				mtk.logMessage(mtke, Level.INFO);
				//Log the stack trace in case genuine error found. 
				if(!isConnRetry)
					Utility.getLogger().error("Stack Trace:", mtke);
			} finally {
				// Bookkeeping applies only to large-object tables, the ones this method actually
				// tried to load.
				if (table != null && table.hasLargeObject()) {
					if(lastEx == null && !isDBLinkOra && (truncateBeforeLoad || !MigrationToolkit.isDataOnlyMode()))
						// Mark the loading of data is complete.
						isConnRetry = tableDataLoadCompleted(table, addToQueue, null, connRetryHandler);
					if(!isConnRetry) {
						info.getAttemptsCounter().setAttemptsCount((short) 0);
						targetMD.setValidationContextStr("");
					}
				}
			}
		}
		return true;
	}


	/**
	 * Decides whether a table is reloaded after a connection failure, and returns true when it
	 * will be. Retries need a retry count above zero and either data-only mode or a created table;
	 * otherwise the table is just marked complete. For a retry, every part must be marked
	 * connection-failed and at least one must have failed. For example, if part 2 of 3 hits a
	 * retryable error while parts 1 and 3 succeed, all three are reset and re-queued.
	 */
	private boolean tableDataLoadCompleted(Table table, ConnectionRetryHandler.AddToQueue addToQueue, Exception ex, ConnectionRetryHandler connRetryHandler) {
		if (MigrationToolkit.getConnRetryCount() > 0 &&
				(MigrationToolkit.isDataOnlyMode() || table.getControlData().isTableCreated())) {
			// Asks the retry handler whether this exception calls for a retry.
			boolean isRetry = connRetryHandler.isRetry(ex, true);

			synchronized(table.getControlData()) {
				if (isRetry)													
					table.markConnectionFailed();
				else
					table.resetConnectionFailed();

				if (ex == null)
					table.markConnectionFailed(); // For truncateBeforeLoad = true

				// Marks this part done; once getCombinedTableDataLoadStatus reports true, the
				// parts are checked together.
				table.setDataLoadCompleted(true);
				if (table.getControlData().getCombinedTableDataLoadStatus()) {
					isRetry = table.getControlData().isTablePartFailed();
					for (Table tableLocal : table.getControlData().getTableParts()) {
						isRetry = isRetry && tableLocal.isConnectionFailed();
					}                               
					if(isRetry) {
						for (Table tableLocal : table.getControlData().getTableParts()) {
							tableLocal.resetDataLoadFailed();
							tableLocal.resetConnectionFailed();
						}
						// Clearing the truncated flag makes the first reloaded part truncate the
						// table again.
						table.getControlData().setDataTruncated(false);
						addToQueue.addAll(table.getControlData().getTableParts());
						// Signals waiting workers, after their latch releases, that the queue has
						// new entries.
						tablesAdded = true;
						String[] rbParameters = { table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, false) };
						Utility.getLogger().info("Added again in the queue for retry {}", (Object[]) rbParameters);
					}
				}

			}
			// Returns the retry handler's verdict when the combined status is not yet reported,
			// otherwise the all-parts decision.
			return isRetry;
		} else {
			table.setDataLoadCompleted(true);            
		}
		return false;
	}

	/**
	 * Builds the text the retry handler shows while it retries, with the part number when the
	 * table is split.
	 */
	private String getValidationContextStr(Table table) {
		String contextStr;
		String schemaQualifiedTableName = table
				.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
		if (table.getPartNumber() > 0) {
			contextStr = ResourceHandler
					.getValue(
							"INFO_RETRY_TABLE_PART",
							new String[] { schemaQualifiedTableName, String.valueOf(table.getPartNumber()) });
		} else {
			contextStr = ResourceHandler
					.getValue(
							"INFO_RETRY_TABLE",
							new String[] { schemaQualifiedTableName });

		}
		return contextStr;
	}

	/**
	 * These totals are read without locking; they are complete once startLoading has joined all
	 * workers, since a join makes the workers' writes visible.
	 */
	public long getTotalRows() {
		return this.totalRows;
	}

	public long getTotalTime() {
		return this.totalTime;
	}

	public double getTotalDataSize() {
		return this.totalSizeKBytes;
	}

	/**
	 * Destroys every ThreadInfo, closing its connections, then drops the map. The null check makes
	 * a second call do nothing.
	 */
	@Override
	public void finalize() {
		if(threadInfoMap == null)
			return;
		Iterator<String> keys = threadInfoMap.keySet().iterator();
		while(keys.hasNext()) {
			String key = keys.next();
			threadInfoMap.get(key).destroy();            
		}
		threadInfoMap.clear();
		threadInfoMap = null;
		listOfThreads = null;
	}
}
