/*
 * Copies every row of a source table's select into a SQL Server target table. setTableData builds
 * one parameterized INSERT with a placeholder per non-virtual column, optionally empties the
 * target, enables IDENTITY_INSERT when a SERIAL-typed column exists, then streams the source rows,
 * binds each value by column data type, and executes and commits every batchSize rows.
 * setTableDataInSafeMode instead writes each row as a literal INSERT statement and runs it alone.
 * Both methods hand geometric text to the two private converters, which rewrite it as well-known
 * text for SQL Server's geometry constructors.
 */
package com.drararix.dbhandler.sqlserver;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKBridge;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PGBridge class copies table data from the source connection into a
 * SQL Server target database.
 */
public class PGBridge extends MTKBridge {

    /**
     * Base name of the temporary files that hold BYTEA values. setTableData appends "_", the
     * schema/table prefix and the array slot index, then rebuilds the same name to delete each
     * file after its batch.
     */
    protected static final String BLOB_FILE_NAME = "mtk_blobdata";
    /**
     * Used only when setTableData turns IDENTITY_INSERT off; any exception from that call is
     * caught and logged as a warning.
     */
    protected ConnectionRetryHandler connRetryHandler = null;

    /**
     * Creates a bridge between the given source and target connections.
     */
    public PGBridge(IMTKConnection srcConn, IMTKConnection targetConn, ConnectionRetryHandler connRetryHandler) {
        super(srcConn, targetConn);
        this.connRetryHandler = connRetryHandler;
    }

