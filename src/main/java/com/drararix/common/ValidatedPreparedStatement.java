/*
 * Wraps a PreparedStatement bound to one connection handler, so that a failed query or parameter
 * clear can reconnect, prepare the statement again and retry. Parameters are bound by an
 * ApplyParameters callback that executeQuery runs again before every attempt, because a newly
 * prepared statement has none. On an SQLException, handleException either rethrows it or returns
 * after preparing the statement again, and the caller's loop retries. The retry count lives in the
 * handler's attempts counter, so it is shared with any other user of the same handler.
 * setQueryParameters must be called before executeQuery.
 */
package com.drararix.common;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.connection.handler.SingleConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ValidatedPreparedStatement implements AutoCloseable {

    /**
     * The callback binds values on the current statement from getPs(), which may be a new
     * statement after a reconnect.
     */
    public interface ApplyParameters {
        void apply() throws SQLException;
    }

    PreparedStatement ps;

    String query;

    SingleConnectionHandler connHandler;

    /**
     * Must be set through setQueryParameters before executeQuery, which calls it without a null
     * check.
     */
    ApplyParameters applyParameters ;

    public ValidatedPreparedStatement(SingleConnectionHandler connHandler, String query) throws SQLException {
        this.query = query;
        this.connHandler = connHandler;
        ps = connHandler.getConnection().getConnection().prepareStatement(query);
    }

    public PreparedStatement getPs() {
        return ps;
    }

    public void setPs(PreparedStatement ps) {
        this.ps = ps;
    }

    public void setQueryParameters(ApplyParameters applyParameters) {
        this.applyParameters = applyParameters;
    }

    public ResultSet executeQuery() throws SQLException {
        // count is 0 on the first try; handleException reads a non-zero count as a second failure
        // within the same call.
        short count = 0;

        while (true) {
            try {
                applyParameters.apply();
                return ps.executeQuery();
            } catch (SQLException sqle) {
                handleException(sqle, count);
                count ++;
            }
        }
    }

    public void clearParameters() throws SQLException {
        short count = 0;

        while (true) {
            try {
                ps.clearParameters();
                return;
            } catch (SQLException sqle) {
                handleException(sqle, count);
                count ++;
            }
        }
    }

    private void handleException(SQLException sqle, short count) throws SQLException {

        short maxAttempts = MigrationToolkit.getConnRetryCount();
        // If the handler has no counter or no validate task, attempts becomes maxAttempts + 1, so
        // the error is rethrown at once.
        short attempts = getCurrentAttempts(maxAttempts);

        if(attempts > maxAttempts)
            throw sqle;

        boolean isConnectionValid = false;
        try {
            isConnectionValid = connHandler.isDBConnectionValid();
        }catch (SQLException ex) {
            // Ignore exception as it means the connection is invalid.
        }

        // A repeated failure is rethrown after resetting the counter if the connection still
        // validates or the error is not a connection failure, which stops endless retries of a bad
        // query.
        if (count > 0 && (isConnectionValid || !ConnectionRetryHandler.isConnectionFailed(sqle))) {
            connHandler.getAttemptsCounter().setAttemptsCount((short)0);
            throw sqle;
        }

        // With retries disabled, nothing reconnects: the counter is set to 0 if the connection is
        // fine, or to 1 after abortOnConnectionFailure, and the error is rethrown.
        if(maxAttempts == 0) {
            if (isConnectionValid)
                attempts = 0;
            else {
                MigrationToolkit.abortOnConnectionFailure(sqle, maxAttempts);
                attempts = 1;
            }
            connHandler.getAttemptsCounter().setAttemptsCount(attempts);
            throw sqle;
        }

        // With maxAttempts 3 and attempts 0, the first two failed reconnects set the counter to 1
        // and 2; the third sets it to 4 and aborts.
        while(attempts < maxAttempts) {
            try {
                if(!isConnectionValid) {
                    Utility.getLogger().info("VPS: Reconnecting after {} secs, Connection Attempts: {}/{}",
                            MigrationToolkit.getConnRetryInterval(), attempts + 1, maxAttempts);

                    try {
                        // The interval is in seconds, so 5 sleeps 5000 ms.
                        Thread.sleep(1000 * MigrationToolkit.getConnRetryInterval());
                    }catch (InterruptedException ex) {
                        //Ignore exception
                    }

                    connHandler.getValidateConnectionTask().validate();
                }
                // The statement is prepared again because the old one belongs to the failed
                // connection; the old one is closed first, as its connection may still be open.
                try {
                    ps.close();
                } catch (SQLException ex) {
                    //Ignore exception, as the statement's connection may be lost.
                }
                ps = connHandler.getConnection().getConnection().prepareStatement(query);
                connHandler.getAttemptsCounter().setAttemptsCount((short)0);
                break;
            }catch (Exception ex) {
                // After a failed try the connection is treated as invalid, so the next pass waits
                // and validates again.
                isConnectionValid = false;
                connHandler.getAttemptsCounter().setAttemptsCount((short)(attempts+ 1));
                if((attempts+1 ) == maxAttempts) {
                    connHandler.getAttemptsCounter().setAttemptsCount((short)(maxAttempts + 1));
                    MigrationToolkit.abortOnConnectionFailure(sqle, maxAttempts);
                    throw sqle;
                }else {
                    Utility.getLogger().warn(ex.getMessage());
                }
                ++attempts;
            }
        }
    }

    private short getCurrentAttempts(short maxAttempts) {
        short attempts = 0;
        if(connHandler.getAttemptsCounter() == null || connHandler.getValidateConnectionTask() == null)
            attempts = (short) (maxAttempts + 1);
        else
            attempts = connHandler.getAttemptsCounter().getAttemptsCount();

        return attempts;
    }

    @Override
    public void close() throws SQLException {
        try {
            ps.close();
        }catch (SQLException ex) {
            Utility.getLogger().warn(ex.getMessage());
            // A failed close is only logged, and the statement reference is dropped.
            ps = null;
        }
    }
}
