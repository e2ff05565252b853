package com.drararix;

import com.drararix.common.MTKConstants.DATABASE_TYPE;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * How the tests set up a run. Where they find the local PostgreSQL server: the system properties test.pg.host, test.pg.port
 * and test.pg.user, by default 127.0.0.1, 5432 and postgres (trust authentication, no password). The second cluster on the
 * same host, for runs that create roles, listens on test.pg2.port, by default 5433.
 */
public final class TestDatabases
{
	public static final String PG_HOST = System.getProperty("test.pg.host", "127.0.0.1");
	public static final String PG_PORT = System.getProperty("test.pg.port", "5432");
	public static final String PG_USER = System.getProperty("test.pg.user", "postgres");
	public static final String PG2_PORT = System.getProperty("test.pg2.port", "5433");

	private TestDatabases()
	{
	}

	/**
	 * The JDBC URL of a database on the local PostgreSQL server.
	 */
	public static String pgUrl(String database)
	{
		return pgUrl(PG_PORT, database);
	}

	/**
	 * The JDBC URL of a database of the local cluster on the given port.
	 */
	public static String pgUrl(String port, String database)
	{
		return "jdbc:postgresql://" + PG_HOST + ":" + port + "/" + database;
	}

	/**
	 * A plain JDBC connection to a database on the local PostgreSQL server.
	 */
	public static Connection pgConnect(String database) throws SQLException
	{
		return pgConnect(PG_PORT, database);
	}

	/**
	 * A plain JDBC connection to a database of the local cluster on the given port.
	 */
	public static Connection pgConnect(String port, String database) throws SQLException
	{
		return DriverManager.getConnection(pgUrl(port, database), PG_USER, "");
	}

	/**
	 * The first column of the query's rows, from a database of the local cluster on the given port.
	 */
	public static List<String> query(String port, String database, String sql) throws SQLException
	{
		List<String> rows = new ArrayList<>();
		try (Connection c = pgConnect(port, database); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
			{
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	/**
	 * The first column of the query's rows, from a database of the local PostgreSQL server.
	 */
	public static List<String> query(String database, String sql) throws SQLException
	{
		return query(PG_PORT, database, sql);
	}

	public static void execute(String database, String sql) throws SQLException
	{
		execute(PG_PORT, database, sql);
	}

	public static void execute(String port, String database, String sql) throws SQLException
	{
		try (Connection c = pgConnect(port, database); Statement st = c.createStatement())
		{
			st.execute(sql);
		}
	}

	/**
	 * Runs the program as a user does, from one PostgreSQL database into another (their JDBC URLs),
	 * with a properties file written to props and readable by its owner only; the arguments end
	 * with the schema. Returns the exit status.
	 */
	public static int run(Path props, String sourceUrl, String targetUrl, String... args) throws Exception
	{
		Files.write(props, Arrays.asList("SRC_DB_URL=" + sourceUrl, "SRC_DB_USER=" + PG_USER, "SRC_DB_PASSWORD=",
				"TARGET_DB_URL=" + targetUrl, "TARGET_DB_USER=" + PG_USER, "TARGET_DB_PASSWORD="));
		Files.setPosixFilePermissions(props, PosixFilePermissions.fromString("rw-------"));
		List<String> all = new ArrayList<>(List.of("-props", props.toString(), "-sourceDBType", "postgresql", "-targetDBType", "postgresql"));
		all.addAll(Arrays.asList(args));
		return MigrationToolkit.run(all.toArray(new String[0]));
	}

	/**
	 * Runs the code and returns what the program logged meanwhile, one message a line.
	 */
	public static String logOf(Executable code) throws Throwable
	{
		StringWriter out = new StringWriter();
		WriterAppender appender = WriterAppender.newBuilder().setName("test-log-" + System.nanoTime()).setTarget(out)
				.setLayout(PatternLayout.newBuilder().withPattern("%msg%n").build()).build();
		appender.start();
		Logger logger = (Logger) LogManager.getLogger("com.drararix");
		logger.addAppender(appender);
		try
		{
			code.execute();
		}
		finally
		{
			logger.removeAppender(appender);
			appender.stop();
		}
		return out.toString();
	}

	/**
	 * Makes source and target the run's database types, which the readers, transformers and model
	 * read from MigrationToolkit. It has no setter: a run whose options name the types and whose
	 * properties file is missing sets them, and the other options given, and stops before
	 * connecting.
	 */
	public static void useTypes(DATABASE_TYPE source, DATABASE_TYPE target, String schema, String... options)
	{
		String props = Path.of(System.getProperty("java.io.tmpdir"), "no-such-dir-" + System.nanoTime(), "missing.properties").toString();
		assertEquals(1, MigrationToolkit.run(ArrayUtils.addAll(options, "-sourceDBType", source.name(), "-targetDBType", target.name(),
				"-props", props, schema)));
		assertEquals(source, MigrationToolkit.getInstance().getSourceDBType());
		assertEquals(target, MigrationToolkit.getInstance().getTargetDBType());
	}
}
