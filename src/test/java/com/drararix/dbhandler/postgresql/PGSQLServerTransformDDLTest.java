package com.drararix.dbhandler.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.TestDatabases;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.schema.metadata.View;

import org.junit.jupiter.api.Test;

/**
 * The DDL that dbhandler/postgresql/PGSQLServerTransformDDL makes for a SQL Server target from
 * model objects as the PostgreSQL reader fills them.
 */
class PGSQLServerTransformDDLTest
{

	/**
	 * A view loses its casts whole, those to multi-word types and with a length too.
	 */
	@Test
	void viewLosesItsCastsWhole()
	{
		TestDatabases.useTypes(DATABASE_TYPE.POSTGRESQL, DATABASE_TYPE.SQLSERVER, "hr");
		PGSQLServerTransformDDL tddl = new PGSQLServerTransformDDL(new MetaData(null, "hr", 15, 0), new MetaData(null, "hr", 15, 0));

		View view = new View("tag_view", "hr", "hr");
		view.setSQL(" SELECT ('x'::character varying)::text || (id)::character varying(10) AS label,"
				+ " now()::timestamp without time zone AS at FROM hr.tags;");
		assertEquals("CREATE VIEW hr.tag_view AS \n SELECT ('x') + (id) AS label, now() AS at FROM hr.tags;\n",
				tddl.getCreateScript(view));
	}
}
