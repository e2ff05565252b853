/*
 * Turns source schema metadata into DDL text for an Oracle-compatible target. It rewrites
 * PostgreSQL-style type names, casts and default values along the way. getCreateScript(Table)
 * takes the superclass's CREATE TABLE text and appends column comments, each ended by the redwood
 * MetaData statement delimiter. getColumnLine builds one column definition, using
 * getOraCompatibleType when no custom type applies. Constraint and index scripts are single ALTER
 * TABLE or CREATE INDEX lines ending in a newline, and index expressions pass through
 * convertToOraCompatibleExpr first. Only the source and target metadata handed to the superclass
 * are shared between calls.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKTransformDDL;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides the per-object script builders of MTKTransformDDL; several overloads return an empty
 * string, so that object kind adds nothing to the output.
 */
public class RedwoodTransformDDL extends MTKTransformDDL
{
	/**
	 * Create an object of RedwoodTransformDDL.
	 * 
	 * @param _source
	 *            Metadata of source database.
	 * @param _target
	 *            Metadata of target database.
	 */
	public RedwoodTransformDDL(MTKMetaData _source, MTKMetaData _target)
	{
		super(_source, _target);
	}

	// ------------------------------------------------------------------------------
	// Create scripts
	// ------------------------------------------------------------------------------
	/**
	 * Create DDL script to create a table, followed by its column comments.
	 * 
	 * @returns DDL script.
	 * @throws MTKException
	 */
	public String getCreateScript(Table table) throws MTKException
	{
		// The delimiter is appended here because the column COMMENT statements that follow must be
		// separate statements from the CREATE TABLE.
		String sql = super.getCreateScript(table);
		sql += com.drararix.dbhandler.redwood.MetaData.SQL_STATEMENT_DELIMITER;
		sql += getColumnsComments(table);
		return sql;
	}

