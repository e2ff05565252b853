/*
 * Loads table data into a PostgreSQL-protocol target in two ways. setTableData streams rows
 * through the driver's COPY API on a background thread. The dblink_ora functions pull rows from an
 * Oracle source through the link named mtk_connection, which connectDBlinkOra opens,
 * setTableDataViaDBLinkOra uses and disConnectDBlinkOra closes. A notice listener on the prepared
 * copy statement turns server notices into progress log lines, using currentTable and partNumber
 * set by the dblink copy call.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.NoticeListener;
import org.postgresql.PGConnection;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.connection.handler.ConnectionRetryHandler;
import org.postgresql.copy.CopyManager;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.LargeBufferInputStream;
import com.drararix.schema.metadata.Table;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.lang3.StringUtils;

public class Data extends com.drararix.dbhandler.postgresql.Data
{

	/**
	 * setTableDataViaDBLinkOra binds the six placeholders: link name, source query, target schema,
	 * target table, truncate flag and feedback count.
	 */
	private static final String DBLINK_ORA_COPY_SQL = "SELECT dblink_ora_copy(?,?,?,?,?,?)";
	private static final int DBLINK_ORA_COPY_FEEDBACK_COUNT = 5000;
	/**
	 * Static, so once any instance logs a notice failure the flag stays set for all instances;
	 * together with lastNoticeException it suppresses repeats of the same message.
	 */
	public static boolean noticeFailureLogged = false;
	Exception lastNoticeException = null;

	public Data(IMTKConnection conn, int cpBatchSize)
	{
		super(conn, cpBatchSize);
		initDBLinkOraCopyStmt();
	}

	@Override
	public void initDBLinkOraCopyStmt()
	{
		try
		{
			dblinkOraCopyStmt = dbConn.prepareStatement(DBLINK_ORA_COPY_SQL);
			NoticeListener nl = warn -> {
				// A notice reading "Row: 0" is skipped. For any other progress notice the text is
				// split on ':', and the trimmed second part is logged as the migrated row count.
				if (!warn.getMessage().equalsIgnoreCase("Row: 0"))
			{
		    // Only notices with error code 0, or whose text contains INFO, are treated as
		    // progress.
		    if (warn.getErrorCode() == 0 || StringUtils.containsIgnoreCase(warn.toString(), "INFO"))
		    {
				try
				{
					String[] arrMsg = warn.getMessage().split(":");
					if (partNumber > 0)
					{
						Utility.getLogger().info("[" + currentTable + " (Part " + partNumber + ")] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", new String[]{arrMsg[1].trim()}));
					}
					else
					{
						Utility.getLogger().info("[" + currentTable + "] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", new String[]{arrMsg[1].trim()}));
					}
				}
				catch (Exception e)
				{
					/* Log each distinct failure only once */
					if (!noticeFailureLogged || lastNoticeException == null || !e.getMessage().equalsIgnoreCase(lastNoticeException.getMessage()))
					{
						MTKException mtke = new MTKException("###Exception while processing Data DBLink", ErrorCodes.Code.ERR_LOAD_DBLINKORA.getKey(), e.getMessage(), e);
						Utility.getLogger().error("Stack Trace: " + warn.toString(), mtke);
						noticeFailureLogged = true;
						lastNoticeException = e;
					}
				}
				}
			}};
			
			try
			{
				// The listener is attached by reflection through the statement class that
				// MTKMetaData reports. A failure here only logs an error; the statement stays
				// prepared but reports no progress.
				Class klass = MTKMetaData.getStatementClass();
				Method m = dblinkOraCopyStmt.getClass().asSubclass(klass).getMethod("addNoticeListener", NoticeListener.class);
				m.invoke(dblinkOraCopyStmt, nl);
			}
			catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | MTKException ex)
			{
				Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
			}
			catch (InvocationTargetException ex)
			{
				// When invoke wraps the listener method's own exception, that inner message is
				// reported.
				if (ex.getCause() != null)
				{
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getCause().getMessage());
				}
				else
				{
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
				}
			}
		}
		catch (SQLException ex)
		{
			System.out.println(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
		}
	}

	@Override
	public void setTableData(final MTKConstants.DATABASE_TYPE sourceDBType, final MTKConstants.DATABASE_TYPE targetDBType, final Table table, final InputStream pis,
			final char copyDelimiter, final ConnectionRetryHandler connRetryHandler) throws Exception
	{
		// Each call, while holding the monitor, calls joinLastThread, then rethrows and clears any
		// failure stored by the previous copy thread. A copy error therefore reaches the next
		// caller, not the one that submitted the copy.
		synchronized (this)
		{
			joinLastThread();
			/* Throw exception if any while copying previous table data */
			if (exception != null)
			{
				Exception ex = exception;
				exception = null;
				throw ex;
			}

			// create new work thread
			t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					/* the following code executes in another thread */
					try
					{
						// The whole copy runs inside execute, so after a connection failure and a
						// reconnect the COPY is issued again from the start, taking the stream
						// from pis again.
						connRetryHandler.execute(() -> {
							String tableName = table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false);
							
							/* Update xDB properties when a table is added in MMR WAL mode */
							MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
							// Runs only when all three xDB modes are active.
							if (mtkInstance.hasXDBMMRMode() && mtkInstance.hasXDBWALMode() && mtkInstance.hasXDBAddTableContext())
							{
								updateXDBProperties(tableName);
							}
							
							InputStream localStream = ((LargeBufferInputStream) pis).getInputStream();
							Connection targetDBConn = conn.getConnection();
							// With autocommit off, the COPY and the commit below form one
							// transaction.
							conn.setAutoCommit(false);
							PGConnection copyConn = (PGConnection) targetDBConn;
							CopyManager copy = copyConn.getCopyAPI();

							copy.copyIn("COPY " + tableName + "(" + table.getCommSepColumnList(true) + ") FROM STDIN WITH DELIMITER AS '" + copyDelimiter + "'",
									localStream);

							// Commits only if the underlying connection still has autocommit off.
							if (!(targetDBConn.getAutoCommit()))
								targetDBConn.commit();
						});
					}
					catch (Exception ex)
					{
						// Stored for the next setTableData call to rethrow; the thread itself ends
						// without reporting anything.
						exception = ex;
					}
				}
			});

			t.start();
		}
	}

	@Override
	public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate, int partNumber) throws SQLException
	{
		// The notice listener reads these two fields while the copy runs on the shared statement.
		currentTable = tableName;
		this.partNumber = partNumber;
		int rowCount = 0;
		ResultSet resultSet = null;
		String targetTableLocal = Utility.toLowerCaseASCIIOnly(targetTable).equals(targetTable) ? targetTable.replaceAll("\"", "") : targetTable;

		try
		{
			dblinkOraCopyStmt.setString(1, "mtk_connection");
			dblinkOraCopyStmt.setString(2, tableQuery);
			dblinkOraCopyStmt.setString(3, Utility.removeEnclosingQuotes(targetSchema));
			dblinkOraCopyStmt.setString(4, Utility.removeEnclosingQuotes(targetTable));
			dblinkOraCopyStmt.setBoolean(5, truncate);
			dblinkOraCopyStmt.setInt(6, DBLINK_ORA_COPY_FEEDBACK_COUNT);

			resultSet = dblinkOraCopyStmt.executeQuery();
			if (resultSet.next())
			{
				try
				{
					rowCount = Integer.parseInt(resultSet.getString(1));
					
					// The final count is logged only when it is not a multiple of 5000; e.g. 12345
					// leaves 2345 and is logged, while 10000 leaves 0 and is not.
					if(rowCount % DBLINK_ORA_COPY_FEEDBACK_COUNT > 0)
					{
					if (partNumber > 0)
					{
						Utility.getLogger().info("[" + currentTable + " (Part " + partNumber + ")] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", new String[]{String.valueOf(rowCount)}));
					}
					else
					{
						Utility.getLogger().info("[" + currentTable + "] "
								+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", new String[]{String.valueOf(rowCount)}));
							}
					}
				}
				catch (NumberFormatException e)
				{
					// A non-numeric result logs an error and the method returns 0.
					Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + e.getMessage());
				}
			}
			// The statement is reused for the next table, so its bindings are cleared after each
			// copy.
			dblinkOraCopyStmt.clearParameters();
		}
		finally
		{
			// Only the result set is closed; the prepared copy statement stays open until
			// disConnectDBlinkOra.
			MTKConnection.closeResultSet(resultSet);
		}
		return rowCount;
	}

	public boolean connectDBlinkOra(String srcDBURL, String userName, String password) throws SQLException, MTKException
	{
		ResultSet resultSet = null;
		String conSql = "SELECT dblink_ora_connect(?,?,?,?,?,?,?)";
		PreparedStatement conStmt = null;
		try
		{
			// url[1] must be numeric, because it is parsed as an int for the sixth parameter.
			String[] url = Utility.parseOracleURL(srcDBURL);
			conStmt = dbConn.prepareStatement(conSql);
			conStmt.setString(1, "mtk_connection");
			conStmt.setString(2, url[0]);
			conStmt.setString(3, url[2]);
			conStmt.setString(4, userName);
			conStmt.setString(5, password);
			conStmt.setInt(6, Integer.parseInt(url[1]));
			conStmt.setBoolean(7, false);
			resultSet = conStmt.executeQuery();
			if (resultSet.next())
			{
				String status = resultSet.getString(1);
				// Only a first column equal to "ok", in any case, counts as connected. No row, a
				// null or any other status returns false.
				if (status != null && status.equalsIgnoreCase("ok"))
				{
					return true;
				}
			}
		}
		finally
		{
			MTKConnection.closeResultSet(resultSet);
			MTKConnection.closeStatement(conStmt);
		}

		return false;
	}

	@Override
	public void disConnectDBlinkOra() throws SQLException
	{
		Connection con = conn.getConnection();
		Statement conStmt = null;
		try
		{
			if (dblinkOraCopyStmt != null)
			{
				// The copy statement is closed before its link is dropped, so
				// initDBLinkOraCopyStmt must run again before the next dblink copy.
				dblinkOraCopyStmt.close();
			}
			conStmt = con.createStatement();
			conStmt.execute("SELECT dblink_ora_disconnect('mtk_connection')");
		}
		finally
		{
			MTKConnection.closeStatement(conStmt);
		}
	}
}
