package com.drararix;

import com.drararix.common.MTKConstants.DATABASE_TYPE;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * How the tests set up a run. Where they find the local PostgreSQL server: the system properties test.pg.host, test.pg.port
 * and test.pg.user, by default 127.0.0.1, 5432 and postgres (trust authentication, no password).
 */
public final class TestDatabases
{
	public static final String PG_HOST = System.getProperty("test.pg.host", "127.0.0.1");
	public static final String PG_PORT = System.getProperty("test.pg.port", "5432");
	public static final String PG_USER = System.getProperty("test.pg.user", "postgres");

	private TestDatabases()
	{
	}

	/**
	 * The JDBC URL of a database on the local PostgreSQL server.
	 */
	public static String pgUrl(String database)
	{
		return "jdbc:postgresql://" + PG_HOST + ":" + PG_PORT + "/" + database;
	}

	/**
	 * A plain JDBC connection to a database on the local PostgreSQL server.
	 */
	public static Connection pgConnect(String database) throws SQLException
	{
		return DriverManager.getConnection(pgUrl(database), PG_USER, "");
	}

	/**
	 * The first column of each row of a query on a database of the local PostgreSQL server, as text.
	 */
	public static List<String> query(String database, String sql) throws SQLException
	{
		List<String> rows = new ArrayList<>();
		try (Connection c = pgConnect(database); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	/**
	 * Runs SQL on a database of the local PostgreSQL server.
	 */
	public static void execute(String database, String sql) throws SQLException
	{
		try (Connection c = pgConnect(database); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}

	/**
	 * Makes source and target the run's database types, which the readers, transformers and model
	 * read from MigrationToolkit. It has no setter: a run whose options name the types and whose
	 * properties file is missing sets them and stops before connecting.
	 */
	public static void useTypes(DATABASE_TYPE source, DATABASE_TYPE target, String schema)
	{
		String props = Path.of(System.getProperty("java.io.tmpdir"), "no-such-dir-" + System.nanoTime(), "missing.properties").toString();
		assertEquals(1, MigrationToolkit.run(new String[] { "-sourceDBType", source.name(), "-targetDBType", target.name(),
				"-props", props, schema }));
		assertEquals(source, MigrationToolkit.getInstance().getSourceDBType());
		assertEquals(target, MigrationToolkit.getInstance().getTargetDBType());
	}
}