	/**
	 * Builds one column definition in this order: name, type, length or precision, GENERATED or
	 * DEFAULT clause, then NOT NULL. The type comes from the first rule that applies: a custom
	 * type set for this table and column, then the default for the column's target-database custom
	 * type, then VARCHAR for rowid columns, then the INTERVAL forms, and otherwise
	 * getOraCompatibleType.
	 */
	protected String getColumnLine(Column column) {
		String str = "";
		String colName = column.getName();
		
		// A name that is not case sensitive but contains '#' is upper-cased and quoted, e.g. col#1
		// becomes "COL#1".
		if(!column.isCaseSensitive() && colName.indexOf('#') >= 0)
		{
			colName = "\"" + colName.toUpperCase() + "\"";
		}
		str += getIndent() + colName;
		
		String customType = null;
		if((customType = super.getCustomColType(column.getTableName(), column.getName())) != null)  
		{
			str += " " + customType;
		}
		else if((customType = MTKMetaData.getDefaultDataTypeFromTargetDbCustomType(column.getTargetDBCustomDataType())) != null)
		{
			str += " " + customType;
		}
		else if(column.isRowID())  // allocate column to VARCHAR to store rowid value of source tables
			str += " VARCHAR";
		else if(column.isInterval())
		{
			// For handling "INTERVAL YEAR" datatype
			if(column.getDataTypeString().toUpperCase().startsWith("INTERVAL YEAR"))
					str += " INTERVAL YEAR TO MONTH";
			else
				str += " INTERVAL DAY TO SECOND";
		}
		else
		{
			str += " " + getOraCompatibleType(column.getDataTypeString(), column.getLength());
		}
		// The length suffix follows whatever type text was chosen above, e.g. a VARCHAR column of
		// length 50 mapped to VARCHAR2 becomes VARCHAR2(50). A length of 0 adds no suffix, and
		// getOraCompatibleType has already mapped character varying of length 0 to CLOB.
		if((column.getDataType() == Column.DataType.VARCHAR
			|| column.getDataType() == Column.DataType.NVARCHAR)
			&& column.getLength() > 0)
		{
			str += "(" + column.getLength() + ")";
		}
		// Precision and scale are only written for NUMERIC columns that are not real and for
		// integer-kind columns whose type string is not plain INTEGER, smallint or bigint. For
		// example, precision 10 with scale 2 gives (10,2), and scale 0 gives (10). When precision
		// is 0 and the type string is NUMERIC, (38, 8) is written instead.
		if((column.getDataType() == Column.DataType.INTEGER && ! column.getDataTypeString().equalsIgnoreCase("INTEGER") && ! column.isSmallint() && ! column.isBigInt())
			|| (column.getDataType() == Column.DataType.NUMERIC && ! column.isReal()))
		{
			if(column.getPrecision() > 0)
			{
				str += "(" + column.getPrecision();
				if(column.getScale() > 0)
				{
					str += "," + column.getScale();
				}
				str += ")";
			}
			else if(column.getDataTypeString().equalsIgnoreCase("NUMERIC"))
			{
				str += "(38, 8)";
			}
		}
		if(column.isVirtualColumn())
		{
			String defaultValue = column.getDefaultClauseRemovedQuotesAroundColumnNames();
			// Remove casts such as ::text or ::character varying from the generation expression
			defaultValue = defaultValue.replaceAll(
								"::\\s*(\\w+)( varying| precision| with(out)? time zone)?",
								""
							);
			str += " GENERATED ALWAYS AS " + defaultValue;
		}
		else if(!MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null)
		{
			// Remove the cast to the datatype from the default value
			if(column.getDefaultClause().contains("::inet"))
			{	
				str += " DEFAULT " + column.getDefaultClause().replace("::inet", "");
			}
			else if(column.getDefaultClause().contains("::character varying"))
			{	
				str += " DEFAULT " + column.getDefaultClause().replace("::character varying", "");
			}
			else if(column.getDefaultClause().contains("::smallint"))
			{
				str += " DEFAULT " + column.getDefaultClause().replace("::smallint","");
			}
			else if(column.getDefaultClause().contains("nextval") && (column.getDefaultClause().contains("::text") || column.getDefaultClause().contains("::regclass")))
			{
				str += " "; // To remove the Default Clause
			}
			else if(column.getDefaultClause().contains("(now())"))	// convert now() to sysdate
			{
				// Text before "(now())" is kept and sysdate replaces it, so a default of (now())
				// becomes DEFAULT sysdate.
				str += " DEFAULT " + column.getDefaultClause().substring(0, column.getDefaultClause().indexOf("(now())")) + "sysdate";
			}
			else if(column.getDefaultClause().contains("::text"))
			{
				str += " DEFAULT " + column.getDefaultClause().replace("::text","");
			}
			else if(column.getDefaultClause().contains("::bpchar"))
			{
				str += " DEFAULT " + column.getDefaultClause().replace("::bpchar",""); 
			}
			// Convert boolean true/false default values to 1/0
			else if(column.getDataTypeString().equalsIgnoreCase("boolean") && column.getDefaultClause().contains("true"))
			{
				str += " DEFAULT 1";
			}
			else if(column.getDataTypeString().equalsIgnoreCase("boolean") && column.getDefaultClause().contains("false"))
			{
				str += " DEFAULT 0";
			}
			else
			{
				str += " DEFAULT " + column.getDefaultClause();
			}
		}
		if(!column.isNullable())
		{
			str += " NOT NULL";
		}
		return str;
	}

	public String getCreateScript(Procedure proc) 
	{
		// The stored procedure source is prefixed with CREATE and ended with a newline; it is not
		// otherwise changed.
		String sql = "CREATE ";
		sql += proc.getSQL();
		sql += "\n";
		return sql;
	}

	public String getCreateScript(Function func) 
	{
		return "";
	}
	
	public String getCreateScript(Synonym syn) 
	{
		return "";
	}
	
	public String getCreateScript(Trigger trigger)
	{
		return "";
	}
	
