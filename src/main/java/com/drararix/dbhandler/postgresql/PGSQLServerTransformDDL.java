/*
 * Turns table, view, constraint, index and schema metadata read from PostgreSQL into DDL text for
 * a dialect with types such as nvarchar, bit, datetimeoffset and identity columns, and with column
 * descriptions set through sp_addextendedproperty. Casts, string concatenation, column types and
 * default clauses are rewritten on the way. A table script is one getColumnLine call per column
 * followed by getColumnsComments. Constraint and index scripts use the inherited source-to-target
 * name table. Each method builds and returns a new string, and the class holds no state beyond the
 * static cast pattern.
 */
package com.drararix.dbhandler.postgresql;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKGenericTransformDDL;
import com.drararix.common.MTKMetaData;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.View;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PGSQLServerTransformDDL extends MTKGenericTransformDDL {

    /**
     * A cast: "::" with the type name, the further words of a multi-word type such as character
     * varying or timestamp without time zone, and a length such as (10) or (10,2).
     */
    private static final String CAST_PATTERN = "::\\s*(\\w+)(\\s+(varying|precision|without|with|time|zone)\\b)*(\\(\\d+(,\\s*\\d+)?\\))?";

    public PGSQLServerTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {
        super(sourceMD, targetMD);
    }

    /**
     * Columns are joined with ", " and a newline, so the last column gets no trailing comma, and
     * an empty column list gives "CREATE TABLE name (\n);\n". The description statements from
     * getColumnsComments follow the closing ");".
     */
    public String getCreateScript(Table table)
    {
        String sql = "CREATE TABLE " + table.getTargetSchemaQualifiedName() + " (\n";

        for (int i = 0; i < table.getColumns().size(); i++)
        {
            sql+=getColumnLine(table.getColumns().get(i));
            if (i<table.getColumns().size()-1)
                sql+=", ";
            sql+="\n";
        }

        sql+=");\n";

        sql += getColumnsComments(table);

        return sql;
    }

    public String getCreateScript(View view)
    {
        String sql = "CREATE VIEW " + view.getTargetSchemaName() + "." + escape(view.getName(), MTKConstants.ObjectTypes.TABLE) + " AS \n";
        sql += view.getSQL() + "\n";

        // Casts are removed whole, see CAST_PATTERN.
        sql = sql.replaceAll(CAST_PATTERN, "");

        // Runs after the casts are gone, so a view body "a::character varying(10) || b" becomes "a
        // || b" and then "a + b".
        sql = sql.replaceAll("\\|\\|", "+");


        return sql;
    }


    /**
     * Builds one EXEC statement per column, each ending in ";" with nothing between them, and
     * returns "" when no column has a comment.
     */
    protected String getColumnsComments(Table table) {

        String sql = "";

        for (int i = 0; i < table.getColumns().size(); i++)
        {
            Column column = table.getColumns().get(i);

            String columnComments = column.getComments();

            // Only a null comment is skipped, so an empty comment still yields a statement with an
            // empty value.
            if (columnComments!=null){
                // Single quotes in the comment are doubled to stay inside the quoted literal, so
                // "it's" is written as 'it''s'.
                sql += "EXEC sp_addextendedproperty @name = N'MS_Description', @value = '" +
                        columnComments.replaceAll("'", "''") +
                        "', @level0type = N'Schema', @level0name = " + escape(table.getTargetSchemaName(), MTKConstants.ObjectTypes.TABLE) +
                        ", @level1type = N'Table',  @level1name = " + escape(table.getName(), MTKConstants.ObjectTypes.TABLE) +
                        ", @level2type = N'Column', @level2name = " + escape(column.getName(), column.isCaseSensitive(), MTKConstants.ObjectTypes.COLUMN) + ";";
            }
        }
        return sql;
    }

    /**
     * The schema name is inserted as passed, without going through escape.
     */
    public String getDropSchemaScript(String schemaName)
    {
        return "DROP SCHEMA " + schemaName + "\n";
    }

    @Override
    public String getDropScript(Schema schema) {
        return getDropSchemaScript(schema.getName(true));
    }


    @Override
    public String getCreateScript(Constraint constraint) {
        String sql = "";
        String constTableName = constraint.getSchemaQualifiedTableName();
        String constName = constraint.getName(true);

        // The quoted name is used only in the primary key and unique branches; the check and
        // foreign key branches read constraint.getName() again.
        if (constName.startsWith("_"))
            constName = "\"" + constName + "\"";

        // Type codes are matched in either letter case. A type outside P, U, C and F leaves sql
        // empty.
        if (constraint.getType() == 'P' || constraint.getType() == 'p')
        {
            //PK constraint
            sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constName + " PRIMARY KEY (";

            for (int i = 0; i < constraint.getColumns().size(); i++)
            {
                sql+=constraint.getColumns().get(i).getName();
                if (i<constraint.getColumns().size()-1)
                    sql+=", ";
            }

            sql+=");\n";
        }
        else if (constraint.getType() == 'U' || constraint.getType() == 'u')
        {
            // generate unique constraint
            sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constName + " UNIQUE (";

            for (int i = 0; i < constraint.getColumns().size(); i++)
            {
                sql+=constraint.getColumns().get(i).getName();
                if (i<constraint.getColumns().size()-1)
                    sql+=", ";
            }

            sql+=");\n";
        }
        else if (constraint.getType() == 'C' || constraint.getType() == 'c')
        {
            // A system-generated check constraint produces no statement.
            if (!constraint.isSystemGenerated())
            {
                // generate check constraint
                String searchCondition = constraint.getSearchCondition();
                // The four rewrites turn the array form into an IN list. For example, "(status =
                // ANY (ARRAY['a'::text, 'b'::text]))" loses its casts, has "= ANY" replaced by IN,
                // and loses "ARRAY[", after which "])" becomes ")". The result is "(status IN
                // ('a', 'b'))".
                String patternStr = "::([a-zA-Z]+)";
                searchCondition = searchCondition.replaceAll(patternStr, "");

                // [ANY]+ is a character class, so it matches any run of the letters A, N and Y
                // after "=", not just the word ANY.
                patternStr = "=(\\s*[ANY]+)";
                searchCondition = searchCondition.replaceAll(patternStr, "IN");

                patternStr = "ARRAY\\[";
                searchCondition = searchCondition.replaceAll(patternStr, "");

                patternStr = "\\]\\)";
                searchCondition = searchCondition.replaceAll(patternStr, ")");

                sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName() + " CHECK (" + searchCondition;

                sql+=");\n";
            }
        }
        else if (constraint.getType() == 'F' || constraint.getType() == 'f')
        {
            // generate foreign key constraint
            sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName() + " FOREIGN KEY (";

            for (int i = 0; i < constraint.getColumns().size(); i++)
            {
                sql+=constraint.getColumns().get(i).getName();
                if (i<constraint.getColumns().size()-1)
                    sql+=", ";
            }

            // The referenced schema, table and column names are used as the metadata gives them,
            // without escaping.
            sql+=") REFERENCES " + constraint.getRefIntSchemaName() + "." + constraint.getRefIntegrityTable() + " (";

            for (int i = 0; i < constraint.getRefIntegrityColumns().size(); i++)
            {
                sql+=constraint.getRefIntegrityColumns().get(i).getName();
                if (i<constraint.getRefIntegrityColumns().size()-1)
                    sql+=", ";
            }

            sql+=");\n";

        }

        // Every branch, including the empty result for skipped or unknown types, goes through
        // replaceNames with the source-to-target name table.
        return replaceNames(sql, getSourceToTargetNames());
    }

    public String getCreateScript(Index index) {

        String sql = "";

        String schemaName = "";

        Hashtable<String, String> mappings = getSourceToTargetNames();
        // With a null or empty table, schemaName stays "". A schema that is not a key gives null
        // from get. In both cases no schema prefix is written on the ON clause.
        if (mappings != null && mappings.size() > 0)
            schemaName = getSourceToTargetNames().get(index.getSchema());

        // A non-unique index inserts an empty string, which gives "CREATE  INDEX" with two spaces.
        // The table name is written unescaped.
        sql += "CREATE " + (index.isUnique() ? "UNIQUE" : "") + " INDEX " + escape(index.getName(), MTKConstants.ObjectTypes.TABLE) +
                " ON " +  (schemaName != null && !schemaName.equalsIgnoreCase("") ? schemaName + "." : "") +index.getTableName() + " (";

        for (int i = 0; i < index.getColumns().size(); i++)
        {
            sql+=escape(index.getColumns().get(i).getName(), index.getColumns().get(i).isCaseSensitive(),
                    MTKConstants.ObjectTypes.COLUMN);

            if (i<index.getColumns().size()-1)
                sql+=", ";
        }

        sql+=");\n";

        return sql;
    }

    /**
     * A name already wrapped in double quotes is returned untouched so it is not quoted twice.
     * Case-insensitive names are handed to Utility.escape for PostgreSQL rules, and case-sensitive
     * names are wrapped in double quotes here.
     */
    private String escape(String identifier, boolean caseSensitive, MTKConstants.ObjectTypes identifierSchemaType) {
        if (identifier != null && identifier.startsWith("\"") && identifier.endsWith("\""))
            return identifier;
        if (!caseSensitive)
            return Utility.escape(identifier, MTKConstants.DATABASE_TYPE.POSTGRESQL, false, identifierSchemaType, true);
        return "\"" + identifier + "\"";
    }

    /**
     * Treats the identifier as case-insensitive.
     */
    private String escape(String identifier, MTKConstants.ObjectTypes identifierSchemaType) {
        return escape(identifier, false, identifierSchemaType);
    }

    /**
     * Writes indent and column name, then either a computed-column expression or the type, length,
     * nullability and default. The column name is not escaped.
     */
    protected String getColumnLine(Column column)
    {
        String str = "";
        String colName = column.getName();
        str += getIndent() + colName;

        // A virtual column becomes "name AS expr PERSISTED" using the same cast and || rewrites as
        // views. The type, NOT NULL and default steps below all sit in the else branch, so none of
        // them apply here.
        if (column.isVirtualColumn())
        {
            String defaultValue = column.getDefaultClauseRemovedQuotesAroundColumnNames();
            defaultValue = defaultValue.replaceAll(CAST_PATTERN, "");
            defaultValue =  defaultValue.replaceAll("\\|\\|", "+");

            str+=" AS " + defaultValue + " PERSISTED";
        }
        else
        {
            // Both patterns accept an optional "stamp" and an optional precision such as (3), and
            // they are used with matches(), so the whole type string must fit. "timestamp(6) with
            // time zone" fits tswzPtrn, while tsPtrn needs the word "without".
            Pattern tsPtrn = Pattern.compile("time(stamp)?\\s*([(]\\d+[)])?\\s*without\\s+time\\s*zone",
                    Pattern.CASE_INSENSITIVE);

            Matcher tsMatcher = tsPtrn.matcher(column.getDataTypeString());

            Pattern tswzPtrn = Pattern.compile("time(stamp)?\\s*([(]\\d+[)])?\\s*with\\s+time\\s*zone",
                    Pattern.CASE_INSENSITIVE);

            Matcher tswzMatcher = tswzPtrn.matcher(column.getDataTypeString());


            // CHECK THE BASE TABLE COLUMN CUSTOM TYPE MAPPINGS WITH THE COLUMN NAME
            String customType = null;
            // Custom types are checked first: the per-table mapping by table and column name, then
            // the global mapping from the column's target custom type. A custom type is written as
            // given, because the length and precision steps are inside the final else.
            if ((customType = super.getCustomColType(column.getTableName(), column.getName())) != null)
                str += " " + customType;

            // CHECK THE GLOBAL COLUMN CUSTOM TYPE MAPPINGS WITH THE COLUMN NAME AND DATA TYPE
            else if ((customType = MTKMetaData.getDefaultDataTypeFromTargetDbCustomType(column.getTargetDBCustomDataType())) != null)
                str += " " + customType;

            else
            {
                // The first matching case wins, so the order decides the type. For example, a
                // rowid column becomes VARCHAR whatever its data type. Anything not matched falls
                // through to the source type string unchanged.
                if (column.isRowID())
                    str += " VARCHAR";

                // MAP INTERVAL DATA TYPE TO NVARCHAR
                else if (column.isInterval())
                    str += " nvarchar(255)";

                else if (column.isGUID())
                    str += " UNIQUEIDENTIFIER";

                // MAP GEOMETRIC DATA TYPE TO GEOMETRY
                else if (column.getDataType() == Column.DataType.GEOMETRIC &&
                        (column.getDataTypeString().equalsIgnoreCase("POINT")
                                || column.getDataTypeString().equalsIgnoreCase("LSEG")
                                || column.getDataTypeString().equalsIgnoreCase("BOX")
                                || column.getDataTypeString().equalsIgnoreCase("POLYGON")
                                || column.getDataTypeString().equalsIgnoreCase("LINE")
                                || column.getDataTypeString().equalsIgnoreCase("PATH")))
                    str += " geometry";

                // MAP BOOLEAN DATA TYPE TO BIT
                else if (column.getDataType() == Column.DataType.BOOLEAN)
                    str += " bit";

                // MAP CIDR, INET, MACADDR DATA TYPE TO NVARCHAR(255)
                else if (column.getDataType() == Column.DataType.NETWORKADDRESS
                        && (column.getDataTypeString().equalsIgnoreCase("CIDR") ||
                        column.getDataTypeString().equalsIgnoreCase("INET") ||
                        column.getDataTypeString().equalsIgnoreCase("MACADDR")))
                    str += " nvarchar(255)";

                    // MAP BIT STRING (VARYING(N))
                else if (column.getDataType() == Column.DataType.BITSTRING) {

                    // "bit varying(n)" maps to varchar and plain bit to char, each followed by
                    // (length) only when the length is positive.
                    if (column.getDataTypeString().startsWith("bit varying"))
                        str += " varchar";
                    else
                        str += " char";

                    if (column.getLength() > 0)
                        str += "(" + column.getLength() + ")";
                }

                else if (column.getDataType() == Column.DataType.BYTEA)
                    str += " VARBINARY(MAX)";

                    // Map time and timetz
                else if (column.getDataType() == Column.DataType.TIME) {
                    // "time without time zone" becomes time and "time with time zone" becomes
                    // datetimeoffset. A TIME column whose string fits neither pattern gets no type
                    // word from this branch.
                    if (tsMatcher.matches())
                        str += " time";
                    else if (tswzMatcher.matches())
                        str += " datetimeoffset";
                }

                // Map timestamp and timestamptz
                else if (column.getDataType() == Column.DataType.TIMESTAMP) {

                    // The with-time-zone pattern is tested first. The bare string "timestamp" fits
                    // neither pattern, so it is caught by the last test and also becomes datetime.
                    if (tswzMatcher.matches()) // timestamp with time zone
                        str += " datetimeoffset";
                    else if (tsMatcher.matches())   // postgres timestamp ==== sql datetime
                        str += " datetime";
                    else if (column.getDataTypeString().equalsIgnoreCase("TIMESTAMP"))
                        str += " datetime";
                }

                else if (column.getDataType() == Column.DataType.XML)
                    str += " xml";

                else if ((column.getDataType() == Column.DataType.INTEGER
                        || column.getDataType() == Column.DataType.SERIAL)
                        && column.getDataTypeString().equalsIgnoreCase("SERIAL"))
                    str += " int identity";

                else if ((column.getDataType() == Column.DataType.INTEGER
                        || column.getDataType() == Column.DataType.SMALLSERIAL)
                        && column.getDataTypeString().equalsIgnoreCase("SMALLSERIAL"))
                    str += " smallint identity";

                else if ((column.getDataType() == Column.DataType.INTEGER
                        || column.getDataType() ==  Column.DataType.BIGSERIAL)
                        && column.getDataTypeString().equalsIgnoreCase("BIGSERIAL"))
                    str += " bigint identity";

                else if(column.getDataType() == Column.DataType.TEXT)
                    str += " text";

                else if (column.getDataType() == Column.DataType.VARCHAR
                        && column.getDataTypeString().equalsIgnoreCase("bpchar"))
                    str += " char";

                else
                    str += " " + column.getDataTypeString();


                // For VARCHAR and NVARCHAR, a positive length gives (n), for example
                // "varchar(50)". A zero length gives (MAX), except for bpchar, which was written
                // as char and then gets no suffix.
                if (column.getDataType() == Column.DataType.VARCHAR
                        || column.getDataType() == Column.DataType.NVARCHAR)
                {
                    if (column.getLength() > 0)
                        str += "(" + column.getLength() + ")";
                    else if (!column.getDataTypeString()
                            .equalsIgnoreCase("bpchar"))
                        str += "(MAX)";
                }

                else if (column.getDataTypeString().equalsIgnoreCase("CHAR")
                        || column.getDataTypeString().equalsIgnoreCase("VARCHAR"))
                    str += "(" + column.getLength() + ")";

                // CHECK IF "NUMERIC" WITHOUT PRECISION AND SCALE IS SPECIFIED
                else if (column.getDataType() == Column.DataType.NUMERIC &&
                        column.getDataTypeString().equalsIgnoreCase("INTEGER")){}
                    // do nothing
                else if (column.getDataTypeString().equalsIgnoreCase("NUMERIC"))
                {
                    // A precision of 10 with scale 2 gives "(10,2)", and a scale of 0 gives
                    // "(10)". Without a precision, a NUMERIC gets "(38,6)".
                    if (column.getPrecision() > 0)
                    {
                        str+="(";
                        str+=column.getPrecision();
                        if (column.getScale() > 0)
                            str+="," + column.getScale();
                        str+=")";
                    }

                    else
                        str += "(38,6)";
                }

                else if (column.getDataType() == Column.DataType.INTEGER &&
                        !column.getDataTypeString().equalsIgnoreCase("INTEGER") &&
                        !column.isSmallint() &&
                        !column.getDataTypeString().equalsIgnoreCase("INT") &&
                        !column.getDataTypeString().equalsIgnoreCase("BIGINT") &&
                        !column.getDataTypeString().equalsIgnoreCase("int identity")
                        && !column.getDataTypeString().equalsIgnoreCase("bigint identity")
                        && !column.getDataTypeString().equalsIgnoreCase("SERIAL")
                        && !column.getDataTypeString().equalsIgnoreCase("SMALLSERIAL")
                        && !column.getDataTypeString().equalsIgnoreCase("BIGSERIAL")
                        || column.getDataType() == Column.DataType.NUMERIC &&
                        !column.isReal() && !column.isBigInt() && !column.isSmallint())
                {
                    // Because && binds tighter than ||, this branch is taken for an INTEGER whose
                    // type string is none of the listed names, or for a NUMERIC that is not real,
                    // bigint or smallint. Precision is appended only when it is positive.
                    if (column.getPrecision() > 0)
                    {
                        str+="(";
                        str+=column.getPrecision();
                        if (column.getScale() > 0)
                            str+="," + column.getScale();
                        str+=")";
                    }
                }
            }

            // Nullability and the default are written after the type. Custom-type columns get them
            // too, since this is outside the type chain.
            if (!column.isNullable())
                str += " NOT NULL ";

            // No default is written when the toolkit is set to skip default clauses, or when the
            // clause is null or blank.
            if (!MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null && column.getDefaultClause().trim().length() > 0)
            {
                String colDefaultClause = column.getDefaultClause();
                if (colDefaultClause.contains("::"))
                {
                    // Only a clause with exactly one "::" is handled.
                    // "(clock_timestamp())::timestamp" gives GETDATE(), and "'x'::timestamp
                    // without time zone" keeps "'x'". Any other cast target, or more than one
                    // cast, writes no default.
                    String[] defaultComp = colDefaultClause.split("::");
                    if (defaultComp.length == 2)
                    {
                        if (defaultComp[0].equalsIgnoreCase("(clock_timestamp())"))
                            str += " DEFAULT GETDATE()";
                        else if (defaultComp[1].startsWith("timestamp"))
                            str +=" DEFAULT " + defaultComp[0];
                    }
                }
                else if (colDefaultClause.equalsIgnoreCase("sysdate")
                        || colDefaultClause.equalsIgnoreCase("current_date")
                        || colDefaultClause.equalsIgnoreCase("now()"))
                    str += " DEFAULT GETDATE()";
                else if (column.getDataType() ==  Column.DataType.BOOLEAN) {
                    // A nullable boolean with a default is made NOT NULL here. A non-nullable one
                    // already got NOT NULL above, which this check avoids writing twice. Only
                    // "true" in any case maps to 1; any other text, such as "false" or "'t'", maps
                    // to 0.
                    if (column.isNullable())
                        str += " NOT NULL ";
                    str += " DEFAULT " + (colDefaultClause.equalsIgnoreCase("true") ? "1" : "0") + " ";
                } else
                    str += " DEFAULT " + colDefaultClause;
            }
        }
        return str;
    }
}
