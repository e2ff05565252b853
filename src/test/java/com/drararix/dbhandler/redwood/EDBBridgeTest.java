package com.drararix.dbhandler.redwood;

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
 * The enterprisedb-to-Oracle data copy, run between two schemas of the local PostgreSQL server
 * (whose target takes untyped strings as Oracle does) on a table of columns that need no Oracle
 * function.
 */
class EDBBridgeTest
{
	/**
	 * A year-month interval printed with singular units (1 year, 1 mon) keeps its value.
	 */
	@Test
	void intervalsWithSingularUnits() throws Exception
	{
		TestDatabases.useTypes(DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ORACLE, "i19_br_src");
		TestDatabases.execute("test", "DROP SCHEMA IF EXISTS i19_br_src, i19_br_tgt CASCADE; CREATE SCHEMA i19_br_src; CREATE SCHEMA i19_br_tgt;"
				+ "CREATE TABLE i19_br_src.t (id int, iv interval year to month); CREATE TABLE i19_br_tgt.t (id int, iv interval year to month);"
				+ "INSERT INTO i19_br_src.t VALUES (1, '1 year'), (2, '1 mon'), (3, '1 year 1 mon'), (4, '2 years 3 mons')");
		Table table = new Table(new Schema("i19_br_src", false), "t", "i19_br_tgt", false);
		for (String[] column : new String[][] { { "id", "INTEGER" }, { "iv", "INTERVAL YEAR TO MONTH" } })
		{
			Column c = new Column(table, column[0]);
			c.addDetail(column[1], 0, 0, 0, "Y", false, null, null, null);
			table.addColumn(c);
		}
		PGConnection source = new PGConnection(TestDatabases.pgUrl("test"), TestDatabases.PG_USER, "");
		PGConnection target = new PGConnection(TestDatabases.pgUrl("test") + "?stringtype=unspecified", TestDatabases.PG_USER, "");
		try
		{
			assertEquals(4, new EDBBridge(source, target).setTableData(table, 10, DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ORACLE, false));
			assertEquals(List.of("1 year", "1 mon", "1 year 1 mon", "2 years 3 mons"),
					TestDatabases.query("test", "SELECT iv FROM i19_br_tgt.t ORDER BY id"));
		}
		finally
		{
			source.getConnection().close();
			target.getConnection().close();
			TestDatabases.execute("test", "DROP SCHEMA i19_br_src, i19_br_tgt CASCADE");
		}
	}
}
