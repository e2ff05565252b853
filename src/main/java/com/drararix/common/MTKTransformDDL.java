package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the classes that turn the schema model read from a source database into the DDL of a
 * target database. A subclass exists per source and target pair. The scripts this class builds
 * itself are single statements without a terminator; subclasses add the target's terminator
 * where they need one.
 */
public abstract class MTKTransformDDL
{
	/**
	 * Source schema names mapped to the target schema names they are migrated into. The run fills
	 * it; scripts, tables and partitions read it to write target names.
	 */
	private static final Hashtable<String, String> sourceToTargetNames = new Hashtable<String, String>();

	/**
	 * Words that end the header of a stored procedure or package: the body or an option follows.
	 */
	private static final String[] PROC_HEADER_END_WORDS = { "IS", "AS", "AUTHID", "ACCESSIBLE", "SHARING", "DEFAULT" };

	/**
	 * Words that end the header of a function: the procedure words plus the function options.
	 */
	private static final String[] FUNC_HEADER_END_WORDS = { "IS", "AS", "AUTHID", "ACCESSIBLE", "SHARING", "DEFAULT",
			"DETERMINISTIC", "PIPELINED", "PARALLEL_ENABLE", "RESULT_CACHE", "AGGREGATE", "SQL_MACRO" };

	/**
	 * A full view definition: CREATE [OR REPLACE | OR ALTER] VIEW at the start of the text.
	 */
	private static final Pattern CREATE_VIEW_PATTERN = Pattern
			.compile("^\\s*CREATE\\s+(OR\\s+(REPLACE|ALTER)\\s+)?VIEW\\s", Pattern.CASE_INSENSITIVE);

	protected MTKMetaData sourceMD = null;
	protected MTKMetaData targetMD = null;

	/**
	 * Largest sequence value the target accepts (a signed 64-bit integer). Sequence bounds beyond
	 * it are capped.
	 */
	protected BigInteger maxSequenceValue = BigInteger.valueOf(Long.MAX_VALUE);

