package com.drararix.dbhandler.sybase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The Sybase reader's rebuild of a view's query from its text, which needs no server.
 */
class MetaDataTest
{
	/**
	 * The AS of the header may be followed by a line break; table and column names are quoted
	 * apart from their aliases; a column alias list that the select list does not match gives
	 * null.
	 */
	@Test
	void generateViewSource()
	{
		assertEquals("SELECT  a FROM \"t\"", MetaData.generateViewSource("create view v as\nselect a from t"));
		assertEquals("SELECT \"a\".\"x\", \"b\".\"y\"  FROM \"t1\" \"a\", \"dbo\".\"t2\" \"b\"",
				MetaData.generateViewSource("create view v as select a.x, b.y from t1 a, dbo.t2 b"));
		assertEquals("SELECT \"t\".\"a\" AS \"x\" FROM \"t\"", MetaData.generateViewSource("create view v as select t.a as x from t"));
		assertNull(MetaData.generateViewSource("create view v (x, y) as select substring(a, 1, 2), b from t"));
	}
}
