package com.drararix;

import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKConstants.ObjectTypes;
import com.drararix.commons.db.DBUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole tool: the logger, identifier quoting and case rules of each
 * database type, the reserved word lists, and a few string, file and JDBC helpers.
 */
public final class Utility
{
	/**
	 * The one logger of the tool; log4j2.xml configures where it writes.
	 */
	private static final Logger LOGGER = LogManager.getLogger("com.drararix");

	/**
	 * The largest number of expressions Oracle accepts in one IN list is 1000; lists are cut at 999.
	 */
	private static final int ORA_MAX_IN_LIST = 999;

	/**
	 * Oracle SQL reserved words. A nonquoted Oracle identifier cannot be one of these.
	 */
	private static final Set<String> ORA_SQL_RESERVED_WORDS = wordSet(
			"ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR",
			"CHECK", "CLUSTER", "COLUMN", "COLUMN_VALUE", "COMMENT", "COMPRESS", "CONNECT", "CREATE",
			"CURRENT", "DATE", "DECIMAL", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE",
			"EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING",
			"IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER",
			"INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL",
			"MODE", "MODIFY", "NESTED_TABLE_ID", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL",
			"NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE", "PRIOR",
			"PRIVILEGES", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE", "ROW", "ROWID", "ROWNUM",
			"ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START", "SUCCESSFUL",
			"SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE",
			"USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH");

	/**
	 * Keywords of an Oracle trigger description ("name BEFORE INSERT ON t REFERENCING NEW AS n
	 * FOR EACH ROW") that are not reserved words but must stay keywords when the description is
	 * converted to Oracle case.
	 */
	private static final Set<String> ORA_TRIGGER_KEYWORDS = wordSet(
			"BEFORE", "INSTEAD", "REFERENCING", "NEW", "OLD", "PARENT", "COMPOUND");

	/**
	 * PL/SQL reserved words.
	 */
	private static final Set<String> ORA_PLSQL_RESERVED_WORDS = wordSet(
			"ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AT", "BEGIN", "BETWEEN", "BY", "CASE", "CHECK",
			"CLUSTERS", "CLUSTER", "COLAUTH", "COLUMNS", "COMPRESS", "CONNECT", "CRASH", "CREATE",
			"CURSOR", "DECLARE", "DEFAULT", "DESC", "DISTINCT", "DROP", "ELSE", "END", "EXCEPTION",
			"EXCLUSIVE", "FETCH", "FOR", "FROM", "FUNCTION", "GOTO", "GRANT", "GROUP", "HAVING",
			"IDENTIFIED", "IF", "IN", "INDEX", "INDEXES", "INSERT", "INTERSECT", "INTO", "IS", "LIKE",
			"LOCK", "MINUS", "MODE", "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "OF", "ON", "OPTION", "OR",
			"ORDER", "OVERLAPS", "PROCEDURE", "PUBLIC", "RESOURCE", "REVOKE", "SELECT", "SHARE", "SIZE",
			"SQL", "START", "SUBTYPE", "TABAUTH", "TABLE", "THEN", "TO", "TYPE", "UNION", "UNIQUE",
			"UPDATE", "VALUES", "VIEW", "VIEWS", "WHEN", "WHERE", "WITH");

	/**
	 * PL/SQL keywords of a package header ("PACKAGE BODY name") that are not reserved words. The
	 * Oracle-case conversion of a procedure or function header keeps only the part before the
	 * parameter list, and a header ends before its options (AUTHID, ...), so no other header word
	 * reaches the result.
	 */
	private static final Set<String> ORA_PLSQL_HEADER_KEYWORDS = wordSet("PACKAGE", "BODY");

