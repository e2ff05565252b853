package com.drararix.dbhandler.redwood;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.TestDatabases;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.dbhandler.postgresql.PGConnection;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The enterprisedb-to-Oracle data copy, run between two schemas of the local PostgreSQL server
 * (whose target takes untyped strings as Oracle does) on a table of columns that need no Oracle
 * function.
 */
class EDBBridgeTest
{
	/**
	 * A year-month interval printed with singular units (1 year, 1 mon) keeps its value. A
	 * timestamp with time zone, formatted in a JVM zone of zero offset, is parsed by the target's
	 * pattern, which a function of the target schema takes as Oracle does (TZR as +hh:mi).
	 */
	@Test
	void intervalsWithSingularUnits() throws Exception
	{
		TestDatabases.useTypes(DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ORACLE, "i19_br_src");
		TestDatabases.execute("test", "DROP SCHEMA IF EXISTS i19_br_src, i19_br_tgt CASCADE; CREATE SCHEMA i19_br_src; CREATE SCHEMA i19_br_tgt;"
				+ "CREATE TABLE i19_br_src.t (id int, iv interval year to month, ts timestamptz); CREATE TABLE i19_br_tgt.t (id int, iv interval year to month, ts timestamptz);"
				+ "CREATE FUNCTION i19_br_tgt.to_timestamp_tz(v text, f text) RETURNS timestamptz LANGUAGE sql AS $$ SELECT to_timestamp(v, replace(f, 'FF TZR', 'MS TZH:TZM')) $$;"
				+ "INSERT INTO i19_br_src.t VALUES (1, '1 year', '2020-01-02 03:04:05.123+00'), (2, '1 mon', '2021-06-07 08:09:10+05:30'), (3, '1 year 1 mon', NULL), (4, '2 years 3 mons', NULL)");
		Table table = new Table(new Schema("i19_br_src", false), "t", "i19_br_tgt", false);
		for (String[] column : new String[][] { { "id", "INTEGER" }, { "iv", "INTERVAL YEAR TO MONTH" }, { "ts", "TIMESTAMP WITH TIME ZONE" } })
		{
			Column c = new Column(table, column[0]);
			c.addDetail(column[1], 0, 0, 0, "Y", false, null, null, null);
			table.addColumn(c);
		}
		PGConnection source = new PGConnection(TestDatabases.pgUrl("test"), TestDatabases.PG_USER, "");
		PGConnection target = new PGConnection(TestDatabases.pgUrl("test") + "?stringtype=unspecified&currentSchema=i19_br_tgt", TestDatabases.PG_USER, "");
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try
		{
			assertEquals(4, new EDBBridge(source, target).setTableData(table, 10, DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ORACLE, false));
			assertEquals(List.of("1 year", "1 mon", "1 year 1 mon", "2 years 3 mons"),
					TestDatabases.query("test", "SELECT iv FROM i19_br_tgt.t ORDER BY id"));
			assertEquals(List.of("2"), TestDatabases.query("test", "SELECT count(*) FROM i19_br_src.t s JOIN i19_br_tgt.t t ON s.id = t.id AND s.ts = t.ts"));
		}
		finally
		{
			TimeZone.setDefault(zone);
			source.getConnection().close();
			target.getConnection().close();
			TestDatabases.execute("test", "DROP SCHEMA i19_br_src, i19_br_tgt CASCADE");
		}
	}
}
