package com.drararix.commons.db;

import com.drararix.Utility;
import com.drararix.common.MTKConstants.ObjectTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The words that a PostgreSQL-family identifier cannot be written as without quotes (its reserved
 * keywords, see Utility.isEDBReservedKeyword), and the built-in type names an Oracle type source
 * uses. A quoted identifier spelled like one of these in upper case would name a different object
 * than the keyword does.
 */
public final class Keywords
{
	private static final Set<String> TYPE_NAMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"BINARY_DOUBLE", "BINARY_FLOAT", "BINARY_INTEGER", "BLOB", "BOOLEAN", "CHAR", "CHARACTER", "CLOB",
			"DATE", "DEC", "DECIMAL", "FLOAT", "INT", "INTEGER", "INTERVAL", "LONG", "NCHAR", "NCLOB", "NUMBER",
			"NUMERIC", "NVARCHAR2", "PLS_INTEGER", "RAW", "REAL", "SMALLINT", "TIMESTAMP", "VARCHAR", "VARCHAR2",
			"XMLTYPE")));

	private Keywords()
	{
	}

	/**
	 * Returns true when the word, in any case, is a reserved keyword or one of the type names above.
	 */
	public static boolean isKeyword(String word)
	{
		return word != null && (Utility.isEDBReservedKeyword(word, ObjectTypes.TABLE)
				|| TYPE_NAMES.contains(word.toUpperCase(Locale.ROOT)));
	}
}
