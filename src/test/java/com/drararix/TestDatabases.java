package com.drararix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Where the tests find the local PostgreSQL server: the system properties test.pg.host, test.pg.port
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
}
