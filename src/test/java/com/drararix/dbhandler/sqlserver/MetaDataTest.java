package com.drararix.dbhandler.sqlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The SQL Server reader's rewrite of a check constraint's text and its column type mapping, which
 * need no server.
 */
class MetaDataTest
{
	/**
	 * Bracketed names become double-quoted and the text is lower-cased, except inside string
	 * literals, where doubled quotes are kept; the last character is kept too.
	 */
	@Test
	void parseCheckConstraintClause()
	{
		assertEquals("(\"qty\">=(0) and \"code\"<>'It''s A')", MetaData.parseCheckConstraintClause("([Qty]>=(0) AND [Code]<>'It''s A')"));
		assertEquals("(\"code\" in ('AbC','X'))", MetaData.parseCheckConstraintClause("([Code] IN ('AbC','X'))"));
	}

	/**
	 * A bigint, decimal or numeric identity column, whose type name comes without parentheses, maps
	 * to BIGSERIAL for both targets, an int identity column to SERIAL.
	 */
	@Test
	void identityTypesMapToSerials() throws Exception
	{
		MetaData md = new MetaData(null);
		for (String type : new String[] { "BIGINT identity", "DECIMAL identity", "NUMERIC identity" })
		{
			assertEquals("BIGSERIAL", md.toPGType(type, 18), type);
			assertEquals("BIGSERIAL", md.toEDBType(type, 18), type);
		}
		assertEquals("SERIAL", md.toPGType("INT identity", 10));
	}
}
