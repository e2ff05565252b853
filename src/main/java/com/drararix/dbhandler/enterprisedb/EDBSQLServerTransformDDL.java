/*
 * Reuses the PostgreSQL-family SQL Server DDL transformer unchanged, passing both metadata objects
 * straight to its parent.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.common.MTKMetaData;
import com.drararix.dbhandler.postgresql.PGSQLServerTransformDDL;

public class EDBSQLServerTransformDDL extends PGSQLServerTransformDDL
{

	public EDBSQLServerTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD)
	{
		super(sourceMD, targetMD);
		
	}

}
