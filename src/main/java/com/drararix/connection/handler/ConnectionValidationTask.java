/*
 * Reconnects or revalidates a connection and reports failure by throwing one of three exception
 * types.
 */
package com.drararix.connection.handler;

import com.drararix.MTKException;

import java.io.IOException;
import java.sql.SQLException;

public interface ConnectionValidationTask
{
	void validate() throws MTKException, IOException, SQLException;
}
