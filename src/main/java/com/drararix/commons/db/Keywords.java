package com.drararix.commons.db;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SQL keywords of the PostgreSQL-family grammar that are reserved or name a built-in type,
 * and the Oracle-style built-in type names that the enterprisedb server type accepts. A quoted
 * identifier spelled like one of these in upper case would name a different object than the
 * keyword does.
 */
public final class Keywords
{
	private static final Set<String> KEYWORDS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			// reserved
			"ALL", "ANALYSE", "ANALYZE", "AND", "ANY", "ARRAY", "AS", "ASC", "ASYMMETRIC", "BOTH", "CASE",
			"CAST", "CHECK", "COLLATE", "COLUMN", "CONSTRAINT", "CREATE", "CURRENT_CATALOG",
			"CURRENT_DATE", "CURRENT_ROLE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER",
			"DEFAULT", "DEFERRABLE", "DESC", "DISTINCT", "DO", "ELSE", "END", "EXCEPT", "FALSE", "FETCH",
			"FOR", "FOREIGN", "FROM", "GRANT", "GROUP", "HAVING", "IN", "INITIALLY", "INTERSECT", "INTO",
			"LATERAL", "LEADING", "LIMIT", "LOCALTIME", "LOCALTIMESTAMP", "NOT", "NULL", "OFFSET", "ON",
			"ONLY", "OR", "ORDER", "PLACING", "PRIMARY", "REFERENCES", "RETURNING", "SELECT",
			"SESSION_USER", "SOME", "SYMMETRIC", "TABLE", "THEN", "TO", "TRAILING", "TRUE", "UNION",
			"UNIQUE", "USER", "USING", "VARIADIC", "WHEN", "WHERE", "WINDOW", "WITH",
			// reserved, but allowed as function or type names
			"AUTHORIZATION", "BINARY", "COLLATION", "CONCURRENTLY", "CROSS", "CURRENT_SCHEMA", "FREEZE",
			"FULL", "ILIKE", "INNER", "IS", "ISNULL", "JOIN", "LEFT", "LIKE", "NATURAL", "NOTNULL",
			"OUTER", "OVERLAPS", "RIGHT", "SIMILAR", "TABLESAMPLE", "VERBOSE",
			// built-in type names of the grammar
			"BIGINT", "BIT", "BOOLEAN", "CHAR", "CHARACTER", "DEC", "DECIMAL", "DOUBLE", "FLOAT", "INT",
			"INTEGER", "INTERVAL", "NATIONAL", "NCHAR", "NUMERIC", "PRECISION", "REAL", "SMALLINT", "TIME",
			"TIMESTAMP", "VARCHAR", "VARYING", "ZONE",
			// Oracle-style built-in type names
			"BINARY_DOUBLE", "BINARY_FLOAT", "BINARY_INTEGER", "BLOB", "CLOB", "DATE", "LONG", "NCLOB",
			"NUMBER", "NVARCHAR2", "PLS_INTEGER", "RAW", "VARCHAR2", "XMLTYPE")));

	private Keywords()
	{
	}

	/**
	 * Returns true when the word, in any case, is one of the keywords above.
	 */
	public static boolean isKeyword(String word)
	{
		return word != null && KEYWORDS.contains(word.toUpperCase(Locale.ROOT));
	}
}
