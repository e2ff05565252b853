package com.drararix.dbhandler.sqlserver;

import com.drararix.common.MTKConnection;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

/**
 * The MSSQLServerConnection class is a sub class of &lt;CODE&gt;MTKConnection&lt;/CODE&gt;
 * used for making database connections to MS SQL Server instance.
 */
public class MSSQLServerConnection extends MTKConnection
{
	/**
	 * Constructor of MSSQLServerConnection.
	 * @param dbURL the database connection URL string
	 * @param dbUser the database Username of dbURL
	 * @param dbPassword the password of dbUser
	 * @exception SQLException is thrown if any SQL nature failure in connection
	 * has occurred
	 * @exception ClassNotFoundException is thrown if expected class is not found
	 */
	public MSSQLServerConnection(String dbURL, String dbUser, String dbPassword) throws SQLException, ClassNotFoundException
	{
		super(dbURL, dbUser, dbPassword);
		
		if ( dbUser.indexOf("\\") > 0)
		{
			//for Windows authentication
			dbURL += ";domain=" + dbUser.substring(0, dbUser.indexOf("\\"));
			dbUser = dbUser.substring(dbUser.indexOf("\\") + 1);
		}

		Properties prop = new Properties();
		prop.setProperty("user", dbUser);
		prop.setProperty("password", dbPassword);
		// No property key is passed here, unlike the Oracle connection.
		setApplicationName(prop, dbURL, Optional.empty());
		this.conn = DriverManager.getConnection(dbURL, prop);
	}
}
