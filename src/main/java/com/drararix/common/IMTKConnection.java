/*
 * Declares a common contract over a java.sql.Connection that covers transaction control (isolation
 * level, auto-commit, commit, rollback) and queries about the database server: its version, named
 * parameters, character set and whether comparisons are case sensitive.
 */
package com.drararix.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Represents a common interface for all database connections made by MigrationToolkit.
 */
public interface IMTKConnection
{
	/**
	 * Exposes the underlying JDBC connection for operations this interface does not wrap.
	 */
	Connection getConnection();
	
	void setTransactionIsolationLevel(int isolationLevel) throws SQLException;
    
	void setAutoCommit(boolean autoCommit) throws SQLException;
    
    boolean getAutoCommit() throws SQLException;
    
    void commit() throws SQLException;
    
    void rollback() throws SQLException;
    
    void logProductInfo();  
    
    String getDBServerParamValue(String serverParamName) throws SQLException;
    
    String getDatabaseProductVersion() throws SQLException;
    
    float getDatabaseProductVersionMajorMinor() throws SQLException;

    String getDBServerCharacterSet();
    
    boolean dbHasCaseSensitiveComparison();
}
