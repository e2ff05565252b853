package com.drararix.connection.handler;

/**
 * Common interface to manage number of connection attempt(s).
 */
public interface AttemptsCounter
{
	/**
	 * 0 means no failed attempts; maxAttempts + 1 means retries are exhausted.
	 */
	void setAttemptsCount(short retryAttempts);
	
	short getAttemptsCount();
}
