package com.drararix.dbhandler.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.TestDatabases;
import com.drararix.schema.metadata.Column.DataType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * How dbhandler/postgresql/PGBridge sets the INSERT parameters from a source row, here a row of
 * the local PostgreSQL server.
 */
class PGBridgeTest
{

	/**
	 * A source value loaded into a column of a custom boolean type stays NULL when it is NULL.
	 */
	@Test
	void nullLoadedAsCustomBooleanStaysNull() throws Exception
	{
		try (Connection c = TestDatabases.pgConnect("test"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT NULL::text, 't'::text");
				PreparedStatement insert = c.prepareStatement("SELECT coalesce(?::text, 'null') || ' ' || ?::text"))
		{
			rs.next();
			PGBridge bridge = new PGBridge(null, null, null);
			bridge.setInsertStatementForTargetDbCustomDataTableData(insert, rs, 1, DataType.BOOLEAN, false, false);
			bridge.setInsertStatementForTargetDbCustomDataTableData(insert, rs, 2, DataType.BOOLEAN, false, false);
			try (ResultSet row = insert.executeQuery())
			{
				row.next();
				assertEquals("null true", row.getString(1));
			}
		}
	}
}
