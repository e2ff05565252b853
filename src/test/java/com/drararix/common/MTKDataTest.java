package com.drararix.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.TestDatabases;
import com.drararix.schema.metadata.Column;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.postgresql.PGConnection;

/**
 * MTKData.convertToPGArrayFormat, fed an array read from the local PostgreSQL server.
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
}