	public MTKTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD)
	{
		this.sourceMD = sourceMD;
		this.targetMD = targetMD;
	}

	/**
	 * @return the live map of source schema names to target schema names
	 */
	public static Hashtable<String, String> getSourceToTargetNames()
	{
		return sourceToTargetNames;
	}

	// ------------------------------------------------------------------------------
	// Headers of stored code
	// ------------------------------------------------------------------------------

	/**
	 * Returns the header of a procedure source, "PROCEDURE name(params)", up to the IS/AS that
	 * starts its body or the first option (AUTHID, ...). The header is an exact prefix of sql.
	 */
	public static String getProcedureHeader(String sql)
	{
		return getHeader(sql, PROC_HEADER_END_WORDS);
	}

	/**
	 * Returns the header of a function source, "FUNCTION name(params) RETURN type", up to the
	 * IS/AS that starts its body or the first option (AUTHID, DETERMINISTIC, ...). The header is
	 * an exact prefix of sql, so the rest of sql is the body.
	 */
	public static String getFunctionHeader(String sql)
	{
		return getHeader(sql, FUNC_HEADER_END_WORDS);
	}

	/**
	 * Returns the header of a package specification or body source, "PACKAGE [BODY] name", up to
	 * its IS/AS or first option. The header is an exact prefix of sql.
	 */
	public static String getPackageHeader(String sql)
	{
		return getHeader(sql, PROC_HEADER_END_WORDS);
	}

	/**
	 * Scans sql from its start, skipping comments, quoted text and parenthesised lists, and cuts
	 * it before the first word of endWords seen outside them. The header ends with the last
	 * token before that word, so trailing blanks and comments are not part of it. Without such a
	 * word the whole text, less trailing blanks, is the header.
	 */
	private static String getHeader(String sql, String[] endWords)
	{
		if (sql == null)
			return null;

		int length = sql.length();
		int depth = 0;
		int lastTokenEnd = 0;
		int i = 0;
		while (i < length)
		{
			char c = sql.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '-' && i + 1 < length && sql.charAt(i + 1) == '-')
			{
				int eol = sql.indexOf('\n', i);
				i = (eol < 0) ? length : eol + 1;
			}
			else if (c == '/' && i + 1 < length && sql.charAt(i + 1) == '*')
			{
				int end = sql.indexOf("*/", i + 2);
				i = (end < 0) ? length : end + 2;
			}
			else if (c == '\'' || c == '"')
			{
				i = skipQuoted(sql, i);
				lastTokenEnd = i;
			}
			else if (c == '(')
			{
				depth++;
				i++;
				lastTokenEnd = i;
			}
			else if (c == ')')
			{
				depth--;
				i++;
				lastTokenEnd = i;
			}
			else if (isIdentifierChar(c))
			{
				int start = i;
				while (i < length && isIdentifierChar(sql.charAt(i)))
					i++;
				if (depth == 0)
				{
					String word = sql.substring(start, i);
					for (String endWord : endWords)
					{
						if (endWord.equalsIgnoreCase(word))
							return sql.substring(0, lastTokenEnd);
					}
				}
				lastTokenEnd = i;
			}
			else
			{
				i++;
				lastTokenEnd = i;
			}
		}
		return sql.substring(0, lastTokenEnd);
	}

	private static boolean isIdentifierChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/**
	 * Returns the index just past the quoted text that starts at start. A doubled quote
	 * character inside it is part of the text. An unclosed quote runs to the end.
	 */
	private static int skipQuoted(String sql, int start)
	{
		char quote = sql.charAt(start);
		int i = start + 1;
		while (i < sql.length())
		{
			if (sql.charAt(i) == quote)
			{
				if (i + 1 < sql.length() && sql.charAt(i + 1) == quote)
				{
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return sql.length();
	}

	// ------------------------------------------------------------------------------
	// Helpers for subclasses
	// ------------------------------------------------------------------------------

	/**
	 * Writes the target name for every source schema name that qualifies an object in sql, as in
	 * "hr.emp" or "\"hr\".emp". Only a name directly followed by a dot, and not itself following
	 * one, is a qualifier. An unquoted name matches ignoring case, a quoted one exactly. Text in
	 * string literals and comments is left as it is, and so is a name mapped to itself.
	 *
	 * @param sql the script to rewrite
	 * @param names source schema names mapped to target schema names
	 * @return the rewritten script
	 */
	protected static String replaceNames(String sql, Hashtable<String, String> names)
	{
		if (sql == null || names == null || names.isEmpty())
			return sql;

		StringBuilder result = new StringBuilder(sql.length());
		int length = sql.length();
		int i = 0;
		while (i < length)
		{
			char c = sql.charAt(i);
			if (c == '\'')
			{
				int end = skipQuoted(sql, i);
				result.append(sql, i, end);
				i = end;
			}
			else if (c == '-' && i + 1 < length && sql.charAt(i + 1) == '-')
			{
				int eol = sql.indexOf('\n', i);
				int end = (eol < 0) ? length : eol + 1;
				result.append(sql, i, end);
				i = end;
			}
			else if (c == '/' && i + 1 < length && sql.charAt(i + 1) == '*')
			{
				int close = sql.indexOf("*/", i + 2);
				int end = (close < 0) ? length : close + 2;
				result.append(sql, i, end);
				i = end;
			}
			else if (c == '"' || isIdentifierChar(c))
			{
				int end;
				String name;
				boolean quoted = (c == '"');
				if (quoted)
				{
					end = skipQuoted(sql, i);
					name = sql.substring(i + 1, Math.max(i + 1, end - 1)).replace("\"\"", "\"");
				}
				else
				{
					end = i;
					while (end < length && isIdentifierChar(sql.charAt(end)))
						end++;
					name = sql.substring(i, end);
				}

				String target = null;
				if (isQualifier(sql, i, end))
					target = findTargetName(names, name, quoted);

				result.append(target != null ? target : sql.substring(i, end));
				i = end;
			}
			else
			{
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}

	/**
	 * True when the token between start and end is followed by a dot and not preceded by one
	 * (blanks in between ignored), i.e. it is the leftmost part of a qualified name.
	 */
	private static boolean isQualifier(String sql, int start, int end)
	{
		int next = end;
		while (next < sql.length() && Character.isWhitespace(sql.charAt(next)))
			next++;
		if (next >= sql.length() || sql.charAt(next) != '.')
			return false;

		int prev = start - 1;
		while (prev >= 0 && Character.isWhitespace(sql.charAt(prev)))
			prev--;
		return prev < 0 || sql.charAt(prev) != '.';
	}

	/**
	 * Looks a source name up in the mapping; keys may be stored with or without enclosing
	 * quotes. Returns null when the name is not mapped or is mapped to itself.
	 */
	private static String findTargetName(Hashtable<String, String> names, String name, boolean quoted)
	{
		for (Map.Entry<String, String> entry : names.entrySet())
		{
			String source = Utility.removeEnclosingQuotes(entry.getKey());
			String target = entry.getValue();
			if (target == null || target.isEmpty() || target.equals(entry.getKey()))
				continue;

			if (quoted ? source.equals(name) : source.equalsIgnoreCase(name))
				return target;
		}
		return null;
	}

	/**
	 * @return the indentation put before each column line and continuation line
	 */
	protected String getIndent()
	{
		return "    ";
	}

	/**
	 * Returns the custom target type the user mapped to the column with -customColTypeMapping or
	 * -customColTypeMappingFile, or null without a mapping (always for a column without a table).
	 *
	 * @param tableName name of the column's table, may be null
	 * @param columnName name of the column
	 */
	protected String getCustomColType(String tableName, String columnName)
	{
		return MigrationToolkit.getInstance().getCustomColType(tableName, columnName);
	}

	/**
	 * Returns the column's definition inside CREATE TABLE: name, target type, default and NOT
	 * NULL.
	 */
	protected abstract String getColumnLine(Column column);

	/**
	 * Returns a COMMENT ON TABLE statement for the table's comment, or "" without one.
	 */
	protected String getTableComments(Table table)
	{
		if (table.getComments() == null)
			return "";
		return "COMMENT ON TABLE " + table.getTargetSchemaQualifiedName() + " IS '"
				+ table.getComments().replace("'", "''") + "';\n";
	}

	/**
	 * Returns the target's statements that set the comment of each column that has one.
	 */
	protected abstract String getColumnsComments(Table table);

	// ------------------------------------------------------------------------------
	// Create scripts built here
	// ------------------------------------------------------------------------------

	/**
	 * Returns "CREATE TABLE target_schema.table (column lines)" without a terminator, so that
	 * subclasses can append partitioning, storage clauses and the terminator. Constraints and
	 * comments are separate scripts.
	 *
	 * @throws MTKException in subclasses that reject the table
	 */
	public String getCreateScript(Table table) throws MTKException
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getTargetSchemaQualifiedName()).append(" (\n");
		ColumnList columns = table.getColumns();
		int count = (columns == null) ? 0 : columns.size();
		for (int i = 0; i < count; i++)
		{
			sql.append(getColumnLine(columns.get(i)));
			if (i < count - 1)
				sql.append(",");
			sql.append("\n");
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns "CREATE VIEW target_schema.view [(aliases)] AS query" without a terminator. When
	 * the stored text is a whole CREATE VIEW statement (as some sources keep it), only its query
	 * is used, and its column list stands in for a missing alias list.
	 */
	public String getCreateScript(View view)
	{
		String text = (view.getSQL() == null) ? "" : view.getSQL();
		String query = text;
		String aliases = view.getColumnAliasList();

		int queryStart = getViewQueryStart(text);
		if (queryStart >= 0)
		{
			query = text.substring(queryStart);
			if (aliases == null || aliases.trim().isEmpty())
				aliases = getViewHeaderColumns(text, queryStart);
		}

		StringBuilder sql = new StringBuilder("CREATE VIEW ").append(getTargetQualifiedName(view.getTargetSchemaName(), view.getName()));
		if (aliases != null && !aliases.trim().isEmpty())
			sql.append(" (").append(aliases).append(")");
		sql.append(" AS\n").append(stripTerminator(query));
		return sql.toString();
	}

	/**
	 * Returns the materialized view's CREATE statement without a terminator. A view that the
	 * source built without data (build mode DEFERRED, or no data) is created without data: BUILD
	 * DEFERRED for an Oracle target, WITH NO DATA for the others.
	 */
	public String getCreateScript(MaterializedView materializedView)
	{
		boolean withoutData = "DEFERRED".equalsIgnoreCase(materializedView.getBuildMode())
				|| "f".equalsIgnoreCase(materializedView.getWithData());
		boolean oracleTarget = MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ORACLE;

		StringBuilder sql = new StringBuilder("CREATE MATERIALIZED VIEW ")
				.append(getTargetQualifiedName(materializedView.getTargetSchemaName(), materializedView.getName()));
		if (oracleTarget && withoutData)
			sql.append(" BUILD DEFERRED");
		sql.append(" AS\n").append(stripTerminator(materializedView.getSQL()));
		if (!oracleTarget && withoutData)
			sql.append("\nWITH NO DATA");
		return sql.toString();
	}

	/**
	 * Returns the sequence's CREATE SEQUENCE statement without a terminator, in the syntax both
	 * the Oracle and the PostgreSQL family accept, in the target schema like the tables (not in
	 * the session's default schema). Bounds are capped to the target's range. The sequence
	 * starts at the next value the source would hand out: LAST_NUMBER for an Oracle
	 * source, the last value plus the increment for the others; a start outside the bounds is
	 * moved to the nearer bound.
	 */
	public String getCreateScript(Sequence sequence)
	{
		BigInteger minCap = maxSequenceValue.negate().subtract(BigInteger.ONE);
		BigInteger increment = sequence.getIncrement();
		BigInteger minVal = sequence.getMinVal().max(minCap).min(maxSequenceValue);
		BigInteger maxVal = sequence.getMaxVal().min(maxSequenceValue).max(minCap);

		BigInteger start = sequence.getLastNumber();
		if (MigrationToolkit.getInstance().getSourceDBType() != MTKConstants.DATABASE_TYPE.ORACLE)
			start = start.add(increment);
		if (start.compareTo(maxVal) > 0)
			start = maxVal;
		if (start.compareTo(minVal) < 0)
			start = minVal;

		String indent = getIndent();
		StringBuilder sql = new StringBuilder("CREATE SEQUENCE ")
				.append(getTargetQualifiedName(sourceMD.targetSchemaName, sequence.getName(true))).append("\n");
		sql.append(indent).append("INCREMENT BY ").append(increment).append("\n");
		sql.append(indent).append("MINVALUE ").append(minVal).append("\n");
		sql.append(indent).append("MAXVALUE ").append(maxVal).append("\n");
		sql.append(indent).append("START WITH ").append(start);
		if (sequence.getCacheSize() > 1)
			sql.append("\n").append(indent).append("CACHE ").append(sequence.getCacheSize());
		if (sequence.isCycle())
			sql.append("\n").append(indent).append("CYCLE");
		return sql.toString();
	}

	/**
	 * Returns the object type's source definition as it is.
	 */
	public String getCreateScript(ObjectType objectType)
	{
		return objectType.getBody();
	}

	// ------------------------------------------------------------------------------
	// Partitions
	// ------------------------------------------------------------------------------

	/**
	 * Appends the statements that create the declarative child partitions of parentPartition.
	 * Only the PostgreSQL-family transformers write declarative partitions; they override this.
	 *
	 * @param childPartitions the children of parentPartition
	 * @param partitionTableDDL the script the statements are appended to
	 * @param parentPartition the partition the children belong to
	 * @param schemaName schema used for a partition whose schema is not known
	 */
	protected void appendChildPartitions(List<Table.TablePartition> childPartitions, StringBuilder partitionTableDDL,
			Table.TablePartition parentPartition, String schemaName)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns the table's partitioning in the Oracle syntax that Oracle-compatible targets accept.
	 * <p>
	 * For a partitioned table (childPartitionOnly false) the clause that follows the column list
	 * of CREATE TABLE: "PARTITION BY type (keys) [INTERVAL (i)] [SUBPARTITION BY type (keys)]
	 * [SUBPARTITION TEMPLATE (...)] (PARTITION p VALUES ... [(SUBPARTITION ...)], ...)".
	 * <p>
	 * For a child partition table (childPartitionOnly true) only the definitions of its own
	 * partitions, "PARTITION p VALUES ...", to follow "ALTER TABLE parent ADD".
	 *
	 * @param table the partitioned table or child partition table
	 * @param childPartitionOnly whether only the table's own partition definitions are wanted
	 * @return the partition clause, "" when the table holds no partitions
	 */
	protected String getOraPartitionTableDDL(Table table, boolean childPartitionOnly)
	{
		List<Table.TablePartition> partitions = table.getPartitions();
		if (partitions == null || partitions.isEmpty())
			return "";

		String indent = getIndent();
		List<String> partitionDefs = new ArrayList<String>();
		for (Table.TablePartition partition : partitions)
		{
			StringBuilder def = new StringBuilder("PARTITION ").append(partition.getPartitionName(true))
					.append(getOraPartitionBound(table.getPartitionType(), partition.getPartitionHighValue()));

			List<String> subPartitionDefs = new ArrayList<String>();
			if (table.getSubPartitions() != null)
			{
				String partitionName = Utility.removeEnclosingQuotes(partition.getPartitionName(false));
				for (Table.TablePartitionSubPartition subPartition : table.getSubPartitions())
				{
					if (subPartition.getPartitionName() != null
							&& Utility.removeEnclosingQuotes(subPartition.getPartitionName()).equalsIgnoreCase(partitionName))
					{
						subPartitionDefs.add("SUBPARTITION " + quoteSourceName(subPartition.getSubPartitionName())
								+ getOraPartitionBound(table.getSubPartitionType(), subPartition.getSubPartitionHighValue()));
					}
				}
			}
			if (!subPartitionDefs.isEmpty())
				def.append("\n").append(indent).append(indent).append("(").append(String.join(", ", subPartitionDefs)).append(")");
			partitionDefs.add(def.toString());
		}

		if (childPartitionOnly)
			return String.join(",\n", partitionDefs);

		StringBuilder sql = new StringBuilder("\nPARTITION BY ").append(getOraPartitionKeyword(table.getPartitionType()))
				.append(" (").append(getColumnNames(table.getPartitionKeyCols())).append(")");
		if (table.getPartitionType() == MTKConstants.TablePartitionType.INTERVAL && table.getIntervalValue() != null)
			sql.append("\nINTERVAL (").append(table.getIntervalValue()).append(")");
		if (table.getPartitionType() == MTKConstants.TablePartitionType.LIST && table.isAutoList())
			sql.append(" AUTOMATIC");

		if (table.getSubPartitionType() != null && table.getSubPartitionKeyCols() != null
				&& table.getSubPartitionKeyCols().size() > 0)
		{
			sql.append("\nSUBPARTITION BY ").append(getOraPartitionKeyword(table.getSubPartitionType()))
					.append(" (").append(getColumnNames(table.getSubPartitionKeyCols())).append(")");

			if (table.getSubPartitionTemplate() != null && !table.getSubPartitionTemplate().isEmpty())
			{
				List<String> templateDefs = new ArrayList<String>();
				for (Table.TableSubPartitionTemplate template : table.getSubPartitionTemplate())
				{
					templateDefs.add("SUBPARTITION " + quoteSourceName(template.getSubPartitionTemplateName())
							+ getOraPartitionBound(table.getSubPartitionType(), template.getSubPartitionTemplateValue()));
				}
				sql.append("\nSUBPARTITION TEMPLATE (").append(String.join(", ", templateDefs)).append(")");
			}
		}

		sql.append("\n(\n");
		for (int i = 0; i < partitionDefs.size(); i++)
		{
			sql.append(indent).append(partitionDefs.get(i));
			if (i < partitionDefs.size() - 1)
				sql.append(",");
			sql.append("\n");
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * RANGE and INTERVAL partitions are both written as RANGE; INTERVAL adds its own clause.
	 */
	private static String getOraPartitionKeyword(MTKConstants.TablePartitionType type)
	{
		if (type == MTKConstants.TablePartitionType.LIST)
			return "LIST";
		if (type == MTKConstants.TablePartitionType.HASH)
			return "HASH";
		return "RANGE";
	}

	/**
	 * Returns " VALUES LESS THAN (v)" for a range bound, " VALUES (v)" for a list, and "" for a
	 * hash partition or a partition without a bound.
	 */
	private static String getOraPartitionBound(MTKConstants.TablePartitionType type, String highValue)
	{
		if (type == MTKConstants.TablePartitionType.HASH || highValue == null || highValue.trim().isEmpty())
			return "";
		if (type == MTKConstants.TablePartitionType.LIST)
			return " VALUES (" + highValue + ")";
		return " VALUES LESS THAN (" + highValue + ")";
	}

	/**
	 * Quotes a name read from the source when it is case sensitive there and not quoted yet, as
	 * TablePartition.getPartitionName(true) does.
	 */
	private static String quoteSourceName(String name)
	{
		if (name != null && !Utility.isDoubleQuoteEnclosed(name) && Utility.isCaseSensitive(name,
				MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE))
			return "\"" + name + "\"";
		return name;
	}

	private static String getColumnNames(ColumnList columns)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 0; columns != null && i < columns.size(); i++)
		{
			if (i > 0)
				names.append(", ");
			names.append(columns.get(i).getName());
		}
		return names.toString();
	}

	// ------------------------------------------------------------------------------
	// Small helpers
	// ------------------------------------------------------------------------------

	private static String getTargetQualifiedName(String schemaName, String name)
	{
		if (schemaName == null || schemaName.isEmpty())
			return name;
		return schemaName + "." + name;
	}

	/**
	 * When text is a whole CREATE VIEW statement, returns the index where its query starts: just
	 * after the AS that ends the header, found outside quotes, brackets and parentheses. Returns
	 * -1 for any other text, which is then the query itself.
	 */
	private static int getViewQueryStart(String text)
	{
		Matcher matcher = CREATE_VIEW_PATTERN.matcher(text);
		if (!matcher.find())
			return -1;

		int length = text.length();
		int depth = 0;
		int i = matcher.end();
		while (i < length)
		{
			char c = text.charAt(i);
			if (c == '"' || c == '\'')
			{
				i = skipQuoted(text, i);
			}
			else if (c == '[')
			{
				int end = text.indexOf(']', i);
				i = (end < 0) ? length : end + 1;
			}
			else if (c == '(')
			{
				depth++;
				i++;
			}
			else if (c == ')')
			{
				depth--;
				i++;
			}
			else if (isIdentifierChar(c))
			{
				int start = i;
				while (i < length && isIdentifierChar(text.charAt(i)))
					i++;
				if (depth == 0 && text.substring(start, i).equalsIgnoreCase("AS"))
					return i;
			}
			else
			{
				i++;
			}
		}
		return -1;
	}

	/**
	 * Returns the column list written in parentheses in the header of a CREATE VIEW statement
	 * (the text before queryStart), without the parentheses, or null when the header has none.
	 */
	private static String getViewHeaderColumns(String text, int queryStart)
	{
		int i = 0;
		while (i < queryStart)
		{
			char c = text.charAt(i);
			if (c == '"' || c == '\'')
			{
				i = skipQuoted(text, i);
			}
			else if (c == '[')
			{
				int end = text.indexOf(']', i);
				i = (end < 0) ? queryStart : end + 1;
			}
			else if (c == '(')
			{
				int depth = 0;
				for (int j = i; j < queryStart; j++)
				{
					char d = text.charAt(j);
					if (d == '"' || d == '\'')
					{
						j = skipQuoted(text, j) - 1;
					}
					else if (d == '(')
					{
						depth++;
					}
					else if (d == ')' && --depth == 0)
					{
						return text.substring(i + 1, j).trim();
					}
				}
				return null;
			}
			else
			{
				i++;
			}
		}
		return null;
	}

	/**
	 * Removes trailing blanks and one trailing semicolon.
	 */
	private static String stripTerminator(String sql)
	{
		if (sql == null)
			return "";
		String result = sql.trim();
		if (result.endsWith(";"))
			result = result.substring(0, result.length() - 1).trim();
		return result;
	}

	// ------------------------------------------------------------------------------
	// Create scripts of the subclasses
	// ------------------------------------------------------------------------------

	public abstract String getCreateScript(Constraint constraint);

	public abstract String getCreateScript(Index index);

	public abstract String getCreateScript(Trigger trigger);

	public abstract String getCreateScript(Synonym syn);

	public abstract String getCreateScript(Procedure proc);

	public abstract String getCreateScript(Function func);

	public abstract String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack);

	public abstract String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack);

	public abstract String getCreateScript(Role role);

	public abstract String getCreateScript(User user);

	public abstract String getCreateScript(Grant grant);

	public abstract String getCreateScript(Rule rule);

	public abstract String getCreateScript(Group group);

	public abstract String getCreateScript(Domain domain);

	public abstract String getCreateScript(DataType type);

	public abstract String getCreateScript(Profile profile);

	/**
	 * @param queue the queue to create
	 * @param queueTableExist whether its queue table exists already on the target
	 */
	public abstract String getCreateScript(AdvancedQueue queue, boolean queueTableExist);
}
