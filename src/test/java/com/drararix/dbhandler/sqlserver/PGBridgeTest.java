package com.drararix.dbhandler.sqlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.TestDatabases;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.dbhandler.postgresql.PGConnection;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The bridge into a SQL Server target, fed from the local PostgreSQL; its INSERT batches go to
 * a PostgreSQL table whose columns take the values as SQL Server would.
 */
class PGBridgeTest
{
	private static final String SRC = "i23_src_" + Long.toHexString(System.nanoTime());
	private static final String TGT = "i23_tgt_" + Long.toHexString(System.nanoTime());

	/**
	 * A datetimeoffset column, NULL included, and a circle column, which has no geometry form, are
	 * loaded row for row.
	 */
	@Test
	void setTableDataLoadsDatetimeoffsetAndCircleColumns() throws Exception
	{
		TestDatabases.useTypes(DATABASE_TYPE.POSTGRESQL, DATABASE_TYPE.SQLSERVER, SRC);
		TestDatabases.execute("test", "CREATE SCHEMA " + SRC + "; CREATE SCHEMA " + TGT + "; "
				+ "CREATE TABLE " + SRC + ".t (id integer, ts timestamptz, c circle); "
				+ "CREATE TABLE " + TGT + ".t (id integer, ts timestamptz, c text); "
				+ "INSERT INTO " + SRC + ".t VALUES (1, '2024-05-06 07:08:09+00', '<(1,2),3>'), (2, NULL, NULL)");
		try
		{
			Table table = new Table(new Schema(SRC, false), "t", TGT, true);
			String[][] types = { { "id", "integer" }, { "ts", "DATETIMEOFFSET" }, { "c", "circle" } };
			for (String[] type : types)
			{
				Column column = new Column(table, type[0]);
				column.addDetail(type[1], 0, 0, 0, "YES", false, null, null, null);
				table.addColumn(column);
			}
			String url = TestDatabases.pgUrl("test");
			PGBridge bridge = new PGBridge(new PGConnection(url, TestDatabases.PG_USER, ""),
					new PGConnection(url, TestDatabases.PG_USER, ""), null);
			assertEquals(2, bridge.setTableData(table, 10, DATABASE_TYPE.POSTGRESQL, DATABASE_TYPE.SQLSERVER, false));
			assertEquals(List.of("1 2024-05-06 07:08:09+00 <(1,2),3>", "2 - -"), TestDatabases.query("test",
					"SELECT id || ' ' || coalesce((ts AT TIME ZONE 'UTC')::text || '+00', '-') || ' ' || coalesce(c, '-') FROM "
							+ TGT + ".t ORDER BY id"));
		}
		finally
		{
			TestDatabases.execute("test", "DROP SCHEMA " + SRC + " CASCADE; DROP SCHEMA " + TGT + " CASCADE");
		}
	}
}
