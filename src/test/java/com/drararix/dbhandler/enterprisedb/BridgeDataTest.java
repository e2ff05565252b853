package com.drararix.dbhandler.enterprisedb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.MigrationToolkit;
import com.drararix.TestDatabases;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data paths of this package's bridges and NZData, between two schemas of the local
 * PostgreSQL opened by enterprisedb-typed connections, and the bridge's value converters.
 */
class BridgeDataTest
{
	private static final String SRC = "tedb_src_" + Long.toHexString(System.nanoTime());
	private static final String DST = "tedb_dst_" + Long.toHexString(System.nanoTime());

	@BeforeAll
	static void createSchemas() throws Exception
	{
		TestDatabases.useTypes(DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB, SRC);
		for (String sql : new String[] { "CREATE SCHEMA " + SRC, "CREATE SCHEMA " + DST,
				"CREATE TABLE " + SRC + ".pay (id integer, amount money)", "CREATE TABLE " + DST + ".pay (id integer, amount money)",
				"INSERT INTO " + SRC + ".pay VALUES (1, '12.50'), (2, NULL)",
				"CREATE TABLE " + SRC + ".span (id integer, note text, span text)",
				"CREATE TABLE " + DST + ".span (id integer, note text, span interval)",
				"INSERT INTO " + SRC + ".span VALUES (1, NULL, '3 04:05:06'), (2, 'b', '3 days')",
				"CREATE TABLE " + DST + ".plain (id integer)", "CREATE TABLE " + DST + ".filled (id integer) WITH (fillfactor = 70)",
				"CREATE TYPE " + DST + ".pair AS (a text, b integer)" })
		{
			TestDatabases.execute("test", sql);
		}
	}

	@AfterAll
	static void dropSchemas() throws Exception
	{
		TestDatabases.execute("test", "DROP SCHEMA IF EXISTS " + SRC + ", " + DST + " CASCADE");
	}

	private static EnterpriseDBConnection connect() throws Exception
	{
		return new EnterpriseDBConnection(TestDatabases.pgUrl("test"), TestDatabases.PG_USER, "");
	}

	private static Table table(String name, String... columns)
	{
		Table table = new Table(new Schema(SRC, false), name, DST, false);
		for (int i = 0; i < columns.length; i += 2)
		{
			Column column = new Column(table, columns[i]);
			column.addDetail(columns[i + 1], 0, 0, 0, "YES", false, null, null, null);
			table.addColumn(column);
		}
		return table;
	}

	/**
	 * Runs the program's option parsing alone: the properties file is missing, so the run stops
	 * before connecting, with the options set.
	 */
	private static void useOptions(String... options)
	{
		String props = Path.of(System.getProperty("java.io.tmpdir"), "no-such-dir-" + System.nanoTime(), "missing.properties").toString();
		List<String> args = new ArrayList<>(List.of("-sourceDBType", "enterprisedb", "-targetDBType", "enterprisedb", "-props", props));
		args.addAll(List.of(options));
		args.add(SRC);
		assertEquals(1, MigrationToolkit.run(args.toArray(new String[0])));
	}

	/**
	 * RedwoodBridge: a NULL money value is loaded as NULL; a negative day-to-second interval is
	 * negative in every field, a negative year-to-month one in both, and whole seconds need no
	 * fraction; a composite's string attribute keeps its double quotes and backslashes.
	 */
	@Test
	void redwoodBridgeValues() throws Exception
	{
		TestDatabases.useTypes(DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB, SRC);
		EnterpriseDBConnection src = connect(), dst = connect();
		try
		{
			RedwoodBridge bridge = new RedwoodBridge(src, dst, new ConnectionRetryHandler(null));
			assertEquals(2, bridge.setTableData(table("pay", "id", "integer", "amount", "money"), 100,
					DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB, false));
		}
		finally
		{
			src.getConnection().close();
			dst.getConnection().close();
		}
		assertEquals(List.of("1 $12.50", "2 null"), TestDatabases.query("test", "SELECT id || ' ' || coalesce(amount::text, 'null') FROM " + DST + ".pay ORDER BY id"));

		assertArrayEquals(new String[] { "0", "0", "-3", "-04", "-05", "-6.789" }, RedwoodBridge.convertToPGIntervalFormat("-3 04:05:06.789"));
		assertArrayEquals(new String[] { "0", "0", "3", "04", "05", "6.0" }, RedwoodBridge.convertToPGIntervalFormat("3 04:05:06"));
		assertArrayEquals(new String[] { "-1", "-6", "0", "0", "0", "0" }, RedwoodBridge.convertToPGIntervalFormat("-1-6"));

		String text = "say \"hi\" \\ ok";
		Struct struct = new Struct()
		{
			public String getSQLTypeName()
			{
				return "pair";
			}

			public Object[] getAttributes()
			{
				return new Object[] { text, 5 };
			}

			public Object[] getAttributes(Map<String, Class<?>> map)
			{
				return getAttributes();
			}
		};
		String literal = RedwoodBridge.convertToPGObjectTypeFormat(struct);
		assertEquals(List.of(text + " 5"), TestDatabases.query("test",
				"SELECT (v).a || ' ' || (v).b FROM (SELECT '" + literal.replace("'", "''") + "'::" + DST + ".pair AS v) s"));
	}

	/**
	 * NZBridge: with -replaceNullChar a NULL text is loaded as NULL; an interval of whole seconds
	 * and one in neither the year-month nor the day-time form are loaded; a safe-mode load of a
	 * second part with -truncLoad keeps the first part's rows. NZData: a target table without a
	 * "table" reloption, with no reloptions or others, is loaded under its own name, by nzload.
	 */
	@Test
	void netezzaLoads() throws Exception
	{
		useOptions("-replaceNullChar", "-dataOnly", "-truncLoad");
		Table span = table("span", "id", "integer", "note", "text", "span", "interval");
		EnterpriseDBConnection src = connect(), dst = connect();
		try
		{
			NZBridge bridge = new NZBridge(src, dst, null);
			assertEquals(2, bridge.setTableData(span, 100, DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB, false));
			assertEquals(List.of("1 null 3 days 04:05:06", "2 b 3 days"), TestDatabases.query("test",
					"SELECT id || ' ' || coalesce(note, 'null') || ' ' || span FROM " + DST + ".span ORDER BY id"));

			assertEquals(2, bridge.setTableDataInSafeMode(span, DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB));
			assertEquals(2, bridge.setTableDataInSafeMode(span, DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB));
			assertEquals(List.of("4"), TestDatabases.query("test", "SELECT count(*) FROM " + DST + ".span"));

			NZData data = new NZData(dst, 8);
			for (String name : new String[] { "plain", "filled" })
			{
				IOException e = assertThrows(IOException.class, () -> data.setTableData(DATABASE_TYPE.ENTERPRISEDB,
						DATABASE_TYPE.ENTERPRISEDB, table(name), new ByteArrayInputStream(new byte[0]), '\t', null));
				assertTrue(e.getMessage().contains("nzload"), e.getMessage());
			}
		}
		finally
		{
			src.getConnection().close();
			dst.getConnection().close();
		}
	}
}
