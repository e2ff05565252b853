/*
 * Retries database work after connection failures. getResult and execute run the caller's callback
 * in a loop and pass every exception to handleException. handleException either rethrows it, or
 * sleeps, reconnects and returns normally so the loop runs the callback again. The attempts
 * counter lives in the ConnectionValidation object, so the count persists across calls and is
 * shared by handlers given the same object. isRetry makes the same decision for callers that run
 * their own loop, and the static isConnectionFailed overloads decide which errors count as lost
 * connections for the configured target type.
 */
package com.drararix.connection.handler;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ConnectionRetryHandler
{
	/**
	 * Supplies the validity check, the attempts counter, the reconnect task and the log context.
	 * Every instance method dereferences it, so it must not be null.
	 */
	ConnectionValidation connValidation = null;
	RetryTask postExceptionTask = null;
	

	public interface RetryTask<E extends Exception>
	{
		/* Like Runnable, but apply() may throw a checked exception. */
		void apply() throws E;
	}

	public interface AddToQueue
	{
		void addAll(List queryList);
	}

	public interface RetryResult<R>
	{
		R getResult() throws SQLException;
	}

	public ConnectionRetryHandler(ConnectionValidation connValidation)
	{
		this.connValidation = connValidation;
	}

	public void setPostExceptionTask(RetryTask postExceptionTask)
	{
		this.postExceptionTask = postExceptionTask;
	}

	/**
	 * Returns the first successful result. After each SQLException, handleException either throws
	 * or returns following a successful reconnect, and the callback then runs again, so it must be
	 * safe to repeat.
	 */
	public <R> R getResult(ConnectionRetryHandler.RetryResult<R> retryResult) throws SQLException
	{
		while (true)
		{
			try
			{
				return retryResult.getResult();
			}
			catch (SQLException sqle)
			{
				handleException(sqle);
			}
		}
	}
	
	/**
	 * Any exception, checked or unchecked, goes to handleException. The cast to E is unchecked, so
	 * whatever is rethrown propagates unchanged.
	 */
	public <E extends Exception> void execute(RetryTask task) throws E
	{
		while (true)
		{
			try
			{
				task.apply();
				break;
			}
			catch (Exception e)
			{
				handleException((E) e);
			}
		}
	}

	/**
	 * Rethrows the exception unless it is a connection failure that could be recovered
	 * by reconnecting within the configured number of retry attempts.
	 */
	<E extends Exception> void handleException(E ex) throws E
	{
		/*Handle Connection errors only */
		short maxAttempts = MigrationToolkit.getConnRetryCount();
		short attempts = getCurrentAttempts(maxAttempts);
		
		// A stored count above maxAttempts marks an earlier abort, so later failures are rethrown
		// at once; e.g. maxAttempts 3 with a stored count of 4.
		if (attempts > maxAttempts)
		{
			throw ex;
		}

		// If the validity check itself throws, the connection is treated as invalid.
		boolean isConnectionValid = false;
		try
		{
			isConnectionValid = connValidation.isDBConnectionValid();
		}
		catch (SQLException e)
		{
			// no action
		}
		
		// A live connection or a non-connection error resets the counter to 0 and rethrows, so the
		// next real outage starts with a full budget.
		if (isConnectionValid || !isConnectionFailed(ex))
		{
			connValidation.getAttemptsCounter().setAttemptsCount((short) 0);
			throw ex;
		}
		
		// With retries disabled, the run is aborted and the counter set to 1, which exceeds 0, so
		// every later call rethrows at the first check.
		if (maxAttempts == 0)
		{
			MigrationToolkit.abortOnConnectionFailure(ex, maxAttempts);
			attempts = 1;
			connValidation.getAttemptsCounter().setAttemptsCount(attempts);
			throw ex;
		} // Abort if maxAttempts == 0 and Connection Failure
		
		/* attempts should be 0,1,2,...,maxAttempts -1 in the previous attempt */
		while (attempts < maxAttempts)
		{
			try
			{
				try
				{
					String connValidationContext = connValidation.getValidationContextStr();
					Utility.getLogger().info(
					"CRH[handleException]: Reconnecting after {} secs, Attempts: {}/{}"
					+ ((connValidationContext != null && !connValidationContext.isEmpty()) ? ", " : "")
					+ connValidationContext, MigrationToolkit.getConnRetryInterval(), attempts + 1, maxAttempts);
					// The interval is in seconds; e.g. 5 sleeps 5000 ms. An interrupt only cuts
					// the wait short, and the reconnect still goes ahead.
					Thread.sleep(1000 * MigrationToolkit.getConnRetryInterval());
				}
				catch (InterruptedException e)
				{
					/* Ignore Interrupted exception if any */
				}
				// On success the counter returns to 0 and the method returns normally, which makes
				// the caller's loop retry its work.
				connValidation.getValidateConnectionTask().validate();
				/* attempts should be 0 */
				connValidation.getAttemptsCounter().setAttemptsCount((short) 0);
				/* Connection validated successfully after failure */
				break;
			}
			catch (MTKException | IOException | SQLException e)
			{
				// E.g. maxAttempts 3 starting from 0: reconnects fail at attempts 0, 1 and 2. On
				// the last one attempts+1 is 3, so the counter becomes 4 and the original
				// exception, not the reconnect error, is thrown.
				if (attempts + 1 >= maxAttempts)
				{
					connValidation.getAttemptsCounter().setAttemptsCount((short) (maxAttempts + 1));
					MigrationToolkit.abortOnConnectionFailure(ex, maxAttempts);
					throw ex;
				}
				/* print warning for each exception occurred */
				Utility.getLogger().warn(ex.getMessage());
			}
			attempts++;
		}
	}

	/**
	 * Without a counter or a reconnect task this returns maxAttempts + 1, so handleException
	 * rethrows without retrying.
	 */
	private short getCurrentAttempts(short maxAttempts)
	{
		short attempts = 0;
		if (connValidation.getAttemptsCounter() != null && connValidation.getValidateConnectionTask() != null)
		{
			attempts = connValidation.getAttemptsCounter().getAttemptsCount();
		}
		else
		{
			attempts = (short) (maxAttempts + 1);
		}
		return attempts;
	}

	/** Return true or false if we need to retry
	 * In true case, this method takes care of incrementing the attempts counter and waiting
	 * for the retry interval.
	 */
	public boolean isRetry(Exception ex, boolean incrementAttempts)
	{
		if (ex == null)
		{
			return false;
		}
		
		short maxAttempts = MigrationToolkit.getConnRetryCount();
		short attempts = connValidation.getAttemptsCounter().getAttemptsCount();
		
		// Unlike handleException, an exhausted budget here still calls abortOnConnectionFailure
		// before returning false.
		if (attempts > maxAttempts)
		{
			MigrationToolkit.abortOnConnectionFailure(ex, maxAttempts);
			return false;
		}

		// Starts true so that a validity check that throws counts as a broken connection.
		boolean isRetry = true;
		try
		{
			isRetry = !connValidation.isDBConnectionValid();
		}
		catch (SQLException e)
		{
			// no action
		}
		isRetry = isRetry && isConnectionFailed(ex);
		
		if (isRetry)
		{
			// Without incrementAttempts, a true result is returned without counting, logging or
			// sleeping.
			if (incrementAttempts)
			{
				// E.g. maxAttempts 3: stored counts 0 to 2 become 1 to 3, with a sleep each time;
				// at 3 the counter is set to 4 and the run aborted.
				if (attempts >= maxAttempts)
				{
					isRetry = false;
					connValidation.getAttemptsCounter().setAttemptsCount((short) (maxAttempts + 1));
					MigrationToolkit.abortOnConnectionFailure(ex, maxAttempts);
				}
				else
				{
					String connValidationContext = connValidation.getValidationContextStr();
					connValidation.getAttemptsCounter().setAttemptsCount((short) (attempts + 1));
					Utility.getLogger().info(
					"CRH[isRetry]: Reconnecting after {} secs, Attempts: {}/{}"
					+ ((connValidationContext != null && !connValidationContext.isEmpty()) ? ", " : "")
					+ connValidationContext, MigrationToolkit.getConnRetryInterval(), attempts + 1, maxAttempts);
					try
					{
						Thread.sleep(1000 * MigrationToolkit.getConnRetryInterval());
					}
					catch (InterruptedException e)
					{
						/* Ignore Interrupted exception if any */
					}
				}
			}
		}
		else
		{
			// A live connection or a non-connection error resets the budget.
			connValidation.getAttemptsCounter().setAttemptsCount((short) 0);
		}
		return isRetry;
	}
	
	/* Unwraps nested MTKException causes to find an underlying SQLException */
	private static boolean isConnectionFailed(Exception ex)
	{
		if (ex instanceof SQLException)
		{
			return isConnectionFailed((SQLException) ex);
		}
		if (ex instanceof MTKException)
		{
			MTKException mtke = (MTKException) ex;
			// Walks the chain of MTKException causes to the innermost one; only a SQLException
			// directly beneath it is examined.
			while(mtke.getCause() instanceof MTKException)
			{
				mtke = (MTKException) mtke.getCause();
			}
			if (mtke.getCause() instanceof SQLException)
			{
				return isConnectionFailed((SQLException) mtke.getCause());
			}
		}
		return false;
	}
	
	
	/**
	 * The first three checks reject driver exception classes that do not match the configured
	 * target. The rest dispatch on target type, and any other target gives false.
	 */
	public static boolean isConnectionFailed(SQLException sqle)
	{
		/* A PostgreSQL driver exception only counts when the target is of the PG family */
		if ("org.postgresql.util.PSQLException".equals(sqle.getClass().getName())
				&& !MigrationToolkit.getInstance().getTargetDBType().isPGFamily())
		{
			return false;
		}
		
		/* Check oracle exception and see if oracle database is used */
		if ("java.sql.SQLRecoverableException".equals(sqle.getClass().getName())
				&& MigrationToolkit.getInstance().getTargetDBType() != MTKConstants.DATABASE_TYPE.ORACLE)
		{
			return false;
		}
		
		/* Check if SQLServer exception and see if SQLServer database is used */
		if ("java.sql.SQLTransientConnectionException".equals(sqle.getClass().getName())
				&& MigrationToolkit.getInstance().getTargetDBType() != MTKConstants.DATABASE_TYPE.SQLSERVER)
		{
			return false;
		}
		
		if (MigrationToolkit.getInstance().getTargetDBType().isPGFamily())
		{
		return isPGConnectionFailure(sqle);
		}
		else if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ORACLE)
		{
			return isOracleConnectionFailure(sqle);
		}
		else if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.SQLSERVER)
		{
			return isSQLServerConnectionFailure(sqle);
		}
		else
		{
		return false;
		}
	}

	private static boolean isOracleConnectionFailure(SQLException e)
	{
		String sqlState = e.getSQLState();
		int errorCode = e.getErrorCode();

		// Matches SQLSTATE class 08 (connection exception) or error code 17002, but only when
		// getSQLState is non-null.
		return sqlState != null && (sqlState.startsWith("08") || errorCode == 17002);
	}


	private static boolean isPGConnectionFailure(SQLException e)
	{
		String sqlState = e.getSQLState();

		// Matches class 08 or a 57P-prefixed state.
		return (sqlState != null && sqlState.startsWith("08")) || (sqlState != null && sqlState.startsWith("57P"));
	}

	private static boolean isSQLServerConnectionFailure(SQLException e)
	{
		String sqlState = e.getSQLState();

		// Matches class 08 or any state starting with HY010.
		return (sqlState != null && sqlState.startsWith("08")) || (sqlState != null && sqlState.startsWith("HY010"));
	}

}
