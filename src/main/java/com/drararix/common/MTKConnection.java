/*
 * Holds a JDBC Connection together with its URL, user, password, server parameters and character
 * set, and forwards transaction control and metadata queries to that connection. Nothing here
 * assigns conn, so most instance methods need a subclass to set it first or they fail on null. The
 * static helpers work on a Connection, Statement or ResultSet passed in, and the close helpers log
 * failures instead of throwing.
 */
package com.drararix.common;

import com.drararix.Utility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Optional;
import java.util.Properties;

public abstract class MTKConnection implements IMTKConnection {
    protected Connection conn = null;
    protected String dbURL = null;
    protected String dbUser = null;
    protected String dbPassword = null;
    /**
     * Raw table whose keys are cast to String when read; getDBServerParamValue returns null while
     * it is still null.
     */
    protected Hashtable dbServerParams = null;
    protected String dbServerCharacterSet = null;
    protected final String APPLICATION_NAME_KEY = "ApplicationName";
    protected final String APPLICATION_NAME = "EDB_MigrationToolkit";
    /**
     * The argument is ignored, so every field keeps its default and conn stays null.
     */
    public MTKConnection(String prop)
	{
	}
    
    public MTKConnection(String url, String user, String password){
	dbURL =  url;
	dbUser = user;
	dbPassword = password;
    }
    
    @Override
    public Connection getConnection()
    {
        return this.conn;
    }
    
    @Override
    public void setTransactionIsolationLevel(int transactionIsolationLevel) throws SQLException
    {
        this.conn.setTransactionIsolation(transactionIsolationLevel);
    }
   
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        this.conn.setAutoCommit(autoCommit);
    }
    
    @Override
    public boolean getAutoCommit() throws SQLException
    {
        return this.conn.getAutoCommit();
    }
    
    @Override
    public void commit() throws SQLException
    {
        // Calling commit on a JDBC connection in auto-commit mode raises SQLException, so commit
        // is skipped when auto-commit is on; rollback uses the same guard.
        if(!this.conn.getAutoCommit())
        {
            this.conn.commit();
        }
    }
    
    @Override
    public void rollback() throws SQLException
    {
        if(!this.conn.getAutoCommit())
        {
            this.conn.rollback();
        }
    }
   
    @Override
    public void logProductInfo() {
        try {
            // Only SQLException is caught, so a null conn still propagates as an exception.
            String prdName = conn.getMetaData().getDatabaseProductName();
            String prdVersion = conn.getMetaData().getDatabaseProductVersion();
            Utility.getLogger().info("Connected to " + prdName + ", version '" + prdVersion + "'");
        } catch (SQLException ex) {
            Utility.getLogger().info("Database version not found.");
        }
    }

    @Override
    public String getDBServerParamValue(String paramName) {
        if (dbServerParams == null) {
            return null;
        }
        // Keys are scanned one by one because Hashtable lookup is case-sensitive; for a request of
        // "timezone", a stored key "TimeZone" matches, and if two keys differ only in case, the
        // one enumerated first wins.
        Enumeration params = dbServerParams.keys();

        String param;
        while (params.hasMoreElements()) {
            param = (String) params.nextElement();
            if (param.equalsIgnoreCase(paramName)) {
                return (String) dbServerParams.get(param);
            }
        }
        return null;
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        assert this.conn != null : "Database connection is not initialized yet";
        return conn.getMetaData().getDatabaseProductVersion();
    }

    @Override
    public float getDatabaseProductVersionMajorMinor() throws SQLException
    {
        assert this.conn != null : "Database connection is not initialized yet";
        DatabaseMetaData dbMetaData = conn.getMetaData();
        // Joins the major and minor numbers with a dot and parses the result, so major 12 and
        // minor 3 give 12.3f.
        return Float.parseFloat(dbMetaData.getDatabaseMajorVersion() + "." + dbMetaData.getDatabaseMinorVersion());
    }
     
    public static String getDatabaseProductVersion(Connection targetConn) throws SQLException
    {
        assert targetConn != null : "Database connection is not initialized yet";
        return targetConn.getMetaData().getDatabaseProductVersion();
    }
    
      
    /**
     * Same as the instance version but with no assertion, so a null conn fails on getMetaData.
     */
    public static float getDatabaseProductVersionMajorMinor(Connection conn) throws SQLException
    {
        DatabaseMetaData dbMetaData = conn.getMetaData();
        return Float.parseFloat(dbMetaData.getDatabaseMajorVersion() + "." + dbMetaData.getDatabaseMinorVersion());
    }  

    @Override
    public String getDBServerCharacterSet() {
        return dbServerCharacterSet;
    }
    
    @Override
    public boolean dbHasCaseSensitiveComparison(){
    return true;
    }

    /*
        Application Name is not set if value is provided in the connection string
        Returns:
            if ApplicationName key is not available in URL, set the value
            else return

     Argumenets:
            Properties class for getting and setting the application name
            database url to check for application name if exist
     */
    protected void setApplicationName(Properties prop, String dbURL, Optional<String> appNameKey)
    {
        assert prop != null : "Connection properties are not initialized yet";
        assert dbURL != null : "Connection URL is not initialized yet";

        // An empty Optional falls back to "ApplicationName".
        String key = appNameKey.orElse(APPLICATION_NAME_KEY) ;
        // Repeats the asserted null checks, since assertions are usually disabled at run time.
        if(dbURL != null && prop != null)
        {
            // Case-insensitive substring check for key followed by "=", so a URL with
            // "applicationname=x" leaves prop untouched; otherwise APPLICATION_NAME is stored
            // under key.
            if(!dbURL.toLowerCase().contains(key.toLowerCase() + "="))
                prop.setProperty(key, APPLICATION_NAME);
        }
    }

    /**
     * Closes the connection after its setup failed with cause, so its session does not stay open.
     * A failure to close is added to cause as suppressed.
     */
    protected void closeAfterFailedSetup(Exception cause)
    {
        if(conn != null)
            try{
                // If closing fails, the original cause stays the primary exception and the close
                // error travels with it as suppressed.
                conn.close();
            }
            catch(SQLException ex)
            {
                cause.addSuppressed(ex);
            }
    }

    /*
         Should be called for Statement object those are valid
     */
    public static void closeStatement(Statement stmt)
    {
        if(stmt != null)
            try{
                stmt.close();
            }
            catch(SQLException ex)
            {
                // Logged rather than thrown, so a caller can keep releasing other resources after
                // one close fails.
                Utility.getLogger().warn("Failed to close Statement! Error: " + ex.getMessage());
            }
    }


    public static void closeResultSet(ResultSet rs)
    {
        if(rs != null)
            try{
                rs.close();
            }
            catch(SQLException ex)
            {
                Utility.getLogger().warn("Failed to close ResultSet! Error: " + ex.getMessage());
            }
	}
}