	/**
	 * Reserved keywords of the PostgreSQL-family grammar: a table, column or other object name
	 * that is one of these must be quoted.
	 */
	private static final Set<String> EDB_RESERVED_KEYWORDS = wordSet(
			"ALL", "ANALYSE", "ANALYZE", "AND", "ANY", "ARRAY", "AS", "ASC", "ASYMMETRIC", "BOTH", "CASE",
			"CAST", "CHECK", "COLLATE", "COLUMN", "CONSTRAINT", "CREATE", "CURRENT_CATALOG",
			"CURRENT_DATE", "CURRENT_ROLE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER",
			"DEFAULT", "DEFERRABLE", "DESC", "DISTINCT", "DO", "ELSE", "END", "EXCEPT", "FALSE", "FETCH",
			"FOR", "FOREIGN", "FROM", "GRANT", "GROUP", "HAVING", "IN", "INITIALLY", "INTERSECT", "INTO",
			"LATERAL", "LEADING", "LIMIT", "LOCALTIME", "LOCALTIMESTAMP", "NOT", "NULL", "OFFSET", "ON",
			"ONLY", "OR", "ORDER", "PLACING", "PRIMARY", "REFERENCES", "RETURNING", "SELECT",
			"SESSION_USER", "SOME", "SYMMETRIC", "SYSTEM_USER", "TABLE", "THEN", "TO", "TRAILING", "TRUE",
			"UNION", "UNIQUE", "USER", "USING", "VARIADIC", "WHEN", "WHERE", "WINDOW", "WITH",
			// reserved before server version 9.4; the column reader handles newer servers itself
			"OVER");

	/**
	 * Keywords of the PostgreSQL-family grammar that are reserved except as function or type
	 * names.
	 */
	private static final Set<String> EDB_TYPE_FUNC_NAME_KEYWORDS = wordSet(
			"AUTHORIZATION", "BINARY", "COLLATION", "CONCURRENTLY", "CROSS", "CURRENT_SCHEMA", "FREEZE",
			"FULL", "ILIKE", "INNER", "IS", "ISNULL", "JOIN", "LEFT", "LIKE", "NATURAL", "NOTNULL",
			"OUTER", "OVERLAPS", "RIGHT", "SIMILAR", "TABLESAMPLE", "VERBOSE");

	/**
	 * A numeric literal: digits with an optional fraction and exponent, and the f/d suffix of
	 * Oracle's BINARY_FLOAT and BINARY_DOUBLE literals.
	 */
	private static final Pattern NUMERIC_LITERAL = Pattern
			.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?[fFdD]?");

