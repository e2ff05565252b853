package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.dbhandler.enterprisedb.RedwoodBridge;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.LargeBufferInputStream;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import oracle.sql.CLOB;

/**
 * Reads source rows as delimited text chunks for bulk loading, and declares the target-side
 * operations that subclasses implement.
 */
public abstract class MTKData {
    public static final int MAX_LONG_PRECISION = 18;
    protected static final String DBLINK_ORA_CONN_NAME = "mtk_connection";
    /**
     * Starts at 8 MiB; getTableData only ever enlarges it.
     */
    protected int MaxBufferSize = 8 * 1024 * 1024; // 8 MB
    protected IMTKConnection conn = null;
    protected Connection dbConn = null;

    protected Statement stmt = null;
    protected ResultSet rs = null;
    /**
     * True when a chunk was returned before the result set ended; rs and stmt then stay open for
     * the next call.
     */
    protected boolean hasMoreData = false;
    // This is a flag to indicate that the current row hasn't finished and the column
    // is not read into the LargeBufferInputStream's buffer yet
    protected boolean hasPendingRow = false;
    // track the name and partNumber of current source table
    protected String currentTable = "";
    protected int partNumber = 0;
    protected String lastTable = "";
    protected PreparedStatement dblinkOraCopyStmt = null;
    protected String sourceDBNamedCharSet = "UTF-8";
    // Source PostgreSQL/EnterpriseDB databases support bulk fetch;
    // using default autoCommit mode to store original autoCommit mode
    // of source connection.
    boolean defaultAutoCommitMode = true;