	/**
	 * Constraint type letters are accepted in either case. A system-generated check constraint, or
	 * a type other than P, U, C or F, yields an empty string.
	 */
	public String getCreateScript(Constraint constraint)
	{
		String sql = "";
		String constTableName = constraint.getTableShortName();
		
		String constName = constraint.getName(true);
		
		// For example, a constraint named _pk_id is written as "_pk_id".
		if(constName.startsWith("_"))
			constName = "\"" + constName + "\"";       // Casing may be lost for Non-reserved keyword starting with _(underscore)
		
		if(constraint.getType() == 'P' || constraint.getType() == 'p')
		{
				sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constName + " PRIMARY KEY (";
			
			// Columns are listed in the order the constraint holds them, separated by commas.
			for(int i = 0; i < constraint.getColumns().size(); i++)
			{
				sql += constraint.getColumns().get(i).getName();
				if(i < constraint.getColumns().size() - 1)
				{
					sql += ", ";
				}
			}
			sql += ") \n";
		}

		else if (constraint.getType() == 'U' || constraint.getType() == 'u')
		{		
				sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constName + " UNIQUE (";				
			
			for(int i = 0; i < constraint.getColumns().size(); i++)
			{
				sql += constraint.getColumns().get(i).getName();
				if(i < constraint.getColumns().size() - 1)
				{
					sql += ", ";
				}
			}
			sql += ") \n";
		}
		else if(constraint.getType() == 'C' || constraint.getType() == 'c')
		{
				if(!constraint.isSystemGenerated())
				{
					// Remove casts such as ::text from the search condition
					String searchCondition = constraint.getSearchCondition();
					String patternStr = "::([a-zA-Z]+)( varying| precision| with(out)? time zone)?(\\[\\])*";
					// Casts to a type named in letters are removed, with the words of a type name
					// such as character varying and the brackets of an array type, e.g.
					// (status)::text = 'A'::character varying becomes (status) = 'A'.
					searchCondition = searchCondition.replaceAll(patternStr, "");
					
					sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constName + " CHECK (" + searchCondition;
					sql += ") \n";                          
				}
		}
				
		if(constraint.getType() == 'f' || constraint.getType() == 'F')
		{
			// Local and referenced columns are written in their list order, so FK (a, b)
			// REFERENCES t (x, y) pairs a with x and b with y.
			sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constName + " FOREIGN KEY (";		
			
			for(int i = 0; i < constraint.getColumns().size(); i++)
			{
				sql += constraint.getColumns().get(i).getName();
				if(i < constraint.getColumns().size() - 1)
				{
					sql += ", ";
				}
			}
			
			sql += ") REFERENCES " + constraint.getRefIntegrityTable() + " (";
			for(int i = 0; i < constraint.getRefIntegrityColumns().size(); i++)
			{
				sql += constraint.getRefIntegrityColumns().get(i).getName();
				if(i < constraint.getRefIntegrityColumns().size() - 1)
				{
					sql += ", ";
				}
			}
			// Oracle has ON DELETE CASCADE and SET NULL (the reader's letters c and n); NO ACTION
			// and RESTRICT are its behaviour without a clause.
			String deleteRule = constraint.getDeleteRule();
			sql += ")" + ("c".equals(deleteRule) ? " ON DELETE CASCADE" : "n".equals(deleteRule) ? " ON DELETE SET NULL" : "") + " \n";
		}
		
		return sql;
	}
	
