package com.drararix.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.TestDatabases;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.schema.metadata.Column;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.postgresql.PGConnection;

/**
 * MTKData.convertToPGArrayFormat and getLastField, fed values read from the local PostgreSQL
 * server or an object type's Struct.
 */
class MTKDataTest
{
	/**
	 * Text elements with a single quote, a backslash, a line break, a double quote and a tab load
	 * unchanged through an INSERT with the non-copy form and through COPY with the copy form.
	 */
	@Test
	void arrayTextElementsLoadUnchanged() throws Exception
	{
		String array = "ARRAY['it''s', 'a\\b', E'line1\\nline2', 'q\"r', E'tab\\there']";
		Column column = new Column("tags");
		column.addDetail("ARRAY", 0, 0, 0, "YES", false, null, null, "text[]");
		try (Connection c = TestDatabases.pgConnect("test"); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT " + array);
			rs.next();
			String insertForm = MTKData.convertToPGArrayFormat(rs, 1, column, false);
			String copyForm = MTKData.convertToPGArrayFormat(rs, 1, column, true);
			st.execute("CREATE TEMP TABLE arr (a text[])");
			st.execute("INSERT INTO arr VALUES (" + insertForm + ")");
			c.unwrap(PGConnection.class).getCopyAPI().copyIn("COPY arr FROM STDIN", new StringReader(copyForm + "\n"));
			rs = st.executeQuery("SELECT count(*) FROM arr WHERE a = " + array);
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	/**
	 * A composite's text attribute with a double quote, a backslash, a line break and a tab loads
	 * unchanged through COPY, read as a Struct (an object type), online and offline, or as a
	 * PostgreSQL composite, and through the INSERT of a safe-mode load, which quotes the Struct's
	 * literal.
	 */
	@Test
	void compositeTextAttributesLoadUnchanged() throws Exception
	{
		String text = "say \"hi\" c:\\dir\n\tend";
		Struct struct = (Struct) Proxy.newProxyInstance(Struct.class.getClassLoader(), new Class<?>[] { Struct.class },
				(proxy, method, args) -> method.getName().equals("getAttributes") ? new Object[] { text, 5 } : null);
		ResultSetMetaData structMetaData = (ResultSetMetaData) Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(),
				new Class<?>[] { ResultSetMetaData.class }, (proxy, method, args) -> method.getName().equals("getColumnType") ? Types.STRUCT : "PAIR");
		ResultSet structRow = (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class },
				(proxy, method, args) -> method.getName().equals("getMetaData") ? structMetaData : struct);
		Column objectType = new Column("p");
		objectType.addDetail("PAIR", 0, 0, 0, "YES", false, null, null, null);
		Column composite = new Column("p");
		composite.addDetail("USER-DEFINED", 0, 0, 0, "YES", false, null, null, null);
		TestDatabases.useTypes(DATABASE_TYPE.ORACLE, DATABASE_TYPE.POSTGRESQL, "comp");
		try (Connection c = TestDatabases.pgConnect("test"); Statement st = c.createStatement();
				PreparedStatement read = c.prepareStatement("SELECT ROW(?, 5)::pg_temp.pair");
				PreparedStatement count = c.prepareStatement("SELECT count(*) FROM comp WHERE (p).s = ? AND (p).n = 5"))
		{
			st.execute("CREATE TYPE pg_temp.pair AS (s text, n int); CREATE TEMP TABLE comp (p pg_temp.pair)");
			read.setString(1, text);
			ResultSet row = read.executeQuery();
			row.next();
			for (String field : new String[] { MTKData.getLastField(DATABASE_TYPE.ORACLE, DATABASE_TYPE.POSTGRESQL, null, '\t', true, false, objectType, 0, structRow),
					MTKData.getLastField(DATABASE_TYPE.POSTGRESQL, DATABASE_TYPE.POSTGRESQL, null, '\t', true, false, composite, 0, row) })
			{
				c.unwrap(PGConnection.class).getCopyAPI().copyIn("COPY comp FROM STDIN", new StringReader(field + "\n"));
			}
			st.execute("INSERT INTO comp VALUES (" + MTKData.getLastField(DATABASE_TYPE.ORACLE, DATABASE_TYPE.ENTERPRISEDB, null, '\t', false, true, objectType, 0, structRow) + ")");
			TestDatabases.useTypes(DATABASE_TYPE.ORACLE, DATABASE_TYPE.POSTGRESQL, "comp", "-offlineMigration", System.getProperty("java.io.tmpdir"));
			c.unwrap(PGConnection.class).getCopyAPI().copyIn("COPY comp FROM STDIN", new StringReader(
					MTKData.getLastField(DATABASE_TYPE.ORACLE, DATABASE_TYPE.POSTGRESQL, null, '\t', true, false, objectType, 0, structRow) + "\n"));
			TestDatabases.useTypes(DATABASE_TYPE.ORACLE, DATABASE_TYPE.POSTGRESQL, "comp");
			count.setString(1, text);
			ResultSet rs = count.executeQuery();
			rs.next();
			assertEquals(4, rs.getInt(1));
		}
	}
}