    /**
     * Verifies whether there is a valid connection to the database.
     * 
     * @return True - If there is a valid connection to the database, otherwise - false.
     */
    public boolean isDBConnectionValid() {
        try {
            // isValid() waits up to 60 seconds for an answer.
            if ((dbConn == null) || (dbConn.isClosed()) || !dbConn.isValid(60)) {
                Utility.getLogger().debug("Database connection is not valid!");
                return false;
            }
        } catch (SQLException ex) {
            // An error during the check counts as an invalid connection.
            Utility.getLogger().error("Failed to validate database connection. Reason: " + ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    public IMTKConnection getConnection() {
        return conn;
    }

    public void setConnection(IMTKConnection conn) throws SQLException {
        // A null argument leaves the current connection in place.
        if (conn != null) {
            this.conn = conn;
            this.dbConn = conn.getConnection();
        }
    }

    /**
     * This function is intended for special-purpose MTKData inplementations, such as copying data via a Oracle db_link. 
     * MTKData.setTableData() for those implementations will return before having copied the data to the target 
     * database and also further processing might be necessary to determine if the operations is fully completed.
     * 
     * A simple implementation to handle those scenarios.
     * @throws Exception 
     */
    public void checkSetTableDataSuccess() throws Exception { }
    
    public void joinLastThread() throws Exception { }
    
    public abstract void setTableData(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table tbl, 
            InputStream data, char copyDelimiter, ConnectionRetryHandler retryHandler) throws Exception;
    
    public abstract void initDBLinkOraCopyStmt();
    
    public abstract int setTableDataViaDBLinkOra(String srcSchema, String pgTableName, String pgColumnList, String oraColumnList, 
            boolean addReturningClause, int noOfColumns) throws SQLException;
    
    public abstract void disConnectDBlinkOra() throws SQLException;
    
    /**
     * Commit and rollback are skipped in autocommit mode, where JDBC would throw.
     */
    public void commit() throws SQLException { if (!dbConn.getAutoCommit()) dbConn.commit(); }

    public void rollback() throws SQLException { if (!dbConn.getAutoCommit()) dbConn.rollback(); }

    public void setLastTable(String lastTable) { this.lastTable = lastTable; }

    public void reset() {
        this.hasMoreData = false;
        this.hasPendingRow = false;
        // hasPendingRow is cleared too, so the next getTableData starts with a fresh row.
        MTKConnection.closeResultSet(rs);
        MTKConnection.closeStatement(stmt);
        rs = null;
        stmt = null;
    }

    public LargeBufferInputStream getTableData(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table, char separator, boolean escapeTabDelimiter)
            throws MTKException, SQLException, IOException {
        // Bytes written to pos land in pis, and pis.getLength() is what the fit checks measure.
        LargeBufferInputStream pis = new LargeBufferInputStream(MaxBufferSize);
        PipedOutputStream pos = new PipedOutputStream();
        pis.connect(pos);
        try {
            if (!hasMoreData) {
                // The key is the full name, "_" and the part number. When the previous call
                // already finished this key, null tells the caller the table or part is fully
                // read.
                if (lastTable.compareTo(table.getFullName() + "_" + table.getPartNumber()) == 0)
                    return null; // all done
                getResultSet(sourceDBType, table);
                lastTable = table.getFullName() + "_" + table.getPartNumber();
            }
            // hasPendingRow skips rs.next(), so a row interrupted by a full buffer is read again
            // at the same cursor position instead of being lost.
            while (this.hasPendingRow || rs.next()) {
                this.hasPendingRow = false;
                int rowLength = 0;
                int columnLength = 0;
                int streamLength = pis.getLength();
                int virtualColumnCount = table.getVirtualColumnCount();
                // Zero-based position among non-virtual columns only; getLastField adds 1 to get
                // the JDBC column number.
                int resultSetColumnIndex = -1;
                for (int i = 0; i < table.getColumns().size(); i++) {
                    String lastField = null;
                    boolean largeObjFlag = false;
                    Column column = table.getColumns().get(i);
                
                    // skip virtual columns
                    if (column.isVirtualColumn()) {
                        virtualColumnCount -= 1;
                        continue;
                    } else {
                        resultSetColumnIndex += 1;
                        switch (column.getDataType())  {
                            case BYTEA: {
                                // BYTEA content is not read here; getBytes() emits the null representation for it
                                largeObjFlag = true;
                                break;
                            }
                            default : {
                                lastField = getLastFieldValue(sourceDBType, targetDBType, table, separator, escapeTabDelimiter, false, column, resultSetColumnIndex, rs);
                            }
                        }
                    }

                    // Null values and BYTEA columns come back as the null marker, or as null for
                    // NPS so nothing is written.
                    byte[] data = getBytes(targetDBType, column, rs, lastField, largeObjFlag);
                    // Every column, null or not, is charged 4 bytes beyond its data in the fit
                    // check. rowLength only adds columns whose value is not null.
                    columnLength = 4; // Reserve four bytes
                    if (data != null)
                        columnLength += data.length;
                    if (lastField != null)
                        rowLength += columnLength;

                    if (MaxBufferSize - pis.getLength() < columnLength) {
                        // When the data is larger than the MaxBufferSize bytes
                        pos.flush();
                        pos.close();
                        this.hasMoreData = true; // indicating the whole table is not done now
                        // Grow the buffer to the row length seen so far plus a tenth, e.g.
                        // 10,000,000 bytes becomes 11,000,000. rowLength only counts columns up to
                        // the one that overflowed, so a later column can overflow again on the
                        // retry and grow the buffer once more. MaxBufferSize is never lowered
                        // here, so later chunks from this instance keep the larger size.
                        if (MaxBufferSize < rowLength + rowLength / 10)
                            MaxBufferSize = rowLength + rowLength / 10; // reserve an extra tenth of rowLength
                        this.hasPendingRow = true; // indicating the current row is not finished
                        if (pis.getNumRows() != 0) {
                            // Cut the stream back to where this row began, so the returned chunk
                            // holds only whole rows; hasPendingRow makes the next call read the
                            // interrupted row again.
                            pis.truncateData(streamLength);
                            return pis;
                        } else {
                            // The row alone doesn't fit: retry it with a new, larger buffer
                            break;
                        }
                    }

                    if (data != null)
                        pos.write(data);

                    // virtualColumnCount counts the virtual columns not yet passed, so no
                    // separator follows the last real column even when trailing columns are
                    // virtual. E.g. with 4 columns and index 3 virtual, at i = 2 the bound is 4 -
                    // 1 - 1 = 2, so no separator is written.
                    if (i < table.getColumns().size() - 1 - virtualColumnCount)
                        pos.write(separator);
                }

                // The row did not fit even an empty buffer. Start a new stream sized with the
                // grown MaxBufferSize and retry the same row. The old stream is dropped without
                // being returned.
                if (this.hasPendingRow) {
                    pis = new LargeBufferInputStream(this.MaxBufferSize);
                    pos = new PipedOutputStream();
                    pis.connect(pos);
                } else {
                    pos.write(System.lineSeparator().getBytes());
                    pis.addRowNum();
                    // After each whole row, stop when the space left is smaller than the average
                    // row so far. E.g. 8,350,000 bytes over 100 rows averages 83,500, and
                    // 8,388,608 - 8,350,000 = 38,608 is less, so the chunk is returned.
                    // getNumRows() is at least 1 here after addRowNum().
                    if (MaxBufferSize - pis.getLength() < pis.getLength() / pis.getNumRows()) {
                        // When the data is a little bit larger than the MaxBufferSize bytes
                        pos.flush();
                        pos.close();
                        this.hasMoreData = true; // indicating the whole table is not done now
                        return pis;
                    }
                }
            }
            // restore defaultAutoCommitMode
            if (sourceDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || sourceDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) {
                if (dbConn != null)
                    conn.setAutoCommit(defaultAutoCommitMode);
            }
            pos.flush();
            pos.close();
            // hasMoreData is now false, so the next call for this table reaches the lastTable
            // check and returns null.
            this.reset();
            return pis;
        } catch (MTKException | IOException | SQLException | RuntimeException ex) {
            // Reset comes first so the result set and statement are closed even if restoring
            // autocommit fails.
            reset();
            // restore defaultAutoCommitMode
            if (sourceDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || sourceDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) {
                if (dbConn != null) {
                    // A failure to restore autocommit is only logged, so the original exception is
                    // the one rethrown.
                    try {
                        conn.setAutoCommit(defaultAutoCommitMode);
                    } catch(SQLException sqle) {
                        Utility.getLogger().warn("Failed to execute dbConn.setAutoCommit()! Error: " + sqle.getMessage());
                    }
                }
            }
            throw ex;
        }
    }

    protected void getResultSet(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws SQLException {
        this.stmt = dbConn.createStatement();
        // Source PG/EDB databases support bulk fetch;
        // consequently, autoCommit mode need to be set to 'false'.
        if (sourceDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || sourceDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) {
            // The PostgreSQL JDBC driver honours the fetch size only with autocommit off and
            // otherwise loads the whole result into memory. The original mode is kept so
            // getTableData can put it back.
            defaultAutoCommitMode = dbConn.getAutoCommit();
            conn.setAutoCommit(false);
            // 100 rows per fetch is defined as default, in case of undefined (fetchSize <= 0).
            if (MigrationToolkit.fetchSize > 0)
                this.stmt.setFetchSize(MigrationToolkit.fetchSize);
            else
                this.stmt.setFetchSize(100);
        } else {
            if (MigrationToolkit.fetchSize > 0)
                this.stmt.setFetchSize(MigrationToolkit.fetchSize);
        }
        // Oracle and SQL Server sources get a select built for their own dialect; all others use
        // the generic one.
        this.rs = this.stmt.executeQuery((sourceDBType != MTKConstants.DATABASE_TYPE.ORACLE && sourceDBType != MTKConstants.DATABASE_TYPE.SQLSERVER) ? table.getSelectSQL() : table.getSelectSQL(sourceDBType));
    }
    
    public String getLastFieldValue(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table, char separator, boolean escapeTabDelimiter, boolean useQuotesOnIdentifier, Column column, int columnNumber, ResultSet rs) throws MTKException, SQLException {
        return getLastField(sourceDBType, targetDBType, table, separator, escapeTabDelimiter, useQuotesOnIdentifier, column, columnNumber, rs);
    }
    
    /**
     * Converts one column of the current row to text for loading, or to null for SQL NULL;
     * columnNumber is zero-based.
     */
    public static String getLastField(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table, char separator, boolean escapeTabDelimiter, boolean useQuotesOnIdentifier, Column column, int columnNumber, ResultSet rs) throws MTKException, SQLException {
        String newLineSequence = "\\\\n";
        String carriageReturnSequence = "\\\\r";
        String columnTabDelimiter = "\\\\t";
        String lastField = null;

        switch (column.getDataType()) {
            case BIT: {
                // Read once so wasNull() reports on this column, then read again for the text.
                rs.getInt(columnNumber + 1);
                if (!rs.wasNull())
                    lastField = String.valueOf(rs.getInt(columnNumber + 1));
                break;
            }
            case VARCHAR:
            case TEXT:
            case NVARCHAR:
            case ROWID:
            case XML:
            case JSON:
            case JSONB:
            case NAME: {
                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE &&
                    column.getDataType() == Column.DataType.XML) {
                    Object objVal = rs.getObject(columnNumber + 1);
                    if (objVal != null) {
                        if (objVal instanceof CLOB)
                            lastField = readOraCLOBValue(objVal);
                        else lastField = objVal.toString();
                    }
                } else
                    lastField = rs.getString(columnNumber + 1);
                if (lastField != null) {
                    lastField = Utility.replaceNulChar(lastField);
                    lastField = escapeCopyText(lastField, separator, escapeTabDelimiter);
                    if (useQuotesOnIdentifier)
                        lastField = quoteLiteral(lastField);
                    
					// Will update max row size
					if (lastField.length() > column.getStorageSize()) {
						table.extendMaxRowSize(lastField.length() - column.getStorageSize());
						column.setStorageSize(lastField.length());
					}
                }
                break;
            }

            case FLOAT: {
                rs.getDouble(columnNumber + 1);
                if (!rs.wasNull())
                    lastField = Double.toString(rs.getDouble(columnNumber + 1));
                break;
            }

            case INTEGER: {
                int precision = column.getPrecision();
                // Precision up to MAX_LONG_PRECISION fits a long; otherwise getBigDecimal() is used.
                if (((precision > 0) && (precision <= MAX_LONG_PRECISION))) {
                    rs.getLong(columnNumber + 1);
                    if (!rs.wasNull()) {
                        if ((column.getTargetDBCustomDataType() != null) && 
                            (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN))
                        {
                            // Any non-zero value maps to true.
                            lastField = (rs.getLong(columnNumber + 1) == 0L) ? "false" : "true";
                        } else lastField = Long.toString(rs.getLong(columnNumber + 1));
                    }
                } else {
                    rs.getBigDecimal(columnNumber + 1);
                    if (!rs.wasNull()) {
                        if ((column.getTargetDBCustomDataType() != null) && 
                            (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN))
                        {
                            // compareTo ignores scale, so 0.00 maps to false just as 0 does; any
                            // other value maps to true.
                            lastField = (rs.getBigDecimal(columnNumber + 1).compareTo(BigDecimal.ZERO) == 0) ? "false" : "true";
                        } else lastField = rs.getBigDecimal(columnNumber + 1).toString();
                    }
                }
                break;
            }

            case NUMERIC:
            case OID:
            case BINARY_FLOAT:
            case SERIAL:
            case BIGSERIAL:
            case SMALLSERIAL: {
                if (column.isReal() || column.isBinaryFloat()) {
                    rs.getFloat(columnNumber + 1);
                    if (!rs.wasNull()) {
                        if ((column.getTargetDBCustomDataType() != null) && 
                            (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN))
                        {
                            lastField = (rs.getFloat(columnNumber + 1) == 0.0F) ? "false" : "true";
                        } else lastField = Float.toString(rs.getFloat(columnNumber + 1));
                    }
                } else if (column.isDouble()) {
                    rs.getDouble(columnNumber + 1);
                    if (!rs.wasNull()) {
                        if ((column.getTargetDBCustomDataType() != null) && 
                            (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN))
                        {
                            lastField = (rs.getDouble(columnNumber + 1) == 0.0d) ? "false" : "true";
                        } else lastField = Double.toString(rs.getDouble(columnNumber + 1));
                    }
                } else {
                    rs.getBigDecimal(columnNumber + 1);
                    if (!rs.wasNull()) {
                        if ((column.getTargetDBCustomDataType() != null) && 
                            (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN))
                        {
                            lastField = (rs.getBigDecimal(columnNumber + 1).compareTo(BigDecimal.ZERO) == 0) ? "false" : "true";
                        } else lastField = rs.getBigDecimal(columnNumber + 1).toString();
                    }
                }
                break;
            }

            case TIME: {
                if (rs.getTime(columnNumber + 1) != null) {
                    // Source/target PosgreSQL and EnterpriseDB databases support J2EE compliant underlying driver.
                    if ((sourceDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || sourceDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) &&
                        (targetDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || targetDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB))
                    {
                        lastField = rs.getString(columnNumber + 1);
                    } else {
                        // Time.toString() gives hh:mm:ss only, so fractional seconds are not kept
                        // on this path.
                        lastField = rs.getTime(columnNumber + 1).toString();
                    }
                    if (useQuotesOnIdentifier)
                        lastField = quoteLiteral(lastField);
                }
                break;
            }

            case DATE: {
                if (rs.getTimestamp(columnNumber + 1) != null) {
                    // Source/target PosgreSQL and EnterpriseDB databases support J2EE compliant underlying driver.
                    if ((sourceDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || 
                            sourceDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB || sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE) &&
                        (targetDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || targetDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB || 
                            targetDBType == MTKConstants.DATABASE_TYPE.OFFLINE))
                    {
                        if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE) {
                            lastField = Utility.getTimestampWithoutDST(rs, columnNumber + 1);
                        } else lastField = rs.getString(columnNumber + 1);
                    } else {
                        // Timestamp.toString() gives yyyy-mm-dd hh:mm:ss.fffffffff in the JVM's
                        // default time zone.
                        lastField = rs.getTimestamp(columnNumber + 1).toString();
                    }
                    if (useQuotesOnIdentifier)
                        lastField = quoteLiteral(lastField);
                }
                break;
            }

            case TIMESTAMP: {
                if (rs.getTimestamp(columnNumber + 1) != null) {
                    if ((sourceDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || sourceDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) &&
                        (targetDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL || targetDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB ||
                                targetDBType == MTKConstants.DATABASE_TYPE.SQLSERVER || targetDBType == MTKConstants.DATABASE_TYPE.OFFLINE)) {
                        lastField = rs.getString(columnNumber + 1);
                    } else if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE && targetDBType.isPGFamily() && 
                            column.getDataTypeString().endsWith("WITH TIME ZONE")) {
                        // Read the timestamp with time zone value in the GMT time zone.
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        lastField = rs.getTimestamp(columnNumber + 1, cal).toString();
    				} else if (targetDBType == MTKConstants.DATABASE_TYPE.OFFLINE && column.getDataTypeString().endsWith("WITH TIME ZONE")) {
                        lastField = rs.getString(columnNumber + 1);
                    } else {
                        lastField = rs.getTimestamp(columnNumber + 1).toString();
                    }
                    if (useQuotesOnIdentifier)
                        lastField = quoteLiteral(lastField);
                }
                break;
            }
            case INTERVAL: {
                if (rs.getString(columnNumber + 1) != null) {
                    if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE && 
                        (targetDBType == MTKConstants.DATABASE_TYPE.ENTERPRISEDB || targetDBType == MTKConstants.DATABASE_TYPE.POSTGRESQL))
                    {
                    	lastField = RedwoodBridge.getPGIntervalString(rs.getString(columnNumber + 1));
                    } else {
                        lastField = rs.getString(columnNumber + 1);
                    }
                }
                // quoteLiteral passes null through, so a null interval stays null.
                if (useQuotesOnIdentifier)
                    lastField = quoteLiteral(lastField);
                break;
            }
            case BOOLEAN: {
                lastField = String.valueOf(rs.getBoolean(columnNumber + 1));
                break;
            }
            case ARRAY: {
            	if (rs.getArray(columnNumber + 1) != null) {
            		if (column.getExDataType().equalsIgnoreCase("BYTEA[]"))
            			lastField = rs.getArray(columnNumber + 1).toString().replace("\\\\x", "\\\\\\\\x");
            		else
            			lastField = rs.getArray(columnNumber + 1).toString();
            		// Unlike the text branch, quoting comes before the backslash and line-break
            		// escaping, so those escapes also reach the quoted form.
            		if (useQuotesOnIdentifier)
            			lastField = quoteLiteral(lastField);
                    lastField = lastField.replace("\\", "\\\\");
                    lastField = lastField.replaceAll("\n", newLineSequence);
                    lastField = lastField.replaceAll("\r", carriageReturnSequence);
            		if (escapeTabDelimiter && separator == '\t')
            			lastField = lastField.replaceAll("\t", columnTabDelimiter);
            	}
                break;
            }
            case LSN:
            case MONEY:
            case BITSTRING:
            case NETWORKADDRESS:
            case GUID:
            case GEOMETRIC: {
                lastField = (useQuotesOnIdentifier) ? quoteLiteral(rs.getString(columnNumber + 1)) : rs.getString(columnNumber + 1);
                break;
            }
            case RANGE_TYPES:
            case TS_TYPES:
            case USERDEFINED: {
                lastField = escapeCopyText(rs.getString(columnNumber + 1), separator, escapeTabDelimiter);
                break;
            }
            default: {
                ResultSetMetaData rsMetaData = rs.getMetaData(); 
                if (rsMetaData.getColumnTypeName(columnNumber + 1).equalsIgnoreCase("CLOB") ||
                    rsMetaData.getColumnTypeName(columnNumber + 1).equalsIgnoreCase("NCLOB")) {
                    // CLOB and NCLOB columns are refused. This branch always throws, so the checks
                    // after it only run for other types.
                    throw new MTKException(
                        "getLastField()",
                        ErrorCodes.Code.ERR_COLUMN_MARKED_FOR_BULK_INSERT.getKey(),
                        ErrorCodes.getMessage(ErrorCodes.Code.ERR_COLUMN_MARKED_FOR_BULK_INSERT)
                    );
                } if (rsMetaData.getColumnType(columnNumber + 1) == Types.STRUCT && !column.getDataTypeString().equalsIgnoreCase("SDO_GEOMETRY")) {
                    // Escaped for COPY text and quoted as in the text branch, so the backslashes
                    // of the literal reach the record parser.
                    lastField = escapeCopyText(RedwoodBridge.convertToPGObjectTypeFormat(rs.getObject(columnNumber + 1)), separator, escapeTabDelimiter);
                    if (useQuotesOnIdentifier)
                        lastField = quoteLiteral(lastField);
                } else if (MigrationToolkit.getInstance().getGenStats() && column.getDataType() == Column.DataType.BYTEA) {
                    // In case of gen_stats option full BYTEA data is not needed,
                    // BYTEA hexa string representation would suffice.
                    lastField = rs.getString(columnNumber + 1);
                    if (useQuotesOnIdentifier)
                        lastField = quoteLiteral(lastField);
                } else if (column.getDataTypeString().equalsIgnoreCase("SDO_GEOMETRY")) {
                    // SDO_GEOMETRY values are always emitted as null.
                    lastField = null;
                } else if (column.getDataTypeString().equalsIgnoreCase("txid_snapshot")) {
                    lastField = (useQuotesOnIdentifier) ? quoteLiteral(rs.getString(columnNumber + 1)) : rs.getString(columnNumber + 1);
                } else if (rsMetaData.getColumnType(columnNumber + 1) == Types.ARRAY) {
                    lastField = convertToPGArrayFormat(rs, columnNumber + 1, column, true);
                } else {
                    throw new MTKException(
                            "getLastField()",
                            ErrorCodes.Code.ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY.getKey(),
                            ErrorCodes.getMessage(
                                    ErrorCodes.Code.ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY,
                                    new String[] {rsMetaData.getColumnTypeName(columnNumber + 1) }
                            )
                    );
                }
            }
        }
        return lastField;
    }

