package com.drararix.connection.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;

import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConnectionRetryHandler's decisions with the default target (EnterpriseDB, PostgreSQL family),
 * 3 reconnect attempts and no wait between them. The branches that end in
 * MigrationToolkit.abortOnConnectionFailure on a connection failure end the JVM and are not run.
 */
class ConnectionRetryHandlerTest
{
	@TempDir
	static Path dir;

	/** The connection failures of the PostgreSQL family: SQLState classes 08 and 57P. */
	private static final String CONNECTION_LOST = "08006";
	private static final String ADMIN_SHUTDOWN = "57P01";

	/**
	 * Sets -connRetryCount 3 -connRetryInterval 0 the way a run does; the run stops at the missing
	 * connection properties file, before any connection, and the options stay set.
	 */
	@BeforeAll
	static void setRetryOptions()
	{
		String props = dir.resolve("missing.properties").toString();
		assertEquals(1, MigrationToolkit.run(new String[] { "-props", props, "-connRetryCount", "3",
				"-connRetryInterval", "0", "HR" }));
		assertEquals(3, MigrationToolkit.getConnRetryCount());
		assertEquals(0, MigrationToolkit.getConnRetryInterval());
	}

	/** A run starts from the defaults, so one without options puts them back for later tests. */
	@AfterAll
	static void resetOptions()
	{
		MigrationToolkit.run(new String[] { "-props", dir.resolve("missing.properties").toString(), "HR" });
		assertEquals(30, MigrationToolkit.getConnRetryInterval());
	}

	/**
	 * The test's connection: its validity is set by the test, and the reconnect task fails as many
	 * times as asked before it succeeds.
	 */
	private static final class TestValidation implements ConnectionValidation, AttemptsCounter
	{
		boolean valid = false;
		int reconnectFailures = 0;
		int reconnects = 0;
		short attempts = 0;
		private AttemptsCounter counter = this;
		private ConnectionValidationTask task = () -> {
			reconnects++;
			if (reconnectFailures-- > 0)
				throw new SQLException("connection refused", "08001");
		};
		private String context = "test";

		public ConnectionValidationTask getValidateConnectionTask() { return task; }
		public void setValidateConnectionTask(ConnectionValidationTask task) { this.task = task; }
		public boolean isDBConnectionValid() { return valid; }
		public AttemptsCounter getAttemptsCounter() { return counter; }
		public void setAttemptsCounter(AttemptsCounter counter) { this.counter = counter; }
		public String getValidationContextStr() { return context; }
		public void setValidationContextStr(String context) { this.context = context; }
		public void setAttemptsCount(short attempts) { this.attempts = attempts; }
		public short getAttemptsCount() { return attempts; }
	}

	/**
	 * Calls the handler with a call that always throws ex; returns what the handler threw.
	 */
	private static SQLException rethrown(TestValidation v, SQLException ex)
	{
		AtomicInteger calls = new AtomicInteger();
		ConnectionRetryHandler handler = new ConnectionRetryHandler(v);
		SQLException thrown = assertThrows(SQLException.class, () -> handler.getResult(() -> {
			calls.incrementAndGet();
			throw ex;
		}));
		assertEquals(1, calls.get(), "the call is not repeated");
		return thrown;
	}

	/**
	 * Not a connection failure, or a failure while the connection is still valid: rethrown at
	 * once, no reconnect, counter back to 0.
	 */
	@Test
	void otherErrorsRethrownAndCounterReset()
	{
		TestValidation v = new TestValidation();
		SQLException missingTable = new SQLException("relation does not exist", "42P01");
		v.attempts = 2;
		assertSame(missingTable, rethrown(v, missingTable));
		assertEquals(0, v.attempts);

		v.attempts = 2;
		v.valid = true;
		SQLException lost = new SQLException("connection lost", CONNECTION_LOST);
		assertSame(lost, rethrown(v, lost));
		assertEquals(0, v.attempts);

		// an Oracle driver's recoverable error does not count for a PostgreSQL-family target
		v.attempts = 2;
		v.valid = false;
		SQLException oracleLost = new SQLRecoverableException("connection lost", CONNECTION_LOST);
		assertSame(oracleLost, rethrown(v, oracleLost));
		assertEquals(0, v.attempts);
		assertEquals(0, v.reconnects);
	}

	/**
	 * A connection failure on an invalid connection: reconnect, counter back to 0, the call is
	 * repeated. A failed reconnect within the attempts is tried again; the failure may come
	 * wrapped in MTKExceptions.
	 */
	@Test
	void connectionFailureRetriedAfterReconnect() throws Exception
	{
		TestValidation v = new TestValidation();
		ConnectionRetryHandler handler = new ConnectionRetryHandler(v);
		AtomicInteger calls = new AtomicInteger();
		String result = handler.getResult(() -> {
			if (calls.incrementAndGet() == 1)
				throw new SQLException("connection lost", CONNECTION_LOST);
			return "done";
		});
		assertEquals("done", result);
		assertEquals(2, calls.get());
		assertEquals(1, v.reconnects);
		assertEquals(0, v.attempts);

		calls.set(0);
		v.reconnectFailures = 2;
		handler.<MTKException>execute(() -> {
			if (calls.incrementAndGet() == 1)
				throw new MTKException("test", "17000", "load failed", new MTKException("test", "11009", "lost",
						new SQLException("terminating connection", ADMIN_SHUTDOWN)));
		});
		assertEquals(2, calls.get());
		assertEquals(4, v.reconnects);
		assertEquals(0, v.attempts);
	}

	/**
	 * Attempts already used up (counter above the count), no counter or no reconnect task: even a
	 * connection failure is rethrown at once, without a reconnect.
	 */
	@Test
	void exhaustedOrUnconfiguredRethrows()
	{
		SQLException lost = new SQLException("connection lost", CONNECTION_LOST);
		TestValidation v = new TestValidation();
		v.attempts = 4;
		assertSame(lost, rethrown(v, lost));
		assertEquals(4, v.attempts);

		v.attempts = 0;
		v.setAttemptsCounter(null);
		assertSame(lost, rethrown(v, lost));

		v.setAttemptsCounter(v);
		v.setValidateConnectionTask(null);
		assertSame(lost, rethrown(v, lost));
		assertEquals(0, v.attempts);
		assertEquals(0, v.reconnects);
	}

	/**
	 * isRetry: a connection failure on an invalid connection is retried, counting one attempt when
	 * asked; anything else is not and resets the counter; no exception is no retry.
	 */
	@Test
	void isRetryCountsAttempts()
	{
		TestValidation v = new TestValidation();
		ConnectionRetryHandler handler = new ConnectionRetryHandler(v);
		SQLException lost = new SQLException("connection lost", ADMIN_SHUTDOWN);

		assertTrue(handler.isRetry(lost, true));
		assertTrue(handler.isRetry(lost, true));
		assertEquals(2, v.attempts);
		assertTrue(handler.isRetry(lost, false));
		assertEquals(2, v.attempts);

		assertFalse(handler.isRetry(null, true));
		assertEquals(2, v.attempts);

		assertFalse(handler.isRetry(new SQLException("duplicate key", "23505"), true));
		assertEquals(0, v.attempts);

		v.attempts = 2;
		v.valid = true;
		assertFalse(handler.isRetry(lost, true));
		assertEquals(0, v.attempts);
		assertEquals(0, v.reconnects);
	}
}
