/*
 * Checks which classes MTKFactory builds. For every source/target pair in PAIRS it checks that the
 * pair is reported supported, that the expected transformer and bridge classes are built, and that
 * a missing target connection gives the offline bridge. It also checks which data handler class
 * each database type gets, and that an unsupported pair ends with error 13016. Two connections to
 * the same local database, one typed PostgreSQL and one EnterpriseDB, are opened first and closed
 * in finally.
 */
package com.drararix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.dbhandler.enterprisedb.EnterpriseDBConnection;
import com.drararix.dbhandler.postgresql.PGConnection;

import org.junit.jupiter.api.Test;

/**
 * The classes MTKFactory joins for each database type and each supported source/target pair. The
 * data handlers and bridges only keep the connection they get, so one connection to the local
 * PostgreSQL serves every type.
 */
class MTKFactoryTest {

	/**
	 * Short aliases keep each PAIRS row on one line.
	 */
	private static final DATABASE_TYPE ORA = DATABASE_TYPE.ORACLE, EDB = DATABASE_TYPE.ENTERPRISEDB, PG = DATABASE_TYPE.POSTGRESQL,
			MSS = DATABASE_TYPE.SQLSERVER, SYB = DATABASE_TYPE.SYBASE;

	/** Source, target, transformer class, bridge class: every pair the factory supports. */
	private static final Object[][] PAIRS = {
			{ ORA, EDB, com.drararix.dbhandler.redwood.EDBTransformDDL.class, com.drararix.dbhandler.enterprisedb.RedwoodBridge.class },
			{ ORA, PG, com.drararix.dbhandler.redwood.PGTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ MSS, PG, com.drararix.dbhandler.postgresql.PGTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ MSS, EDB, com.drararix.dbhandler.enterprisedb.EDBTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ SYB, PG, com.drararix.dbhandler.postgresql.PGTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ SYB, EDB, com.drararix.dbhandler.enterprisedb.EDBTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ PG, PG, com.drararix.dbhandler.postgresql.PGTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ PG, EDB, com.drararix.dbhandler.enterprisedb.EDBTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ EDB, PG, com.drararix.dbhandler.postgresql.PGTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ EDB, EDB, com.drararix.dbhandler.enterprisedb.EDBTransformDDL.class, com.drararix.dbhandler.postgresql.PGBridge.class },
			{ PG, MSS, com.drararix.dbhandler.postgresql.PGSQLServerTransformDDL.class, com.drararix.dbhandler.sqlserver.PGBridge.class },
			{ EDB, MSS, com.drararix.dbhandler.enterprisedb.EDBSQLServerTransformDDL.class, com.drararix.dbhandler.sqlserver.EDBBridge.class },
			{ EDB, ORA, com.drararix.dbhandler.enterprisedb.RedwoodTransformDDL.class, com.drararix.dbhandler.redwood.EDBBridge.class } };

	@Test
	void createsTheClassesOfEachSupportedPairAndType() throws Exception {
		MTKFactory factory = new MTKFactory();
		// Both connections go to the same local database with an empty password; only the type
		// argument differs, and it alone decides the connection class asserted below.
		IMTKConnection conn = factory.createConnection(PG, TestDatabases.pgUrl("test"), TestDatabases.PG_USER, "");
		IMTKConnection edbConn = factory.createConnection(EDB, TestDatabases.pgUrl("test"), TestDatabases.PG_USER, "");
		try {
			assertEquals(PGConnection.class, conn.getClass());
			assertEquals(EnterpriseDBConnection.class, edbConn.getClass());
			// Every row is checked three ways, and src + "->" + tgt labels each assertion so that
			// a failure names the pair.
			for (Object[] pair : PAIRS) {
				DATABASE_TYPE src = (DATABASE_TYPE) pair[0], tgt = (DATABASE_TYPE) pair[1];
				String name = src + "->" + tgt;
				assertTrue(MTKFactory.isSupported(src, tgt), name);
				// The transformer gets null for its last two arguments, so its class is picked
				// from the pair alone.
				assertEquals(pair[2], factory.createTransformDDL(src, tgt, null, null).getClass(), name);
				// The same connection serves as source and target, since the bridges only keep
				// what they are given.
				assertEquals(pair[3], factory.createMTKBridge(src, tgt, conn, conn, null).getClass(), name);
				// Without a target connection the rows go to script files.
				assertEquals(com.drararix.common.MTKOfflineBridge.class, factory.createMTKBridge(src, tgt, conn, null, null).getClass(), name);
			}

			// SQL Server and Sybase share one data class, and the NPS type gets NZData.
			assertEquals(com.drararix.dbhandler.redwood.Data.class, factory.createMTKData(ORA, conn, 8).getClass());
			assertEquals(com.drararix.dbhandler.sqlserver.Data.class, factory.createMTKData(MSS, conn, 8).getClass());
			assertEquals(com.drararix.dbhandler.sqlserver.Data.class, factory.createMTKData(SYB, conn, 8).getClass());
			assertEquals(com.drararix.dbhandler.postgresql.Data.class, factory.createMTKData(PG, conn, 8).getClass());
			assertEquals(com.drararix.dbhandler.enterprisedb.Data.class, factory.createMTKData(EDB, conn, 8).getClass());
			assertEquals(com.drararix.dbhandler.enterprisedb.NZData.class, factory.createMTKData(DATABASE_TYPE.NPS, conn, 8).getClass());
			// A null connection switches PostgreSQL to the offline data class.
			assertEquals(com.drararix.dbhandler.enterprisedb.OfflineData.class, factory.createMTKData(PG, null, 8).getClass());
		} finally {
			// Closes the underlying JDBC connections even when an assertion failed.
			conn.getConnection().close();
			edbConn.getConnection().close();
		}
	}

	@Test
	void unsupportedPairEndsWithItsCode() {
		// Oracle to SQL Server is absent from PAIRS. isSupported says so, and createTransformDDL
		// throws with code 13016 and a message prefixed "MTK-13016:".
		assertFalse(MTKFactory.isSupported(ORA, MSS));
		MTKException e = assertThrows(MTKException.class, () -> new MTKFactory().createTransformDDL(ORA, MSS, null, null));
		assertEquals("13016", e.getErrorCode());
		assertEquals("MTK-13016:Migration from Oracle to SQL Server is not supported.", e.getMessage());
	}
}
