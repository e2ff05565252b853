/*
 * Copies the rows of one table from a source connection into a PostgreSQL target in one of two
 * ways. setTableData reads the source result set and binds each value to a prepared INSERT,
 * choosing the JDBC getter and setter by the column's data type, and commits every batchSize rows.
 * setTableDataInSafeMode builds one literal INSERT per row and runs each one alone. In
 * setTableData, LOB values go to redwoodLobHandler, which fills per-batch stream arrays that are
 * closed, with their temporary files deleted, after each commit and again on exit. Both methods
 * turn off autocommit on PostgreSQL-family sources so a fetch size of 100 can apply, and restore
 * the previous mode in finally. The static helpers rebuild interval text from non-PostgreSQL
 * sources and turn Struct values into composite row literals.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.dbhandler.postgresql.PGConnection;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKData;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.dbhandler.postgresql.PGBridge;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Column.ColumnType;
import com.drararix.schema.metadata.Table;
import org.postgresql.util.PGInterval;
import org.postgresql.util.PGmoney;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import oracle.sql.CLOB;

/**
 * PGBridge implementation for Redwood data migration
 */

public class RedwoodBridge extends PGBridge
{
	/**
	 * Constructor
	 * @param srcConn - IMTKConnection
	 * @param targetConn - IMTKConnection
	 * @param connRetryHandler - ConnectionRetryHandler
	 */

	public RedwoodBridge(final IMTKConnection srcConn,
			             final IMTKConnection targetConn,
			             final ConnectionRetryHandler connRetryHandler)
	{
		// Adds no state of its own; the srcConn, targetConn and connRetryHandler used below come
		// from the superclass.
		super(srcConn, targetConn, connRetryHandler);
	}