	/**
	 * Produces e.g. CREATE UNIQUE INDEX idx ON t (a, b) followed by a newline. The table is named
	 * by its short name without a schema.
	 */
	public String getCreateScript(Index index)
	{
		String sql = "CREATE";

		String indexTableName =index.getTableShortName();
		// Table and index names are quoted when Utility reports them as case sensitive for the
		// database type, or when they start with an underscore. Both checks pass the TABLE object
		// type.
		if(Utility.isCaseSensitive(indexTableName, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false, MTKConstants.ObjectTypes.TABLE) || indexTableName.startsWith("_"))
			indexTableName =  "\"" + indexTableName + "\"";

		String indexName = index.getName();
	
		if(Utility.isCaseSensitive(indexName, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false, MTKConstants.ObjectTypes.TABLE) || indexName.startsWith("_"))   // quote index names starting with _(underscore)
			indexName =  "\"" + indexName + "\"";
		
		if(index.isUnique())
		{
			sql += " UNIQUE";
		}
		sql += " INDEX " + indexName + " ON " + indexTableName + " ("; // Removed table name qualification
		
		// An expression index writes its converted expression in place of the column list.
		if(index.hasExpression())
		{
			// convert to an Oracle compatible expression if needed
			sql += convertToOraCompatibleExpr(index.getExpression());
		}
		else
		{
			for(int i = 0; i < index.getColumns().size(); i++)
			{
				sql += index.getColumns().get(i).getName();
				if(i < index.getColumns().size() - 1)
				{
					sql += ", ";
				}
			}
		}
		sql += ")";
		sql += "\n";
		return sql;
	}
	/**
	 * Converts the given index expression to an Oracle compatible expression.
	 *  
	 */ 
	private String convertToOraCompatibleExpr(String expression) 
	{
		// The unit-to-format table is rebuilt on each call, and its keys are the lower-case
		// date_trunc unit names.
		final Hashtable<String, String> truncDateFormatEDB_to_ORA = new Hashtable<>();
		StringBuilder expr = new StringBuilder();
		//*Initialize the format for date_trunc eg: EDB format: date_trunc(dateformat, column_name), ORA compatible format: trunc(date, format)
		truncDateFormatEDB_to_ORA.put("microsecond", "'MI'");
		truncDateFormatEDB_to_ORA.put("millisecond", "'MI'");
		truncDateFormatEDB_to_ORA.put("second", "'MI'");
		truncDateFormatEDB_to_ORA.put("minute", "'MI'");
		truncDateFormatEDB_to_ORA.put("hour", "'HH'");
		truncDateFormatEDB_to_ORA.put("day", "'DD'");
		truncDateFormatEDB_to_ORA.put("week", "'DD'");
		truncDateFormatEDB_to_ORA.put("month", "'MONTH'");
		truncDateFormatEDB_to_ORA.put("quarter", "'Q'");
		truncDateFormatEDB_to_ORA.put("year", "'YEAR'");
		truncDateFormatEDB_to_ORA.put("decade", "'YEAR'");
		truncDateFormatEDB_to_ORA.put("century", "'YEAR'");
		truncDateFormatEDB_to_ORA.put("millennium", "'YEAR'");
		
		if (expression.startsWith("date_trunc")) //Format date_trunc(dateformat, column_name)
		{
			// Worked example: date_trunc('day'::text, created_at) splits into
			// date_trunc('day'::text and " created_at)". Stripping date_trunc, parentheses, ::text
			// and quotes leaves day, which maps to 'DD', giving trunc( created_at,'DD'). With
			// three tokens, the middle one is ignored. Any other count returns the expression
			// unchanged.
			String tokens[] =expression.split(",");
			if (tokens != null && (tokens.length==2 || tokens.length==3))
			{
				tokens[0] = tokens[0].replaceFirst("date_trunc", ""); //remove the date_trunc;
				tokens[0] = tokens[0].replaceAll("\\(", "");
				tokens[0] = tokens[0].replaceAll("\\)", ""); // remove parenthesis from dateFormat
				tokens[0] = tokens[0].replaceAll("::text", "");
				tokens[0] = tokens[0].replaceAll("'", "");
				
				tokens[tokens.length-1] = tokens[tokens.length-1].replaceAll("\\(", "");
				tokens[tokens.length-1] = tokens[tokens.length-1].replaceAll("\\)", "");
				expr.append("trunc(");
				
				expr.append(tokens[tokens.length-1]).append(",");
				expr.append(truncDateFormatEDB_to_ORA.get(tokens[0]));
				expr.append(")"); 
				return expr.toString();
			}
		}
		
		//*Return the same expression if needs not to apply any change on expression.
		return expression; 
	}

