/*
 * Wraps a target connection for data loading. It keeps the connection and its underlying JDBC
 * connection, and sets the copy buffer size from the batch size given in megabytes. It also maps
 * the server's NLS_CHARACTERSET parameter to a Java charset name, for the two character sets it
 * recognises.
 */
package com.drararix.dbhandler.redwood;

import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKData;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.schema.metadata.Table;

import java.io.InputStream;
import java.sql.SQLException;

public class Data extends MTKData {

    public Data(IMTKConnection conn, int cpBatchSize) {
        super();
        this.conn = conn;
        this.dbConn = conn.getConnection();

        // A cpBatchSize of 0 leaves MaxBufferSize as the superclass set it. Any other value counts
        // as megabytes: 8 gives 8 * 1024 * 1024 = 8388608 bytes. The product is an int, so it
        // stays in range only up to 2047.
        if (cpBatchSize != 0) {
            this.MaxBufferSize = (1024 * 1024 * cpBatchSize);
        }

        try {
            // Any other character set, or a null value, leaves sourceDBNamedCharSet as the
            // superclass set it. If the lookup fails, only a warning is logged and construction
            // goes on.
            String nlsCharacterSet = conn.getDBServerParamValue("NLS_CHARACTERSET");

            if (nlsCharacterSet != null) {
                if (nlsCharacterSet.equalsIgnoreCase("WE8ISO8859P15")) {
                    sourceDBNamedCharSet = "ISO-8859-15";
                } else if (nlsCharacterSet.equalsIgnoreCase("US7ASCII")) {
                    sourceDBNamedCharSet = "US-ASCII";
                }
            }

        } catch (SQLException sqle) {
            Utility.getLogger().warn(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + sqle.getMessage());
        }
    }

    @Override
    public void setTableData(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table, InputStream pis, char copyDelimiter, ConnectionRetryHandler connRetryHandler) {

    }

    @Override
    public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate, int partNumber) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void initDBLinkOraCopyStmt() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void disConnectDBlinkOra() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
