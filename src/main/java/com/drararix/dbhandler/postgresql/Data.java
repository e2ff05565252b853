package com.drararix.dbhandler.postgresql;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKData;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.LargeBufferInputStream;
import com.drararix.schema.metadata.Table;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.postgresql.copy.CopyManager;

public class Data extends MTKData
{
	protected Thread t = null;
	protected Exception exception = null;
	
	public Data(IMTKConnection conn,int cpBatchSize)
	{
		this.conn = conn;
		dbConn = conn.getConnection();
		// cpBatchSize is in megabytes, so 8 gives 8388608 bytes, and 0 keeps the default. The
		// product is int arithmetic, so 2048 or more overflows.
		if (cpBatchSize != 0)
			MaxBufferSize = 1048576 * cpBatchSize;
	}

	/**
	 * This function is responsible to move data in target table from the given 
	 * input stream. PostgreSQL loads the data by COPY command in a separate thread.
	 * 
	 * @param sourceDBType Source Database Type 
	 * @param targetDBType Target Database Type
	 * @param table table to be loaded
	 * @param pis input stream holding the row data
	 * @param copyDelimiter column delimiter used in the data
	 * @param connRetryHandler handler used to retry the load on connection failure
	 * @throws Exception
	 */
	@Override
	public void setTableData( final MTKConstants.DATABASE_TYPE sourceDBType
			, final MTKConstants.DATABASE_TYPE targetDBType
			, final Table table
			, final InputStream pis
			, final char copyDelimiter
			, final ConnectionRetryHandler connRetryHandler
	) throws Exception
	{
		final String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
		this.currentTable = tableName;
		// The lock keeps one load thread per instance. The previous load must finish, and its
		// failure is rethrown, before the next table starts.
		synchronized(this)
		{
			joinLastThread();
			t = new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						// On a connection failure the whole block reruns, including the snapshot
						// update and the COPY.
						connRetryHandler.execute(()->{
							final MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
							// Record the table being loaded for an XDB add table task
							if (mtkInstance.hasXDBMMRMode() && mtkInstance.hasXDBWALMode() && mtkInstance.hasXDBAddTableContext()) {
							  updateXDBProperties(tableName);
							}
							
							// pis must be a LargeBufferInputStream. Any other stream fails the
							// cast, and that failure is recorded as the load error.
							InputStream localStream = ((LargeBufferInputStream)pis).getInputStream();									
							Connection targetDBConn = conn.getConnection();
							// Auto-commit is turned off so the COPY is committed explicitly below.
							conn.setAutoCommit(false);
							org.postgresql.PGConnection copyConn = (org.postgresql.PGConnection) targetDBConn;
							CopyManager copy = copyConn.getCopyAPI();
							copy.copyIn("COPY " + tableName + "(" + table.getCommSepColumnList(true) + ") FROM STDIN WITH DELIMITER AS '" + copyDelimiter + "'", localStream);
							
							//Only commit if it is not auto-commit
							if(!targetDBConn.getAutoCommit())
								targetDBConn.commit();
						});
					}
					catch (Exception e)
					{
						// Failures are kept in the field rather than thrown, so joinLastThread can
						// rethrow them on the caller's thread.
						exception = e;
					}
				}
			});

			// run() already catches every Exception, so this handler only sees Errors and other
			// non-Exception throwables.
			t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread t, Throwable e) 
				{
					Utility.getLogger().error(ResourceHandler.getValue("ERR_LOADING_DATA_IN_TABLE", new String[] {tableName, e==null?"Error is null":e.getMessage()}));
					exception = new MTKException(e);
				}
			});
			
			t.start();
		}
	}
		
	@Override
	public void joinLastThread() throws Exception 
	{
		//throw exception from last thread
		if (t != null)
			t.join();
		// The field is cleared before rethrowing so the same failure is not reported twice.
		if (exception != null)
		{
			Exception ex = exception;
			exception = null;
			throw ex;
		}
	}
	
	@Override
	public int setTableDataViaDBLinkOra( String tableName, String tableQuery
			, String targetSchema, String targetTable, boolean truncate, int partNumber) 
					throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void initDBLinkOraCopyStmt()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void disConnectDBlinkOra() throws SQLException 
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Update the snapshot status for the ongoing add table task.
	 *           
	 * @param tableName name of table to be updated as snapshot
	 * @throws SQLException
	 */
	protected void updateXDBProperties(String tableName) throws SQLException {

		PreparedStatement propStmt = null;
		// The row stores the table name as the value of the add_table_snapshot key. It runs on
		// dbConn, taken at construction.
		String propSQL = "UPDATE _edb_replicator_pub.rrep_properties SET value = ?"
				+ " WHERE key = 'add_table_snapshot'";
		try {
			propStmt = dbConn.prepareStatement(propSQL);
			propStmt.setString(1, tableName);
			propStmt.executeUpdate();
		} finally {
			MTKConnection.closeStatement(propStmt);
		}
	}

	/**
	 * Used to check status of setTableData() method
	 */
	@Override
	public void checkSetTableDataSuccess() throws Exception 
	{
		// This waits for the last load thread and throws its failure, if any.
		joinLastThread();
		
		if (exception != null) 
		{
			Exception ex = exception;
			exception = null;
			throw ex;
		}
	}
}
