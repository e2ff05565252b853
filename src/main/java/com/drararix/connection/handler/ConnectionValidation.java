/*
 * Gives the retry handler a validity check, a reconnect task, a shared attempts counter and a
 * context string that is appended to its reconnect log lines.
 */
package com.drararix.connection.handler;

import java.sql.SQLException;

public interface ConnectionValidation
{
	ConnectionValidationTask getValidateConnectionTask();
	void setValidateConnectionTask(ConnectionValidationTask validateConnectionTask);
	
	boolean isDBConnectionValid() throws SQLException;
	
	AttemptsCounter getAttemptsCounter();
	void setAttemptsCounter(AttemptsCounter attemptsCounter);

	String getValidationContextStr();
	void setValidationContextStr(String validationContextStr);
}