	/**
	 * The parts of a PostgreSQL-family date or timestamp literal default, e.g.
	 * '2020-01-31 10:00:00'::timestamp without time zone.
	 */
	private static final Pattern EDB_DATE_LITERAL = Pattern.compile(
			"\\(?\\s*'(\\d{4}-\\d{2}-\\d{2})'(::(text|character varying|varchar))?\\s*\\)?\\s*::\\s*date",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EDB_TIMESTAMP_LITERAL = Pattern.compile(
			"\\(?\\s*'(\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?)'(::(text|character varying|varchar))?\\s*\\)?"
					+ "\\s*::\\s*timestamp(\\s*\\(\\d\\))?(\\s+without\\s+time\\s+zone)?",
			Pattern.CASE_INSENSITIVE);

	/**
	 * PostgreSQL-family defaults that read the current time or date, e.g. now() or
	 * ('now'::text)::timestamp without time zone.
	 */
	private static final Pattern EDB_CURRENT_TIMESTAMP = Pattern.compile(
			"(now\\(\\)|transaction_timestamp\\(\\)|statement_timestamp\\(\\)|clock_timestamp\\(\\)"
					+ "|current_timestamp(\\s*\\(\\d\\))?"
					+ "|\\(?\\s*'now'(::text)?\\s*\\)?\\s*::\\s*timestamp(\\s*\\(\\d\\))?(\\s+with(out)?\\s+time\\s+zone)?)",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EDB_CURRENT_DATE = Pattern.compile(
			"(current_date|\\(?\\s*'(now|today)'(::text)?\\s*\\)?\\s*::\\s*date)", Pattern.CASE_INSENSITIVE);
	private static final Pattern EDB_LOCALTIMESTAMP = Pattern.compile("localtimestamp(\\s*\\(\\d\\))?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern EDB_SYSDATE = Pattern.compile("sysdate", Pattern.CASE_INSENSITIVE);

	/**
	 * The parts of an Oracle thin URL: host:port:sid, host:port/service or //host:port/service,
	 * after the '@'.
	 */
	private static final Pattern ORA_URL_SIMPLE = Pattern.compile("(//)?\\[?([^/\\[\\]@\\s]+?)\\]?(:(\\d+))?[:/]([^?:/\\s]+)(\\?.*)?");
	private static final Pattern ORA_URL_HOST = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORA_URL_PORT = Pattern.compile("\\(\\s*PORT\\s*=\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORA_URL_SID = Pattern.compile("\\(\\s*(SID|SERVICE_NAME)\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);

	private static final String ORA_DEFAULT_PORT = "1521";

	private Utility()
	{
	}

	private static Set<String> wordSet(String... words)
	{
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(words)));
	}

	/**
	 * Returns the log4j2 logger that every class of the tool writes to.
	 */
	public static Logger getLogger()
	{
		return LOGGER;
	}

	/**
	 * Returns true when the text starts and ends with a double quote, e.g. "Emp" (with quotes).
	 */
	public static boolean isDoubleQuoteEnclosed(String str)
	{
		return str != null && str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"");
	}

	/**
	 * Removes one pair of enclosing double quotes: "Emp" (with quotes) becomes Emp. Any other text,
	 * and null, comes back unchanged.
	 */
	public static String removeEnclosingQuotes(String str)
	{
		if (isDoubleQuoteEnclosed(str))
			return str.substring(1, str.length() - 1);
		return str;
	}

	/**
	 * Removes one pair of enclosing single quotes: 'EMP' becomes EMP. Surrounding blanks are
	 * ignored. Any other text, and null, comes back unchanged.
	 */
	public static String removeEnclosingSingleQuotes(String str)
	{
		if (str == null)
			return null;
		String trimmed = str.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'"))
			return trimmed.substring(1, trimmed.length() - 1);
		return str;
	}

	/**
	 * Turns a comma separated list of names into a list of SQL string literals for an IN clause:
	 * EMP,DEPT becomes 'EMP','DEPT'. Names already in single quotes are kept; a single quote inside
	 * a name is doubled. An empty or null list comes back unchanged.
	 */
	public static String encloseIdentifiersWithSingleQuotes(String commaSepNames)
	{
		if (commaSepNames == null || commaSepNames.trim().isEmpty())
			return commaSepNames;

		StringBuilder sb = new StringBuilder();
		for (String name : commaSepNames.split(","))
		{
			String trimmed = name.trim();
			if (trimmed.isEmpty())
				continue;
			if (sb.length() > 0)
				sb.append(",");
			if (trimmed.length() >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'"))
				sb.append(trimmed);
			else
				sb.append("'").append(trimmed.replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/**
	 * Lower-cases the ASCII letters A-Z only, the way the PostgreSQL family folds an unquoted
	 * identifier; other letters keep their case.
	 */
	public static String toLowerCaseASCIIOnly(String str)
	{
		if (str == null)
			return null;
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] >= 'A' && chars[i] <= 'Z')
				chars[i] = (char) (chars[i] + ('a' - 'A'));
		}
		return new String(chars);
	}

	/**
	 * Replaces the first occurrence of the text search in str with the text replacement. Both are
	 * taken literally (a dot is a dot, a $ in the replacement is a $); a leading (?i) in search
	 * makes the match ignore case. An occurrence inside a longer name does not count: where search
	 * starts or ends with a letter, digit, _, $ or #, the character before or after the match may
	 * not be one, so a procedure name PROC is not found in the keyword PROCEDURE.
	 */
	public static String replaceFirst(String str, String search, String replacement)
	{
		if (str == null || search == null || replacement == null)
			return str;

		int flags = 0;
		String literal = search;
		if (literal.startsWith("(?i)"))
		{
			flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
			literal = literal.substring(4);
		}
		String regex = Pattern.quote(literal);
		if (!literal.isEmpty() && isNameChar(literal.charAt(0)))
			regex = "(?<![\\p{L}\\p{N}_$#])" + regex;
		if (!literal.isEmpty() && isNameChar(literal.charAt(literal.length() - 1)))
			regex += "(?![\\p{L}\\p{N}_$#])";
		Matcher m = Pattern.compile(regex, flags).matcher(str);
		return m.replaceFirst(Matcher.quoteReplacement(replacement));
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/**
	 * Handles the NUL characters (\u0000) of a text value, which PostgreSQL-family text cannot
	 * hold: each is replaced with the configured replacement character when NUL replacement is on,
	 * and removed otherwise. Null comes back as null.
	 */
	public static String replaceNulChar(String str)
	{
		if (str == null || str.indexOf('\0') < 0)
			return str;
		if (MigrationToolkit.replaceNullChar())
			return str.replace('\0', MigrationToolkit.nullReplacementChar());
		return str.replace("\0", "");
	}

	/**
	 * Collapses every run of white space to one blank and trims the ends, so that
	 * a condition with doubled blanks or line breaks compares equal to "COL1 IS NOT NULL".
	 */
	public static String removeRedundantSpaces(String str)
	{
		if (str == null)
			return null;
		return str.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Returns true when the word is a numeric literal such as 10, 1.5, .5, 1E10 or 2.5F.
	 */
	public static boolean isNumeric(String word)
	{
		return word != null && NUMERIC_LITERAL.matcher(word).matches();
	}

	/**
	 * Tells whether the identifier has to be written in double quotes for the given database to
	 * keep its name: when its case differs from the case that database folds unquoted names to
	 * (upper for Oracle, lower for the PostgreSQL family), or it is not a plain identifier of that
	 * database. With checkKeywords, a name that is a reserved keyword of the database counts too.
	 * A name already in double quotes is judged without its quotes; null gives false.
	 *
	 * @param identifier the name as stored in the catalog
	 * @param dbType the database whose rules apply
	 * @param checkKeywords also report names that are reserved keywords of dbType
	 * @param objectType the kind of object the name belongs to (some keywords are allowed as
	 *            function or type names)
	 */
	public static boolean isCaseSensitive(String identifier, DATABASE_TYPE dbType, boolean checkKeywords,
			ObjectTypes objectType)
	{
		if (identifier == null)
			return false;
		String name = removeEnclosingQuotes(identifier);
		if (name.isEmpty())
			return false;

		if (dbType == null)
			dbType = DATABASE_TYPE.POSTGRESQL;

		switch (dbType)
		{
			case ORACLE:
				// isValidOracleIdentifier rejects the Oracle reserved words already.
				return !(name.equals(name.toUpperCase(Locale.ROOT)) && isValidOracleIdentifier(name));

			case NPS:
				// Folds unquoted names to upper case, like Oracle.
				return !(name.equals(name.toUpperCase(Locale.ROOT)) && hasValidEDBIdentifierPattern(name))
						|| (checkKeywords && isEDBReservedKeyword(name, objectType));

			case SQLSERVER:
			case SYBASE:
			case MYSQL:
				// Case preserving servers: only names that are not plain identifiers need quotes.
				return !hasValidEDBIdentifierPattern(name) || (checkKeywords && isEDBReservedKeyword(name, objectType));

			case POSTGRESQL:
			case ENTERPRISEDB:
			case OFFLINE:
			default:
				return !(name.equals(toLowerCaseASCIIOnly(name)) && hasValidEDBIdentifierPattern(name))
						|| (checkKeywords && isEDBReservedKeyword(name, objectType));
		}
	}

	/**
	 * Returns the identifier as it must be written in SQL of the given database: in quotes when
	 * isCaseSensitive says so, as it is otherwise. MySQL quotes with back quotes, the other
	 * databases with double quotes; a quote inside the name is doubled. When the database compares
	 * names without regard to case (dbHasCaseSensitiveComparison false), the case of the name does
	 * not matter, so only its characters and keywords decide. A name already quoted and null come
	 * back unchanged.
	 */
	public static String escape(String identifier, DATABASE_TYPE dbType, boolean checkKeywords,
			ObjectTypes objectType, boolean dbHasCaseSensitiveComparison)
	{
		if (identifier == null || identifier.isEmpty())
			return identifier;

		char quote = (dbType == DATABASE_TYPE.MYSQL) ? '`' : '"';
		if (identifier.length() >= 2 && identifier.charAt(0) == quote
				&& identifier.charAt(identifier.length() - 1) == quote)
			return identifier;

		String judged = identifier;
		if (!dbHasCaseSensitiveComparison)
		{
			judged = (dbType == DATABASE_TYPE.ORACLE || dbType == DATABASE_TYPE.NPS)
					? identifier.toUpperCase(Locale.ROOT)
					: toLowerCaseASCIIOnly(identifier);
		}

		if (!isCaseSensitive(judged, dbType, checkKeywords, objectType))
			return identifier;

		String q = String.valueOf(quote);
		return q + identifier.replace(q, q + q) + q;
	}

	/**
	 * Builds the qualified name schema.object for the target database, in the way
	 * Table.getTargetSchemaFullyQualifiedName does for a table: the schema is quoted when it is
	 * case sensitive in the target; the object name is quoted when it is case sensitive in the
	 * source, and otherwise changes case when moving between Oracle (upper) and the PostgreSQL
	 * family (lower). Parts already quoted are kept; a null or empty schema gives the object name
	 * alone.
	 */
	public static String getCaseSensitiveName(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType,
			boolean checkKeywords, String schemaName, String objectName)
	{
		String objName = objectName;
		if (objName != null && !isDoubleQuoteEnclosed(objName))
		{
			if (isCaseSensitive(objName, sourceDBType, checkKeywords, ObjectTypes.TABLE))
				objName = "\"" + objName + "\"";
			else if (sourceDBType == DATABASE_TYPE.ORACLE && targetDBType != null && targetDBType.isPGFamily())
				objName = toLowerCaseASCIIOnly(objName);
			else if (sourceDBType != null && sourceDBType.isPGFamily() && targetDBType == DATABASE_TYPE.ORACLE)
				objName = objName.toUpperCase(Locale.ROOT);
		}

		if (schemaName == null || schemaName.isEmpty())
			return objName;

		String schName = schemaName;
		if (!isDoubleQuoteEnclosed(schName) && isCaseSensitive(schName, targetDBType, checkKeywords, ObjectTypes.SCHEMA))
			schName = "\"" + schName + "\"";

		return schName + "." + objName;
	}

	/**
	 * Returns true for a nonquoted Oracle identifier: a letter, then letters, digits, _, $ and #,
	 * and not an Oracle SQL reserved word.
	 */
	public static boolean isValidOracleIdentifier(String identifier)
	{
		if (identifier == null || identifier.isEmpty())
			return false;
		if (!Character.isLetter(identifier.charAt(0)))
			return false;
		for (int i = 1; i < identifier.length(); i++)
		{
			char c = identifier.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
				return false;
		}
		return !ORA_SQL_RESERVED_WORDS.contains(identifier.toUpperCase(Locale.ROOT));
	}

	/**
	 * Returns true for a valid Oracle identifier that can also name a PL/SQL object or parameter,
	 * that is, one that is not a PL/SQL reserved word either.
	 */
	public static boolean isValidOracleIdentifierForPLSQLObjects(String identifier)
	{
		return isValidOracleIdentifier(identifier)
				&& !ORA_PLSQL_RESERVED_WORDS.contains(identifier.toUpperCase(Locale.ROOT));
	}

	/**
	 * Returns true when the name has the form of a plain PostgreSQL-family identifier, in either
	 * case: a letter or _, then letters, digits, _ and $.
	 */
	public static boolean hasValidEDBIdentifierPattern(String identifier)
	{
		if (identifier == null || identifier.isEmpty())
			return false;
		char first = identifier.charAt(0);
		if (!Character.isLetter(first) && first != '_')
			return false;
		for (int i = 1; i < identifier.length(); i++)
		{
			char c = identifier.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$')
				return false;
		}
		return true;
	}

	/**
	 * Returns true when the name can be written unquoted in the PostgreSQL family: it has the
	 * identifier form and is not a reserved keyword for that kind of object.
	 */
	public static boolean isValidEDBIdentifier(String identifier, ObjectTypes objectType)
	{
		return hasValidEDBIdentifierPattern(identifier) && !isEDBReservedKeyword(identifier, objectType);
	}

	/**
	 * Returns true when the word, in any case, is a reserved keyword of the PostgreSQL family for
	 * the given kind of object. Functions, procedures and types may use the keywords that are
	 * reserved only for other objects (e.g. LEFT, JOIN).
	 */
	public static boolean isEDBReservedKeyword(String word, ObjectTypes objectType)
	{
		if (word == null)
			return false;
		String upper = removeEnclosingQuotes(word).toUpperCase(Locale.ROOT);
		if (EDB_RESERVED_KEYWORDS.contains(upper))
			return true;
		boolean typeOrFunctionName = objectType == ObjectTypes.FUNCTION || objectType == ObjectTypes.PROCEDURE
				|| objectType == ObjectTypes.TYPE || objectType == ObjectTypes.DATATYPE;
		return !typeOrFunctionName && EDB_TYPE_FUNC_NAME_KEYWORDS.contains(upper);
	}

	/**
	 * Returns the name as the PostgreSQL family stores it when written unquoted: a plain
	 * identifier without lower-case letters (e.g. an Oracle name EMP_1) is lower-cased; any other
	 * name is returned unchanged.
	 */
	public static String getEdbCompatibleIdentifierName(String identifier)
	{
		if (identifier != null && hasValidEDBIdentifierPattern(identifier)
				&& identifier.equals(identifier.toUpperCase(Locale.ROOT)))
			return toLowerCaseASCIIOnly(identifier);
		return identifier;
	}

	/**
	 * Returns true when the word, in any case, is an Oracle SQL reserved word, or one of the
	 * keywords of a trigger description (BEFORE, INSTEAD, REFERENCING, NEW, OLD, ...) that the
	 * Oracle-case conversion must keep as keywords.
	 */
	public static boolean isOraSQLReservedWords(String word)
	{
		if (word == null)
			return false;
		String upper = word.toUpperCase(Locale.ROOT);
		return ORA_SQL_RESERVED_WORDS.contains(upper) || ORA_TRIGGER_KEYWORDS.contains(upper);
	}

	/**
	 * Returns true when the word, in any case, is a PL/SQL reserved word or one of the keywords
	 * of a package header (PACKAGE, BODY).
	 */
	public static boolean isOraPLSQLKeywords(String word)
	{
		if (word == null)
			return false;
		String upper = word.toUpperCase(Locale.ROOT);
		return ORA_PLSQL_RESERVED_WORDS.contains(upper) || ORA_PLSQL_HEADER_KEYWORDS.contains(upper);
	}

	/**
	 * Returns the object name as the generated DDL writes it: in double quotes when Oracle case is
	 * kept or the name is case sensitive in the source database, as it is otherwise.
	 */
	public static String getDBObjectName(String objectName, ObjectTypes objectType)
	{
		if (objectName == null || isDoubleQuoteEnclosed(objectName))
			return objectName;
		DATABASE_TYPE sourceDBType = MigrationToolkit.getInstance().getSourceDBType();
		if (MigrationToolkit.isUseOraCase() || isCaseSensitive(objectName, sourceDBType, false, objectType))
			return "\"" + objectName + "\"";
		return objectName;
	}

	/**
	 * Turns lists of Oracle object names (each element a comma separated list, names in double
	 * quotes keep their case, others are upper-cased as Oracle stores them) into lists of string
	 * literals for IN clauses, 'SCOTT','HR', with at most 999 names per list. Null gives null.
	 */
	public static String[] getCommaSepObjectNamesOra(String[] commaSepNamesArray)
	{
		if (commaSepNamesArray == null)
			return null;

		List<String> names = new ArrayList<String>();
		for (String commaSepNames : commaSepNamesArray)
		{
			if (commaSepNames == null)
				continue;
			for (String name : DBUtils.split(commaSepNames, ',', '"'))
			{
				String n = removeEnclosingSingleQuotes(name).trim();
				if (n.isEmpty())
					continue;
				n = isDoubleQuoteEnclosed(n) ? removeEnclosingQuotes(n) : n.toUpperCase(Locale.ROOT);
				names.add("'" + n.replace("'", "''") + "'");
			}
		}

		List<String> lists = new ArrayList<String>();
		for (int i = 0; i < names.size(); i += ORA_MAX_IN_LIST)
			lists.add(String.join(",", names.subList(i, Math.min(i + ORA_MAX_IN_LIST, names.size()))));
		return lists.toArray(new String[0]);
	}

	/**
	 * Returns the directory for temporary files (java.io.tmpdir), ending with the file separator.
	 */
	public static String getTempPath()
	{
		String path = System.getProperty("java.io.tmpdir");
		if (!path.endsWith(File.separator))
			path += File.separator;
		return path;
	}

	/**
	 * Builds a file name prefix for a table's temporary files: schema_table with every character
	 * other than letters, digits, '_', '-' and '.' replaced by '_'. When a character was replaced,
	 * a hash of the original names is appended so that two tables never share a prefix.
	 */
	public static String getValidFileNamePrefixFor(String schemaName, String tableName)
	{
		String original = String.valueOf(schemaName) + "_" + String.valueOf(tableName);
		String cleaned = original.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (!cleaned.equals(original))
			cleaned += "_" + Integer.toHexString(original.hashCode());
		return cleaned;
	}

	/**
	 * Reads a DATE or TIMESTAMP column as text yyyy-mm-dd hh:mm:ss.f without going through the
	 * JVM's time zone, so a wall-clock time that falls into a daylight saving gap of that zone
	 * (e.g. 02:30 on the spring-forward day) keeps its value. Returns null for SQL NULL.
	 */
	public static String getTimestampWithoutDST(ResultSet rs, int columnIndex) throws SQLException
	{
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Timestamp ts = rs.getTimestamp(columnIndex, utc);
		if (ts == null)
			return null;

		LocalDateTime ldt = LocalDateTime.ofEpochSecond(Math.floorDiv(ts.getTime(), 1000L), ts.getNanos(),
				ZoneOffset.UTC);
		String text = ldt.format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss"));

		// The fraction as Timestamp.toString writes it: at least one digit, no trailing zeros.
		String nanos = String.format("%09d", ts.getNanos()).replaceAll("0+$", "");
		return text + "." + (nanos.isEmpty() ? "0" : nanos);
	}

	/**
	 * Converts a date or time default clause of a PostgreSQL-family column into Oracle syntax:
	 * now() and the other current-time functions become CURRENT_TIMESTAMP, CURRENT_DATE becomes
	 * TRUNC(SYSDATE), '2020-01-31'::date becomes TO_DATE('2020-01-31', 'YYYY-MM-DD') and a
	 * timestamp literal becomes TO_TIMESTAMP(...). Returns null when the clause is not one of
	 * these, so that the caller keeps it as it is.
	 */
	public static String convertEDBDateDCtoOraDateDC(String defaultClause)
	{
		if (defaultClause == null)
			return null;
		String dc = defaultClause.trim();

		if (EDB_CURRENT_TIMESTAMP.matcher(dc).matches())
			return "CURRENT_TIMESTAMP";
		if (EDB_CURRENT_DATE.matcher(dc).matches())
			return "TRUNC(SYSDATE)";
		if (EDB_LOCALTIMESTAMP.matcher(dc).matches())
			return "LOCALTIMESTAMP";
		if (EDB_SYSDATE.matcher(dc).matches())
			return "SYSDATE";

		Matcher m = EDB_DATE_LITERAL.matcher(dc);
		if (m.matches())
			return "TO_DATE('" + m.group(1) + "', 'YYYY-MM-DD')";

		m = EDB_TIMESTAMP_LITERAL.matcher(dc);
		if (m.matches())
		{
			String value = m.group(1).replace('T', ' ');
			String format = "YYYY-MM-DD HH24:MI";
			if (m.group(2) != null)
				format += ":SS";
			if (m.group(3) != null)
				format += ".FF";
			return "TO_TIMESTAMP('" + value + "', '" + format + "')";
		}
		return null;
	}

	/**
	 * Returns the content of the BLOB as a string of lower-case hex digits, two per byte. Null
	 * gives null.
	 */
	public static String bytesToHexString(Blob blob) throws SQLException
	{
		if (blob == null)
			return null;

		StringBuilder sb = new StringBuilder();
		byte[] buffer = new byte[8192];
		try (InputStream in = blob.getBinaryStream())
		{
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				for (int i = 0; i < n; i++)
				{
					sb.append(Character.forDigit((buffer[i] >> 4) & 0xF, 16));
					sb.append(Character.forDigit(buffer[i] & 0xF, 16));
				}
			}
		}
		catch (IOException e)
		{
			throw new SQLException("Error reading BLOB data: " + e.getMessage(), e);
		}
		return sb.toString();
	}

	/**
	 * Splits an Oracle JDBC URL into host, port and SID or service name, in that order. Accepts
	 * jdbc:oracle:thin:@host:port:sid, jdbc:oracle:thin:@//host:port/service (port defaults to
	 * 1521) and the (DESCRIPTION=(ADDRESS=...(HOST=..)(PORT=..))(CONNECT_DATA=(SID=..))) form.
	 *
	 * @throws MTKException ERR_INVALID_DBLINKORA_DB_URL when the URL has none of these forms
	 */
	public static String[] parseOracleURL(String url) throws MTKException
	{
		String rest = (url == null) ? "" : url.trim();
		int at = rest.indexOf('@');
		rest = (at >= 0 && rest.toLowerCase(Locale.ROOT).startsWith("jdbc:oracle:")) ? rest.substring(at + 1).trim() : "";

		if (rest.startsWith("("))
		{
			Matcher host = ORA_URL_HOST.matcher(rest);
			Matcher port = ORA_URL_PORT.matcher(rest);
			Matcher sid = ORA_URL_SID.matcher(rest);
			if (host.find() && sid.find())
				return new String[] { host.group(1), port.find() ? port.group(1) : ORA_DEFAULT_PORT, sid.group(2) };
		}
		else
		{
			Matcher m = ORA_URL_SIMPLE.matcher(rest);
			if (m.matches())
				return new String[] { m.group(2), m.group(4) != null ? m.group(4) : ORA_DEFAULT_PORT, m.group(5) };
		}

		throw new MTKException("parseOracleURL(String)", ErrorCodes.Code.ERR_INVALID_DBLINKORA_DB_URL.getKey(),
				ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_DBLINKORA_DB_URL, new Object[] { url }));
	}

	/**
	 * Brings the errors that a driver chains with getNextException (e.g. the failing statements
	 * of a batch) into the message: when there is such a chain, returns a new SQLException whose
	 * message joins all their messages, with the SQL state and error code of the first and the
	 * original as its cause; otherwise returns the exception itself.
	 */
	public static SQLException processException(SQLException exp)
	{
		if (exp == null || exp.getNextException() == null)
			return exp;

		StringBuilder msg = new StringBuilder(String.valueOf(exp.getMessage()));
		int depth = 0;
		for (SQLException next = exp.getNextException(); next != null && depth < 100; next = next.getNextException(), depth++)
			msg.append(System.lineSeparator()).append(next.getMessage());

		return new SQLException(msg.toString(), exp.getSQLState(), exp.getErrorCode(), exp);
	}

	/**
	 * Logs the database errors behind a failed statement or batch: for each SQLException in the
	 * cause chain of the exception, and each one chained to it with getNextException (where a
	 * driver reports the rejected statements of a batch), one error line with the error code and
	 * place of the exception, the SQL state and the message.
	 */
	public static void logBadSQL(MTKException mtke)
	{
		if (mtke == null)
			return;

		String prefix = (mtke.getErrorCode() != null ? "MTK-" + mtke.getErrorCode() + " " : "")
				+ (mtke.getWhere() != null ? "in " + mtke.getWhere() + " " : "");
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		for (Throwable t = mtke.getCause(); t != null && seen.add(t); t = t.getCause())
		{
			if (!(t instanceof SQLException))
				continue;
			// A driver may chain many statements; a hundred lines say enough.
			int count = 0;
			for (SQLException e = (SQLException) t; e != null && count < 100; e = e.getNextException(), count++)
				getLogger().error(prefix + "SQL state " + e.getSQLState() + ": " + e.getMessage());
		}
	}

	/**
	 * Sets idle_in_transaction_session_timeout of a PostgreSQL-family session to the given number
	 * of seconds; 0 turns the timeout off. Servers before 9.6, which lack the setting, are left
	 * alone.
	 */
	public static void setPGIdleInTransactionSessionTimeout(Connection conn, int timeoutSeconds) throws SQLException
	{
		if (conn == null)
			return;
		DatabaseMetaData md = conn.getMetaData();
		int major = md.getDatabaseMajorVersion();
		int minor = md.getDatabaseMinorVersion();
		if (major < 9 || (major == 9 && minor < 6))
			return;

		try (PreparedStatement ps = conn.prepareStatement("SELECT set_config('idle_in_transaction_session_timeout', ?, false)"))
		{
			ps.setString(1, timeoutSeconds + "s");
			ps.execute();
		}
	}
}
