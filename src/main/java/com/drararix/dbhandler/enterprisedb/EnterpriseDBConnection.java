package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConnection;
import com.drararix.dbhandler.postgresql.PGConnection;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

/**
 * EnterpriseDBConnection initialises a connection to a server of the enterprisedb type. The
 * server speaks the PostgreSQL protocol, so it is reached through org.postgresql.Driver with a
 * jdbc:postgresql:// URL, and its settings are read as for PostgreSQL.
 */
public class EnterpriseDBConnection extends MTKConnection
{
	private static String edbDriver = "org.postgresql.Driver";

	/**
	 * Connects to the server.
	 *
	 * @param dbURL
	 *            URL of the database, jdbc:postgresql://host:port/database
	 * @param dbUser
	 *            user name
	 * @param dbPassword
	 *            password of dbUser; may be empty or null under trust authentication
	 * @throws MTKException  If the driver is missing or the connection fails
	 */
	public EnterpriseDBConnection(String dbURL, String dbUser, String dbPassword) throws MTKException
	{
		super(dbURL, dbUser, dbPassword);
		try
		{
			Class.forName(edbDriver);
			Properties prop = new Properties();
			prop.setProperty("user", dbUser);
			if (dbPassword != null)
			{
				prop.setProperty("password", dbPassword);
			}
			setApplicationName(prop, dbURL, Optional.empty());
			this.conn = DriverManager.getConnection(dbURL, prop);
			this.dbServerParams = PGConnection.loadDBServerParams(this.conn);
			this.dbServerCharacterSet = (String) dbServerParams.get("server_encoding");
		}
		catch (SQLException | ClassNotFoundException ex)
		{
			throw new MTKException("EnterpriseDBConnection(String, String, String)", ErrorCodes.Code.ERR_DATABASE_CONNECTION.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION, new String[] {"EnterpriseDB"}), ex);
		}
	}
}