    /**
     * Reads data from a SQL array and converts it to a PostgreSQL-compatible array format.
     * The method retrieves the column as an array object, converts numeric and alphanumeric
     * elements into their string representations, and encloses them in appropriate PostgreSQL
     * array syntax ('{}' for copy mode, 'ARRAY[]' for non-copy mode).
     * Null elements are kept as null; string elements are escaped for the array and for COPY in
     * copy mode, and their single quotes doubled in non-copy mode.
     * 
     * @param rs the ResultSet from which the column value is retrieved
     * @param index  the column index in the ResultSet
     * @param column the Column object providing metadata (e.g., base data type) for conversion
     * @param copyMode a boolean flag indicating whether the output is for COPY (true)
     *                  or INSERT (false) statements
     * @return a string representation of the array in a PostgreSQL-compatible format, or 'null' if
     *         the column value is SQL NULL
     * @throws SQLException if a SQL error occurs while fetching the column value
     * @throws IllegalArgumentException if the ResultSet instance is null
     */
    public static String convertToPGArrayFormat(ResultSet rs, int index, Column column, boolean copyMode) throws SQLException {
        if (rs == null) {
            throw new IllegalArgumentException("ResultSet cannot be null");
        }

        Array rsArray = rs.getArray(index);
        if (rsArray == null) {
            return null;
        }

        String enclosingQuote = (copyMode ? "\"" : "'");
        Object[] objArray = (Object[])rsArray.getArray();
        String[] stringArray = new String[objArray.length];
        for (int idx = 0; idx < objArray.length; idx++) {
            if (objArray[idx] == null) {
                stringArray[idx] = null;
            } else if (column.isNumber(column.getBaseDataTypeStr())) {
                stringArray[idx] = objArray[idx].toString();
            } else {
                // In copy mode backslashes and inner double quotes are escaped for the array and
                // again for COPY, and line breaks and tabs take COPY's escapes; in insert mode
                // single quotes are doubled.
                String element = objArray[idx].toString();
                stringArray[idx] = enclosingQuote + (copyMode ? element.replace("\\", "\\\\\\\\").replace("\"", "\\\\\"")
                        .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") : element.replace("'", "''")) + enclosingQuote;
            }
        }

        // Example in copy mode with text elements a"b, null and c: the result is {"a\\"b", null,
        // "c"}. COPY's text unescaping reduces the doubled backslash to one that escapes the
        // quote; a backslash in an element is written as four for the same reason. A null element
        // is joined as the word null, which array syntax reads as NULL. An empty array gives {}
        // or ARRAY[].
        StringBuilder arrValue = new StringBuilder(copyMode ? "{" : "ARRAY[");
        arrValue.append(String.join(", ", stringArray));
        arrValue.append(copyMode ? "}" : "]");

        return arrValue.toString();
    }
    
    protected byte[] getBytes(MTKConstants.DATABASE_TYPE targetDBType, Column column, ResultSet rs, String lastField, boolean largeObjFlag) throws IOException, SQLException {
        // wasNull() reports on the last getter called on rs, which is the one getLastField used
        // for this column.
        if (!rs.wasNull() && !largeObjFlag && lastField != null ) {
            // NVARCHAR is always UTF-8. Other text uses sourceDBNamedCharSet only when the target
            // is NPS.
            if (column.getDataType() == Column.DataType.NVARCHAR)
                return lastField.getBytes("UTF-8");
            else if (targetDBType == MTKConstants.DATABASE_TYPE.NPS)
                return lastField.getBytes(sourceDBNamedCharSet);
            return lastField.getBytes("UTF-8");
        } else {
            // Backslash-N ("\N") is null string representation any other target DB except NPS
            // for null values.
            if (targetDBType != MTKConstants.DATABASE_TYPE.NPS)
            	return "\\N".getBytes();
        }
        // For NPS a null value yields no bytes, leaving the field empty between separators.
        return null;
    }
    
    /**
     * Escapes text for a COPY text field. Backslashes are doubled before line breaks become \n
     * and \r, and tabs \t when the separator is an escaped tab, so the backslashes those escapes
     * add are not doubled again. E.g. a\b, a newline, then c becomes the literal text a\\b\nc.
     * Null stays null.
     */
    private static String escapeCopyText(String text, char separator, boolean escapeTabDelimiter) {
        if (text == null)
            return null;
        text = text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
        return (escapeTabDelimiter && separator == '\t') ? text.replace("\t", "\\t") : text;
    }

    /**
     * Wraps the value in E'...' and doubles single quotes; backslashes are left alone and act as
     * escapes in the E string. E.g. it's becomes E'it''s'.
     */
    private static String quoteLiteral(String src) {
        if (src == null)
            return src;
        if (src.indexOf("'") < 0)
            return "E'" + src + "'";
        StringBuilder target = new StringBuilder();
        target.append("E'");
        for (int i = 0; i < src.length(); ++i) {
            char c = src.charAt(i);
            if (c == '\'')
                target.append("'");
            target.append(c);
        }
        target.append("'");
        return target.toString();
    }
    
    public static String readOraCLOBValue(Object objVal) throws SQLException, MTKException  {
        CLOB clobRef = (CLOB) objVal;
        Reader charStreamReader = clobRef.getCharacterStream();
        try {
            // Reads in chunks of the CLOB's own buffer size.
            char[] buffer = new char[clobRef.getBufferSize()];
            StringBuilder sb = new StringBuilder();
            int charsRead;
            while ((charsRead = charStreamReader.read(buffer)) != -1) {
                sb.append(buffer, 0, charsRead);
            }
            return sb.toString();
        } catch (IOException e) {
            throw new MTKException(e);
        } finally {
            // The reader is closed and a temporary CLOB freed even when reading fails. A close
            // error is ignored so it does not replace the result or the first exception.
            try {
                charStreamReader.close();
            } catch (IOException e) {
                // don't handle
            }
            if (clobRef.isTemporary()) {
                clobRef.freeTemporary();
            }
        }
    }
}
