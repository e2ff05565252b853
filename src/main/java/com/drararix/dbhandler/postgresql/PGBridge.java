package com.drararix.dbhandler.postgresql;

import static com.drararix.common.MTKConstants.DATABASE_TYPE.ENTERPRISEDB;
import static com.drararix.common.MTKConstants.DATABASE_TYPE.ORACLE;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.ErrorCodes.Code;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKBridge;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.dbhandler.enterprisedb.EnterpriseDBConnection;
import com.drararix.dbhandler.enterprisedb.RedwoodBridge;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Column.ColumnType;
import com.drararix.schema.metadata.Column.DataType;
import com.drararix.schema.metadata.Table;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import javax.sql.rowset.serial.SerialClob;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

import org.postgresql.util.PGInterval;
import org.postgresql.util.PGmoney;

/** 
 * @see MTKBridge
 * 
 * PostgreSQL target specific handler class, for loading data from source database into PostgreSQL database.
 */

public class PGBridge extends MTKBridge
{
	protected RedwoodLobHandler redwoodLobHandler = null;
	protected ConnectionRetryHandler connRetryHandler = null;

	protected static final String BLOB_FILE_NAME = "mtk_blobdata";
	protected static final String CLOB_FILE_NAME = "mtk_clobdata";
	protected static String fileCharEncoding = null;

	/**
	 * Inner class to handle lob datatype.
	 */
	protected class RedwoodLobHandler
	{
		public void processClob(ResultSet rs, int i, String fileNamePrefix, long offset, int brIndex, BufferedReader[] arrBr, PreparedStatement insertStmt) throws IOException, SQLException
		{
			CLOB clob = ((OracleResultSet)rs).getCLOB(i + 1);
			if (clob != null)
			{
				long clobLength = clob.length();
				// CLOB size is counted in characters as reported by the Lob.
				lastMigratedDataSize += clobLength;

				Reader creader = clob.getCharacterStream();
				int size = clob.getBufferSize();
				char[] buffer = new char[size];
				// The name carries the table prefix, part number and slot index so parallel
				// loaders never share a file. The cleanup in setTableData rebuilds exactly this
				// name.
				File clobFile = new File(Utility.getTempPath() + CLOB_FILE_NAME + "_" + fileNamePrefix + "_" + offset + "_" + brIndex);

				// The encoding is static, so it is chosen once from the source NLS_CHARACTERSET
				// and then shared by every bridge. The same encoding must be used to write the
				// file and to read it back below.
				if (fileCharEncoding == null)
				{
					String nlsCharacterSet = MigrationToolkit.getInstance().getSrcConn().getDBServerParamValue("NLS_CHARACTERSET");
					if (nlsCharacterSet != null)
					{
						if (nlsCharacterSet.equalsIgnoreCase("US7ASCII"))
						{
							fileCharEncoding = "US-ASCII";
						}
						else if (nlsCharacterSet.equalsIgnoreCase("AL16UTF16"))
						{
							fileCharEncoding = "UTF-16";
						}
						else
						{
							fileCharEncoding = "UTF-8";
						}
					}
					else
					{
						fileCharEncoding = "UTF-8";
					}
				}

				BufferedWriter cbw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(clobFile), fileCharEncoding));

				int length = -1;
				while ((length = creader.read(buffer)) != -1)
				{
					for (int index = 0; index < length; index++)
					{
						// PostgreSQL text values cannot contain a NUL character, so each one is
						// replaced before the value reaches the server.
						if (buffer[index] == '\0')
						{
							// replace '\0' with the configured replacement char if enabled, otherwise with a space
							if (MigrationToolkit.replaceNullChar())
								buffer[index] = MigrationToolkit.nullReplacementChar();
							else
								buffer[index] = ' ';
						}
					}
					cbw.write(buffer, 0, length);
				}

				creader.close();
				cbw.close();

				// The reader stays open until the batch runs. setTableData closes it and deletes
				// the file.
				arrBr[brIndex] = new BufferedReader(new InputStreamReader(new FileInputStream(clobFile), fileCharEncoding));

