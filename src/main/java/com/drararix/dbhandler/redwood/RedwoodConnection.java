package com.drararix.dbhandler.redwood;

import com.drararix.MTKException;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Optional;
import java.util.Properties;

/**
 * RedwoodConnection initialises connection to Oracle database and also tries to
 * connect to Oracle database using oracle.jdbc.driver.OracleDriver.
 */
public class RedwoodConnection extends MTKConnection
{
	private static String redwoodDriver =
	"oracle.jdbc.driver.OracleDriver";
	/**
	 * Fixes the text form of TIMESTAMP WITH TIME ZONE values for this session, including
	 * fractional seconds and the region name.
	 */
	private static final String SET_NLS_TIMESTAMP_TZ_FORMAT_QUERY = "ALTER SESSION SET NLS_TIMESTAMP_TZ_FORMAT "
			+ "= 'YYYY-MM-DD HH24:MI:SS.FF TZR'";

	/**
	 * Constructor of RedwoodConnection is where connection to Oracle database is
	 * done.
	 * 
	 * @param dbURL
	 *            URL of database to this constructor
	 * @param dbUser
	 *            username of database to this constructor
	 * @param dbPassword
	 *            Password of database to this constructor
	 * @throws MTKException  If an error occurs
	 */
	public RedwoodConnection(String dbURL, String dbUser, String dbPassword) throws MTKException
	{
		
		super(dbURL, dbUser, dbPassword);
		try
		{
			
			// Loads the driver class so DriverManager can find it. A missing driver jar surfaces
			// as ClassNotFoundException and is wrapped into MTKException below.
			Class.forName(redwoodDriver);
			Properties prop = new Properties();
			prop.setProperty("user", dbUser);
			prop.setProperty("password", dbPassword);
			// Must run before getConnection so the application name is part of the properties the
			// driver receives.
			setApplicationName(prop, dbURL, Optional.of("v$session.program"));
			
			this.conn = DriverManager.getConnection(dbURL, prop);
			// Runs only after this.conn is assigned, because loadDBServerParams reads conn.
			loadDBServerParams();
			
			setNLSTimestampTzFormat(conn);
			
		}
		catch (SQLException | ClassNotFoundException ex)
		{
			// A connection opened before the failure is closed, so its session does not stay open.
			closeAfterFailedSetup(ex);

			// Connection and driver-loading failures both become one MTKException, with "Oracle"
			// as the message argument.
			throw new MTKException("RedwoodConnection(String, String, String)",ErrorCodes.Code.ERR_DATABASE_CONNECTION.getKey(),ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION, new String[] {"Oracle"}), ex);

		}

	}
	
	/*
	 * Loads server NLS parameter data into dbServerParams Hashtable
	 */
	private void loadDBServerParams() throws SQLException {
		
		String paramQuery = "SELECT parameter, value FROM "
				+ "v$nls_parameters WHERE parameter IN "
				+ "('NLS_CHARACTERSET','NLS_NCHAR_CHARACTERSET','NLS_LANGUAGE','NLS_TERRITORY')";
		
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
		
			stmt = conn.createStatement();
			rs = stmt.executeQuery(paramQuery);
	
			while (rs.next()) {
				
				// The map is created lazily. If the query returns no rows, dbServerParams stays
				// null and dbServerCharacterSet is left unset.
				if (dbServerParams == null)
					dbServerParams = new Hashtable<>();
	
				dbServerParams.put(rs.getString("parameter"), rs.getString("value"));
			}	
			
			// A character set that is already set is kept, not overwritten by NLS_CHARACTERSET.
			if (dbServerCharacterSet == null && dbServerParams != null)
				dbServerCharacterSet = (String)dbServerParams.get("NLS_CHARACTERSET");
			
		} finally {
			
			// Runs in finally so both are released even when the query fails. The result set is
			// closed before its statement.
			closeResultSet(rs);
			closeStatement(stmt);
			
		}
	}
	
	private void setSessionTimeZone(Connection conn, String tzValue) throws SQLException {
		
		String query = "ALTER SESSION SET TIME_ZONE=" + tzValue;
		
		Statement stmt = null;
		
		try {
		
			stmt = conn.createStatement();
			stmt.executeQuery(query);
			
		} finally {
			
			closeStatement(stmt);
			
		}
	}
	
	private void setNLSTimestampTzFormat(Connection conn) throws SQLException {
		
		try (Statement stmt = conn.createStatement()) {
			
			stmt.executeQuery(SET_NLS_TIMESTAMP_TZ_FORMAT_QUERY);
			
		} 
	}
}