	/**
	 * Sets the Table Data.
	 *
	 * @param table the table
	 * @param batchSize the batch size
	 * @param sourceDBType the source DB type
	 * @param targetDBType the target DB type
	 * @param truncLoad whether to empty the target table before loading
	 * @return the number of rows committed
	 * @throws SQLException the SQL exception
	 * @throws MTKException the MTK exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@Override
	public long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType,
			MTKConstants.DATABASE_TYPE targetDBType, boolean truncLoad) throws SQLException, MTKException, IOException {
		// Counts only rows of batches that executed without an exception, so a skipped batch adds
		// nothing to the returned total.
		long migratedRows = 0;
		// This flag is used to track whether the batch failed
		boolean lastBatchFailure = false;
		Connection srcDBConn = null;
		boolean defaultAutoCommitMode = false;
		PreparedStatement insertStmt = null;
		Statement sourceStmt = null;
		Statement destStmt = null;
		ResultSet rs = null;
		String insertStr = "";
		boolean isSerial = false;

		File f = null;
		FileOutputStream fos = null;
		// One stream slot per large-object value in a batch. For example, 2 large-object columns
		// with batchSize 1000 give 2000 slots; fisIndex restarts at 0 after each batch.
		FileInputStream[] arrFis = new FileInputStream[table.getLargeObjectsColumnCount() * batchSize];
		BufferedReader[] arrBr = new BufferedReader[table.getCLOBColumnCount() * batchSize];
		int fisIndex = 0;
		int brIndex = 0;
		for (int i = 0; i < arrFis.length; i++) {
			arrFis[i] = null;
		}
		for (int i = 0; i < arrBr.length; i++) {
			arrBr[i] = null;
		}
		// Makes temp file names distinct per schema and table, so loads of different tables do not
		// write to the same file.
		String fileNamePrefix = Utility.getValidFileNamePrefixFor(table.getParentSchema().getName(), table.getName());
		try {
			// Prepare an insert statement that will insert data into this
			// table.
			targetConn.setAutoCommit(false);
			// Starts empty so the first placeholder has no leading comma. Virtual columns get no
			// placeholder, and the binding loop below skips them the same way, so parameter
			// positions stay aligned.
			String separator = "";
			insertStr = "INSERT INTO " + table.getTargetSchemaQualifiedName();
			insertStr += convertTableObjColumnList(table);
			insertStr += " VALUES (";
			for (int i = 0; i < table.getColumns().size(); i++) {
				Column column = table.getColumns().get(i);
				if (column.isVirtualColumn()) {
					continue;
				}
				insertStr += separator;
				// A SERIAL-family type string marks an identity column; isSerial later turns
				// IDENTITY_INSERT on so explicit values can be written into it.
				if (column.getDataTypeString().equalsIgnoreCase("SERIAL")
						|| column.getDataTypeString().equalsIgnoreCase("SMALLSERIAL")
						|| column.getDataTypeString().equalsIgnoreCase("BIGSERIAL")) {
					insertStr += "?";
					isSerial = true;
				} else if (column.getDataType() == Column.DataType.GEOMETRIC) {
					// POINT and PATH go through STGeomFromText, LSEG and BOX through
					// STLineFromText, and POLYGON through STPolyFromText, all with SRID 0. The
					// bound text must be the well-known text produced by the converters at the end
					// of the class.
					if (column.getDataTypeString().equalsIgnoreCase("POINT")
							|| table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("PATH")) {
						insertStr += "geometry::STGeomFromText(?, 0)";
					} else if (table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("LSEG")
							|| table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("BOX")) {
						insertStr += "geometry::STLineFromText(?, 0)";
					} else if (table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("POLYGON")) {
						insertStr += "geometry::STPolyFromText(?, 0)";
					} else {
						// LINE and CIRCLE have no geometry form here and are bound as their text.
						insertStr += "?";
					}
				} else {
					insertStr += "?";
				}
				separator = ", ";
			}
			insertStr += ")";
			// Prepared once and reused for every row and batch.
			insertStmt = targetConn.getConnection().prepareStatement(insertStr);
			destStmt = targetConn.getConnection().createStatement();
			// Truncate table, if applicable.
			if (truncLoad) {
				// Locking on the shared control data and setting the flag inside the lock means
				// only the first thread loading this table empties it, even when several parts of
				// the table load at once.
				synchronized (table.getControlData()) {
					if (!table.getControlData().isDataTruncated()) {
						// A SQL Server target is emptied with DELETE; any other target type uses
						// TRUNCATE TABLE.
						if (targetDBType == MTKConstants.DATABASE_TYPE.SQLSERVER) {
							destStmt.execute("DELETE FROM " + table.getTargetSchemaQualifiedName());
						} else
							destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaQualifiedName());
						table.getControlData().setDataTruncated(true);
					}
				}
			}
			if (isSerial)
				destStmt.execute("SET IDENTITY_INSERT " + table.getTargetSchemaQualifiedName() + " ON;");
			// Commits the emptying and the identity setting before any rows are sent.
			targetConn.commit();
			// Read data from the source table and insert it into the target
			// table in batches.
			srcDBConn = srcConn.getConnection();
			// The source's auto-commit mode is saved here and restored in finally. With the
			// PostgreSQL JDBC driver, a fetch size only takes effect while auto-commit is off, so
			// rows arrive in chunks of 100 instead of all at once.
			defaultAutoCommitMode = srcDBConn.getAutoCommit();
			srcConn.setAutoCommit(false);
			sourceStmt = srcConn.getConnection().createStatement();
			sourceStmt.setFetchSize(100);
			rs = sourceStmt.executeQuery(table.getSelectSQL());
			int rowCount = 0;
			while (rs.next()) {
				// i counts only non-virtual columns, and i + 1 serves as both the result-set index
				// and the parameter index. The select must therefore return exactly the
				// non-virtual columns, in table order.
				int i = -1;
				for (int k = 0; k < table.getColumns().size(); k++) {
					Column column = table.getColumns().get(k);
					if (column.isVirtualColumn()) {
						continue;
					}
					i++;
					switch (column.getDataType()) {
					case VARCHAR:
					case NVARCHAR:
					case ROWID:
					case TEXT:
					case NAME:
					case BITSTRING:
						insertStmt.setString(i + 1, rs.getString(i + 1));
						break;
					case FLOAT:
						// getDouble returns 0 for SQL NULL, so getObject is checked first to keep
						// nulls as nulls.
						if (rs.getObject(i + 1) != null)
							insertStmt.setDouble(i + 1, rs.getDouble(i + 1));
						else
							insertStmt.setNull(i + 1, Types.FLOAT);
						break;
					case INTEGER:
					case NUMERIC:
					case OID:
					case SERIAL:
					case SMALLSERIAL:
					case BIGSERIAL:
						Object objVal = rs.getObject(i + 1);
						// isReal and isDouble choose float or double binding. Any other numeric
						// column goes through BigDecimal, which keeps its exact digits.
						if (column.isReal()) {
							if (objVal != null)
								insertStmt.setFloat(i + 1, rs.getFloat(i + 1));
							else
								insertStmt.setNull(i + 1, Types.FLOAT);
						} else if (column.isDouble()) {
							if (objVal != null) {
								// An EnterpriseDB source is read as float, any
								// other source is parsed from its string value.
								if (srcConn.getConnection().getMetaData().getDatabaseProductName()
										.equalsIgnoreCase("ENTERPRISEDB"))
									insertStmt.setDouble(i + 1, rs.getFloat(i + 1));
								else
									insertStmt.setDouble(i + 1, Double.parseDouble(rs.getString(i + 1)));
							} else
								insertStmt.setNull(i + 1, Types.DOUBLE);
						} else {
							if (objVal != null)
								insertStmt.setBigDecimal(i + 1, rs.getBigDecimal(i + 1));
							else
								insertStmt.setNull(i + 1, Types.NUMERIC);
						}
						break;
					case BYTEA:
						// Each non-null byte array is written to its own temp file, then reopened
						// as a stream. The stream stays open until the batch executes, and its
						// size is added to lastMigratedDataSize.
						byte[] b = rs.getBytes(i + 1);
						if (b != null) {
							lastMigratedDataSize += b.length;
							f = new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + fileNamePrefix + fisIndex);
							fos = new FileOutputStream(f);
							fos.write(b);
							fos.close();
							arrFis[fisIndex] = new FileInputStream(f);
							insertStmt.setBinaryStream(i + 1, arrFis[fisIndex++], (int) f.length());
						} else
							insertStmt.setNull(i + 1, Types.BINARY);
						break;
					case DATE:
						// Bound as a timestamp, so any time-of-day part of the source value is
						// kept.
						insertStmt.setTimestamp(i + 1, rs.getTimestamp(i + 1));
						break;
					case TIMESTAMP:
						// DATETIMEOFFSET columns use the JVM's default zone. Other timestamps are
						// read and written with the same GMT calendar, so the wall-clock value is
						// unchanged: 10:00 read as 10:00 GMT is written as 10:00 GMT.
						if (column.getDataTypeString().equalsIgnoreCase("DATETIMEOFFSET"))
						{
							insertStmt.setTimestamp(i + 1, rs.getTimestamp(i + 1), Calendar.getInstance(TimeZone.getDefault()));
						} else {
							Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
							insertStmt.setTimestamp(i + 1, rs.getTimestamp(i + 1, cal), cal);
						}
						break;
					case TIME:
						// The same GMT calendar is used for both reading and writing, as for
						// timestamps.
						Calendar cal = Calendar.getInstance();
						cal.setTimeZone(TimeZone.getTimeZone("GMT"));
						insertStmt.setTime(i + 1, rs.getTime(i + 1, cal), cal);
						break;
					case MONEY:
						insertStmt.setString(i + 1, rs.getString(i + 1));
						break;
					case BOOLEAN:
						// Source text "t" becomes "1" and any other non-null text becomes "0"; a
						// null value stays null.
						if (rs.getString(i + 1) == null)
							insertStmt.setString(i + 1, null);
						else
							insertStmt.setString(i + 1, rs.getString(i + 1).equalsIgnoreCase("t") ? "1" : "0");
						break;
					case GEOMETRIC:
						// LINE and CIRCLE, which the INSERT binds as plain placeholders, fall to
						// the last branch and are passed through as their source text.
						if (column.getDataTypeString().equalsIgnoreCase("POINT")) {
							insertStmt.setString(i + 1, convertToSQLServerPointFormat(rs.getString(i + 1)));
						} else if (column.getDataTypeString().equalsIgnoreCase("LSEG")
								|| column.getDataTypeString().equalsIgnoreCase("BOX")
								|| column.getDataTypeString().equalsIgnoreCase("POLYGON")
								|| column.getDataTypeString().equalsIgnoreCase("PATH")) {
							insertStmt.setString(i + 1,
									convertToSQLServerLineFormat(rs.getString(i + 1), column.getDataTypeString()));
						} else {
							insertStmt.setString(i + 1, rs.getString(i + 1));
						}
						break;
					case INTERVAL:
						insertStmt.setString(i + 1, rs.getString(i + 1));
						break;
					
					case NETWORKADDRESS:
					case XML:
						insertStmt.setString(i + 1, rs.getString(i + 1));
						break;
					case GUID:
						// The string is handed to the driver with Types.OTHER and no conversion
						// here.
						insertStmt.setObject(i + 1, rs.getString(i + 1), Types.OTHER);
						break;
					default:
						// An unsupported type aborts the whole load; the outer handler rolls back
						// the target and rethrows.
						throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
								ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
								ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));
					}
				}
				insertStmt.addBatch();
				rowCount++;
				// Executes once for every batchSize rows added. With batchSize 500, that happens
				// after rows 500, 1000 and so on; the remainder is sent after the loop.
				if ((rowCount % batchSize) == 0) {
					// A batch failure is logged and counted but not rethrown, so loading continues
					// with the next batch. The MTKException thrown when another loader thread has
					// failed is not caught by this catch, so it ends the load through the outer
					// handler.
					try {
						insertStmt.executeBatch();
						// Clearing the last Batch failure flag.
						lastBatchFailure = false;
						Utility.getLogger().info("[" + table.getFullNameWithPartNumber() + "] "
								+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", new Object[] { rowCount }));
						// Stop loading if the loader thread has already failed
						if (table.getControlData().isTablePartFailed()) {
							table.dataLoadFailed();
							String rbParameters[] = { table.getTargetSchemaFullyQualifiedName(sourceDBType,
									targetDBType, false, true) };
							throw new MTKException(ErrorCodes.getMessage(
									ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED, rbParameters));
						}
					} catch (SQLException | RuntimeException ex) {
						MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
								ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex);
						Utility.logBadSQL(mtke);
						Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
						Utility.getLogger().error("Stack Trace:", mtke);
						// Incrementing the global and the table level batch
						// failure counts
						MigrationToolkit.incrementFailureCount();
						table.incrementBatchFailureCount();
						lastBatchFailure = true;
					}
					// The batch is cleared and committed even after a failure. Then every open
					// stream is closed and its temp file, rebuilt from the slot index, is deleted.
					insertStmt.clearBatch();
					targetConn.commit();
					for (int l1 = 0; l1 < arrFis.length; l1++) {
						if (arrFis[l1] != null) {
							arrFis[l1].close();
							new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + fileNamePrefix + l1).delete();
						}
					}
					fisIndex = 0;
					// Adding a full batchSize is correct here because this point is reached only
					// when rowCount is an exact multiple of batchSize.
					if (!lastBatchFailure)
						migratedRows += batchSize;
				}
			}
			// Execute the remaining rows of the last batch.
			int[] updateCounts = null;
			try {
				// Sends the rows left after the last full batch. For example, 1250 rows with
				// batchSize 500 add 1000 in the loop, and 1250 % 500 = 250 here. If nothing was
				// left over, the empty batch yields no update counts and nothing is added.
				updateCounts = insertStmt.executeBatch();
				// Clearing the failure flag
				lastBatchFailure = false;
				if (updateCounts.length > 0) {
					// Increment the rows counter
					migratedRows += ((rowCount % batchSize) == 0) ? batchSize : (rowCount % batchSize);
					Utility.getLogger().info("[" + table.getFullNameWithPartNumber() + "] "
							+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", new Object[] { migratedRows }));
				}
			} catch (SQLException | RuntimeException ex) {
				MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
						ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex);
				Utility.logBadSQL(mtke);
				Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
				Utility.getLogger().error("Stack Trace:", mtke);
				// Incrementing the batch failure count
				MigrationToolkit.incrementFailureCount();
				table.incrementBatchFailureCount();
				lastBatchFailure = true;
			}
			insertStmt.clearBatch();
			targetConn.setAutoCommit(true);
			for (int i2 = 0; i2 < arrFis.length; i2++) {
				if (arrFis[i2] != null) {
					arrFis[i2].close();
					new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + fileNamePrefix + i2).delete();
				}
			}
			fisIndex = 0;
			// IDENTITY_INSERT is turned off through the retry handler. A failure here is only
			// logged, because the rows are already sent.
			if (isSerial) {
				final Statement localDestStmt = destStmt;
				try {
					connRetryHandler.execute(() -> localDestStmt.execute("SET IDENTITY_INSERT "
							+ table.getTargetSchemaQualifiedName() + " OFF;"));
				} catch (Exception ex) {
					Utility.getLogger().warn(ex.getMessage());
				}
				isSerial = false;
			}
		} catch (SQLException SQLe) {
			try {
				targetConn.rollback();
			} catch (SQLException ex) {
				Utility.getLogger().error(ex.getMessage());
			}
			// If an exception was nested inside this one, re-throw the nested
			// exception. Otherwise re-throw this one.
			if (SQLe.getNextException() != null)
				throw SQLe.getNextException();
			else
				throw SQLe;
		} catch (MTKException | IOException | RuntimeException ex) {
			// Every other failure also rolls back the target and is rethrown unchanged.
			try {
				targetConn.rollback();
			} catch (SQLException sqle) {
				Utility.getLogger().error(sqle.getMessage());
			}
			throw ex;
		} finally {
			// The source's mode is restored only if its connection was obtained. The target is
			// always returned to auto-commit and its statements are closed.
			if (srcDBConn != null)
				srcConn.setAutoCommit(defaultAutoCommitMode);
			try {
				targetConn.setAutoCommit(true);
				if (insertStmt != null)
					insertStmt.close();
				if (destStmt != null)
					destStmt.close();
			} catch (SQLException ex) {
				Utility.getLogger().error(ex.getMessage());
			}
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(sourceStmt);
		}
		return migratedRows;
	}

	
	/**
	 * Sets the Table Data in safe mode.
	 *
	 * @param table the table
	 * @param sourceDBType the source DB type
	 * @param targetDBType the target DB type
	 * @return the number of rows inserted
	 * @throws SQLException the SQL exception
	 * @throws MTKException the MTK exception
	 */
	@Override
	public long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType,
			MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, MTKException {
		// Counts each executed single-row INSERT; this count is the return value.
		int rowCount;
		Statement insertStmt = null;
		Statement sourceStmt = null;
		Statement destStmt = null;
		ResultSet rs = null;
		StringBuffer insertColStr = new StringBuffer();
		StringBuffer insertStr = new StringBuffer();
		boolean isSerial = false;
		try {
			// Scans every column for a SERIAL-family type string, so that IDENTITY_INSERT is
			// enabled before any explicit identity values are inserted.
			for (int i = 0; i < table.getColumns().size(); i++) {
				// Identity columns are recognised by the source's SERIAL names, as in setTableData.
				if (table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("SERIAL")
						|| table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("SMALLSERIAL")
						|| table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("BIGSERIAL")) {
					isSerial = true;
				}
			}
			// Fixed statement prefix; it is copied into insertStr at the start of each row.
			insertColStr.append("INSERT INTO ").append(table.getTargetSchemaQualifiedName())
					.append(convertTableObjColumnList(table)).append(" ").append(" VALUES (");
			// Prepare an insert statement that will insert data into this
			// table.
			insertStmt = targetConn.getConnection().createStatement();
			destStmt = targetConn.getConnection().createStatement();
			// Truncate table, if applicable.
			if (MigrationToolkit.isTruncateBeforeLoad()) {
				synchronized (table.getControlData()) {
					if (!table.getControlData().isDataTruncated()) {
						if (targetDBType == MTKConstants.DATABASE_TYPE.SQLSERVER) {
							destStmt.execute("DELETE FROM " + table.getTargetSchemaQualifiedName());
						} else
							destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaQualifiedName());
						table.getControlData().setDataTruncated(true);
					}
				}
			}
			// Read data from the source table and insert it row by row into
			// the target table.
			if (isSerial)
				destStmt.execute("SET IDENTITY_INSERT " + table.getTargetSchemaQualifiedName() + " ON;");
			sourceStmt = srcConn.getConnection().createStatement();
			rs = sourceStmt.executeQuery(table.getSelectSQL());
			rowCount = 0;
			while (rs.next()) {
				insertStr.setLength(0);
				insertStr.append(insertColStr);
				int i = -1;
				for (int k = 0; k < table.getColumns().size(); k++) {
					Column column = table.getColumns().get(k);
					if (column.isVirtualColumn()) {
						continue;
					}
					i++;
					if (i > 0) {
						insertStr.append(", ");
					}
					// Any SQL NULL becomes the literal null, whatever the column type, so the
					// cases below only see non-null values.
					if (rs.getObject(i + 1) == null) {
						insertStr.append("null");
					} else {
						switch (column.getDataType()) {
						case VARCHAR:
						case NVARCHAR:
						case ROWID:
						case TEXT:
						case BITSTRING:
							// Single quotes are doubled so the text stays one literal: it's
							// becomes 'it''s'.
							insertStr.append("'").append(rs.getString(i + 1).replace("'", "''")).append("'");
							break;
						case FLOAT:
						case INTEGER:
						case NUMERIC:
						case SERIAL:
						case SMALLSERIAL:
						case BIGSERIAL:
							// Numbers are appended unquoted, as the BigDecimal's string form.
							insertStr.append(rs.getBigDecimal(i + 1));
							break;
						case BYTEA:
							// Binary values are not carried in this mode; the column is inserted
							// as null.
							insertStr.append("null");
							break;
						case DATE:
							// java.sql.Date prints as yyyy-mm-dd inside the quotes.
							insertStr.append("'").append(rs.getDate(i + 1)).append("'");
							break;
						case TIMESTAMP:
							// Blank timestamp text is inserted as null; anything else is quoted as
							// the source's own text.
							if (rs.getString(i + 1) == null || "".equals(rs.getString(i + 1).trim()))
								insertStr.append("null");
							else
								insertStr.append("'").append(rs.getString(i + 1).replace("'", "''")).append("'");
							break;
						case TIME:
							insertStr.append("'").append(rs.getTime(i + 1)).append("'");
							break;
						case MONEY:
							insertStr.append("'").append(rs.getString(i + 1).replace("'", "''")).append("'");
							break;
						case BOOLEAN:
							// Same "t" to 1 rule as the batch path, written unquoted.
							insertStr.append(rs.getString(i + 1).equalsIgnoreCase("t") ? "1" : "0");
							break;
						case GEOMETRIC:
							// Uses the same geometry constructors as the batch path, with the
							// converted well-known text quoted inline and SRID 0.
							if (column.getDataTypeString().equalsIgnoreCase("POINT")) {
								insertStr.append("geometry::STGeomFromText('")
										.append(convertToSQLServerPointFormat(rs.getString(i + 1)).replace("'", "''"))
										.append("',0)");
							} else if (column.getDataTypeString().equalsIgnoreCase("BOX")
									|| column.getDataTypeString().equalsIgnoreCase("LSEG")
									|| column.getDataTypeString().equalsIgnoreCase("PATH")) {
								insertStr.append("geometry::STLineFromText('")
										.append(convertToSQLServerLineFormat(rs.getString(i + 1),
												column.getDataTypeString()).replace("'", "''"))
										.append("',0)");
							} else if (column.getDataTypeString().equalsIgnoreCase("POLYGON")) {
								insertStr.append("geometry::STPolyFromText('")
										.append(convertToSQLServerLineFormat(rs.getString(i + 1),
												column.getDataTypeString()).replace("'", "''"))
										.append("',0)");
							} else {
								insertStr.append("'").append(rs.getString(i + 1).replace("'", "''")).append("'");
							}
							break;
						
						case INTERVAL:
							insertStr.append("'").append(rs.getString(i + 1).replace("'", "''")).append("'");
							break;
						case XML:
							insertStr.append("'").append(rs.getString(i + 1).replace("'", "''")).append("'");
							break;
						default:
							throw new MTKException("setTableDataInSafeMode(Table, DATABASE_TYPE, DATABASE_TYPE)",
									ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
									ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));

						}
					}
				}
				// Each row is executed as soon as it is built. Any exception leaves the method
				// with only the statements closed, so IDENTITY_INSERT OFF runs only after every
				// row succeeds.
				insertStr.append(");");
				insertStmt.executeUpdate(insertStr.toString());
				rowCount++;
			}
			if (isSerial) {
				destStmt.execute("SET IDENTITY_INSERT " + table.getTargetSchemaQualifiedName() + " OFF;");
			}
		} finally {
			MTKConnection.closeStatement(insertStmt);
			MTKConnection.closeStatement(destStmt);
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(sourceStmt);
		}
		return rowCount;
	}

	/**
	 * Convert to SQL server point format.
	 *
	 * @param pointValue the point value
	 * @return the string
	 */
	private String convertToSQLServerPointFormat(String pointValue) {
		// Turns "(1,2)" into "POINT(1 2)". The value must not be null, because calling replaceAll
		// on it throws NullPointerException.
		return "POINT" + pointValue.replaceAll(",", " ");
	}

	/**
	 * Convert to SQL server line format.
	 *
	 * @param geometricValue the geometric value
	 * @param dataType the data type
	 * @return the string
	 */
	private String convertToSQLServerLineFormat(String geometricValue, String dataType) {
		// Builds well-known text from geometric text. For LSEG "[(1,2),(3,4)]", the outer brackets
		// are stripped to give "(1,2),(3,4)"; "),(" becomes ")(", giving "(1,2)(3,4)"; commas
		// become spaces, giving "(1 2)(3 4)"; and ")(" becomes ",", giving "LINESTRING(1 2,3 4)".
		String source = "";
		String find = "";
		String replace = "";
		String output = "";
		String geometryType = "LINESTRING";
		Pattern pattern;
		Matcher matcher;
		if (dataType.equalsIgnoreCase("LSEG") || dataType.equalsIgnoreCase("PATH")) {
			source = geometricValue.substring(1, geometricValue.length() - 1);
			geometryType = "LINESTRING";
		} else {
			// BOX and POLYGON keep their outer characters. A BOX "(3,4),(1,2)" becomes
			// "LINESTRING(3 4,1 2)", and a POLYGON "((0,0),(1,0),(1,1))" becomes "POLYGON((0 0,1
			// 0,1 1))". Any other type keeps LINESTRING.
			source = geometricValue;
			if (dataType.equalsIgnoreCase("BOX")) {
				geometryType = "LINESTRING";
			} else if (dataType.equalsIgnoreCase("POLYGON")) {
				geometryType = "POLYGON";
			}
		}
		find = "\\),\\(";
		replace = ")(";
		pattern = Pattern.compile(find);
		matcher = pattern.matcher(source);
		output = matcher.replaceAll(replace);
		output = output.replaceAll(",", " ");
		find = "\\)\\(";
		replace = ",";
		pattern = Pattern.compile(find);
		matcher = pattern.matcher(output);
		output = matcher.replaceAll(replace);
		return geometryType + output;
	}

}
