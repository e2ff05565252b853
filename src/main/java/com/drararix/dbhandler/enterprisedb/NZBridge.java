package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.dbhandler.postgresql.PGBridge;
import com.drararix.i18n.ResourceHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Table;
import org.postgresql.util.PGInterval;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/** 
 * The class is responsible for providing data migration features
 * from Netezza to PostgreSQL.
 */
public class NZBridge extends PGBridge
{

    /**
     * Class Constructor. Save supplied database connection object.
     * 
     * @param srcConn   Source database connection.
     * @param targetConn    Destination database connection.
     * @param connRetryHandler  Connection retry handler.
     */
	public NZBridge(IMTKConnection srcConn, IMTKConnection targetConn, ConnectionRetryHandler connRetryHandler)
    {
        super(srcConn, targetConn, connRetryHandler);
    }
    
    /**
     * Fetches data of a single table and inserts into corresponding table in EDBAS database.
     * 
     * @param   table   Table object.
     * @param   batchSize   Batch size.
     * @param   sourceDBType   Source database type.
     * @param   targetDBType   Destination database type.
     * @param   truncLoad   Truncate table before loading.
     * @throws  SQLException If database connection fails or invalid connection object passed.
     * @throws  MTKException If invalid data type found in table.
     */
    @Override
	public long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, boolean truncLoad)
    throws SQLException, MTKException, IOException
    {
        // Init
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
        FileInputStream[] arrFis = new FileInputStream[table.getLargeObjectsColumnCount() * batchSize];
        BufferedReader[] arrBr = new BufferedReader[table.getCLOBColumnCount() * batchSize];
        int i = 0, rowsBatched = 0, fisIndex = 0, brIndex = 0;

        // Initialize the array elements
        for (i = 0; i < arrFis.length; i++) arrFis[i] = null;
        for (i = 0; i < arrBr.length; i++) arrBr[i] = null;
        
        String fileNamePrefix = Utility.getValidFileNamePrefixFor(table.getParentSchema().getName(), table.getName());
        
        try {
            targetConn.setAutoCommit(false);

            // Create prepared statement to insert data into destination database.
            insertStr = "INSERT INTO " + table.getTargetSchemaQualifiedName() + convertTableObjColumnList(table) + " VALUES (";
            for (i = 0; i < table.getColumns().size(); i++){
                insertStr += "?";
                if (i < table.getColumns().size() - 1) insertStr += ", ";	    	    	    
            }
            insertStr += ");";            	    
            insertStmt = targetConn.getConnection().prepareStatement(insertStr);            
	    
            // truncate the target table if required.
            if (truncLoad)
            {
                synchronized (table.getControlData()) {
                    if (!table.getControlData().isDataTruncated()) {
                        destStmt = targetConn.getConnection().createStatement();
                        // truncate to make sure the table is empty
                        // truncate is not possible if partitions are distributed amongst more than one table.
                        if (!table.isPartitioned() || MigrationToolkit.isMemberOfPartitionTableList(table))
                            destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaFullyQualifiedName(MTKConstants.DATABASE_TYPE.ORACLE, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false));
                        else // delete 
                            destStmt.execute("DELETE FROM " + table.getTargetSchemaFullyQualifiedName(MTKConstants.DATABASE_TYPE.ORACLE, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false));
                        targetConn.commit();                        
                        table.getControlData().setDataTruncated(true);
                    }
                }                    
            }
            
            // Create statement and retrieve data from source table
            sourceStmt = srcConn.getConnection().createStatement();            
            rs = sourceStmt.executeQuery(table.getSelectSQL());            
            
            while (rs.next())
            {				    		    		    		
                for(i = 0; i < table.getColumns().size(); i++)
                {
                    Column column = table.getColumns().get(i);
                    switch (table.getColumns().get(i).getDataType())
                    {
                        case VARCHAR:
                        case NVARCHAR:
                        case ROWID:
                        case TEXT:
                            if(column.isClob() || column.isNClob())
                            {
                                CLOB clob = ((OracleResultSet)rs).getCLOB(i + 1);
                                if (clob != null){ 
                                    long clobLength = clob.length();
                                    lastMigratedDataSize += clobLength;
                                    Reader creader = clob.getCharacterStream(); 
                                    int size = clob.getBufferSize();
                                    char[] buffer = new char[size];
                                    File clobFile = new File(Utility.getTempPath()+"mtk_clobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+brIndex);
                                    BufferedWriter cbw = new BufferedWriter(new FileWriter(clobFile, StandardCharsets.UTF_8));
                                    
                                    int length = -1;
                                    while ((length = creader.read(buffer)) != -1) {
                                        cbw.write(buffer, 0, length);
                                    }
                                    creader.close();
                                    cbw.close();
                                    if(clobLength > 0){
                                        arrBr[brIndex] = new BufferedReader(new FileReader(clobFile, StandardCharsets.UTF_8));
                                        insertStmt.setCharacterStream(i + 1, arrBr[brIndex++], (int)clobFile.length());
                                    }else{
                                        insertStmt.setNull(i + 1, Types.CLOB);
                                    }
                                }else{
                                    insertStmt.setNull(i + 1, Types.CLOB);
                                }
                            } // CLOB and NCLOB are streamed through a temporary file.
                            else
                            {
                                if (MigrationToolkit.replaceNullChar()) {
                                    String colValue = rs.getString(i + 1);
                                    if (colValue != null) {
                                        // Replace NULL characters with the configured replacement character.
                                        colValue = colValue.replace("\u0000", String.valueOf(MigrationToolkit.nullReplacementChar()));
                                        insertStmt.setString(i + 1, colValue);
                                    }
                                    else
                                        insertStmt.setNull(i + 1, Types.VARCHAR);
                                }
                                else{
                                	insertStmt.setString(i + 1, rs.getString(i+1));
                                }
                            }                            
                            break;

                        case FLOAT:
                            if (rs.getObject(i+1) != null){
                            	insertStmt.setDouble(i + 1, rs.getDouble(i+1));
                            }
                            else
                                insertStmt.setNull(i + 1, Types.FLOAT);                            
                            break;

                        case INTEGER:
                        case NUMERIC:
                        case SERIAL:
                        case SMALLSERIAL:
                        case BIGSERIAL:  	    		    	    	    		
                            Object objVal = rs.getObject(i+1);
                            if (column.isReal()){
                                if (objVal != null) insertStmt.setFloat(i+1, rs.getFloat(i+1));
                                else insertStmt.setNull(i+1, Types.FLOAT);
                            }else if (column.isDouble()){
                                if (objVal != null) insertStmt.setDouble(i+1, rs.getDouble(i+1));
                                else insertStmt.setNull(i+1, Types.DOUBLE);
                            }else{
                                if (objVal != null) insertStmt.setBigDecimal(i+1, rs.getBigDecimal(i+1));
                                else insertStmt.setNull(i+1, Types.NUMERIC);
                            }
                            break;

                        case DATE:
                        case TIMESTAMP:
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));                            
                            insertStmt.setTimestamp(i+1, rs.getTimestamp(i+1, cal), cal);
                            break;											

                        case BYTEA:
                            if(column.isBlob())
                            {
                                BLOB blob = ((OracleResultSet)rs).getBLOB(i + 1);
                                if (blob != null) { 
                                    long blobLength = blob.length();
                                    lastMigratedDataSize += blobLength;
                                    InputStream bis = blob.getBinaryStream(); 
                                    int size = blob.getBufferSize();
                                    byte[] buffer = new byte[size];
                                    File blobFile = new File(Utility.getTempPath()+"mtk_blobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+fisIndex);
                                    FileOutputStream bos = new FileOutputStream(blobFile);
                                    
                                    int length = -1;
                                    while ((length = bis.read(buffer)) != -1) {
                                      bos.write(buffer, 0, length);
                                    }
                                    
                                    bis.close();
                                    bos.close();
                                    
                                    if(blobLength > 0){                                        
                                        arrFis[fisIndex] = new FileInputStream(blobFile);
                                        insertStmt.setBinaryStream(i + 1, arrFis[fisIndex++], (int)blobFile.length());
                                    }else{
                                        insertStmt.setNull(i + 1, Types.BINARY);
                                    }
                                }else{
                                    insertStmt.setNull(i + 1, Types.BINARY);
                                }
                            }else{
                                byte[] b = rs.getBytes(i + 1);
                                if (b != null) {
                                    lastMigratedDataSize += b.length;
                                    // bytea data is written to a temporary file and streamed from there
                                    f = new File(Utility.getTempPath()+"mtk_blobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+fisIndex);
                                    fos = new FileOutputStream(f);
                                    fos.write(b);
                                    fos.close();
                                    arrFis[fisIndex] = new FileInputStream(f);
                                    insertStmt.setBinaryStream(i + 1, arrFis[fisIndex++], (int)f.length());
                                }else{
                                    insertStmt.setNull(i + 1, Types.BINARY);
                                }
                            }
                            break;                        

                        case INTERVAL:
                            PGInterval pgInterval = null;
                            String intervalValue = rs.getString(i+1);
                            if (intervalValue != null) {
                                pgInterval = convertToPGIntervalFormat(intervalValue);
                                lastMigratedDataSize += pgInterval.toString().getBytes().length;
                            }
                            insertStmt.setObject(i + 1, pgInterval);
                            break;

                        default:
                            throw new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));
                    }
                }
                
                insertStmt.addBatch();
                rowsBatched++;
                // execute batch insert
                if ( (rowsBatched % batchSize) == 0 ) {
                    try {
                        insertStmt.executeBatch();
                        lastBatchFailure = false;
                        Utility.getLogger().info("["+table.getFullNameWithPartNumber()+"] "+ResourceHandler.getValue("INFO_MIGRATED_ROWS", rowsBatched));
                        
                        if (table.getControlData().isTablePartFailed()) {
                            table.dataLoadFailed();
                            String[] rbParameters = new String[] {table.getTargetSchemaFullyQualifiedName(
                                    sourceDBType, targetDBType, false, true)};
                            throw new MTKException(ErrorCodes.getMessage(ErrorCodes.Code.ERR_TABLE_LOADER_THREAD_FAILED, rbParameters));
                        }
                    }// try
                    catch (SQLException | RuntimeException ex) {
                        MTKException mtke = (new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex));
                        Utility.logBadSQL(mtke);
                        Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
                        Utility.getLogger().error("Stack Trace:", mtke);
                        MigrationToolkit.incrementFailureCount();
                        table.incrementBatchFailureCount();
                        lastBatchFailure = true;
                    }

                    insertStmt.clearBatch();
                    targetConn.commit();
                    if(!lastBatchFailure)
                        committedRowCount += batchSize;

                    // Close the streams and delete their temporary files.
                    for(int index = 0; index < arrFis.length; index++){
                        if(arrFis[index] != null){
                            arrFis[index].close();
                            (new File(Utility.getTempPath()+"mtk_blobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+index)).delete();
                            arrFis[index] = null;
                        }
                    }

                    for(int index = 0; index < arrBr.length; index++){
                        if(arrBr[index] != null){
                            arrBr[index].close();
                            (new File(Utility.getTempPath()+"mtk_clobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+index)).delete();
                            arrBr[index] = null;
                        }
                    }
                    fisIndex = 0;
                    brIndex = 0;
                }				    		    		    	    	    
            }// While Loop
            
            int lastBatchCmdCount[] = null;
            
            try {						    		    
                lastBatchCmdCount = insertStmt.executeBatch();
                lastBatchFailure = false;
                if (lastBatchCmdCount.length > 0) {
                    committedRowCount += (rowsBatched % batchSize == 0? batchSize : rowsBatched % batchSize);
                    Utility.getLogger().info("["+table.getFullNameWithPartNumber()+"] "+ ResourceHandler.getValue("INFO_MIGRATED_ROWS", committedRowCount));
                } // if
            } // try
            catch (SQLException | RuntimeException ex) {
                MTKException mtke = (new MTKException("setTableData(Table, int, DATABASE_TYPE, DATABASE_TYPE)",ErrorCodes.Code.ERR_DATA_LOADING.getKey(), ex.getMessage(), ex));
                Utility.logBadSQL(mtke);
                Utility.getLogger().warn(mtke.getMessage() + ", Skipping Batch");
                Utility.getLogger().error("Stack Trace:", mtke);
                MigrationToolkit.incrementFailureCount();
                table.incrementBatchFailureCount();
                lastBatchFailure = true;
            } 													

            insertStmt.clearBatch();
            targetConn.commit();

            // Close the streams and delete their temporary files.
            for(int index = 0; index < arrFis.length; index++){
                if(arrFis[index] != null){
                    arrFis[index].close();
                    (new File(Utility.getTempPath()+"mtk_blobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+index)).delete();
                }
            }

            for(int index = 0; index < arrBr.length; index++){
                if(arrBr[index] != null){
                    arrBr[index].close();
                    (new File(Utility.getTempPath()+"mtk_clobdata"+"_"+fileNamePrefix+"_"+table.getPartNumber()+"_"+index)).delete();
                }
            }           
        }// try bloc
        catch (SQLException sqle) {
            targetConn.rollback();
            throw sqle.getNextException() != null ? sqle.getNextException() : sqle;
        }
        catch (MTKException | IOException | RuntimeException ex) {           
            targetConn.rollback();           
            throw ex;
        }
        finally {
            targetConn.setAutoCommit(true);

            // Close statements.
            MTKConnection.closeStatement(insertStmt);
            MTKConnection.closeStatement(destStmt);            
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeStatement(sourceStmt);            
        }
        return committedRowCount;
    }// End of the data migration method.
    
    /**
     * Fetches data of a single table in safe mode and inserts into corresponding table in EDBAS database.
     * 
     * @param   table   Table object.
     * @param   sourceDBType   Source database type.
     * @param   targetDBType   Target database type.
     * @throws  SQLException If database connection fails or invalid connection object passed.
     * @throws  MTKException If invalid data type found in table.
     */
    @Override
    public long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType)
    throws SQLException, MTKException
    {
        // Init
        Statement insertStmt = null;
        Statement sourceStmt = null;
        Statement destStmt = null;
        ResultSet rs = null;
        StringBuffer insertColStr = new StringBuffer();
        StringBuilder insertStr = new StringBuilder();
        int rowCount;
        
        try {            
            insertColStr.append("INSERT INTO ").append(table.getTargetSchemaQualifiedName()).append(convertTableObjColumnList(table)).append(" VALUES (");

            insertStmt = targetConn.getConnection().createStatement(); 
            
            // truncate the target table if required.
            if (MigrationToolkit.isTruncateBeforeLoad()) {
                synchronized (table.getControlData()) {
                    if (!table.getControlData().isDataTruncated()) {
                        destStmt = targetConn.getConnection().createStatement();
                        destStmt.execute("TRUNCATE TABLE " + table.getTargetSchemaQualifiedName());
                        table.getControlData().setDataTruncated(true);                        
                    }                    
                }                    
            }

            // Create statement and retrieve data from source table
            sourceStmt = srcConn.getConnection().createStatement();
            
            rs = sourceStmt.executeQuery(table.getSelectSQL());
            
            rowCount = 0;
            while (rs.next())
            {				    		    		    		
                insertStr.setLength(0);
                insertStr.append(insertColStr);
                
                for (int i = 0; i < table.getColumns().size(); i++)
                {
                    if (i > 0) insertStr.append(", ");
                    if (rs.getObject(i+1) == null)
                        insertStr.append("null");
                    else
                        switch (table.getColumns().get(i).getDataType())
                        {
                            case VARCHAR:
                            case NVARCHAR:
                            case ROWID:
                            case TEXT:
                                // single quotes inside the value are doubled for the SQL literal
                                insertStr.append("'").append(rs.getString(i+1).replace("'", "''")).append("'");
                                break;

                            case FLOAT:
                            case INTEGER:
                            case NUMERIC:
                            case SERIAL:
                            case SMALLSERIAL:
                            case BIGSERIAL:
                                insertStr.append(rs.getBigDecimal(i+1));
                                break;

                            case DATE:
                                insertStr.append("'").append(rs.getDate(i+1)).append("'");
                                break;

                            case TIMESTAMP:
                                insertStr.append("'").append(rs.getString(i+1)).append("'");
                                break;

                            case BYTEA:
                                insertStr.append("null");
                                break;

                            case INTERVAL:
                                insertStr.append("'").append(rs.getString(i+1)).append("'");
                                break;

                            case TIME:
                                insertStr.append("'").append(rs.getTime(i+1)).append("'");
                                break;

                            default:
                                throw new MTKException("setTableDataInSafeMode(Table, DATABASE_TYPE, DATABASE_TYPE)", ErrorCodes.Code.ERR_INVALID_DATATYPE.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DATATYPE));
                        }
                }
                
                insertStr.append(")");                
                insertStmt.executeUpdate(insertStr.toString());
                rowCount++;
            }
        }
        finally {
            // Close statements.
            MTKConnection.closeStatement(insertStmt);
            MTKConnection.closeStatement(destStmt);
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeStatement(sourceStmt);            
        }

        return rowCount;
    }// end of method setTableDataInSafeMode
    
    /**
     * Converts the interval storage data to postgres interval format and return.
     * 
     * @param    intervalValue   Interval type value from Oracle DB.
     * @return   PGInterval
     * @throws   SQLException If the value is in none of the interval forms.
     */
    private PGInterval convertToPGIntervalFormat(String intervalValue) throws SQLException
    {
        PGInterval interval = null;
        if (intervalValue.indexOf('-') >= 0 && !intervalValue.contains(":")) {
            String[] yearMonthParts = intervalValue.split("-");
            double second = 0;
            interval = new PGInterval(Integer.parseInt(yearMonthParts[0]), Integer.parseInt(yearMonthParts[1]), 0, 0, 0, second);
        }
        else if (intervalValue.contains(":")) {            
            String[] daySecondParts = intervalValue.split(":");            
            String day = daySecondParts[0].split(" ")[0];
            String hour = daySecondParts[0].split(" ")[1];
            String min = daySecondParts[1];
            // Whole seconds have no fractional part.
            String sec = daySecondParts[2].contains(".") ? daySecondParts[2].substring(0, daySecondParts[2].indexOf(".")) : daySecondParts[2];
            String milliSec = daySecondParts[2].contains(".") ? daySecondParts[2].substring(daySecondParts[2].indexOf(".") + 1) : "";
            double roundedSeconds = 0;
            if (milliSec.startsWith("-")) {
                roundedSeconds = Double.parseDouble("-." + milliSec.substring(1)) / 1000;
                roundedSeconds = Double.parseDouble(sec) + roundedSeconds;
            }
            else {
                roundedSeconds = Double.parseDouble(daySecondParts[2]);
            }

            interval = new PGInterval(0, 0, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(min), roundedSeconds);
        }
        else {
            // Neither form, such as "3 days": the interval text as PostgreSQL writes it.
            interval = new PGInterval(intervalValue);
        }
        
        return interval;
    }  
}
