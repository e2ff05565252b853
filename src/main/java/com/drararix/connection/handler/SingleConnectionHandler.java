/*
 * Extends connection validation with access to the single connection being checked and replaced.
 */
package com.drararix.connection.handler;

import com.drararix.common.IMTKConnection;

import java.sql.SQLException;

public interface SingleConnectionHandler extends ConnectionValidation
{
	IMTKConnection getConnection();

	void setConnection(IMTKConnection connection) throws SQLException;
}
