package com.drararix.dbhandler.postgresql;

import com.drararix.MTKException;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConnection;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Optional;
import java.util.Properties;

/**
 * PGConnection initialises a connection to a PostgreSQL database through
 * org.postgresql.Driver and reads the server settings the migration needs.
 */
public class PGConnection extends MTKConnection
{
	private static String pgDriver = "org.postgresql.Driver";

	/**
	 * Server settings kept in dbServerParams. server_encoding also becomes the character set.
	 */
	private static final String SERVER_PARAMS_QUERY = "SELECT name, setting FROM pg_catalog.pg_settings "
			+ "WHERE name IN ('server_encoding', 'client_encoding', 'lc_collate', 'lc_ctype', "
			+ "'DateStyle', 'TimeZone', 'standard_conforming_strings')";

	/**
	 * Connects to the PostgreSQL database.
	 *
	 * @param dbURL
	 *            URL of the database, jdbc:postgresql://host:port/database
	 * @param dbUser
	 *            user name
	 * @param dbPassword
	 *            password of dbUser; may be empty or null under trust authentication
	 * @throws MTKException  If the driver is missing or the connection fails
	 */
	public PGConnection(String dbURL, String dbUser, String dbPassword) throws MTKException
	{
		this(dbURL, dbUser, dbPassword, MTKConstants.DATABASE_TYPE.POSTGRESQL);
	}

	/**
	 * Connects to a server of the PostgreSQL family; dbType names it in the error message.
	 */
	protected PGConnection(String dbURL, String dbUser, String dbPassword, MTKConstants.DATABASE_TYPE dbType) throws MTKException
	{
		super(dbURL, dbUser, dbPassword);
		try
		{
			Class.forName(pgDriver);
			Properties prop = new Properties();
			prop.setProperty("user", dbUser);
			if (dbPassword != null)
			{
				prop.setProperty("password", dbPassword);
			}
			// The PostgreSQL driver's own key is "ApplicationName", the default key.
			setApplicationName(prop, dbURL, Optional.empty());
			this.conn = DriverManager.getConnection(dbURL, prop);
			// Runs only after this.conn is assigned, because the query runs on it.
			this.dbServerParams = loadDBServerParams(this.conn);
			this.dbServerCharacterSet = (String) dbServerParams.get("server_encoding");
		}
		catch (SQLException | ClassNotFoundException ex)
		{
			// A connection opened before the failure is closed, so its session does not stay open.
			closeAfterFailedSetup(ex);
			throw new MTKException("PGConnection(String, String, String, DATABASE_TYPE)", ErrorCodes.Code.ERR_DATABASE_CONNECTION.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION, new String[] {dbType.getString()}), ex);
		}
	}

	/**
	 * Reads the server settings of SERVER_PARAMS_QUERY into a new table, keyed by setting name.
	 */
	private static Hashtable<String, String> loadDBServerParams(java.sql.Connection conn) throws SQLException
	{
		Hashtable<String, String> params = new Hashtable<>();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SERVER_PARAMS_QUERY);
			while (rs.next())
			{
				if (rs.getString("setting") != null)
				{
					params.put(rs.getString("name"), rs.getString("setting"));
				}
			}
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
		}
		return params;
	}
}
