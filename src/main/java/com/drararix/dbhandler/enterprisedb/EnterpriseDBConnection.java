package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.common.MTKConstants;
import com.drararix.dbhandler.postgresql.PGConnection;

/**
 * EnterpriseDBConnection initialises a connection to a server of the enterprisedb type. The
 * server speaks the PostgreSQL protocol, so it is reached as PGConnection reaches PostgreSQL:
 * through org.postgresql.Driver with a jdbc:postgresql:// URL, its settings read the same way.
 */
public class EnterpriseDBConnection extends PGConnection
{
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
		super(dbURL, dbUser, dbPassword, MTKConstants.DATABASE_TYPE.ENTERPRISEDB);
	}
}
