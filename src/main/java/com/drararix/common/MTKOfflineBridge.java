/*
 * Writes each table's source rows to a SQL file as one INSERT statement per row, instead of
 * loading them through a target connection, which the constructor passes as null. setTableData
 * ignores batching and truncation and hands every table to setTableDataInSafeMode. That method
 * runs the table's select query on the source connection and turns each column value into SQL text
 * according to its JDBC type and the source database type. It appends each finished statement to a
 * stream from openStream. openStream names the file after the schema, or after the schema and the
 * table, under the offline DDL directory.
 */
package com.drararix.common;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.dbhandler.enterprisedb.RedwoodBridge;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Locale;

import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;
import oracle.sql.ROWID;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

public class MTKOfflineBridge extends MTKBridge
{
    public MTKOfflineBridge(IMTKConnection srcConn)
    {
        // No target connection is given, because rows go to files rather than to a target
        // database.
        super(srcConn, null);
    }

    @Override
    public long setTableData(Table table, int batchSize,
                             MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, boolean truncLoad) throws SQLException, IOException {
        // batchSize and truncLoad are not used; every call takes the row-by-row path.
        return setTableDataInSafeMode(table, sourceDBType, targetDBType);
    }

    @Override
    public long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, IOException
    {
        long rowCount = 0;
        OutputStream stream = null;
        Column column;
        Statement srcStatement = null;
        String lineSep = System.getProperty("line.separator");
        // This Java pattern and the to_timestamp pattern below must match field for field: day,
        // English month abbreviation, year, 24-hour time and milliseconds.
        String dateFormat = "dd MMM yyyy HH:mm:ss.SSS";
        String pgDateFormat = "DD Mon YYYY HH24:MI:SS.MS";
        // Locale.ENGLISH keeps month abbreviations in English whatever the JVM default locale is,
        // so they parse with the Mon field on the target.
        SimpleDateFormat dtFmt = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

        // Used to parse the Timestamp.toString text produced for Oracle TIMESTAMP WITH (LOCAL)
        // TIME ZONE values.
        String pgTsTzFormat = "YYYY-MM-DD HH24:MI:SS.US";

        try
        {
            // A PostgreSQL GENERATED ALWAYS identity column rejects explicit values unless the
            // INSERT says OVERRIDING SYSTEM VALUE, so the prefix adds it when such a column
            // exists.
            boolean hasIdentityAlwaysColumn = table.hasColumnType(Column.ColumnType.IDENTITY_ALWAYS);
            // Quote characters are stripped from the table name because it becomes part of the
            // file name.
            stream = openStream(table.getTargetSchemaName(), table.getName().replaceAll("\"", ""));
            // The prefix is built once and reused for every row; values are appended by position,
            // so the column list must follow the select's column order.
            String insertStrPrefix = "INSERT INTO " + table.getTargetSchemaQualifiedName() + convertTableObjColumnList(table) +
                                     (hasIdentityAlwaysColumn? " OVERRIDING SYSTEM VALUE VALUES (": " VALUES (");

            srcStatement = srcConn.getConnection().createStatement();
            ResultSet rs = srcStatement.executeQuery(table.getSelectSQL(sourceDBType));
            ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next())
            {
                String insertStr = insertStrPrefix;
                // Column indexes are 1-based; the loop also uses i - 1 to pick the Table column,
                // which assumes the select returns columns in the table's column order.
                for (int i = 1; i <= rsmd.getColumnCount(); i++)
                {
                    int columnType = rsmd.getColumnType(i);
                    Object val;
                    if (columnType == Types.BIT)
                    {
                        val = rs.getString(i);
                    }
                    else
                    {
                        val = rs.getObject(i);
                    }

                    // wasNull refers to the getter just called above, so it tells whether this
                    // column's value was SQL NULL; NULL values become a bare null.
                    if (!rs.wasNull())
                    {
                        column = table.getColumns().get(i - 1);
                        switch (columnType)
                        {
                            case Types.BIT:
                                insertStr += quoteLiteral(val.toString(),  true, MigrationToolkit.getInstance().getTargetDBType().isPGFamily());
                                break;

                            case Types.SQLXML:
                                // XML is read again as a string, and its NUL characters go through
                                // replaceNulChar before quoting.
                                String xmlData = rs.getString(i);
                                if (xmlData != null)
                                    insertStr = insertStr + quoteLiteral(Utility.replaceNulChar(xmlData), true, true);
                                break;

                            case Types.CLOB:
                            case Types.NCLOB:
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE)
                                {
                                    // An Oracle CLOB object is not its text, so its content is
                                    // fetched with getString.
                                    if (val instanceof CLOB)
                                        insertStr += quoteLiteral(rs.getString(i), true, true);
                                    else
                                        insertStr += quoteLiteral(val.toString(), true, true);
                                }
                                else
                                {
                                    insertStr += quoteLiteral(val.toString(), true, true);
                                }
                                break;

                            case Types.NUMERIC:
                            case Types.BIGINT:
                            case Types.DECIMAL:
                            case Types.FLOAT:
                            case Types.DOUBLE:
                            case Types.INTEGER:
                            case Types.SMALLINT:
                            {
                                // A numeric source mapped to a boolean target writes false only
                                // for the exact text "0" and true for anything else, so 1 or -5
                                // become true.
                                if (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN)
                                {
                                    insertStr = insertStr + (val.toString().equals("0") ? "false" : "true");
                                } else {
                                    insertStr = insertStr + val.toString();
                                }
                                break;
                            }

                            case Types.BOOLEAN:
                                insertStr = insertStr + val.toString();
                                break;

                            case Types.BINARY:
                            case Types.LONGVARBINARY:
                                // The column's string form is placed inside DECODE(..., 'hex'), so
                                // the target decodes it back to bytes.
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.SQLSERVER && column.getDataType() == Column.DataType.BYTEA) {
                                    insertStr = insertStr + "DECODE('" + rs.getString(i) + "', 'hex')";
                                } else if (val instanceof byte[]) {
                                    // Raw byte arrays have no offline text form here, so the whole
                                    // table stops with an error naming table.column.
                                    throw new SQLException(ErrorCodes.getMessage(ErrorCodes.Code.ERR_BINARY_OFFLINE_MODE_NOT_SUPPORTED,
                                            new Object[] { table.getFullName() + "." + column.getName() }, true));
                                } else {
                                    insertStr = insertStr + quoteLiteral(val.toString(), true, true);
                                }
                                break;

                            case Types.VARBINARY:
                                if ((sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE || sourceDBType == MTKConstants.DATABASE_TYPE.SQLSERVER) && column.getDataType() == Column.DataType.BYTEA) {
                                    //If uniqueidentifier type in sqlserver gets converted to guid type in migration
                                    if (column.getTargetDBCustomDataType() == Column.DataType.GUID) {
                                        // A value whose target type is GUID keeps its string form
                                        // as a quoted literal instead of being hex-decoded.
                                        insertStr = insertStr + quoteLiteral(rs.getString(i), true, true);
                                    } else {
                                        insertStr = insertStr + "DECODE('" + rs.getString(i) + "', 'hex')";
                                    }
                                } else if (val instanceof byte[]) {
                                    throw new SQLException(ErrorCodes.getMessage(ErrorCodes.Code.ERR_BINARY_OFFLINE_MODE_NOT_SUPPORTED,
                                            new Object[] { table.getFullName() + "." + column.getName() }, true));
                                } else {
                                    insertStr = insertStr + quoteLiteral(val.toString(), false, false);
                                }
                                break;

                            case Types.OTHER:
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE && val instanceof ROWID) {
                                    // An Oracle ROWID is written from its getString text.
                                    insertStr = insertStr + quoteLiteral(rs.getString(i), true, true);
                                } else {
                                    insertStr = insertStr + quoteLiteral(val.toString(), true, true);
                                }
                                break;
                            case Types.STRUCT:
                                MigrationToolkit mtk = MigrationToolkit.getInstance();
                                // A composite value from a PostgreSQL-family source is already in
                                // PostgreSQL text form; other sources are converted by
                                // RedwoodBridge.
                                if (mtk.getSourceDBType().isPGFamily()) {
                                    insertStr = insertStr + quoteLiteral(rs.getString(i), true, true);
                                } else {
                                    insertStr = insertStr + RedwoodBridge.convertToPGObjectTypeFormat(val);
                                }
                                break;
                            case OracleTypes.TIMESTAMPLTZ:
                            case OracleTypes.TIMESTAMPTZ:
                            case Types.DATE:
                            case Types.TIMESTAMP:
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE)
                                {
                                    if (val instanceof TIMESTAMP)
                                    {
                                        TIMESTAMP ts = (TIMESTAMP) val;
                                        // The Oracle TIMESTAMP becomes a java.sql.Timestamp and is
                                        // formatted with dtFmt, so the fraction is cut to
                                        // milliseconds: nanoseconds 123456789 are written as .123.
                                        val = ts.timestampValue();
                                        String dt = dtFmt.format(val);
                                        insertStr += "to_timestamp('" + dt + "','" + pgDateFormat + "')";
                                    }
                                    else if (val instanceof TIMESTAMPTZ || val instanceof TIMESTAMPLTZ)
                                    {
                                        String timeStampValue = "";
                                        if (val instanceof TIMESTAMPTZ)
                                        {
                                            // The conversion needs the source connection, and its
                                            // result is written as Timestamp.toString text.
                                            timeStampValue = ((TIMESTAMPTZ) val).timestampValue(srcConn.getConnection()).toString();
                                        }
                                        else
                                        {
                                            timeStampValue = ((TIMESTAMPLTZ) val).timestampValue(srcConn.getConnection()).toString();
                                        }
                                        insertStr += "to_timestamp('" + timeStampValue + "','" + pgTsTzFormat + "')";
                                    }
                                    else
                                    {
                                        // Other Oracle date values, such as java.sql.Timestamp
                                        // objects, are written as their quoted string form.
                                        insertStr = insertStr + quoteLiteral(val.toString(), true, true);
                                    }
                                }
                                else
                                {
                                    insertStr = insertStr + quoteLiteral(val.toString(), true, true);
                                }
                                break;
                            case Types.BLOB:
                                // The blob content is turned into a hex string and decoded to
                                // bytes on the target.
                                Blob blob = (Blob) val;
                                insertStr = insertStr + "DECODE(" + quoteLiteral(Utility.bytesToHexString(blob), false, false) + ", 'hex')";
                                break;
                            case Types.ARRAY:
                                // Arrays are formatted by MTKData from the result set position and
                                // the column definition.
                                insertStr = insertStr + MTKData.convertToPGArrayFormat(rs, i, column, false);
                                break;
                            default:
                                insertStr = insertStr + quoteLiteral(Utility.replaceNulChar(val.toString()), true, true);
                                break;
                        }
                    }
                    else
                    {
                        insertStr += " null ";
                    }

                    // Values are separated by commas, with none after the last column.
                    if (i < rsmd.getColumnCount())
                    {
                        insertStr += " , ";
                    }
                }
                insertStr += ");";
                // One complete statement is written per row, followed by the platform line
                // separator, in UTF-8 as the COPY data files.
                stream.write(insertStr.getBytes(StandardCharsets.UTF_8));
                stream.write(lineSep.getBytes(StandardCharsets.UTF_8));
                // Only rows whose statement was fully written are counted.
                rowCount += 1;
            }
        }
        catch (IOException | SQLException | RuntimeException exp)
        {
            // The exception is printed and rethrown unchanged; the finally block still closes the
            // statement and the file.
            exp.printStackTrace();
            throw exp;
        }
        finally
        {
            // Close failures are ignored so they cannot replace an exception already in flight.
            if (srcStatement != null)
            {
                try
                {
                    srcStatement.close();
                }
                catch (SQLException sqle)
                {
                    //ignore
                }
            }

            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ioe)
                {
                    //ignore
                }
            }
        }

        return rowCount;
    }

    private OutputStream openStream(String schemaName, String tableName) throws FileNotFoundException
    {
        // In single-file mode the stream opens in append mode, so every table of a schema adds to
        // one file, for example mtk_hr_data.sql for schema HR.
        if(MigrationToolkit.getInstance().useSingleDataFile())
        {
            return new FileOutputStream(MTKMetaData.offlineMigrationSchemaDDLFilePath + File.separator
                    + "mtk_" + schemaName.toLowerCase() + "_data.sql", true);
        }
        // In per-table mode the file is overwritten; schema HR and table EMP give
        // mtk_hr_emp_data.sql.
        return new FileOutputStream(MTKMetaData.offlineMigrationSchemaDDLFilePath + File.separator
                                    + "mtk_" + schemaName.toLowerCase() + "_" + tableName.toLowerCase() + "_data.sql");
    }
}