				insertStmt.setCharacterStream(i + 1, arrBr[brIndex], (int) clobFile.length());
			}
			else
			{
				insertStmt.setNull(i + 1, Types.CLOB);
			}
		}

		public int processBlob(ResultSet rs, int i, String fileNamePrefix, long offset, int fisIndex, FileInputStream[] arrFis, PreparedStatement insertStmt, DATABASE_TYPE sourceDBType)
				throws IOException, SQLException
		{

			// The stream is tried first and the Blob is fetched only when no stream is returned.
			// Only the Blob path adds to lastMigratedDataSize.
			InputStream bis = rs.getBinaryStream(i + 1);

			Blob blob = null;

			if (bis == null)
			{
				blob = rs.getBlob(i + 1);
			}

			if (blob == null && bis == null)
			{
				insertStmt.setNull(i + 1, Types.BINARY);
			}
			else
			{
				long blobLength = 0;

				if (blob != null)
				{
					blobLength = blob.length();
					lastMigratedDataSize += blobLength;
					bis = blob.getBinaryStream();
				}

				byte[] buffer = new byte[4096];
				File blobFile = new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + fileNamePrefix + "_" + offset + "_" + fisIndex);
				FileOutputStream bos = new FileOutputStream(blobFile);

				int length = -1;
				while ((length = bis.read(buffer)) != -1)
				{
					bos.write(buffer, 0, length);
				}

				bis.close();
				bos.close();

				arrFis[fisIndex] = new FileInputStream(blobFile);

				// The index is post-incremented and returned, so the caller's next value gets the
				// next free slot.
				insertStmt.setBinaryStream(i + 1, arrFis[fisIndex++], (int) blobFile.length());
			}
			return fisIndex;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param srcConn Source database Connection object
	 * @param targetConn Target database Connection object
	 * @param connRetryHandler Connection Retry Handler
	 */
	public PGBridge(IMTKConnection srcConn, IMTKConnection targetConn, ConnectionRetryHandler connRetryHandler)
	{
		super(srcConn, targetConn);
		this.redwoodLobHandler = new RedwoodLobHandler();
		this.connRetryHandler = connRetryHandler;
	}

	/**
	 * Migrate data from source database table into target table using prepared insert statement.
	 * 
	 * @param table Table information to be used to form select and insert SQL queries to migrate data 
	 * @param batchSize Number of rows to be committed at one time
	 * @param sourceDBType Source database type
	 * @param targetDBType Target database type
	 * @param truncLoad Flag indicating truncate required prior to loading data
	 * @throws SQLException thrown in case of SQL exception
	 * @throws MTKException thrown in case of MTK exception
	 * @throws IOException thrown in case of IO exception
	 */
	@Override
	public long setTableData(Table table, int batchSize, DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, boolean truncLoad)
			throws SQLException, MTKException, IOException
	{
		lastMigratedDataSize = 0;

		long committedRowCount = 0;
		boolean lastBatchFailure = false;
		PreparedStatement insertStmt = null;
		Statement sourceStmt = null;
		Statement destStmt = null;

		ResultSet rs = null;
		String insertStr = "";
		File f = null;

		FileOutputStream fos = null;
		FileInputStream fis = null;
		// One slot per large-object value of one batch: column count times batchSize. Indexes are
		// reset after each commit, so slots are reused batch by batch. The cleanup loops rebuild
		// each temp file name from the slot number, so the suffix used when creating a file must
		// equal its slot.
		FileInputStream[] arrFis = new FileInputStream[table.getLargeObjectsColumnCount() * batchSize];
		BufferedReader[] arrBr = new BufferedReader[table.getCLOBColumnCount() * batchSize];
		ByteArrayInputStream[] arrBis = new ByteArrayInputStream[table.getLargeObjectsColumnCount() * batchSize];

		int fisIndex = 0;
		int bisIndex = 0;
		int brIndex = 0;

		for (int i = 0; i < arrFis.length; i++)
		{
			arrFis[i] = null;
			arrBis[i] = null;
		}

		for (int i = 0; i < arrBr.length; i++)
		{
			arrBr[i] = null;
		}

		int j = 0;
		Connection srcDBConn = null;
		boolean defaultAutoCommitMode = false;
		String fileNamePrefix = Utility.getValidFileNamePrefixFor(table.getParentSchema().getName(), table.getName());

		try
		{
			// Set the idle_in_transaction_session_timeout session specific parameter to the configured value
			Utility.setPGIdleInTransactionSessionTimeout(targetConn.getConnection(), MigrationToolkit.getPgIdleTxSessionTimeOut());

			// set AutoCommit to false, commits are done per batch
			targetConn.setAutoCommit(false);

			boolean hasIdentityAlwaysColumn = table.hasColumnType(ColumnType.IDENTITY_ALWAYS);

			// create Insert Statement
			insertStr = "INSERT INTO " + table.getTargetSchemaQualifiedName() + convertTableObjColumnList(table)
					+ (hasIdentityAlwaysColumn ? " OVERRIDING SYSTEM VALUE " : " ") + "VALUES (";
			String separator = "";
			// Placeholders are added only for non-virtual columns. The parameter index i in the
			// row loop counts the same columns, so both must skip exactly the same ones.
			for (int i = 0; i < table.getColumns().size(); i++)
			{
				if (!table.getColumns().get(i).isVirtualColumn())
				{
					insertStr += separator + "?";
					separator = ", ";
				}
			}
			insertStr += ");";

			insertStmt = targetConn.getConnection().prepareStatement(insertStr);
			destStmt = targetConn.getConnection().createStatement();

			if (truncLoad)
			{
				// Several part loaders of the same table share this control data. Locking on it
				// makes only the first one clear the target, and the flag stops the others.
				synchronized (table.getControlData())
				{
					if (!table.getControlData().isDataTruncated())
					{
						// A partitioned table that is not in the partition table list is emptied
						// with DELETE. All other tables use TRUNCATE.
						if (table.isPartitioned() && !MigrationToolkit.isMemberOfPartitionTableList(table))
						{
							destStmt.execute("DELETE FROM " + table.getTargetSchemaFullyQualifiedName(ORACLE, ENTERPRISEDB, false));
						}
						else
						{
							destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaFullyQualifiedName(ORACLE, ENTERPRISEDB, false));
						}
						table.getControlData().setDataTruncated(true);
					}
				}
			}

			// Commit here so the truncate or delete is durable on its own. A rollback caused by a
			// later failure does not undo it.
			targetConn.commit();

			// source connections statements
			sourceStmt = srcConn.getConnection().createStatement();

			if(srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
			{
				srcDBConn = srcConn.getConnection();
				defaultAutoCommitMode = srcDBConn.getAutoCommit();
				srcConn.setAutoCommit(false);
				// The PostgreSQL JDBC driver honours the fetch size only with auto-commit off.
				// Without that, the whole result set is read into memory at once.
				sourceStmt.setFetchSize(100);
			}

			rs = sourceStmt.executeQuery(table.getSelectSQL());
			while (rs.next())
			{
				int i = -1;
				for (int k = 0; k < table.getColumns().size(); k++)
				{
					Column column = table.getColumns().get(k);
					if (!column.isVirtualColumn())
					{
						i++;

						DataType targetDBCustomDataType = column.getTargetDBCustomDataType();
						// cases that set the parameter themselves continue with the next column,
						// the numeric cases break to the common numeric handling below the switch
						switch (column.getDataType())
						{
							case VARCHAR:
							case NVARCHAR:
							case ROWID:
							case TEXT:
							case NAME:
							{
								if (targetDBCustomDataType != null) // convert to the target custom data type
								{
									setInsertStatementForTargetDbCustomDataTableData(insertStmt, rs, i + 1, targetDBCustomDataType, false, false);
								}
								else if (column.isClob() || column.isNClob()) // clob type columns are loaded through a temp file
								{
									redwoodLobHandler.processClob(rs, i, fileNamePrefix, table.getPartNumber(), brIndex++, arrBr, insertStmt);
								}
								else
								{
									// replace '\0' char
									String colValue = rs.getString(i + 1);
									colValue = Utility.replaceNulChar(colValue);
									insertStmt.setString(i + 1, colValue);
								}
								continue;
							}
							case FLOAT:
							{
								// getDouble returns 0 for SQL NULL, so nullness is tested through
								// getObject first.
								if (rs.getObject(i + 1) != null)
										insertStmt.setDouble(i + 1, rs.getDouble(i + 1));
									else
										insertStmt.setNull(i + 1, Types.FLOAT);
								continue;
							}
							case INTEGER:
							case NUMERIC:
							{
								// A numeric source mapped to a boolean target becomes false only
								// when it equals BigDecimal.ZERO. For example, 0 gives false and 5
								// gives true.
								if (targetDBCustomDataType != null && (targetDBCustomDataType == DataType.BOOLEAN)
										&& (column.isNumeric() || column.isInteger()))
								{
									BigDecimal val = rs.getBigDecimal(i + 1);
									if (val == null)
										insertStmt.setNull(i + 1, Types.BOOLEAN);
									else
										insertStmt.setBoolean(i + 1, (!BigDecimal.ZERO.equals(val)));
									continue;
								}
								break;
							}
							case SERIAL:
							case SMALLSERIAL:
							case BIGSERIAL:
								break;
							case TIME:
							{
								insertStmt.setObject(i + 1, rs.getString(i + 1), Types.OTHER);
								continue;
							}
							case DATE:
							case TIMESTAMP:
							{
								// The same GMT calendar is used for both read and write, so the
								// timestamp is not shifted by the JVM's default time zone.
								Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
								insertStmt.setTimestamp(i + 1, rs.getTimestamp(i + 1, cal), cal);
								continue;
							}
							case BYTEA:
							{
								if (targetDBCustomDataType != null) // convert to the target custom data type
								{
									setInsertStatementForTargetDbCustomDataTableData(insertStmt, rs, i + 1, targetDBCustomDataType, true, false);
								}
								else if (column.isBlob()) // large blob data is loaded through a temp file
								{
									fisIndex = redwoodLobHandler.processBlob(rs, i, fileNamePrefix, table.getPartNumber(), fisIndex, arrFis, insertStmt, sourceDBType);
								}
								else // column containing non-large binary data
								{
									byte[] b = rs.getBytes(i + 1);
									if (b != null)
									{
										lastMigratedDataSize += b.length;

										arrBis[bisIndex] = new ByteArrayInputStream(b);
										insertStmt.setBinaryStream(i + 1, arrBis[bisIndex++], b.length);
									}
									else
										insertStmt.setNull(i + 1, Types.BINARY);
								}
								continue;
							}
							case INTERVAL:
							{
								PGInterval pgInterval = null;
								String intervalValue = rs.getString(i + 1);
								if (intervalValue != null)
								{
									pgInterval = getPGIntervalObject(intervalValue);
									// The size counted is the byte length of the interval's text
									// form.
									lastMigratedDataSize += pgInterval.toString().getBytes().length;
								}

								insertStmt.setObject(i + 1, pgInterval);
								continue;
							}
							case BOOLEAN:
							{
								// getBoolean returns false for SQL NULL, so nullness is tested
								// through getObject first.
								if (rs.getObject(i + 1) != null)
									insertStmt.setBoolean(i + 1, rs.getBoolean(i + 1));
								else
									insertStmt.setNull(i + 1, Types.BOOLEAN);
								continue;
							}
							case MONEY:
							{
								String money = rs.getString(i + 1);
								insertStmt.setBigDecimal(i + 1, money != null ? new BigDecimal(new PGmoney(money).val) : null);
								continue;
							}
							case XML:
							case JSON:
							case JSONB:
							case GEOMETRIC:
							case NETWORKADDRESS:
							case BITSTRING:
							case GUID:
							case LSN:
							case TS_TYPES:
							case OTHER:
							case USERDEFINED:
							{
								// Types.OTHER sends the text untyped, and the server converts it
								// to the column's own type.
								insertStmt.setObject(i + 1, rs.getString(i + 1), Types.OTHER);
								continue;
							}
							case ARRAY:
							{
								insertStmt.setArray(i + 1, rs.getArray(i + 1));
								continue;
							}
							case OID:
							{
								insertStmt.setObject(i + 1, rs.getObject(i + 1));
								continue;
							}
							default:
								throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
										ErrorCodes.getMessage(Code.ERR_INVALID_DATATYPE));
						} // end switch
						
						// Real and double columns keep their binary float types. Any other numeric
						// goes through BigDecimal so no digits are lost.
						Object objVal = rs.getObject(i + 1);
						if (column.isReal())
						{
							if (objVal != null)
								insertStmt.setFloat(i + 1, rs.getFloat(i + 1));
							else
								insertStmt.setNull(i + 1, Types.FLOAT);
						}
						else if (column.isDouble())
						{
							if (objVal != null)
								insertStmt.setDouble(i + 1, rs.getDouble(i + 1));
							else
								insertStmt.setNull(i + 1, Types.DOUBLE);
						}
						else if (objVal != null)
							insertStmt.setBigDecimal(i + 1, rs.getBigDecimal(i + 1));
						else
							insertStmt.setNull(i + 1, Types.NUMERIC);
					}
				} // end for loop
				insertStmt.addBatch();
				j++;
				if (j % batchSize == 0)
				{
					// batch is ready and to be committed now
					try
					{
						insertStmt.executeBatch();
						lastBatchFailure = false;

						// j is the total number of rows read so far, including rows of skipped
						// batches.
						Utility.getLogger().info(
								"[" + table.getFullNameWithPartNumber() + "] "
										+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", new Object[] {Integer.valueOf(j)}));

						// A part of the same table failed in another loader, so this one stops too
						// rather than loading more rows.
						if (table.getControlData().isTablePartFailed())
						{
							table.dataLoadFailed();
							String[] rbParameters = {table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true)};
							throw new MTKException(ErrorCodes.getMessage(Code.ERR_TABLE_LOADER_THREAD_FAILED, rbParameters));
						}
					}
					catch (SQLException | RuntimeException ex)
					{
						MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
								ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex);
						Utility.logBadSQL(mtke);

						Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
						Utility.getLogger().error("Stack Trace:", mtke);

						MigrationToolkit.incrementFailureCount();
						table.incrementBatchFailureCount();
						lastBatchFailure = true;
					}

					// Clear and commit run whether or not the batch failed. Committing ends the
					// transaction either way, so the next batch starts in a fresh one.
					insertStmt.clearBatch();
					targetConn.commit();

					// Only a successful batch adds to the count. A failed batch is skipped and its
					// rows are not counted.
					if (!lastBatchFailure)
						committedRowCount += batchSize;

					// close all input stream resources for the rows committed and delete blob files
					for (int l = 0; l < arrFis.length; l++)
					{
						if (arrFis[l] != null)
						{
							arrFis[l].close();

							f = new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + fileNamePrefix + "_" + table.getPartNumber() + "_" + l);
							f.delete();

							arrFis[l] = null;
						}

						if (arrBis[l] != null)
						{
							arrBis[l].close();
							arrBis[l] = null;
						}
					}

					// close all reader resources for the rows committed and delete clob files
					for (int l = 0; l < arrBr.length; l++)
					{
						if (arrBr[l] != null)
						{
							arrBr[l].close();
							f = new File(Utility.getTempPath() + CLOB_FILE_NAME + "_" + fileNamePrefix + "_" + table.getPartNumber() + "_" + l);
							f.delete();

							arrBr[l] = null;
						}
					}

					fisIndex = 0;
					bisIndex = 0;
					brIndex = 0;
				} // end if j == batchSize
			} // end while

			// execute last batch
			try
			{
				int[] lastBatchCmdCount = insertStmt.executeBatch();
				lastBatchFailure = false;

				if (lastBatchCmdCount.length > 0)
				{
					// The count added is the size of the final partial batch. For example,
					// batchSize 100 and j 250 add 50. When j is an exact multiple of batchSize the
					// batch is empty and the returned array has length 0, so nothing is added.
					committedRowCount += (j % batchSize == 0 ? batchSize : j % batchSize);

					Utility.getLogger().info(
							"[" + table.getFullNameWithPartNumber() + "] "
									+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", new Object[] {Long.valueOf(committedRowCount)}));
				}
			}
			catch (SQLException | RuntimeException ex)
			{
				MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
						ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex);
				Utility.logBadSQL(mtke);

				Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
				Utility.getLogger().error("Stack Trace:", mtke);

				MigrationToolkit.incrementFailureCount();
				table.incrementBatchFailureCount();
				lastBatchFailure = true;
			}

			insertStmt.clearBatch();
			// Turning auto-commit back on commits the open transaction, so this line is what makes
			// the final partial batch durable. Moving it after the REINDEX or removing it leaves
			// those rows uncommitted.
			targetConn.setAutoCommit(true);

			try
			{
				// REINDEX runs through the retry handler. Any failure is only logged and does not
				// fail the load.
				connRetryHandler.execute(() -> {
					try (Statement destStmtLocal = targetConn.getConnection().createStatement())
					{
						// rebuild the indexes of the target table
						destStmtLocal.execute("REINDEX TABLE " + table.getTargetSchemaQualifiedName());
					}
				});
			}
			catch (Exception ex)
			{
				Utility.getLogger().error(ex.getMessage());
			}
		}
		catch (SQLException sqle)
		{
			targetConn.rollback();
			// Prefer the chained next exception. For a failed batch it carries the server's error
			// detail rather than the generic batch message.
			throw sqle.getNextException() != null ? sqle.getNextException() : sqle;
		}
		catch (MTKException | IOException | RuntimeException ex)
		{
			targetConn.rollback();
			throw ex;
		}
		finally
		{
			// Temp files are removed here on both the success and the error paths.
			for (int i = 0; i < arrFis.length; i++)
			{
				if (arrFis[i] != null)
				{
					closeInputStream(arrFis[i]);
					f = new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + fileNamePrefix + "_" + table.getPartNumber() + "_" + i);
					f.delete();
				}
				if (arrBis[i] != null)
				{
					closeInputStream(arrBis[i]);
					arrBis[i] = null;
				}
			}

			for (int i = 0; i < arrBr.length; i++)
			{
				if (arrBr[i] != null)
				{
					closeReader(arrBr[i]);
					f = new File(Utility.getTempPath() + CLOB_FILE_NAME + "_" + fileNamePrefix + "_" + table.getPartNumber() + "_" + i);
					f.delete();
				}
			}

			try
			{
				targetConn.setAutoCommit(true);

				// Use 0 value to disable idle_in_transaction_session_timeout parameter
				Utility.setPGIdleInTransactionSessionTimeout(targetConn.getConnection(), 0);

				if (insertStmt != null)
					insertStmt.close();
				if (destStmt != null)
					destStmt.close();

			}
			catch (Exception ex)
			{
				Utility.getLogger().error(ex.getMessage());
			}

			if (srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
			{
				// Restore the original auto-commit mode only if it was changed for the source connection
				if (srcDBConn != null)
					srcConn.setAutoCommit(defaultAutoCommitMode);
			}
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(sourceStmt);
		}

		return committedRowCount;
	}

	/**
	 * Set a parameter of the insert statement converting the source value to the target custom data type.
	 * 
	 * @param insertStmt insert statement for table data
	 * @param rs result set object for select statement for table data
	 * @param i parameter index, also used as the result set column index
	 * @param dataType custom datatype for table column
	 * @param isSourceBinary flag indicating whether source database data is binary
	 * @param isNaN flag indicating whether source database data is NaN (Not a Number)
	 * @throws SQLException thrown in case of SQL exception
	 * @throws MTKException thrown in case of MTK exception
	 * @throws IOException thrown in case of IO exception
	 */
	public void setInsertStatementForTargetDbCustomDataTableData(PreparedStatement insertStmt, ResultSet rs, int i, DataType dataType, Boolean isSourceBinary, Boolean isNaN)
			throws SQLException, MTKException, IOException
	{
		byte[] byteData = null;
		String val = null;

		if (isSourceBinary)
		{
			// Binary source data is decoded as UTF-8 text. Here i is already 1-based, because the
			// caller passes i + 1.
			byteData = rs.getBytes(i);
			if (byteData != null)
				val = new String(byteData, "UTF-8");
		}
		else
			val = rs.getString(i);
		
		switch (dataType)
		{
			case VARCHAR:
			case NVARCHAR:
			case ROWID:
			case TEXT:
			case NAME:
			case BITSTRING:
			{
				if (val == null)
				{
					insertStmt.setNull(i, Types.VARCHAR);
				}
				else
				{
					val = Utility.replaceNulChar(val);
					insertStmt.setString(i, val);
				}
				break;
			}
			case FLOAT:
			{
				if (val == null)
					insertStmt.setNull(i, Types.FLOAT);
				else
					insertStmt.setFloat(i, rs.getFloat(i));

				break;
			}
			case SERIAL:
			case SMALLSERIAL:
			case BIGSERIAL:
			case INTEGER:
			case NUMERIC:
			{
				// val serves only as a null test here. The value itself is read again with the
				// typed getter.
				if (val == null)
					insertStmt.setNull(i, Types.DOUBLE);
				else
					insertStmt.setDouble(i, rs.getDouble(i));
				
				break;
			}
			case TIME:
			{
				if (val == null)
					insertStmt.setNull(i, Types.TIME);
				else
					insertStmt.setTime(i, rs.getTime(i));

				break;
			}
			case DATE:
			{
				if (val == null)
					insertStmt.setNull(i, Types.TIMESTAMP);
				else
					insertStmt.setTimestamp(i, rs.getTimestamp(i));
				
				break;
			}
			case BYTEA:
			{
				if (val == null)
					insertStmt.setNull(i, Types.BINARY);
				else
				{
					// Original bytes are kept when the source was binary. Otherwise the text is
					// encoded as UTF-8.
					if (byteData == null)
						byteData = val.getBytes("UTF-8");

					insertStmt.setBytes(i, byteData);
				}
				break;
			}
			case BOOLEAN:
			{
				// setting null for SQL NULL or if NaN value found in source database
				if (isNaN || val == null)
					insertStmt.setNull(i, Types.BOOLEAN);
				else
					insertStmt.setBoolean(i, rs.getBoolean(i));
				break;
			}
			case XML:
			{
				if (val == null)
					insertStmt.setNull(i, Types.NULL);
				else
				{
					// The XML value is read again through getSQLXML and passed to the driver as a
					// character stream.
					SQLXML inputXML = rs.getSQLXML(i);
					@SuppressWarnings("serial")
					Clob myClob = new SerialClob(inputXML.getString().toCharArray());
					insertStmt.setClob(i, myClob.getCharacterStream());

				}
				break;
			}
			case JSON:
			case JSONB:
			{
				if (val == null)
					insertStmt.setNull(i, Types.OTHER);
				else
					insertStmt.setObject(i, val, Types.OTHER);

				break;
			}
			case GUID:
			{
				if (val == null)
					insertStmt.setNull(i, Types.OTHER);
				else
					insertStmt.setObject(i, rs.getString(i), Types.OTHER);

				break;
			}
			case OID:
			{
				if (val == null)
					insertStmt.setNull(i, Types.OTHER);
				else
					insertStmt.setObject(i, val, Types.OTHER);

				break;
			}
			default:
				throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
						ErrorCodes.getMessage(Code.ERR_INVALID_DATATYPE));
		} // end switch

	}

	/**
	 * Migrate data from source table to target table executing one plain INSERT statement per row.
	 * 
	 * @param table Table information to be used to form select and insert SQL queries to migrate data 
	 * @param sourceDBType Source database type
	 * @param targetDBType Target database type
	 * @return Number of rows inserted
	 * @throws SQLException thrown in case of SQL exception 
	 * @throws MTKException thrown in case of MTK exception
	 */
	@Override
	public long setTableDataInSafeMode(Table table, DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType) throws SQLException, MTKException
	{

		Statement insertStmt = null;
		Statement sourceStmt = null;
		Statement destStmt = null;
		ResultSet rs = null;
		StringBuffer insertColStr = new StringBuffer();
		StringBuilder insertStr = new StringBuilder();
		Connection srcDBConn = null;
		boolean defaultAutoCommitMode = false;
		int rowCount;

		try {
			boolean hasIdentityAlwaysColumn = table.hasColumnType(ColumnType.IDENTITY_ALWAYS);

			insertColStr.append("INSERT INTO ").append(table.getTargetSchemaQualifiedName())
					.append(convertTableObjColumnList(table)).append(hasIdentityAlwaysColumn ? " OVERRIDING SYSTEM VALUE " : " ")
					.append("VALUES (");

			insertStmt = targetConn.getConnection().createStatement();

			// This path decides truncation from the global setting, not a parameter, and always
			// uses TRUNCATE.
			if (MigrationToolkit.isTruncateBeforeLoad())
			{
				synchronized (table.getControlData())
				{
					if (!table.getControlData().isDataTruncated())
					{
						destStmt = targetConn.getConnection().createStatement();
						destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaQualifiedName());
						table.getControlData().setDataTruncated(true);
					}
				}
			}

			// source connections statements
			sourceStmt = srcConn.getConnection().createStatement();

			if(srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
			{
				srcDBConn = srcConn.getConnection();
				defaultAutoCommitMode = srcDBConn.getAutoCommit();
				srcConn.setAutoCommit(false);
				sourceStmt.setFetchSize(100);
			}

			rs = sourceStmt.executeQuery(table.getSelectSQL());
			rowCount = 0;
			while (rs.next())
			{
				insertStr.setLength(0);
				insertStr.append(insertColStr);

				int i = -1;
				for (int k = 0; k < table.getColumns().size(); k++)
				{
					Column column = table.getColumns().get(k);

					if (!column.isVirtualColumn())
					{
						i++;

						if (i > 0)
							insertStr.append(", ");

						// SQL NULL is written as the literal null for every column type before the
						// type switch is reached.
						if (rs.getObject(i + 1) == null)
							insertStr.append("null");
						else
						{
							DataType targetDBCustomDataType = column.getTargetDBCustomDataType();
							switch (column.getDataType())
							{
								case VARCHAR:
								case NVARCHAR:
								case ROWID:
								case TEXT:
								case NAME:
								{
									insertStr.append(quoteLiteral(Utility.replaceNulChar(rs.getString(i + 1)), true, true));
									break;
								}
								case FLOAT:
								case INTEGER:
								case NUMERIC:
								case OID:
								{
									if (targetDBCustomDataType != null && (targetDBCustomDataType == DataType.BOOLEAN))
									{
										BigDecimal val = rs.getBigDecimal(i + 1);
										if (BigDecimal.ZERO.equals(val))
											insertStr.append("false");
										else
											insertStr.append("true");
									}
									else
										insertStr.append(rs.getBigDecimal(i + 1));
									break;
								}
								case TIME:
								{
									insertStr.append("'").append(rs.getTime(i + 1)).append("'");
									break;
								}
								case DATE:
								{
									insertStr.append("'").append(rs.getDate(i + 1)).append("'");
									break;
								}
								case TIMESTAMP:
								{
									insertStr.append(quoteLiteral(rs.getString(i + 1), true, true));
									break;
								}
								case BYTEA: // binary
								{
									insertStr.append("null");
									break;
								}
								case INTERVAL:
								case BITSTRING:
								{
									insertStr.append(quoteLiteral(rs.getString(i + 1), true, true));
									break;
								}
								case BOOLEAN:
								{
									insertStr.append(rs.getBoolean(i + 1));
									break;
								}
								default:
									throw new MTKException("setTableDataInSafeMode(Table, DATABASE_TYPE, DATABASE_TYPE)",
									ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(), ErrorCodes.getMessage(Code.ERR_INVALID_DATATYPE));
							} // end switch
						}
					}
				} // end for loop

				// Statement.executeUpdate takes a single statement, so no trailing semicolon is
				// appended.
				insertStr.append(")");
				insertStmt.executeUpdate(insertStr.toString());
				++rowCount;
			}
		} // end try
		catch(Throwable e){
			// Restore the original auto-commit mode only if it was changed for the source connection
			if(srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
			{
				if(srcDBConn != null)
					srcConn.setAutoCommit(defaultAutoCommitMode);
			}
			MTKConnection.closeStatement(insertStmt);
			MTKConnection.closeStatement(destStmt);
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(sourceStmt);
			throw e;
		}

		// Restore the original auto-commit mode only if it was changed for the source connection
		if(srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
		{
			if(srcDBConn != null)
				srcConn.setAutoCommit(defaultAutoCommitMode);
		}

		MTKConnection.closeStatement(insertStmt);
		MTKConnection.closeStatement(destStmt);
		MTKConnection.closeResultSet(rs);
		MTKConnection.closeStatement(sourceStmt);

		return rowCount;
	}

	/**
	 * Creates a PG specific interval object based on source connection and the driver used.
	 * 
	 * @param intervalValue String representation of an interval object.
	 * @return Interval Object.
	 * @throws SQLException thrown in case of SQL exception
	 */
	private PGInterval getPGIntervalObject(String intervalValue) throws SQLException
	{
		if(srcConn instanceof PGConnection || srcConn instanceof EnterpriseDBConnection)
			// PostgreSQL style sources deliver the interval text in a format PGInterval can parse directly
			return new PGInterval(intervalValue);
		else
		{
			String[] arrInterval = RedwoodBridge.convertToPGIntervalFormat(intervalValue);
			// The converted array holds years, months, days, hours, minutes and seconds in that
			// order, the order of this PGInterval constructor. Only the seconds field may be
			// fractional.
			return new PGInterval(Integer.parseInt(arrInterval[0]), Integer.parseInt(arrInterval[1]), Integer.parseInt(arrInterval[2]),
					Integer.parseInt(arrInterval[3]), Integer.parseInt(arrInterval[4]), Double.parseDouble(arrInterval[5]));
		}
	}

}
