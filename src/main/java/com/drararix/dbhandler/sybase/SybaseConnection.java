package com.drararix.dbhandler.sybase;

import com.drararix.common.MTKConnection;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

/**
 * The SybaseConnection class is a sub class of &lt;CODE&gt;MTKConnection&lt;/CODE&gt;
 * used for making database connections to a Sybase server through the jTDS driver
 * (URL form jdbc:jtds:sybase://host:port/database).
 */
public class SybaseConnection extends MTKConnection
{
	private static final String sybaseDriver = "net.sourceforge.jtds.jdbc.Driver";

	/**
	 * Constructor of SybaseConnection.
	 * @param dbURL the database connection URL string
	 * @param dbUser the database Username of dbURL
	 * @param dbPassword the password of dbUser
	 * @exception SQLException is thrown if any SQL nature failure in connection
	 * has occurred
	 * @exception ClassNotFoundException is thrown if the jTDS driver class is not found
	 */
	public SybaseConnection(String dbURL, String dbUser, String dbPassword) throws SQLException, ClassNotFoundException
	{
		super(dbURL, dbUser, dbPassword);

		// Registers the jTDS driver with DriverManager.
		Class.forName(sybaseDriver);

		Properties prop = new Properties();
		prop.setProperty("user", dbUser);
		prop.setProperty("password", dbPassword);
		// jTDS reads the application name from the "appName" property.
		setApplicationName(prop, dbURL, Optional.of("appName"));
		this.conn = DriverManager.getConnection(dbURL, prop);
	}
}