	public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack)
	{
		return "";
	}
	
	public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack)
	{
		return "";
	}
	
	/**
	 * Returns compatible datatype of Oracle w.r.t PostgreSQL.
	 * 
	 * @param dataType of PostgreSQL.
	 * @return compatible datatype of Oracle w.r.t PostgreSQL.
	 */
	private String getOraCompatibleType(String dataType, int dataLength)
	{
		Pattern tsPtrn = Pattern.compile("time(stamp)?\\s*([(]\\d+[)])?\\s*without\\s+time\\s*zone", Pattern.CASE_INSENSITIVE);
		Matcher tsMatcher = tsPtrn.matcher(dataType);

		Pattern tswzPtrn = Pattern.compile("time(stamp)?\\s*([(]\\d+[)])?\\s*with\\s+time\\s*zone", Pattern.CASE_INSENSITIVE);
		Matcher tswzMatcher = tswzPtrn.matcher(dataType);
			
		Pattern bitPtrn = Pattern.compile("bit\\s*(varying)?\\s*([(]\\d+[)])*", Pattern.CASE_INSENSITIVE);
		Matcher bitMatcher = bitPtrn.matcher(dataType);		

		if(dataType.equalsIgnoreCase("boolean"))
		{
			return "CHAR";
		}
		else if(dataType.equalsIgnoreCase("character varying"))
		{
			if(dataLength == 0)
			{
				return "CLOB";
			}
			else
			{
				return "VARCHAR2";
			}
		}
		else if(dataType.equalsIgnoreCase("bpchar") || dataType.equalsIgnoreCase("character"))
		{
			return "CHAR";
		}
		else if(tsMatcher.matches())
		{
			// Group 2 is the parenthesised precision. "timestamp(3) without time zone" gives
			// TIMESTAMP(3), while "timestamp without time zone" gives TIMESTAMP(6). Because
			// "stamp" is optional, "time without time zone" also becomes TIMESTAMP(6).
			String lengthStr = tsMatcher.group(2);
			if(lengthStr == null || lengthStr.trim().length() == 0)
			{
				lengthStr = "(6)";
			}
			return "TIMESTAMP" + lengthStr;
		}
		else if(dataType.equalsIgnoreCase("double precision"))
		{
			return "FLOAT";
		}
		else if(dataType.equalsIgnoreCase("timestamp"))
		{
			return "TIMESTAMP(6)";
		}
		else if(dataType.equalsIgnoreCase("TEXT"))
		{
			return "CLOB";
		}
		else if(dataType.equalsIgnoreCase("BYTEA") || dataType.equalsIgnoreCase("RAW"))
		{
			return "BLOB";
		}
		else if( (dataType.equalsIgnoreCase("VARCHAR") || dataType.equalsIgnoreCase("VARCHAR2")) && dataLength == 0)
		{
			return "CLOB";
		}
		else if(dataType.equalsIgnoreCase("BIGINT"))
		{
			return "INTEGER";
		}
		else if(tswzMatcher.matches())
		{
			// Without a precision, this branch yields TIMESTAMP WITH TIME ZONE, with no default
			// precision added.
			String lengthStr = tswzMatcher.group(2);
			if(lengthStr == null || lengthStr.trim().length() == 0)
			{
				lengthStr = "";
			}
			return "TIMESTAMP" + lengthStr + " WITH TIME ZONE";
		}
		else if(dataType.equalsIgnoreCase("NAME"))
		{
			return "VARCHAR2(64)";
		}
		else if(bitMatcher.matches())
		{
			// Group 1 marks the varying form and group 2 the length. For example, "bit
			// varying(10)" gives VARCHAR(10), plain "bit varying" gives VARCHAR (4000), "bit(8)"
			// gives CHAR(8) and "bit" gives CHAR.
			String bitvaryingFlag = bitMatcher.group(1);
			
			String lengthStr = bitMatcher.group(2);
						
			if(bitvaryingFlag != null)
			{
				if(lengthStr == null || lengthStr.trim().length() == 0)
				{
					return "VARCHAR (4000)";
				}
				else
					return "VARCHAR" + lengthStr;
			}
			else
			{
				if(lengthStr == null )
				{
					return "CHAR";
				}
				else
					return "CHAR" + lengthStr;
			}
						
		}
		else if(dataType.equalsIgnoreCase("xml"))
		{
			return "XMLTYPE";
		}
		else
			return dataType;
	}
	
	/**
	 * Returns comments of columns as DDL script.
	 * 
	 * @param table Table.
	 * @return comment script.
	 */
	protected String getColumnsComments(Table table)
	{
		String sql = "";
		// Columns whose comment is null are skipped. Single quotes are doubled, so it's becomes
		// 'it''s'. Each statement names the column as table.column and ends with the statement
		// delimiter.
		for(int i = 0; i < table.getColumns().size(); i++)
		{
			if(table.getColumns().get(i).getComments() != null)
				sql += "COMMENT ON COLUMN " + table.getName() + "." + table.getColumns().get(i).getName() + " IS '" + table.getColumns().get(i).getComments().replaceAll("'", "''") + "'" + com.drararix.dbhandler.redwood.MetaData.SQL_STATEMENT_DELIMITER;
		}
		return sql;
	}
	
	public String getCreateScript(Role role) 
	{
		return "";
	}
	
	public String getCreateScript(User user) 
	{
		return "";
	}

	public String getCreateScript(Grant grant)
	{
		return "";
	}
	
	public @Override String getCreateScript(Rule rule) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	public @Override String getCreateScript(Group group) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	public @Override String getCreateScript(Domain domain) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	public @Override String getCreateScript(DataType type) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public @Override String getCreateScript(Profile profile) 
	{
		// The profile builds its own CREATE statement.
		return profile.toCreateStatement();	
	}

	public @Override String getCreateScript(ObjectType objectType) 
	{
		// The stored body is used as is, with a semicolon appended only if missing and then a
		// newline.
		String sql = objectType.getBody();
		if(!sql.endsWith(";"))
			sql += ";";

		sql += "\n";
		
		return sql;
	}

	public @Override String getCreateScript(AdvancedQueue queue, boolean queueTableExist) 
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