	/**
	 * Returns the number of rows in batches whose executeBatch did not throw. A failed batch is
	 * logged, counted and skipped, and the load goes on. With batchSize 100 and 250 rows, if the
	 * second batch fails, the result is 100 + 50 = 150. Any other SQL, I/O or runtime error rolls
	 * back the open batch and is rethrown, while batches committed earlier stay in the target.
	 */
	@Override
	public long setTableData(final Table table,
			                 final int batchSize,
			                 final DATABASE_TYPE sourceDBType,
			                 final DATABASE_TYPE targetDBType,
			                 final boolean truncLoad)
	throws SQLException, MTKException, IOException
	{
		// Sums the bytes of non-LOB bytea values and interval text copied by this call, so it
		// describes only this table part.
		lastMigratedDataSize = 0; // reset

        long committedRowCount = 0;
        boolean lastBatchFailure = false;
        Connection srcDBConn = null;
        boolean defaultAutoCommitMode = false;
        PreparedStatement insertStmt = null;
        Statement sourceStmt = null;
        ResultSet rs = null;
        FileOutputStream fos = null;
        // There is one slot per LOB or CLOB column per row of a batch. For example, 2 LOB columns
        // with batchSize 500 give 1000 slots. The indices go back to 0 after each batch, so the
        // slots are reused.
        FileInputStream[] arrFis = new FileInputStream[table.getLargeObjectsColumnCount() * batchSize];
        BufferedReader[] arrBr = new BufferedReader[table.getCLOBColumnCount() * batchSize];
		ByteArrayInputStream [] arrBis = new ByteArrayInputStream[table.getLargeObjectsColumnCount() * batchSize];
        int fisIndex = 0, bisIndex = 0,brIndex = 0;

        // arrBis has the same length as arrFis, so one loop clears both.
        for(int i=0; i<arrFis.length; i++)
        {
        	arrFis[i] = null;
			arrBis[i] = null;
        }

        for(int i=0; i<arrBr.length; i++)
        {
        	arrBr[i] = null;
        }

        int rowsBatched = 0;

        // Temporary LOB files are named mtk_blobdata_ or mtk_clobdata_ followed by this prefix,
        // the part number and the slot index. The cleanup loops rebuild these names to delete the
        // files.
        String fileNamePrefix = Utility.getValidFileNamePrefixFor(table.getParentSchema().getName(), table.getName());

        //
        // Open insert statement, copy data and commit.
        //
        try
        {
        	// With autocommit off, the target session sits in an open transaction between batches.
        	// This sets a server-side idle timeout for that state, and finally sets it back to 0.
        	Utility.setPGIdleInTransactionSessionTimeout(targetConn.getConnection(), MigrationToolkit.getPgIdleTxSessionTimeOut());

            targetConn.setAutoCommit(false);
            boolean hasIdentityAlwaysColumn = table.hasColumnType(ColumnType.IDENTITY_ALWAYS);
            // A GENERATED ALWAYS identity column rejects explicit values unless OVERRIDING SYSTEM
            // VALUE is given, so the source identity values are kept by adding that clause.
            StringBuilder sb = hasIdentityAlwaysColumn
            		? new StringBuilder("INSERT INTO ").append(table.getTargetSchemaQualifiedName())
                           .append(convertTableObjColumnList(table))
                           .append(" OVERRIDING SYSTEM VALUE VALUES (")
                    		: new StringBuilder("INSERT INTO ").append(table.getTargetSchemaQualifiedName())
                                    .append(convertTableObjColumnList(table))
                                    .append(" VALUES (");

            String separator = "";
            // Adds one placeholder per non-virtual column. The row loop skips the same columns, so
            // for columns A, V (virtual), B the SQL gets "?, ?" and B binds at position 2.
            for (int i = 0; i < table.getColumns().size(); i++)
            {
                if(table.getColumns().get(i).isVirtualColumn())
                    continue;
                sb.append(separator).append("?");
                separator = ", ";
            }

            sb.append(");");

            // The statement is prepared once and reused for every row and batch. It is closed only
            // in finally.
            insertStmt = targetConn.getConnection().prepareStatement(sb.toString());
            sourceStmt = srcConn.getConnection().createStatement();

            // Only PostgreSQL-family sources get this change. Their prior autocommit mode is saved
            // so finally can restore it.
            if (srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
            {
                srcDBConn = srcConn.getConnection();
                defaultAutoCommitMode = srcDBConn.getAutoCommit();
                srcConn.setAutoCommit(false);
                sourceStmt.setFetchSize(100);
            }
            // Only Oracle sources pass the database type when the select SQL is built.
            rs = sourceStmt.executeQuery(
            		sourceDBType==DATABASE_TYPE.ORACLE?table.getSelectSQL(sourceDBType):table.getSelectSQL());

            // The metadata is read only by the OTHER case, to tell array columns apart.
            ResultSetMetaData rsMetaData = rs.getMetaData();

            while (rs.next())
            {
            	// Counts only non-virtual columns and starts at -1, so the first one becomes 0.
            	// Each JDBC call adds 1 because JDBC positions start at 1.
            	int resultSetColumnIndex = -1;
                for (int i = 0; i < table.getColumns().size(); i++)
                {
                	Column column = table.getColumns().get(i);
                	if(column.isVirtualColumn())
                		continue;
                    resultSetColumnIndex++;
                    Column.DataType targetDBCustomDataType = column.getTargetDBCustomDataType();
                    switch (column.getDataType())
                    {
                    	case NAME:
                        case ROWID:
                    	case VARCHAR:
                    	case NVARCHAR:
                        case TEXT:
                            // A custom target type sends the value to the superclass helper. The
                            // fifth argument is false here and true in the bytea case.
                            if (null != targetDBCustomDataType)
                            {
                                setInsertStatementForTargetDbCustomDataTableData(insertStmt, rs, (resultSetColumnIndex + 1), targetDBCustomDataType, false, false);
                            }
                            else if (column.isClob() || column.isNClob())
                            {
                                // processClob gets slot brIndex, and then brIndex moves on. Each
                                // CLOB value in the batch therefore has its own arrBr slot, which
                                // the cleanup loops close and delete.
                                redwoodLobHandler.processClob(rs, resultSetColumnIndex, fileNamePrefix, table.getPartNumber(),
                                        brIndex++, arrBr, insertStmt);
                            }
                            else
                            {
                                // Plain strings pass through Utility.replaceNulChar before
                                // binding, because PostgreSQL text values cannot hold NUL
                                // characters.
                                String colValue = rs.getString(resultSetColumnIndex + 1);
                                colValue = Utility.replaceNulChar(colValue);

                                if(column.getTargetDBCustomDataType() != null)
                                {
                                	insertStmt.setObject(resultSetColumnIndex + 1, colValue, Types.OTHER);
                                }
                                else
                                {
                                	insertStmt.setString(resultSetColumnIndex + 1, colValue);
                                }
                            }
                            break;

                        case XML:
                        case JSON:
                        case JSONB:
                            // When the replace option is on, each NUL becomes the configured
                            // replacement character. Otherwise the branch below removes NULs. In
                            // both cases the text is bound as Types.OTHER, so the server casts it
                            // to xml, json or jsonb.
                            if (MigrationToolkit.replaceNullChar())
                            {
                                String colValue = rs.getString(resultSetColumnIndex + 1);
                                if (colValue != null)
                                	colValue = colValue.replace("\0", String.valueOf(MigrationToolkit.nullReplacementChar()));
                                insertStmt.setObject(resultSetColumnIndex + 1, colValue, Types.OTHER);
                            }
                            else
                            {
                                String lastField = null;
                                // Oracle XML can come back as a CLOB object, so it is read through
                                // MTKData. Any other non-null object is read as text with
                                // toString.
                                if (sourceDBType == DATABASE_TYPE.ORACLE && column.getDataType() == Column.DataType.XML)
                                {
                                    Object val = rs.getObject(resultSetColumnIndex + 1);
                                    if (val != null)
                                    {
                                        if (val instanceof CLOB)
                                        {
                                            lastField = MTKData.readOraCLOBValue(val);
                                        }
                                        else
                                        {
                                        	lastField =  val.toString();
                                        }
                                    }
                                }
                                else
                                {
                                	lastField = rs.getString(resultSetColumnIndex + 1);
                                }
                                insertStmt.setObject(resultSetColumnIndex + 1, lastField != null ? lastField.replaceAll("\0", "") : null, Types.OTHER);
                            }
                            break;

                        case FLOAT:
                            // This first read exists only so that wasNull can be checked. The
                            // value is read again when it is bound. The same two-step pattern
                            // repeats in the numeric cases below.
                            rs.getDouble(resultSetColumnIndex + 1);
                            if (!rs.wasNull())
                            {
                                insertStmt.setDouble(resultSetColumnIndex + 1, rs.getDouble(resultSetColumnIndex + 1));
                            }
                            else
                            {
                                insertStmt.setNull(resultSetColumnIndex + 1, Types.FLOAT);
                            }
                            break;

                        case INTEGER:
                            int precision = column.getPrecision();
                            // A long holds every 18-digit number but not every 19-digit one, so
                            // precision 1 to 18 uses getLong. Precision 0, a negative value or
                            // more than 18 (for example 20) uses BigDecimal.
                            if(precision<=0 || precision>18)
                            {
                            	rs.getBigDecimal(resultSetColumnIndex + 1);
                            	if(column.getTargetDBCustomDataType() != null && column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN)
                            	{
                            		if (rs.wasNull())
                            	    {
                            			insertStmt.setNull(resultSetColumnIndex + 1, Types.OTHER);
                            	    }
	                            	else
	                            	{
	                            		// For a boolean target, any non-zero number becomes true.
	                            		// So 0 gives false, while 5 or -1 give true, and SQL NULL
	                            		// stays NULL.
	                            		insertStmt.setObject(resultSetColumnIndex+1, rs.getBigDecimal(resultSetColumnIndex + 1)
	                            				.compareTo(BigDecimal.ZERO) != 0);
	                            	}
                            	}
                            	else
                            	{
                            		if (!rs.wasNull())
                                	{
                                		insertStmt.setBigDecimal(resultSetColumnIndex + 1, rs.getBigDecimal(resultSetColumnIndex + 1));
                                	}
	                            	else
	                            	{
	                            		insertStmt.setNull(resultSetColumnIndex + 1, Types.NUMERIC);
	                            	}
                            	}
                            }
                            else
                            {
                            	rs.getLong(resultSetColumnIndex + 1);
                            	if(column.getTargetDBCustomDataType() != null && column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN)
                            	{
                            		if (rs.wasNull())
                            	    {
                            			insertStmt.setNull(resultSetColumnIndex + 1, Types.OTHER);
                            	    }
	                            	else
	                            	{
	                            		// The long path follows the same boolean rule: 0 maps to
	                            		// false and any other value to true.
	                            		insertStmt.setObject(resultSetColumnIndex+1, (rs.getLong(resultSetColumnIndex + 1) != 0));
	                            	}
                            	}
                            	else
                            	{
                            		if (!rs.wasNull())
                            		{
	                            		insertStmt.setLong(resultSetColumnIndex + 1, rs.getLong(resultSetColumnIndex + 1));
                            		}
	                            	else
	                            	{
	                            		insertStmt.setNull(resultSetColumnIndex + 1, Types.INTEGER);
	                            	}
                            	}
                            }
                            break;
                        case NUMERIC:
                        case BINARY_FLOAT:
                        case SERIAL:
			            case SMALLSERIAL:
			            case BIGSERIAL:
                            // Real and binary-float columns are copied as float, and double
                            // columns as double. Everything else, including the serial types, goes
                            // through BigDecimal with the same boolean-target rule as INTEGER.
                            if (column.isReal() || column.isBinaryFloat() )
                            {
                            	rs.getFloat(resultSetColumnIndex + 1);
                            	if (!rs.wasNull())
                            	{
                            		insertStmt.setFloat(resultSetColumnIndex + 1, rs.getFloat(resultSetColumnIndex + 1));
                            	}
                            	else
                            	{
                            		insertStmt.setNull(resultSetColumnIndex + 1, Types.FLOAT);
                            	}
                            }
                            else if (column.isDouble())
                            {
                            	rs.getDouble(resultSetColumnIndex + 1);
                            	if (!rs.wasNull())
                            	{
                            		insertStmt.setDouble(resultSetColumnIndex + 1, rs.getDouble(resultSetColumnIndex + 1));
                            	}
                            	else
                            	{
                            		insertStmt.setNull(resultSetColumnIndex + 1, Types.DOUBLE);
                            	}
                            }
                            else
                            {
                            	rs.getBigDecimal(resultSetColumnIndex + 1);
                            	if(column.getTargetDBCustomDataType() != null && column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN)
                            	{
                            		if (rs.wasNull())
                            	    {
                            			insertStmt.setNull(resultSetColumnIndex + 1, Types.OTHER);
                            	    }
	                            	else
	                            	{
	                            		insertStmt.setObject(resultSetColumnIndex+1, rs.getBigDecimal(resultSetColumnIndex + 1)
	                            				.compareTo(BigDecimal.ZERO) != 0);
	                            	}
                            	}
                            	else
                            	{
                            		if (!rs.wasNull())
                                	{
                                		insertStmt.setBigDecimal(resultSetColumnIndex + 1, rs.getBigDecimal(resultSetColumnIndex + 1));
                                	}
	                            	else
	                            	{
	                            		insertStmt.setNull(resultSetColumnIndex + 1, Types.NUMERIC);
	                            	}
                            	}
                            }
                            break;

                        case TIME:
                        	// The time is sent as text typed OTHER, so the server parses it into
                        	// the target column's type.
                        	insertStmt.setObject(resultSetColumnIndex+1, rs.getString(resultSetColumnIndex+1), Types.OTHER);
                        	break;
                        case TIMESTAMP:
                        case DATE:
                            // The same GMT calendar is used to read and to bind the value. This
                            // keeps the field values from shifting with the JVM's default time
                            // zone.
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            Timestamp tsColValue = rs.getTimestamp(resultSetColumnIndex + 1, cal);
                            insertStmt.setTimestamp(resultSetColumnIndex + 1, tsColValue, cal);
                            break;

                        case BYTEA:
                            if (null != targetDBCustomDataType)
                            {
                                setInsertStatementForTargetDbCustomDataTableData(insertStmt, rs, (resultSetColumnIndex + 1), targetDBCustomDataType, true, false);
                            }
                            else if (column.isBlob())
			    {
                                // processBlob returns the next free fisIndex. The value is stored
                                // here so the next BLOB value in the batch gets a new slot.
                                fisIndex = redwoodLobHandler.processBlob(rs, resultSetColumnIndex, fileNamePrefix,
						    table.getPartNumber(), fisIndex, arrFis, insertStmt, sourceDBType);
			    }
                            else
                            {
                                // Values that are neither custom-typed nor BLOB are read fully
                                // into memory. Their byte count is added to lastMigratedDataSize.
                                byte[] bytes = rs.getBytes(resultSetColumnIndex + 1);
                                if (bytes != null)
                                {
                                	lastMigratedDataSize += bytes.length;
                                    // The stream is kept in arrBis until the batch is executed,
                                    // and the cleanup loop then closes it.
                                    arrBis[bisIndex] = new ByteArrayInputStream(bytes);
                                    insertStmt.setBinaryStream(resultSetColumnIndex + 1, arrBis[bisIndex++], bytes.length);
                                }
                                else
                                {
                                    insertStmt.setNull(resultSetColumnIndex + 1, Types.BINARY);
                                }
                            }
                            break;
                        case INTERVAL:
                            PGInterval pgInterval = null;
                            // Empty (null) interval text leaves pgInterval null, so setObject
                            // binds NULL. Non-null text is rebuilt by getPGIntervalObject.
                            String intervalValue = rs.getString(resultSetColumnIndex + 1);
                            if (intervalValue != null)
                            {
                                pgInterval = getPGIntervalObject(intervalValue, sourceDBType);
                                lastMigratedDataSize += pgInterval.toString().getBytes().length;
                            }
                            insertStmt.setObject(resultSetColumnIndex + 1, pgInterval);
                            break;
                        case BOOLEAN:
                            // getBoolean returns false for SQL NULL, so wasNull separates a real
                            // false from NULL.
                            boolean colValue = rs.getBoolean(resultSetColumnIndex + 1);
                            if(rs.wasNull())
                            	insertStmt.setNull(resultSetColumnIndex + 1, Types.BOOLEAN);
            	            else
            	            	insertStmt.setBoolean(resultSetColumnIndex + 1, colValue);
                            break;
                        case MONEY:
                            // The money text is parsed by PGmoney into a double. It is then bound
                            // as a numeric value, and NULL stays a numeric NULL.
                            String moneyValue = rs.getString(resultSetColumnIndex + 1);
                            if (moneyValue != null)
                                insertStmt.setBigDecimal(resultSetColumnIndex + 1, new BigDecimal(new PGmoney(moneyValue).val));
                            else
                                insertStmt.setNull(resultSetColumnIndex + 1, Types.NUMERIC);
                            break;
                        case OID:
                        	insertStmt.setObject(resultSetColumnIndex + 1, rs.getObject(resultSetColumnIndex + 1));
                            break;
                        case GEOMETRIC:
                        case NETWORKADDRESS:
                        case BITSTRING:
                        case RANGE_TYPES:
                        case GUID:
                        case LSN:
                        case TS_TYPES:
                        	// These types are passed as text typed OTHER, so the server parses
                        	// their literal forms.
                        	insertStmt.setObject(resultSetColumnIndex+1, rs.getString(resultSetColumnIndex+1), Types.OTHER);
                        	break;
                        case OTHER:
                            // text-search and snapshot types pass the driver object as-is. An
                            // array column is rebuilt with the custom target type name if there is
                            // one, or else the column's base type. Anything else is treated as a
                            // Struct and sent as a composite row literal.
                            if (column.getDataTypeString().equalsIgnoreCase("TSQUERY")
                                    || column.getDataTypeString().equalsIgnoreCase("TSVECTOR")
					                || column.getDataTypeString().equalsIgnoreCase("TXID_SNAPSHOT"))
                            {
                                insertStmt.setObject(resultSetColumnIndex + 1, rs.getObject(resultSetColumnIndex + 1), Types.OTHER);
                            }
                            else if (rsMetaData.getColumnType(resultSetColumnIndex + 1) == Types.ARRAY)
                            {
                            	mapToPGArray(rs, resultSetColumnIndex, insertStmt, (targetDBCustomDataType != null) ? targetDBCustomDataType.toString() : column.getBaseDataTypeStr());
                            }
                            else
                            {
                            	insertStmt.setObject(resultSetColumnIndex+1, convertToPGObjectTypeFormat(rs.getObject(resultSetColumnIndex+1)),Types.OTHER);
                            }
                            break;
                        case USERDEFINED:
                            insertStmt.setObject(resultSetColumnIndex + 1, rs.getString(resultSetColumnIndex + 1), Types.OTHER);
                            break;
                	 	default:
                            // Any data type not listed above stops the load. The outer catch then
                            // rolls back the open batch.
                            throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
                                    ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(),
                                    ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));
                    }
                }
                // batch the insert
                insertStmt.addBatch();
                // rowsBatched counts every row read, including rows in batches that later fail.
                // Only the modulo below uses it to find batch boundaries.
                rowsBatched++;

                // execute batch
                if ((rowsBatched % batchSize) == 0)
                {

                    // After a batch succeeds, the shared control data is checked for a failure in
                    // another part of the same table. If one failed, this part is marked failed
                    // and an MTKException is thrown.
                    try
                    {
                        insertStmt.executeBatch();
                        lastBatchFailure = false;
                        MigrationToolkit.logMessage("["  + table.getFullNameWithPartNumber() + "] " +
                                ResourceHandler.getValue("INFO_MIGRATED_ROWS", rowsBatched));
                        if(table.getControlData().isTablePartFailed())
                        {
                            table.dataLoadFailed();
                            String[] rbParameters = {table.getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, false, true)};
                            throw new MTKException(ErrorCodes.getMessage(ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED, rbParameters));
                        }
                    }
                    catch (SQLException | RuntimeException ex)
                    {
                        // The driver's chained next exception usually holds the server-side reason
                        // for a failed batch. It is logged whenever it is present.
                        MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
                                ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex);
                        Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
                        if (ex instanceof SQLException && ((SQLException) ex).getNextException() != null)
                        {
                            Utility.logBadSQL(mtke);
                            Utility.getLogger().warn(ErrorCodes.Code.ERR_DATA_LOADING.getMTKCode() + ((SQLException) ex).getNextException().getMessage());
                        }

                        Utility.getLogger().error("Stack Trace:", mtke);

                        MigrationToolkit.incrementFailureCount();
                        table.incrementBatchFailureCount();
                        lastBatchFailure = true;
                    } 
                    // The batch is cleared and committed whether or not it failed. The failed rows
                    // are dropped, and the next batch starts a new transaction.
                    insertStmt.clearBatch();

                    // commit data
                    targetConn.commit();

                    // Only a successful full batch adds batchSize. With batchSize 100, three good
                    // batches and one failed one give 300.
                    if(!lastBatchFailure)
                    {
                    	committedRowCount += batchSize;
                    }

                    /* Close the LOB streams of this batch and delete their temporary data files */
                    for(int i=0; i<arrFis.length; i++)
                    {
                        // Slot i's temporary file name is rebuilt from the prefix, the part number
                        // and i, so the file can be deleted once its stream is closed.
                        if (arrFis[i] != null)
                        {
                            arrFis[i].close();
                            new File (Utility.getTempPath()+"mtk_blobdata" + "_" +
                                    fileNamePrefix + "_" + table.getPartNumber() + "_" + i).delete();
                            arrFis[i] = null;
                        }
                        if (arrBis[i] != null)
                        {
                        	arrBis[i].close();
                        	arrBis[i] = null;
                        }
                    }

                    for(int i=0; i<arrBr.length; i++)
                    {
                        if(arrBr[i] != null)
                        {
                            arrBr[i].close();
                            new File (Utility.getTempPath()+"mtk_clobdata" + "_" +
                            		fileNamePrefix + "_" + table.getPartNumber() + "_" + i).delete();
                            arrBr[i] = null;
                        }
                    }
                    // All three indices go back to 0, so the next batch fills its slots from the
                    // start.
                    fisIndex = 0;
                    bisIndex = 0;
                    brIndex = 0;
                    // close file
                    if (fos != null)
                    	fos.close();
                }
            }

            // flush the batch
            int lastBatchCmdCount[] = null;
            // Flushes the rows left over after the last full batch. If rowsBatched was an exact
            // multiple of batchSize, the batch is empty. A zero-length result then adds nothing.
            try
            {
                lastBatchCmdCount = insertStmt.executeBatch();
                lastBatchFailure = false;
                if(lastBatchCmdCount.length>0)
                {
                	// The leftover count is rowsBatched modulo batchSize. With 250 rows and
                	// batchSize 100, this adds 50, for a total of 250.
                	committedRowCount += ((rowsBatched % batchSize) == 0) ? batchSize : (rowsBatched % batchSize);
                    MigrationToolkit.logMessage("["  + table.getFullNameWithPartNumber() + "] " + ResourceHandler.getValue("INFO_MIGRATED_ROWS",committedRowCount));
                }
            }
            catch (SQLException | RuntimeException ex)
            {
                MTKException mtke = new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",
                        ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex);
                Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
                Utility.logBadSQL(mtke);
                if (ex instanceof SQLException && ((SQLException) ex).getNextException() != null)
                {
                    Utility.getLogger().warn(ErrorCodes.Code.ERR_DATA_LOADING.getMTKCode() + ((SQLException) ex).getNextException().getMessage());
                }

                Utility.getLogger().error("Stack Trace:", mtke);

                MigrationToolkit.incrementFailureCount();
                table.incrementBatchFailureCount();
                lastBatchFailure = true;
            }

            // The last batch has no explicit commit. Under JDBC, turning autocommit back on
            // commits the open transaction.
            insertStmt.clearBatch();

            // commit data
            targetConn.setAutoCommit(true);

            // The target table's indexes are rebuilt through the retry handler. A failure is only
            // logged as a warning, so the row count is still returned.
            try
            {
                // rebuild the indexes of the target table
                connRetryHandler.execute(() -> {
                    try (Statement destStmt = targetConn.getConnection().createStatement())
                    {
                        destStmt.execute("REINDEX TABLE " + table.getTargetSchemaQualifiedName());
                    }
                });
            }
            catch (Exception ex)
            {
                Utility.getLogger().warn(ex.getMessage());
            }
        }
        catch (SQLException sqle)
        {
            // roll back changes and throw
            targetConn.rollback();
            // The chained next exception is thrown in place of the outer one when it exists, since
            // it usually carries the server's message.
            throw (sqle.getNextException() != null ? sqle.getNextException() : sqle);
        }
        catch (MTKException | IOException | RuntimeException ex)
        {
            // roll back changes and throw
            targetConn.rollback();
            // Rows from batches committed before the failure stay in the target. Only the current
            // uncommitted batch is rolled back.
            throw ex;
        }
        finally
        {

            // This cleanup covers an exit in the middle of a batch. It closes any LOB streams and
            // deletes any temporary files still in their slots.
            for(int i=0; i<arrFis.length; i++)
            {
                if (arrFis[i] != null)
                {
                    closeInputStream(arrFis[i]);
                    new File (Utility.getTempPath()+"mtk_blobdata" + "_" +
                            fileNamePrefix + "_" + table.getPartNumber() + "_" + i).delete();
                }
                if (arrBis[i] != null)
                {
                	closeInputStream(arrBis[i]);
                    arrBis[i] = null;
                }
            }

            for(int i=0; i<arrBr.length; i++)
            {
                if(arrBr[i] != null)
                {
                    closeReader(arrBr[i]);
                    new File (Utility.getTempPath()+"mtk_clobdata" + "_" +
                            fileNamePrefix + "_" + table.getPartNumber() + "_" + i).delete();
                }
            }
            if (fos != null)
            	closeOutputStream(fos);

            try
            {
            	// Each step here can fail without stopping the rest. Errors are only logged, so
            	// the source connection is still restored below.
            	targetConn.setAutoCommit(true);
            	Utility.setPGIdleInTransactionSessionTimeout(targetConn.getConnection(), 0);
                if (insertStmt != null)
                	insertStmt.close();
            }
            catch (Exception ex)
            {
                Utility.getLogger().error(ex.getMessage());
            }

            // srcDBConn is set only when autocommit was changed above, so the saved mode is
            // restored only in that case.
            if ((srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection) && srcDBConn != null)
            {
            	srcConn.setAutoCommit(defaultAutoCommitMode);
            }
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeStatement(sourceStmt);
        }

        return committedRowCount;
	}

    private void mapToPGArray(ResultSet rs, int resultSetColumnIndex, PreparedStatement insertStmt, String targetPGType) throws SQLException
    {
        // An SQL NULL array binds Types.ARRAY NULL. A non-null array's elements are taken as
        // Object[] and rebuilt on the target connection under targetPGType.
        Array arrObj = rs.getArray(resultSetColumnIndex + 1);
        Object[] arrItems = arrObj != null ? (Object[])arrObj.getArray() : null;

        if (arrItems != null)
        {
            // The array is created on the target connection so the driver can send it as the named
            // PostgreSQL element type.
            Array pgArrItems = targetConn.getConnection().createArrayOf(targetPGType, arrItems);
            insertStmt.setArray(resultSetColumnIndex + 1, pgArrItems);
        }
        else
        {
            insertStmt.setNull(resultSetColumnIndex + 1, Types.ARRAY);
        }
    }

	/**
	 * Returns the number of rows inserted. Each row becomes a literal INSERT run on its own
	 * statement, and this method does not change the target's autocommit mode. The first failing
	 * row throws out of the method after finally. Rows inserted before it are left as the target
	 * connection's commit mode leaves them.
	 */
	@Override
	public long setTableDataInSafeMode(final Table table, final DATABASE_TYPE sourceDBType, final DATABASE_TYPE targetDBType)
	throws SQLException, MTKException
	{
		Statement insertStmt = null;
		Statement sourceStmt = null;
		Statement destStmt=null;
		ResultSet rs = null;
		StringBuffer insertColStr = new StringBuffer();
		StringBuilder insertStr = new StringBuilder();
		Connection srcDBConn = null;
		boolean defaultAutoCommitMode = false;
		int rowCount;

		try
		{
			// This uses the same OVERRIDING SYSTEM VALUE rule as setTableData, so identity values
			// from the source are kept.
			boolean hasIdentityAlwaysColumn = table.hasColumnType(ColumnType.IDENTITY_ALWAYS);
			insertColStr.append("INSERT INTO ").append(table.getTargetSchemaQualifiedName())
			             .append(convertTableObjColumnList(table))
			             .append(hasIdentityAlwaysColumn ? " OVERRIDING SYSTEM VALUE VALUES (" : " VALUES (");

			insertStmt = targetConn.getConnection().createStatement();

			// Several parts of one table can run at once. Locking on their shared control data and
			// setting the flag means only the first part to get here truncates the table.
			if (MigrationToolkit.isTruncateBeforeLoad())
			{
				synchronized(table.getControlData())
				{
					if (!table.getControlData().isDataTruncated())
					{
						destStmt = targetConn.getConnection().createStatement();
						destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaQualifiedName());
						table.getControlData().setDataTruncated(true);
					}
				}
			}
			sourceStmt = srcConn.getConnection().createStatement();

			// As in setTableData, a PostgreSQL-family source turns autocommit off with a fetch
			// size of 100, and the saved mode is restored in finally.
			if (srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection)
            {
                srcDBConn = srcConn.getConnection();
                defaultAutoCommitMode = srcDBConn.getAutoCommit();
                srcConn.setAutoCommit(false);
                sourceStmt.setFetchSize(100);
            }

			// The database type is passed to the select SQL only when statistics generation is on.
			if(MigrationToolkit.getInstance().getGenStats())
			{
			rs = sourceStmt.executeQuery(
	    			table.getSelectSQL(sourceDBType));
			}
			else
			{
				rs = sourceStmt.executeQuery(
		    			table.getSelectSQL());

			}

			rowCount = 0;
			while (rs.next())
			{
				// The buffer is emptied and refilled with the fixed prefix for each row, so each
				// row's values start after "VALUES (".
				insertStr.setLength(0);
				insertStr.append(insertColStr);

				String separator = "";
				int resultSetColumnIndex = -1;
                String lastField = null;
                for (int i = 0; i < table.getColumns().size(); i++)
                {
                    Column column = table.getColumns().get(i);
                    if(column.isVirtualColumn())
                		continue;
                    resultSetColumnIndex++;
                    insertStr.append(separator);
                    switch(column.getDataType())
                    {
                    case BYTEA:
                        // bytea needs statistics generation to be on. Then the formatted value is
                        // wrapped in decode(..., 'hex'). Otherwise, and for null values, the
                        // literal null is inserted.
                        if(MigrationToolkit.getInstance().getGenStats())
            			{
            				lastField = MTKData.getLastField(sourceDBType, targetDBType, table, '\t', false, true, column, resultSetColumnIndex, rs);
		                            if (lastField == null)
		                                insertStr.append("null");
		                            else
                            insertStr.append("decode(" + lastField + ",'hex')");
            			}
                        else
                        	insertStr.append("null");
                        break;
                    default:
                        // MTKData.getLastField formats each value as a SQL literal. A null result
                        // becomes the unquoted word null.
                        lastField = MTKData.getLastField(sourceDBType, targetDBType, table, '\t', false, true, column, resultSetColumnIndex, rs);
		                if (lastField == null)
		                    lastField = "null";
		                insertStr.append(lastField);
                    break;
                    }
                    separator = ", ";

                }

				insertStr.append(")" );

				// Each statement holds a single row, so rowCount goes up once for each
				// executeUpdate that returns.
				insertStmt.executeUpdate( insertStr.toString());
				rowCount++;
			}
		}
		finally
		{
            if ((srcConn instanceof EnterpriseDBConnection || srcConn instanceof PGConnection) && srcDBConn != null)
            {
            	srcConn.setAutoCommit(defaultAutoCommitMode);
            }
			MTKConnection.closeStatement(insertStmt);
			MTKConnection.closeStatement(destStmt);
			MTKConnection.closeResultSet(rs);
			MTKConnection.closeStatement(sourceStmt);
		}

		return rowCount;
	}

	/**
	 * Splits an interval string into year, month, day, hour, minute and second, in that order.
	 * "2-6" gives {2, 6, 0, 0, 0, 0} and "-2-6" {-2, -6, 0, 0, 0, 0}. "3 04:05:06.789" gives
	 * {0, 0, 3, 04, 05, 6.789}, and "-3 04:05:06.789" gives {0, 0, -3, -04, -05, -6.789}. Input
	 * with neither '-' nor ':' gives all zeros.
	 */
	public static String[] convertToPGIntervalFormat(final String intervalValue)
    {
        // Any part the input does not supply stays "0". Input with neither '-' nor ':' comes back
        // as all zeros.
        String[] arrInterval = { "0", "0", "0" , "0", "0", "0" };

        // The year-month form has no ':'. The year-month parts need a second number after a '-'.
        // For example, "-5" leaves a single part, and reading yearMonthParts[1] throws an index
        // exception.
        if (intervalValue.indexOf('-') >=0 && !intervalValue.contains(":"))
        {
            // A leading minus sign applies to the years and the months.
            String sign = intervalValue.startsWith("-") ? "-" : "";
            String yearMonthParts[] = intervalValue.substring(sign.length()).split("-");
            arrInterval[0] = sign + yearMonthParts[0];
            arrInterval[1] = sign + yearMonthParts[1];
        }
        else if (intervalValue.contains(":"))
        {
            // For example, "3 04:05:06.789" splits into "3 04", "05" and "06.789". The first piece
            // is then split on the space into day and hour.
            String daySecondParts[] = intervalValue.split(":");
            // The day/time form needs a space between day and hour. Without it the split below
            // throws an index exception. Whole seconds have no fractional part.
            arrInterval[2] = daySecondParts[0].split(" ")[0];
            arrInterval[3] = daySecondParts[0].split(" ")[1];
            // The minus sign is checked in the day piece. For "-3 04:05:06.789" this gives hour
            // "-04", minute "-05" and seconds "-06.789".
            if(daySecondParts[0].indexOf("-")>=0)
            {
            	// When the day part carries a minus sign, the sign is copied onto the hours,
            	// minutes and seconds.
            	daySecondParts[0] = daySecondParts[0].replaceAll("-","");
                daySecondParts[1] = "-" + daySecondParts[1];
                arrInterval[3] = "-" + arrInterval[3];
                daySecondParts[2] = "-" + daySecondParts[2];
            }
            arrInterval[4] = daySecondParts[1];

            // sec and milliSec are used only when the fraction text begins with '-'. Otherwise the
            // seconds are parsed whole below.
            String sec = daySecondParts[2].contains(".") ? daySecondParts[2].substring(0, daySecondParts[2].indexOf(".")) : daySecondParts[2];

            String milliSec = daySecondParts[2].contains(".") ? daySecondParts[2].substring(daySecondParts[2].indexOf(".")+1) : "";
            double roundedSeconds = 0;

            if(milliSec.startsWith("-"))
            {
                roundedSeconds = Double.parseDouble("-."+milliSec.substring(1))/1000;
                roundedSeconds = Double.parseDouble(sec) + roundedSeconds;
            }
            else
            {
                // The whole seconds text, fraction included, is parsed. "06.789" gives 6.789 and
                // "-06.789" gives -6.789.
                roundedSeconds = Double.parseDouble(daySecondParts[2]);
            }

            // The seconds come back as Java double text, so "06" gives "6.0".
            arrInterval[5] = String.valueOf(roundedSeconds);
        }

        return arrInterval;
    }

    /**
     * PostgreSQL-family sources already produce interval text that PGInterval can parse directly.
     * Other sources are split first, and each part is parsed as a number, so "04" becomes 4 and
     * "-05" becomes -5.
     */
    private static PGInterval getPGIntervalObject(final String intervalValue, final DATABASE_TYPE sourceDBType)
    throws SQLException
    {
        if (sourceDBType.isPGFamily())
        {
            return new PGInterval(intervalValue);
        }
        else
        {
            // Years, months, days, hours and minutes must be whole numbers here. Only the seconds
            // may have a fraction, for example 6.789.
            String[] arrInterval = convertToPGIntervalFormat(intervalValue);
            return new PGInterval(Integer.parseInt(arrInterval[0]), Integer.parseInt(arrInterval[1]),
                    Integer.parseInt(arrInterval[2]), Integer.parseInt(arrInterval[3]),
                    Integer.parseInt(arrInterval[4]), Double.parseDouble(arrInterval[5]));
        }
    }

    /**
     * Fills each unit word from the split array. "2-6" gives "2 years 6 month 0 day 0 hour 0 mins
     * 0 secs".
     */
    public static String getPGIntervalString (final String intervalValue)
    {
        String[] arrInterval = convertToPGIntervalFormat(intervalValue);
        return arrInterval[0] + " years " + arrInterval[1] + " month " + arrInterval[2] + " day " +
        		arrInterval[3] + " hour " + arrInterval[4] + " mins " + arrInterval[5] + " secs";
    }

    /**
     * Builds a composite row literal from a Struct, which must be a Struct or the cast throws.
     * Attributes {"ab", 5, null} give ("ab",5,). An empty slot between commas reads as NULL, and
     * string attributes are left unquoted in offline migration, with a backslash before each
     * backslash, double quote, comma and parenthesis; quoted ones have their double quotes and
     * backslashes escaped with a backslash.
     */
    public static String convertToPGObjectTypeFormat(final Object objectValue)
    throws SQLException
    {
    	if (objectValue == null)
        {
    		return null;
        }
    	// getAttributes returns the attribute values in order. Each one becomes one
    	// comma-separated slot inside the parentheses.
    	Struct objStruct = (Struct)objectValue;
    	Object [] objStructAttrs = objStruct.getAttributes();
    	StringBuilder colValueStr = new StringBuilder("(");
		for (int index = 0; index < objStructAttrs.length; index++)
		{
			if (index > 0)
			{
				colValueStr.append(",");
			}
			// A null attribute appends nothing. So {"ab", null, 5} gives ("ab",,5), with an empty
			// middle slot.
			if(objStructAttrs[index] != null)
			{
				if (objStructAttrs[index] instanceof String)
				{
				    // In offline mode, x(y) becomes x\(y\). Online, a"b becomes "a\"b", wrapped in
				    // double quotes.
				    if(MigrationToolkit.getInstance().offlineMigration())
                        colValueStr.append(((String)objStructAttrs[index]).replaceAll("[\\\\\"(),]", "\\\\$0"));
                    else
                        colValueStr.append("\"").append(((String)objStructAttrs[index]).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
				}
				else
				{
				    // Non-string attributes are appended with their toString text. For example,
				    // the number 5 gives 5, with no quotes or escaping.
				    colValueStr.append(objStructAttrs[index]);
				}
			}
		}
		colValueStr.append(")");
    	return colValueStr.toString();
    }
}
