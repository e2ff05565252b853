/*
 * Copies one table's rows from the source connection to the target. It runs the table's select
 * query and binds each non-virtual column of every row into a prepared INSERT, converting each
 * value by its column type. Rows go out in batches of batchSize. After each full batch is
 * executed, the target is committed and the batch's spooled binary temp files are closed and
 * deleted. A failed batch is logged, counted and dropped while the load goes on, so the returned
 * count covers only batches that succeeded. Target autocommit stays off during the load, and the
 * source's autocommit setting is restored at the end.
 */
package com.drararix.dbhandler.redwood;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKBridge;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TimeZone;

import javax.sql.rowset.serial.SerialClob;

public class EDBBridge extends MTKBridge {

    /**
     * Prefix of the temp files that hold binary values. The table full name, part number and slot
     * index are appended, so different parts of one table write to different files.
     */
    private static final String BLOB_FILE_NAME = "mtk_blobdata";

    public EDBBridge(IMTKConnection srcConn, IMTKConnection targetConn) {
        super(srcConn, targetConn);
    }

    /**
     * With truncLoad, the target table is first truncated, unless the shared control data already
     * marks it as truncated. An SQLException outside batch execution rolls the target back and is
     * rethrown. MTKException and IOException also roll back and are rethrown, so one value that
     * fails conversion ends the whole part rather than one batch.
     */
    @Override
    public long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, boolean truncLoad) throws SQLException, MTKException, IOException {

        long committedRowCount = 0L;
        boolean lastBatchFailure = false;
        Connection srcDBConn = null;
        boolean defaultAutoCommitMode = false;

        PreparedStatement insertStmt = null;
        Statement sourceStmt = null, destStmt = null;
        ResultSet rs = null;
        String insertStr = "";
        File f = null;
        FileOutputStream fos = null;

        // Sized as large-object column count times batchSize: 2 such columns with a batch of 1000
        // give 2000 slots, one per spooled value in a batch. fisIndex returns to 0 after each
        // commit, so the slots are reused.
        FileInputStream[] arrFis = new FileInputStream[table.getLargeObjectsColumnCount() * batchSize];
        int fisIndex = 0;

        for (int i = 0; i < arrFis.length; i++) {
            arrFis[i] = null;
        }

        int rowCount = 0;

        try {

            //Initialize the destination connection
            targetConn.setAutoCommit(false);

            //Build the INSERT statement
            insertStr = "INSERT INTO " + table.getTargetSchemaQualifiedName() + convertTableObjColumnList(table) + " VALUES (";
            // The separator starts empty, so the first placeholder has no leading comma. Virtual
            // columns get no placeholder, which keeps the parameter order equal to the order of
            // the non-virtual columns. Columns (a, v virtual, b TIMESTAMP WITH TIME ZONE) give
            // "VALUES (?, TO_TIMESTAMP_TZ(?, ...))".
            String separator = "";

            for (int i = 0; i < table.getColumns().size(); i++) {

                if ((!table.getColumns().get(i).isVirtualColumn())) {
                    insertStr += separator;

                    // Timestamp-with-time-zone values are bound as formatted text that
                    // TO_TIMESTAMP_TZ parses. XML values are bound as a character stream that
                    // XMLTYPE wraps.
                    if (table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("TIMESTAMP WITH TIME ZONE")) {
                        insertStr += "TO_TIMESTAMP_TZ(?, 'YYYY-MM-DD HH24:MI:SS:FF TZR')";

                    } else if (table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("XML")) {
                        insertStr += "XMLTYPE(?)";
                    } else {
                        insertStr += "?";
                    }

                    separator = ", ";

                }
            }

            insertStr += ")";
            // Prepared once and reused for every row; each row rebinds all parameters before
            // addBatch.
            insertStmt = targetConn.getConnection().prepareStatement(insertStr);

            //Truncate the table content before inserting rows as a part of initial load.
            if (truncLoad) {
                // Locking the shared control data lets only the first caller that finds the flag
                // unset truncate. Later callers see the flag set and skip, so they don't remove
                // rows already loaded.
                synchronized (table.getControlData()) {
                    if (!table.getControlData().isDataTruncated()) {
                        destStmt = targetConn.getConnection().createStatement();
                        destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaQualifiedName());
                        targetConn.commit();
                        table.getControlData().setDataTruncated(true);
                    }
                }
            }

            //Initialize the source connection
            srcDBConn = srcConn.getConnection();
            // The source's own autocommit setting is saved so the finally block can restore it. A
            // non-null srcDBConn there shows that it was saved.
            defaultAutoCommitMode = srcDBConn.getAutoCommit();
            srcConn.setAutoCommit(false);

            sourceStmt = srcConn.getConnection().createStatement();
            // Hints the driver to fetch 100 rows per round trip instead of the whole result at
            // once.
            sourceStmt.setFetchSize(100);
            rs = sourceStmt.executeQuery(table.getSelectSQL());

            while (rs.next()) {

                // k walks every column, while i counts only the non-virtual ones. So i + 1 is both
                // the result set column and the insert parameter index. This requires the select
                // list to hold the non-virtual columns in the same order.
                for (int k = 0, i = -1; k < table.getColumns().size(); k++) {
                    Column column = table.getColumns().get(k);

                    if ((!column.isVirtualColumn())) {
                        i++;

                        // When this is non-null, BYTEA, JSON and JSONB values are bound through
                        // setInsertStatementForTargetDbCustomDataTableData in place of the default
                        // binding.
                        Column.DataType targetDBCustomDataType = column.getTargetDBCustomDataType();

                        // The case labels fall through. All of VARCHAR through BITSTRING are bound
                        // as strings, and all of INTEGER through BIGSERIAL share the numeric
                        // handling.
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
                                // getObject detects SQL NULL first, because getDouble returns 0.0
                                // for NULL. Boxing matters in the NaN test: Double.equals treats
                                // NaN as equal to NaN, while == never does.
                                if (rs.getObject(i + 1) != null) {

                                    if (((Double) rs.getDouble(i + 1)).equals(Double.NaN)) {
                                        insertStmt.setNull(i + 1, Types.FLOAT);
                                    } else {
                                        insertStmt.setDouble(i + 1, rs.getDouble(i + 1));
                                    }

                                } else {
                                    insertStmt.setNull(i + 1, Types.FLOAT);
                                }
                                break;

                            case INTEGER:

                            case NUMERIC:

                            case OID:

                            case SERIAL:

                            case SMALLSERIAL:

                            case BIGSERIAL:

                                //Read the value so that wasNull() reflects this column
                                rs.getString(i + 1);

                                // REAL columns bind as float, double columns as double, and others
                                // as BigDecimal, which keeps full precision. In each branch, SQL
                                // NULL and NaN both become a NULL of the matching JDBC type.
                                if ((column.isReal())) {
                                    if (rs.wasNull()) {
                                        insertStmt.setNull(i + 1, Types.FLOAT);
                                    } else {
                                        if (((Float) rs.getFloat(i + 1)).equals(Float.NaN)) {
                                            insertStmt.setNull(i + 1, Types.FLOAT);
                                        } else {
                                            insertStmt.setFloat(i + 1, rs.getFloat(i + 1));
                                        }

                                    }
                                } else if (column.isDouble()) {
                                    if (rs.wasNull()) {
                                        insertStmt.setNull(i + 1, Types.DOUBLE);
                                    } else {
                                        if (((Double) rs.getDouble(i + 1)).equals(Double.NaN)) {
                                            insertStmt.setNull(i + 1, Types.DOUBLE);
                                        } else {
                                            insertStmt.setDouble(i + 1, rs.getDouble(i + 1));
                                        }

                                    }
                                } else {
                                    if (rs.wasNull()) {
                                        insertStmt.setNull(i + 1, Types.NUMERIC);
                                    } else {
                                        if (((Double) rs.getDouble(i + 1)).equals(Double.NaN)) {
                                            insertStmt.setNull(i + 1, Types.NUMERIC);
                                        } else {
                                            insertStmt.setBigDecimal(i + 1, rs.getBigDecimal(i + 1));
                                        }
                                    }
                                }
                                break;
                            case DATE:
                                insertStmt.setTimestamp(i + 1, rs.getTimestamp(i + 1));
                                break;
                            case TIMESTAMP: {

                                if (column.getDataTypeString().toUpperCase().endsWith("WITH TIME ZONE")) {

                                    String tswtzVal = null;

                                    // A NULL timestamp binds a null string, which TO_TIMESTAMP_TZ
                                    // receives as NULL.
                                    if (rs.getTimestamp(i + 1) != null) {

                                        // Formats in the JVM default time zone with milliseconds
                                        // and an offset such as +05:30, +00:00 for zero offset,
                                        // in the form of the target's pattern above.
                                        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss:SSS xxx");

                                        tswtzVal = df.format(rs.getTimestamp(i + 1).toInstant().atZone(ZoneId.systemDefault()));
                                    }

                                    insertStmt.setString(i + 1, tswtzVal);

                                } else {
                                    // Reading and binding with the same GMT calendar keeps the
                                    // wall-clock value from being shifted by the JVM default zone.
                                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                                    insertStmt.setTimestamp(i + 1, rs.getTimestamp(i + 1, cal), cal);
                                }

                                break;
                            }

                            case TIME:
                                insertStmt.setTime(i + 1, rs.getTime(i + 1));
                                break;

                            case BYTEA: {

                                byte[] b = rs.getBytes(i + 1);
                                // With a custom target type the bytes are decoded as UTF-8 text.
                                // Otherwise they are spooled to a temp file named by table, part
                                // and slot index and bound as a stream. The file stays open until
                                // its batch is committed.
                                if (targetDBCustomDataType != null) {

                                    if (b == null) {
                                        setInsertStatementForTargetDbCustomDataTableData(insertStmt, (i + 1), null, targetDBCustomDataType, false);
                                    } else {
                                        setInsertStatementForTargetDbCustomDataTableData(insertStmt, (i + 1), new String(b, "UTF-8"), targetDBCustomDataType, false);
                                    }

                                } else {
                                    if (b != null) {
                                        // For part 2, slot 0, the file is the temp path plus
                                        // "mtk_blobdata_" + full name + "_2_0". The output stream
                                        // is closed before a reading stream is opened on the file.
                                        // The length cast to int limits a value to under 2 GB.
                                        f = new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + table.getFullName() + "_" + table.getPartNumber() + "_" + fisIndex);
                                        fos = new FileOutputStream(f);
                                        fos.write(b);
                                        fos.close();
                                        arrFis[fisIndex] = new FileInputStream(f);

                                        // The post-increment stores and binds the stream at the
                                        // current slot, then moves on to the next free slot.
                                        insertStmt.setBinaryStream(i + 1, arrFis[fisIndex++], (int) f.length());
                                    } else {
                                        insertStmt.setNull(i + 1, Types.BINARY);
                                    }
                                }

                                break;
                            }

                            case INTERVAL: {

                                // NULL passes through as null; any other value is rewritten by
                                // convertToORAIntervalFormat.
                                String intervalValue = rs.getString(i + 1);
                                if (intervalValue != null) {
                                    intervalValue = convertToORAIntervalFormat(column.getDataTypeString().toUpperCase(), intervalValue);
                                }

                                insertStmt.setString(i + 1, intervalValue);
                                break;
                            }

                            case BOOLEAN: {
                                // getBoolean returns false for SQL NULL, so wasNull is what tells
                                // NULL apart from false.
                                boolean colValue = rs.getBoolean(i + 1);
                                if (rs.wasNull()) {
                                    insertStmt.setNull(i + 1, Types.CHAR);
                                } else {

                                    insertStmt.setBoolean(i + 1, colValue);
                                }

                                break;
                            }
                            case XML: {
                                SQLXML inputXML = rs.getSQLXML(i + 1);
                                if (inputXML == null) {
                                    insertStmt.setNull(i + 1, Types.NULL);
                                } else {
                                    // The XML text is copied into a SerialClob and bound as a
                                    // character stream.
                                    Clob myClob = new SerialClob(inputXML.getString().toCharArray());
                                    insertStmt.setClob(i + 1, myClob.getCharacterStream());
                                }
                                break;

                            }

                            case JSON:

                            case JSONB:

                                if (targetDBCustomDataType != null) {

                                    setInsertStatementForTargetDbCustomDataTableData(insertStmt, (i + 1), rs.getObject(i + 1), targetDBCustomDataType, false);

                                } else {
                                    // Types.OTHER leaves the conversion of the JSON value to the
                                    // driver.
                                    insertStmt.setObject(i + 1, rs.getObject(i + 1), Types.OTHER);
                                }

                                break;
                            default:
                                // Any other source type ends the whole load: the outer catch rolls
                                // the target back and rethrows.
                                throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
                                        ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));
                        }
                    }
                }

                insertStmt.addBatch();

                rowCount++;

                // With batchSize 1000, batches go out at rows 1000, 2000 and so on. batchSize must
                // be positive, since 0 makes this modulo throw ArithmeticException.
                if ((rowCount % batchSize) == 0) {
                    try {
                        insertStmt.executeBatch();

                        lastBatchFailure = false;

                        Utility.getLogger().info("[" + table.getFullNameWithPartNumber() + "] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", new Object[]{rowCount}));

                        //If a single table part write fails, exit out of table load thread.
                        if (table.getControlData().isTablePartFailed()) {
                            // This check runs only after a batch succeeds. It marks the load
                            // failed and throws, which sends control to the outer catch and its
                            // rollback.
                            table.dataLoadFailed();
                            String[] rbParameters = {table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true)};
                            throw new MTKException(ErrorCodes.getMessage(ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED, rbParameters));
                        }
                    } catch (SQLException sqle) {
                        // The failed batch is logged, counted both globally and for the table, and
                        // dropped. Its rows are not retried, and reading continues with the next
                        // row.
                        MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_DATA_LOADING.getKey(),
                                sqle.getMessage(), sqle);
                        Utility.logBadSQL(mtke);
                        Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
                        Utility.getLogger().error("Stack Trace:", mtke);
                        MigrationToolkit.incrementFailureCount();
                        table.incrementBatchFailureCount();

                        lastBatchFailure = true;
                    }

                    // Cleared after success and after failure alike, so the next executeBatch
                    // never resends these rows.
                    insertStmt.clearBatch();

                    //The target connection is not in auto commit mode, so each batch is committed explicitly
                    targetConn.commit();

                    // Only a successful full batch adds batchSize, so rows of failed batches are
                    // left out of the returned count.
                    if (!lastBatchFailure) {
                        committedRowCount += batchSize;
                    }

                    // After the commit, each open stream is closed. Its temp file is deleted by
                    // rebuilding the same name from the slot index, and the slot is set to null so
                    // the final cleanup skips it.
                    for (int l = 0; l < arrFis.length; l++) {
                        if (arrFis[l] != null) {
                            arrFis[l].close();
                            new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + table.getFullName() + "_" + table.getPartNumber() + "_" + l).delete();
                            arrFis[l] = null;
                        }
                    }

                    fisIndex = 0;

                }
            } //End of while(rs.next())

            try {
                // Sends the rows left after the last full batch. For example, rowCount = 2500 with
                // batchSize 1000 adds 500.
                int[] lastBatchCmdCount = insertStmt.executeBatch();
                lastBatchFailure = false;

                if (lastBatchCmdCount.length > 0) {
                    // If the final batch fails, nothing is added. For 2500 rows in batches of
                    // 1000, the full batches give 2000 and the final batch gives 2500 in total.
                    committedRowCount = ((rowCount % batchSize) == 0) ? committedRowCount + batchSize : committedRowCount + (rowCount % batchSize);
                    Utility.getLogger().info("[" + table.getFullNameWithPartNumber() + "] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS", new Object[]{committedRowCount}));
                }
            } catch (SQLException sqle) {
                MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_DATA_LOADING.getKey(),
                        sqle.getMessage(), sqle);
                Utility.logBadSQL(mtke);
                Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
                Utility.getLogger().error("Stack Trace:", mtke);
                MigrationToolkit.incrementFailureCount();
                table.incrementBatchFailureCount();

                lastBatchFailure = true;
            }

            insertStmt.clearBatch();

            // Under JDBC, switching autocommit back on during a transaction commits it. This is
            // what commits the final partial batch.
            targetConn.setAutoCommit(true);

            // Removes the temp files spooled for the final partial batch. The slots are not
            // cleared because the array is dropped after this method.
            for (int i = 0; i < arrFis.length; i++) {
                if (arrFis[i] != null) {
                    arrFis[i].close();
                    new File(Utility.getTempPath() + BLOB_FILE_NAME + "_" + table.getFullName() + "_" + table.getPartNumber() + "_" + i).delete();
                }
            }

        } catch (SQLException SQLe) {
            // When the driver chained a next exception, that exception is thrown in place of the
            // outer one.
            targetConn.rollback();

            if (SQLe.getNextException() != null) {
                throw SQLe.getNextException();
            }

            throw SQLe;

        } catch (MTKException | IOException ex) {
            targetConn.rollback();
            throw ex;
        } finally {
            // Cleanup failures are only logged, so they don't replace an exception already being
            // thrown.
            if (srcDBConn != null) {
                srcConn.setAutoCommit(defaultAutoCommitMode);
            }

            try {
                targetConn.setAutoCommit(true);
                if (insertStmt != null) {
                    insertStmt.close();
                }

                if (destStmt != null) {
                    destStmt.close();
                }
            } catch (Exception e) {
                Utility.getLogger().error(e.getMessage());
            }

            MTKConnection.closeResultSet(rs);
            MTKConnection.closeStatement(sourceStmt);
        }

        return committedRowCount;
    }

    /**
     * Binds val at parameter i according to dataType, and a null val gives a NULL of the matching
     * JDBC type. val must already have the matching Java type: Float for FLOAT, Double for the
     * numeric types, Timestamp, Time, SQLXML or Boolean. Otherwise the cast throws
     * ClassCastException. From setTableData, BYTEA passes a String or null, and JSON passes the
     * raw result set object.
     */
    public void setInsertStatementForTargetDbCustomDataTableData(PreparedStatement insertStmt, int i, Object val, Column.DataType dataType, Boolean isNaN) throws SQLException, MTKException, IOException {

        switch (dataType) {

            case VARCHAR:
            case NVARCHAR:
            case ROWID:
            case TEXT:
            case NAME:
            case BITSTRING:
                if (val == null) {
                    insertStmt.setNull(i, Types.VARCHAR);
                } else {
                    insertStmt.setString(i, val.toString());
                }
                break;
            case FLOAT:
                if (val == null) {
                    insertStmt.setNull(i, Types.FLOAT);
                } else {
                    insertStmt.setFloat(i, (Float) val);
                }
                break;
            case INTEGER:

            case NUMERIC:

            case OID:

            case SERIAL:

            case SMALLSERIAL:

            case BIGSERIAL:

                if (val == null) {
                    insertStmt.setNull(i, Types.DOUBLE);
                } else {
                    insertStmt.setDouble(i, (Double) val);
                }
                break;
            case DATE:

                if (val == null) {
                    insertStmt.setNull(i, Types.TIMESTAMP);
                } else {
                    insertStmt.setTimestamp(i, (Timestamp) val);
                }
                break;

            case TIME:
                if (val == null) {
                    insertStmt.setNull(i, Types.TIME);
                } else {
                    insertStmt.setTime(i, (Time) val);
                }
                break;
            case BYTEA: {
                if (val == null) {
                    insertStmt.setNull(i, Types.BINARY);
                } else {
                    // toString().getBytes() encodes with the platform default charset.
                    byte[] b = val.toString().getBytes();
                    if (b != null) {
                        insertStmt.setBytes(i, b);
                    }
                }
                break;
            }
            case BOOLEAN:
                // For BOOLEAN, the isNaN flag picks NULL instead of a null test, and val is
                // unboxed as a Boolean.
                if (isNaN) {
                    insertStmt.setNull(i, Types.BOOLEAN);
                } else {
                    insertStmt.setBoolean(i, (boolean) val);
                }
                break;

            case XML: {
                if (val == null) {
                    insertStmt.setNull(i, Types.NULL);
                } else {
                    SQLXML inputXML = (SQLXML) val;

                    Clob myClob = new SerialClob(inputXML.getString().toCharArray());
                    insertStmt.setClob(i, myClob.getCharacterStream());
                }
                break;
            }
            case JSON:

            case JSONB:
                // A null val is also passed to setObject with Types.OTHER.
                insertStmt.setObject(i, val, Types.OTHER);

                break;
            default:
                throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
                        ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));
        }

    }

    @Override
    public long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType) {
        return 0;
    }

    /**
     * Turns the source interval text into target form. "1 years 2 mons" becomes "1-2", "3 years"
     * becomes "3-0", "5 mons" becomes "0-5" (and so with "1 year" or "1 mon"), and text with
     * neither unit becomes "0-0".
     */
    private String convertToORAIntervalFormat(String dataType, String intervalValue) {

        // Year-month types. For "1 years 2 mons", replacing the year unit gives "1 - 2 mons", and
        // dropping the month unit gives "1 - 2 ". Removing spaces below then gives "1-2".
        if (dataType.startsWith("INTERVAL YEAR")) {
            if ((intervalValue.indexOf("year") >= 0) && (intervalValue.indexOf("mon") >= 0)) {
                intervalValue = intervalValue.replaceAll("years?", "-");
                intervalValue = intervalValue.replaceAll("mons?", "");
            } else {
                if (intervalValue.indexOf("year") >= 0) {
                    // "3 years" becomes "3 -0", then "3-0" once spaces are removed.
                    intervalValue = intervalValue.replaceAll("years?", "-" + "0");
                } else if (intervalValue.indexOf("mon") >= 0) {
                    // "5 mons" becomes "0-5 mons", then "0-5 ", then "0-5".
                    intervalValue = ("0-" + intervalValue);
                    intervalValue = intervalValue.replaceAll("mons?", "");
                } else {
                    intervalValue = "0-0";
                }
            }

            intervalValue = intervalValue.replace(" ", "");

        } else {

            // Day-time types. Text without a day part gets a zero day: "12:30:00" becomes "0
            // 12:30:00".
            if ((intervalValue.indexOf("days") < 0) && (intervalValue.indexOf("day") < 0)) {//hours:mins:secds format
                intervalValue = ("0 " + intervalValue);
            } else {
                // "3 days" becomes "3 ", which ends in a space and so becomes "3 00:00:00". "3
                // days 04:00:00" becomes "3  04:00:00", which does not end in a space and is kept.
                // Spaces are not removed in this branch.
                if (intervalValue.indexOf("days") >= 0) {
                    intervalValue = intervalValue.replace("days", "");
                } else {
                    intervalValue = intervalValue.replace("day", "");
                }

                //Append the time part as well
                intervalValue = intervalValue.endsWith(" ") ? intervalValue.replace(" ", " 00:00:00") : intervalValue;

            }
        }

        return intervalValue;

    }

}
