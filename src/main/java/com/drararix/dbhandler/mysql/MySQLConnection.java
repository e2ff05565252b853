package com.drararix.dbhandler.mysql;

import com.drararix.MTKException;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConnection;

import java.net.URI;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * This class is responsible to handle the connection and connection level 
 * operations with MySQL DB.  
 *
 */
public class MySQLConnection extends MTKConnection
{
	/*
	 * The configuration/server parameters for MySQL DB.
	 * Here it collects the lower_case_table_names parameter value. 
	 * Later on this will be used in DB operations like 
	 * handling case sensitivity of tables names.
	 * It is used by the function dbHasCaseSensitiveComparison()
	 */
	public static final String OPT_LOWER_CASE_TABLE_NAMES ="lower_case_table_names";
	
	/**
	 * Initializes the connection with MySQL DB.
	 * Also collects the DB specific configuration parameters. 
	 * @param dbURL The DB connection string URL.
	 * @param dbUser The user name for the DB connection.  
	 * @param dbPassword The password to login the DB. 
	 * @throws MTKException If failed to connect or to read the configuration parameters of DB Server
	 */
	public MySQLConnection(String dbURL, String dbUser, String dbPassword) throws MTKException
    {
    	super(dbURL, dbUser, dbPassword);
    	
    	try
    	{
    		// The URL is extended with driver options before connecting, and the server variables
    		// are read only after conn is set, because the query runs on that connection.
    		conn = DriverManager.getConnection(appendParams(dbURL), dbUser, dbPassword);
    		populateConfParams();
    	}
    	catch(SQLException se)
    	{
    		// A connection that opened before the server variable failed is closed, not left open
    		closeAfterFailedSetup(se);
    		Exception exp = Utility.processException(se);
    		throw new MTKException("MySQLConnection(String, String, String)", ErrorCodes.Code.ERR_DATABASE_CONNECTION.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION,new String[]{"MySQL Server"}), exp);
    	}
    }

	/*
	 * Appends the yearIsDateType and connectTimeout driver parameters to the URL
	 * and adds the program name to the connection attributes.
	 */
	private String appendParams(String dbURL) 
	{
		// A URL that already has a query string gets the new options joined with "&". Otherwise
		// "?" starts the query string.
		if(!dbURL.contains("?"))// No parameter yet, start the query string
			dbURL= dbURL + "?";
		else
			dbURL= dbURL + "&";
		// Connector/J then reports YEAR columns as numbers rather than dates.
		dbURL = dbURL + "yearIsDateType=false";
		// The timeout is in milliseconds, so 10000 is 10 seconds.
		dbURL = dbURL + "&connectTimeout=10000";
		
		/*
		 * Appending program name to MySQL connection session. 
		 */	
		String connectionAttributes = "connectionAttributes";
		String appNameKey = "program_name";

		// Strip the "jdbc:" prefix so the URL can be parsed as a URI
		String cleanURI = dbURL.substring(5);

		// This expects the URL to start with "jdbc:". URI.create throws IllegalArgumentException
		// on text that is not valid URI syntax.
		URI uri = URI.create(cleanURI);
		String queryStrings = uri.getQuery();
		
		// The query is never null here because options were just appended. The check is a plain
		// substring match on the whole query.
		if(!queryStrings.contains(connectionAttributes)) {		
			return dbURL + "&" + connectionAttributes + "=" + appNameKey 
					+":" + APPLICATION_NAME;
		} else {			
			String[] queryStringsArray = queryStrings.split("&");
			for(int i =0;i<queryStringsArray.length;i++) {
				String qs = queryStringsArray[i];
				if(qs.startsWith(connectionAttributes)) {
					// If program_name is already listed, nothing is added and the URL is returned
					// unchanged below.
					if( !qs.contains(appNameKey)) {
						// For example, connectionAttributes=a:b becomes
						// connectionAttributes=a:b,program_name:<tool name>. String.replace
						// changes every occurrence of that text in the URL.
						return dbURL.replace(qs, qs +"," + appNameKey + ":" 
								+ APPLICATION_NAME);
					} 
				}
			}

		}
		return dbURL;
	}

	/**
	 * Reads a configuration option from the database by querying the server variable.
	 * This method executes a standard <code>SELECT</code> statement using the variable 
	 * prefix <code>@@</code> (e.g., <code>SELECT @@lower_case_table_names;</code>) 
	 * to retrieve the value of the specified host variable from the connected MySQL server.
	 *
	 * @param confOption The name of the configuration option to read 
	 * (e.g., {@link #OPT_LOWER_CASE_TABLE_NAMES}).
	 * @return A {@link String} representing the value of the requested configuration option 
	 * as reported by the MySQL server, or {@code null} if the query returns no results.
	 * @throws SQLException If an error occurs during statement execution or result retrieval.
	 */
	private String readConfOption(String confOption) throws SQLException 
	{
		String query = "SELECT @@" + confOption + ";";
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(query)) {
			// A result with no row yields null, which callers treat as an unknown setting.
			if (rs.next()) {
				return rs.getString(1);
			}
			return null;
		}
	}

	/**
	 * Retrieves and populates database-specific server parameters.
	 * This method reads the lower_case_table_names system variable and 
	 * stores it within the internal parameters map.
	 *
	 * @throws SQLException If an error occurs while reading configuration options or accessing the connection.
	 */
	private void populateConfParams() throws SQLException 
	{
		String lowerCaseTableNamesValue = readConfOption(OPT_LOWER_CASE_TABLE_NAMES);
		

		// The map is created only on first use. A Hashtable rejects null values, so a null read
		// put into it throws NullPointerException.
		if(dbServerParams==null)
			dbServerParams = new Hashtable<String,String>();
		
		dbServerParams.put(OPT_LOWER_CASE_TABLE_NAMES, lowerCaseTableNamesValue);
	}

	/**
	 * Checks whether the database is currently configured for case-sensitive comparisons,
	 * based on the {@code lower_case_table_names} system variable.
	 * <pre>
	 * Value Comparison Behavior
	 * 0      Case-sensitive (names stored as given, comparisons case-sensitive).
	 * 1      Case-insensitive (names stored in lowercase, comparisons case-insensitive)
	 * 2      Case-insensitive but preserves the case in storage
	 * </pre>
	 *
	 * @return {@code true} if the {@code lower_case_table_names} parameter is explicitly set to "0" 
	 * or if the retrieved value is {@code null}; 
	 * {@code false} otherwise.
	 */
	@Override
	public boolean dbHasCaseSensitiveComparison() {
		String lowerCaseTableNames = getDBServerParamValue(OPT_LOWER_CASE_TABLE_NAMES);
		// A missing value counts as case-sensitive. Only the exact text "0" returns true, so "1"
		// and "2" return false.
		return (lowerCaseTableNames == null) ? true : lowerCaseTableNames.equals("0");
	}
}
