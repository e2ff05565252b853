package com.drararix.dbhandler.sqlserver;

import com.drararix.common.IMTKConnection;
import com.drararix.connection.handler.ConnectionRetryHandler;

/**
 * Bridge from EnterpriseDB sources to SQL Server; reuses the PGBridge behaviour unchanged.
 */
public class EDBBridge extends PGBridge {

    /**
     * Same arguments and behaviour as PGBridge; nothing EnterpriseDB-specific is added.
     */
    public EDBBridge(IMTKConnection srcConn, IMTKConnection targetConn, ConnectionRetryHandler connRetryHandler) {
        super(srcConn, targetConn, connRetryHandler);
    }
}
