/*
 * Turns schema metadata read from a source database into PostgreSQL-family DDL text by overriding
 * the per-object getCreateScript methods of MTKTransformDDL. A table script starts from the
 * superclass's open CREATE TABLE text. It then appends PARTITION BY, INHERITS, WITH options, a
 * tablespace and the terminating semicolon, and after that the CREATE TABLE ... PARTITION OF
 * statements for each partition level and the COMMENT ON statements. Each partition level is
 * written in two passes: non-default partitions, then DEFAULT ones, and only then recursion into
 * sub-partitions, so every parent exists before its children. Constraint, index and view scripts
 * pass through replaceNames with getSourceToTargetNames, several object kinds return their source
 * SQL unchanged, and packages, profiles and queues throw UnsupportedOperationException.
 */
package com.drararix.dbhandler.postgresql;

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
import com.drararix.schema.metadata.MaterializedView;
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
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class PGTransformDDL extends MTKTransformDDL {
	/**
	 * Captures the partition method, the text inside the parentheses and the text after them.
	 * Because .+ is greedy it runs to the last closing parenthesis: RANGE (a, b) x gives RANGE, a,
	 * b and " x". The match is case sensitive, so a lower-case method such as range does not
	 * match.
	 */
	final Pattern PARTITION_KEY_PATTERN = Pattern.compile("(LIST|RANGE|HASH)\\s*\\((.+)\\)(.*)");

	public PGTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {
		super(sourceMD, targetMD);
	}

    /**
     * Writes one level of sub-partitions under parentPartition and then recurses. Statements for
     * partitions whose high value contains DEFAULT in any case are buffered and added after their
     * siblings. All siblings are written before any grandchild, so each parent table precedes its
     * children. schemaName is only passed on to the recursive calls; each statement takes its
     * schema names from the partitions themselves.
     */
    @Override
    protected void appendChildPartitions(List<Table.TablePartition> childPartitions, StringBuilder partitionTableDDL,
            Table.TablePartition parentPartition, String schemaName) {

        boolean targetRedwoodMode = false;

        // If this check throws SQLException, no PARTITION NAME clause is added and plain
        // PostgreSQL syntax is produced.
        try {
            targetRedwoodMode = MigrationToolkit.getInstance().isTargetDBInPPASRedwoodMode();
        } catch (SQLException e) {
            // targetRedwoodMode can remain false here.
        }

        StringBuilder defaultPartitionTableDDL = new StringBuilder();
        for (Table.TablePartition childPartition : childPartitions) {

            if (StringUtils.containsIgnoreCase(childPartition.getPartitionHighValue(), "DEFAULT")) {
                // The high value is appended as is, so it must already hold the whole bound
                // clause. For example, child p1 of s.sales with bound FOR VALUES IN (1) gives
                // CREATE TABLE s.p1 PARTITION OF s.sales FOR VALUES IN (1) ; and in Redwood mode
                // with a relPartName, PARTITION NAME and that name come before the bound.
                defaultPartitionTableDDL.append("CREATE TABLE ").append(childPartition.getPartitionSchemaName())
                        .append(".").append(childPartition.getPartitionName(true)).append(" PARTITION OF ")
                        .append(parentPartition.getPartitionSchemaName()).append(".")
                        .append(parentPartition.getPartitionName(true))
                        .append(targetRedwoodMode && childPartition.getRelPartName() != null
                                ? (" PARTITION NAME " + childPartition.getRelPartName() + " ")
                                : " ")
                        .append(childPartition.getPartitionHighValue()).append(" ");

                // A partition that is itself partitioned gets its own key here, so that the
                // recursive pass can attach its children to it.
                if (childPartition.isPartitioned()) {
                    defaultPartitionTableDDL.append(" PARTITION BY ")
                            .append(childPartition.getChildPartitionKeyDefinition()).append(";\n");
                } else {
                    defaultPartitionTableDDL.append(";\n");
                }
            } else {
                // Non-default partitions go straight into the caller's builder, ahead of the
                // buffered defaults.
                partitionTableDDL.append("CREATE TABLE ").append(childPartition.getPartitionSchemaName()).append(".")
                        .append(childPartition.getPartitionName(true)).append(" PARTITION OF ")
                        .append(parentPartition.getPartitionSchemaName()).append(".")
                        .append(parentPartition.getPartitionName(true))
                        .append(targetRedwoodMode && childPartition.getRelPartName() != null
                                ? (" PARTITION NAME " + childPartition.getRelPartName() + " ")
                                : " ")
                        .append(childPartition.getPartitionHighValue()).append(" ");

                if (childPartition.isPartitioned()) {
                    partitionTableDDL.append(" PARTITION BY ").append(childPartition.getChildPartitionKeyDefinition())
                            .append(";\n");
                } else {
                    partitionTableDDL.append(";\n");
                }
            }
        }
        partitionTableDDL.append(defaultPartitionTableDDL);

        for (Table.TablePartition childPartition : childPartitions) {
            if (childPartition.getChildPartitions() != null) {
                // The child becomes the parent for the next level, and a null child list ends that
                // branch.
                appendChildPartitions(childPartition.getChildPartitions(), partitionTableDDL, childPartition,
                        schemaName);
            }
        }

    }

	/**
	 * Get the DDL to create the given sequence on the destination schema. The
	 * sequence is restarted at the source's last number plus its increment, if that
	 * value lies within the minimum and maximum values.
	 */

	@Override
	public String getCreateScript(Sequence sequence) {
		// With a null data type the AS clause is left out and the type is left to the target's
		// default.
		String sql = "CREATE SEQUENCE " + sequence.getName(true) + (sequence.getDataType() != null ? " AS " + sequence.getDataType() : "") + " \n";

		// The minimum, maximum, start and increment values must be non-null, since toString and
		// compareTo are called on them.
		sql += " MINVALUE " + sequence.getMinVal().toString() + " \n";
		// MAXVALUE is capped at maxSequenceValue when the source maximum is larger, while the
		// restart check below still compares against the source maximum.
		if (maxSequenceValue.compareTo(sequence.getMaxVal()) < 0) {
			sql += " MAXVALUE " + maxSequenceValue.toString() + " \n";
		} else {
			sql += " MAXVALUE " + sequence.getMaxVal().toString() + " \n";
		}

		sql += " START WITH " + sequence.getStartVal().toString() + " \n";

		sql += " INCREMENT BY " + sequence.getIncrement().toString() + "\n";

		// CACHE is written only for sizes above 1, so a size of 0, 1 or less emits nothing.
		if (sequence.getCacheSize() > 1) {
			sql += " CACHE " + sequence.getCacheSize() + " \n";
		}

		if (sequence.isCycle()) {
			sql += " CYCLE \n";
		}

		// The CREATE statement ends here, and the optional restart is a separate ALTER SEQUENCE
		// statement.
		sql += ";\n\n";

		// The restart value is the source's last number plus the increment, emitted only when it
		// lies within the minimum and maximum. For example, last number 41, increment 1 and max 100
		// give RESTART WITH 42, but last number 100 gives 101, so no ALTER SEQUENCE is added; a
		// descending sequence at -3 with increment -1 restarts with -4.
		BigInteger restartValue = sequence.getLastNumber().add(sequence.getIncrement());
		if (sequence.getMinVal().compareTo(restartValue) <= 0 && sequence.getMaxVal().compareTo(restartValue) >= 0) {
			sql += "ALTER SEQUENCE " + sequence.getName(true) + " RESTART WITH " + restartValue + ";";
					} 

		return sql;
	}
	

	/**
	 * Double-quotes each partition key column that Utility.isEDBReservedKeyword reports as
	 * reserved, then rebuilds the definition from the three pattern groups. If col is reported
	 * reserved, RANGE (col,b) becomes RANGE ("col", b), because columns are always rejoined with
	 * ", " whatever the original spacing. A definition that does not match the pattern is returned
	 * unchanged.
	 */
	protected String quoteEDBReservedColumnNames(String partitionKeyDefinition) {
	    Matcher matcher = PARTITION_KEY_PATTERN.matcher(partitionKeyDefinition);

	    if (matcher.find()) {
	        String partitionType = matcher.group(1); // group(1) is LIST, RANGE, or HASH
	        String partitionString = matcher.group(2); // group(2) is the content within parentheses
	        String remainingString = matcher.group(3); // group(3) is the remaining string after the parentheses

	        // Splits only on commas followed by an even number of double quotes, so commas inside
	        // quoted names stay put, and the spaces after a comma go with it. For example, a, "x,y"
	        // splits into a and "x,y".
	        String[] partitionCols = partitionString.split(",\\s*(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*[^\\\"]*$)"); // Split the content within parentheses into individual columns
	        StringBuilder modifiedPartitionKeyDefinition = new StringBuilder(partitionType + " (");

	        // Quote column names that are EDB reserved keywords
	        for (int i = 0; i < partitionCols.length; i++) {
	            // Each piece is checked whole, so a piece holding an expression or extra words is
	            // passed to the check verbatim.
	            if (Utility.isEDBReservedKeyword(partitionCols[i], MTKConstants.ObjectTypes.COLUMN)) {
	                modifiedPartitionKeyDefinition.append("\"").append(partitionCols[i]).append("\"");
	            } else {
	                modifiedPartitionKeyDefinition.append(partitionCols[i]);
	            }

	            if (i < partitionCols.length - 1) {
	                modifiedPartitionKeyDefinition.append(", ");
	            }
	        }

	        // Any text after the last closing parenthesis is kept unchanged.
	        modifiedPartitionKeyDefinition.append(")").append(remainingString);

	        return modifiedPartitionKeyDefinition.toString();
	    } else {
	        return partitionKeyDefinition;
	    }
	}

	/**
	 * Joins the parent statement and its partition statements in an order the target can run.
	 * Clauses are appended to the open superclass text, which is closed by a single ";\n", and
	 * only after that come the partition tables, which reference the parent, and the COMMENT ON
	 * statements.
	 */
	@Override
	public String getCreateScript(Table table) throws MTKException {
		String sql = super.getCreateScript(table);
		MigrationToolkit migrationToolkit = MigrationToolkit.getInstance();
		boolean isOfflineMigration = migrationToolkit.offlineMigration();
		StringBuilder partitionTableDDL = new StringBuilder();

        // Declarative partitioning needs version 10 on the source and, for online migration, on
        // the target as well. With source 9.6, or an online target of 9.6, the table is created
        // without PARTITION BY or any partition statements.
        if (table.isPartitioned()
                && ((isOfflineMigration && sourceMD.getDBServerMajorMinorVersion() >= 10)
                        || (sourceMD.getDBServerMajorMinorVersion() >= 10
                                && targetMD.getDBServerMajorMinorVersion() >= 10))) {
            String partitionKeyDefinition = table.getPartitionKeyDefinition();

            // Reserved column names in the key are quoted only for an ENTERPRISEDB target.
            if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ENTERPRISEDB) {
                partitionKeyDefinition = quoteEDBReservedColumnNames(partitionKeyDefinition);
            }

            partitionTableDDL.append("\n").append(" PARTITION BY ").append(partitionKeyDefinition).append(" ");
			sql += partitionTableDDL.toString();

			// The builder is reused: it now collects the first-level partition statements, which
			// are emitted after the parent's semicolon.
			partitionTableDDL = new StringBuilder();
			StringBuilder defaultPartitionTableDDL = new StringBuilder();
			// A null partition list leaves a partitioned parent with no partition statements.
			if (table.getPartitions() != null) {
				for (Table.TablePartition tablePartition : table.getPartitions()) {
					// Same DEFAULT-last ordering as in appendChildPartitions, so the default
					// partition follows its siblings.
					if (StringUtils.containsIgnoreCase(tablePartition.getPartitionHighValue(), "DEFAULT")) {
						defaultPartitionTableDDL.append(buildChildPartitionDDL(table, tablePartition));
					} else {
						partitionTableDDL.append(buildChildPartitionDDL(table, tablePartition));
					}
				}
				partitionTableDDL.append(defaultPartitionTableDDL);

				for (Table.TablePartition tablePartition : table.getPartitions()) {
					if (tablePartition.getChildPartitions() != null) {
						appendChildPartitions(tablePartition.getChildPartitions(), partitionTableDDL, tablePartition,
								table.getSchema());
					}
				}
			}

		}


		// Child partition tables get no INHERITS clause. Otherwise the parents are listed in list
		// order, separated by commas.
		if (table.isInherited() && !table.isChildPartitionTable()) {
			sql += " INHERITS (";
			for (int i = 0; i < table.getInheritedFromList().size(); i++) {
				Table parentTable = table.getInheritedFromList().get(i);
				String tableName;
				// The reader gives a case-sensitive name already in quotes, which getFullName keeps.
				boolean isCaseSensitive = !Utility.isDoubleQuoteEnclosed(parentTable.getName())
						&& Utility.isCaseSensitive(parentTable.getName(), MTKConstants.DATABASE_TYPE.ENTERPRISEDB, true,
								MTKConstants.ObjectTypes.TABLE);
				if (isCaseSensitive) {
					tableName = parentTable.getSchema() + ".\"" + parentTable.getName() + "\"";
				} else {
					tableName = parentTable.getFullName();
				}
				sql += tableName;

				if (i != (table.getInheritedFromList().size() - 1)) {
					sql += ",";
				}
			}
			sql += ") ";
		}

		// A fill factor that is blank or only whitespace counts as absent.
		boolean hasOID = table.isRelHasOIDs();
		boolean hasFillFactor = table.getFillFactor() != null && !table.getFillFactor().trim().equals("");

		/*
		 * OIDS are only generated for online migrations to targets below
		 * version 12; otherwise only the fill factor is emitted.
		 */

		 if (isOfflineMigration || (targetMD.getDBServerMajorMinorVersion() >= 12.0f) ) {
			 if (hasFillFactor ) {
				 sql += "WITH (FILLFACTOR= "+table.getFillFactor();
				 sql +=")";				 
			 }			
		 } else if (hasOID && hasFillFactor) {
			 sql += " WITH (OIDS=TRUE ";
			 sql += ",FILLFACTOR= "+table.getFillFactor();
			 sql +=")";
		 }
		 	else if (hasOID) {
			 sql += " WITH (OIDS=TRUE) ";
		 }
		 else if (hasFillFactor ) {
			 sql += "WITH (FILLFACTOR= "+table.getFillFactor();
			 sql +=")";
		 }

		// A null or empty tablespace name adds no clause.
		String tablespaceName = table.getTablespaceName();
		if (tablespaceName != null && !tablespaceName.isEmpty()) {
			sql += " tablespace " + tablespaceName;
		}

		// Closes the parent statement; the partition statements collected above must follow it.
		sql += ";\n";

		sql += partitionTableDDL.toString();
		
		// Comments come last, after the table and all of its partitions exist.
		sql += getTableComments(table);
		sql += getColumnsComments(table);

		return sql;
	}

	/**
	 * Build a table comment statement on the assumption that table comments are
	 * supported on the target.
	 */
	@Override
	protected String getTableComments(Table table) {
		String sql = "";
		
		if (table.getComments() != null) {
			// The comment is written as an E'' string, so a backslash is doubled. Targets above
			// version 9.0 escape a single quote by doubling it, and older ones escape it with a
			// backslash.
			sql += "COMMENT ON TABLE " + table.getTargetSchemaQualifiedName() + " IS E'";
			// Backslashes are doubled first, so the backslash added for a quote on older targets
			// is not doubled again. For example, it's a\b gives E'it''s a\\b' above version 9.0
			// and E'it\'s a\\b' at 9.0 or below.
			if (targetMD.getDBServerMajorMinorVersion() > 9.0f) {
				sql += table.getComments().replace("\\", "\\\\").replaceAll("'", "''") + "';\n";
			} else {
				sql += (table.getComments().replace("\\", "\\\\").replaceAll("'", "\\\\'") + "';\n");
			}
		}
		return sql;
	}

	/**
	 * Build a column comment statement on the assumption that column comments are
	 * supported on the target.
	 */
	@Override
	protected String  getColumnsComments(Table table) {
		String sql = "";

		if (table.getColumns() != null) {
			for (int i = 0; i < table.getColumns().size(); i++) {
				// Columns with a null comment are skipped, and each commented column gets one
				// statement that uses its name as returned by getName.
				if (table.getColumns().get(i).getComments() != null) {
					sql += "COMMENT ON COLUMN " + table.getTargetSchemaQualifiedName() + "."
							+ table.getColumns().get(i).getName() + " IS E'";
					
					// Same escaping rules as for table comments, keyed on the target version.
					if (targetMD.getDBServerMajorMinorVersion() > 9.0f) {
						sql += table.getColumns().get(i).getComments().replace("\\", "\\\\").replaceAll("'", "''") + "';\n";
					} else {
						sql += table.getColumns().get(i).getComments().replace("\\", "\\\\").replaceAll("'", "\\\\'") + "';\n";
					}
				}
			}
		}
		return sql;
	}
	
	
	/**
	 * Builds one first-level CREATE TABLE ... PARTITION OF statement against the table's full
	 * name, with the child's own PARTITION BY key and tablespace when present. Unlike
	 * appendChildPartitions, a SQLException from the Redwood mode check is wrapped in MTKException
	 * and thrown, and a tablespace clause can be added.
	 */
	private String buildChildPartitionDDL (Table table, Table.TablePartition childTablePartition) throws MTKException {
		try {
			StringBuilder childPartitionTableDDL = new StringBuilder();
			boolean targetRedwoodMode = MigrationToolkit.getInstance().isTargetDBInPPASRedwoodMode();

			childPartitionTableDDL.append("CREATE TABLE ").append(childTablePartition.getPartitionSchemaName())
					.append(".").append(childTablePartition.getPartitionName(true)).append(" PARTITION OF ")
					.append(table.getFullName())
					.append(targetRedwoodMode && childTablePartition.getRelPartName() != null
							? (" PARTITION NAME " + childTablePartition.getRelPartName() + " ")
							: " ")
					.append(childTablePartition.getPartitionHighValue()).append(" ");
			if (childTablePartition.isPartitioned()) {
				childPartitionTableDDL.append(" PARTITION BY ")
						.append(childTablePartition.getChildPartitionKeyDefinition());
			}

			if (childTablePartition.getTablespace() != null && !childTablePartition.getTablespace().isEmpty()) {
				childPartitionTableDDL.append(" tablespace ").append(childTablePartition.getTablespace());
			}
			childPartitionTableDDL.append(";\n");

			return childPartitionTableDDL.toString();
		} catch (SQLException sqle) {
			throw new MTKException(sqle);
		}
	}
	
	/**
	 * Builds one column definition in this order: name, type with length or precision, then one of
	 * a generated, identity or default clause, then NOT NULL.
	 */
	@Override
	protected String getColumnLine(Column column) {

		String colName = column.getName();

		// A name that is not case sensitive but contains '#' is lower-cased and quoted, so
		// ORDER#ID becomes "order#id".
		if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
			colName = "\"" + colName.toLowerCase() + "\"";

		String columnLine = getIndent() + colName + " ";
		String customType;

		// The custom type lookup uses the unmodified column name, and a match replaces the whole
		// type text, including length and precision.
		if ((customType = super.getCustomColType(column.getTableName(), column.getName())) != null) {
			columnLine += customType;
		} else {
			// CLOB columns use the raw data type string
			if ("clob".equalsIgnoreCase(column.getExDataType())) {
				columnLine += column.getDataTypeStr();
			} else {
				columnLine += column.getDataTypeString();
			}

			// For example, a VARCHAR of length 20 gives varchar-type text followed by (20), and a
			// length of 0 or less adds no parentheses.
			if ((column.getDataType() == Column.DataType.VARCHAR || column.getDataType() == Column.DataType.NVARCHAR)
					&& column.getLength() > 0) {
				columnLine += "(" + column.getLength() + ")";
			}

			// Precision and scale for non-whole-number INTEGER and non-real NUMERIC columns.
			if ((((column.getDataType() == Column.DataType.INTEGER) && (!column.isWholeNumberType()))
					|| ((column.getDataType() == Column.DataType.NUMERIC) && (!column.isReal()))) && column.getPrecision() > 0) {
				columnLine += "(" + column.getPrecision();

				if (column.getScale() > 0) {
					columnLine += "," + column.getScale();
				}

				columnLine += ")";
			}
		}
		
		// These clauses exclude each other in this order, so a virtual or identity column never
		// gets a DEFAULT clause.
		if (column.isVirtualColumn()) {
			String defaultValue = column.getDefaultClauseRemovedQuotesAroundColumnNames();
			columnLine += " GENERATED ALWAYS AS " + defaultValue + " STORED";
		}else if (column.isIdentityColumn()) {
			columnLine += " " + column.getIdentityExpression();
		} else if (!MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null) {
			columnLine += " DEFAULT " + column.getDefaultClause();
		}

		if (!column.isNullable()) {
			columnLine += " NOT NULL";
		}

		return columnLine;
	}

	@Override
	public String getCreateScript(MaterializedView materializedView) {
		String sql = "CREATE MATERIALIZED VIEW " + materializedView.getName();
		String options = materializedView.getOptions();
		
		if((options!= null) && !options.trim().isEmpty()) {
			sql += " WITH (" + options +") ";
		}
		
		sql+= " AS \n" + materializedView.getSQL();
		
		// A stored value of f in any case means creating the view without data. A trailing
		// semicolon is cut so that WITH NO DATA stays in the same statement. Otherwise the SQL
		// keeps whatever terminator getSQL supplied.
		if ((materializedView.getWithData() != null) 
				&& "f".equalsIgnoreCase(materializedView.getWithData())){
			sql = sql.trim();
			//if in any case sql ends with ';' removing it to add "WITH NO DATA"
			if(sql.endsWith(";")) {
				sql = sql.substring(0,sql.length()-1);
			}
			sql += "\n";
			sql += "WITH NO DATA;";
		}
		return sql;
	}

	@Override
	public String getCreateScript(Constraint constraint) {
		String constraintType = String.valueOf(constraint.getType());
		Table consTable = (Table) constraint.getParent();
		MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
		
		// On PG-family targets at version 10.x, only check constraints on a partitioned table are
		// scripted. For example, a primary key on a partitioned table gives an empty script at
		// 10.5 but is scripted at 11.0.
		if (consTable.isPartitioned() && !constraintType.equalsIgnoreCase("C") 
				&& mtkInstance.getTargetDBType().isPGFamily() 
				&&  (targetMD.getDBServerMajorMinorVersion() >= 10.0f && targetMD.getDBServerMajorMinorVersion() < 11.0f))	{
			return "";
		}
		
		String sql = "";

		// The type letter selects the statement: P primary key, U unique, C check, R or F foreign
		// key, X exclusion. Any other letter adds no text.
		if (constraintType.equalsIgnoreCase("P"))
		{
			// Primary key
			sql += "ALTER TABLE " + constraint.getTableName();
			sql += getAddConstraintClause(constraint) + " PRIMARY KEY (";

			for (int i=0; i < constraint.getColumns().size(); i++)
			{
				sql += constraint.getColumns().get(i).getName();
				if (i < constraint.getColumns().size()-1)
					sql += ", ";
			}
			

			sql += ")" + getDeferralClause(constraint) + ";\n";
		}
		else if (constraintType.equalsIgnoreCase("U"))
		{
			// Unique key
			sql += "ALTER TABLE " + constraint.getTableName();
			sql += getAddConstraintClause(constraint) + " UNIQUE (";

			for (int i=0; i < constraint.getColumns().size(); i++)
			{
				sql += constraint.getColumns().get(i).getName();
				if (i < constraint.getColumns().size()-1)
					sql += ", ";
			}

			sql += ")";
			
			String fillFactor = constraint.getFillFactor();
			
			// A fill factor that is blank or only whitespace adds no WITH clause.
			if ((fillFactor != null) && (fillFactor.trim().length() > 0)) {
				sql += " WITH (FILLFACTOR = " + fillFactor + ")";
			}

			sql += getDeferralClause(constraint) + ";\n";

		}
		else if (constraintType.equalsIgnoreCase("C"))
		{
			// Check condition
			// exclude system generated constraints
			if(!constraint.isSystemGenerated()) {
				sql += "ALTER TABLE " + constraint.getTableName();
				sql += getAddConstraintClause(constraint) + " CHECK (";
				sql += constraint.getSearchCondition();
				sql += ");\n";
			}
		}
		else if (constraintType.equalsIgnoreCase("R") || constraintType.equalsIgnoreCase("F"))
		{	

			// Only the foreign key branch qualifies its table with a schema. A schema name
			// reported case sensitive gets double quotes unless it is already enclosed in them.
			String schemaName = constraint.getSchema();			
			boolean isSchemaNameCaseSensitive = Utility.isCaseSensitive(schemaName, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, true,
					MTKConstants.ObjectTypes.TABLE);

			if (isSchemaNameCaseSensitive) {
				schemaName = Utility.isDoubleQuoteEnclosed(schemaName) ? schemaName : ("\"" + schemaName + "\"");
			}
			final String schemaQualifiedTableName = schemaName + "." + constraint.getTableName();
			sql += "ALTER TABLE " + schemaQualifiedTableName;
			sql += getAddConstraintClause(constraint) + " FOREIGN KEY (";

			for (int i=0; i < constraint.getColumns().size(); i++)
			{
				sql += constraint.getColumns().get(i).getName();
				if (i < constraint.getColumns().size()-1)
					sql += ", ";
			}

			sql += ") REFERENCES " + constraint.getRefIntegritySchemaQualifiedTableName() + " (";

			for (int i=0; i < constraint.getRefIntegrityColumns().size(); i++)
			{
				sql +=  constraint.getRefIntegrityColumns().get(i).getName();
				if (i < constraint.getRefIntegrityColumns().size()-1)
					sql += ", ";
			}

			sql += ") MATCH ";

			// The match type must be non-null. f gives FULL, p gives PARTIAL and any other value
			// gives SIMPLE.
			String matchType = constraint.getFkMatchType();
			if (matchType.equalsIgnoreCase("f"))
				sql += "FULL ";
			else if (matchType.equalsIgnoreCase("p"))
				sql += "PARTIAL ";
			else
				sql += "SIMPLE ";

			sql += "ON DELETE " + getFKRuleClause(constraint.getDeleteRule());
			sql += " ON UPDATE " + getFKRuleClause(constraint.getUpdateRule());

			sql += getDeferralClause(constraint) + " ;\n";
		}
		else if ("X".equalsIgnoreCase(constraintType)) {
			sql+= "ALTER TABLE " + constraint.getTableName();
			sql += getAddConstraintClause(constraint) + " EXCLUDE USING "
					+ constraint.getExclusionConstraintAccessName()
					+" ( ";
			// Each column is written as col WITH op followed by a comma, in map iteration order,
			// and the final comma is then cut, so {c=&&} gives ( c WITH && ).
			Map<String, String> map = constraint.getExclusionColumnsWithOperatorsMap();
			for(Map.Entry<String, String> e : map.entrySet()) {
				sql +=e.getKey() + " WITH " +e.getValue()+",";
			}
			sql = sql.substring(0,(sql.length()-1));
			sql += " )" + (constraint.getSearchCondition() != null ? " WHERE (" + constraint.getSearchCondition() + ")" : "")
					+ getDeferralClause(constraint) + ";";
		}

		// The finished text is mapped through the source-to-target name table, so renamed objects
		// are referenced by their target names.
		return replaceNames(sql, getSourceToTargetNames());
	}

	/**
	 * ADD CONSTRAINT with the constraint's name, or a bare ADD when the reader left the name null
	 * (the Sybase reader does so for a name another constraint already has), so that the target
	 * names the constraint itself.
	 */
	private static String getAddConstraintClause(Constraint constraint) {
		return constraint.getName() != null ? " ADD CONSTRAINT " + constraint.getName(true) : " ADD";
	}

	/**
	 * DEFERRABLE, followed by INITIALLY DEFERRED when the constraint is initially deferred; empty
	 * for a constraint that is not deferrable.
	 */
	private static String getDeferralClause(Constraint constraint) {
		return constraint.isDeferrable() ? " DEFERRABLE" + (constraint.isDeferred() ? " INITIALLY DEFERRED" : "") : "";
	}

	/**
	 * Maps the one-letter codes r, c, n and d to RESTRICT, CASCADE, SET NULL and SET DEFAULT. Any
	 * other single letter, or an empty string, gives NO ACTION. The value must be non-null.
	 */
	private  String getFKRuleClause(String charValue)
	{
		// The SQL Server and Sybase readers store the rule as its SQL words already.
		if (charValue.length() > 1)
			return charValue;
		if (charValue.equalsIgnoreCase("r"))
		{
			return "RESTRICT";
		}
		else if (charValue.equalsIgnoreCase("c"))
		{
			return "CASCADE";
		}
		else if (charValue.equalsIgnoreCase("n"))
		{
			return "SET NULL";
		}
		else if (charValue.equalsIgnoreCase("d") )
		{
			return "SET DEFAULT";
		}

		return "NO ACTION";
	}

	@Override
	public String getCreateScript(Index index) {
		// An index without stored SQL produces no script. Otherwise the tablespace clause is
		// added to that SQL before the WHERE predicate of a partial index, else at its end.
		if ((index.getSql() != null) && !index.getSql().isEmpty()) {
			String sql = index.getSql();
			String tablespaceName = index.getTablespaceName();
			if (tablespaceName != null && !tablespaceName.isEmpty()) {
				// For example, CREATE INDEX i ON t (a) WHERE a > 0 with tablespace ts becomes
				// CREATE INDEX i ON t (a) tablespace ts WHERE a > 0. The first " WHERE " found is
				// used.
				int where = sql.indexOf(" WHERE ");
				sql = new StringBuilder(sql).insert(where < 0 ? sql.length() : where, " tablespace " + tablespaceName).toString();
			}

			sql += ";\n";
			return replaceNames(sql, getSourceToTargetNames());
		}
		return "";
	}

	@Override
	public String getCreateScript(Trigger trigger) {
		return trigger.getBody();
	}

	@Override
	public String getCreateScript(Synonym syn) {
		// The statement spans two lines, with the FOR line indented by getIndent().
		String sql = "CREATE " + (syn.isPublic() ? "PUBLIC" : "") + " SYNONYM " + syn.getSynname() + "\n";
		sql += getIndent() + " FOR " + syn.getSynobjname() + ";\n";
		return sql;
	}

	@Override
	public String getCreateScript(Procedure proc) {
		// We don't attempt to edit the procedure code, so simply return
		// the source SQL.
		return proc.getSQL();
	}

	@Override
	public String getCreateScript(Function func) {
		// We don't attempt to edit the function code, so simply return
		// the source SQL.
		return func.getSQL();
	}

	@Override
	public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack) {
		throw new UnsupportedOperationException("Packages are not supported in PostgreSQL.");
	}

	@Override
	public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack) {
		throw new UnsupportedOperationException("Packages are not supported in PostgreSQL.");
	}

	@Override
	public String getCreateScript(Role role) {
		// Role scripts are the source SQL, unchanged.
		return role.getSQL();
	}

	@Override
	public String getCreateScript(User user) {

		// User objects produce no script.
		return "";
	}

	@Override
	public String getCreateScript(Grant grant) {

		String sql;

		// An OWNER privilege becomes an ownership change such as ALTER TABLE t OWNER TO u rather
		// than a GRANT. Neither form carries a terminating semicolon.
		if (grant.getPrivilege().equalsIgnoreCase("OWNER"))
		{
			sql = "ALTER " + grant.getObjectType() + " " +
					grant.getObjectName() + " " + grant.getPrivilege() + " TO " + grant.getOwner();
		}
		else
		{
			sql = "GRANT " + grant.getPrivilege() +
					" ON " + grant.getObjectName() + " TO " + grant.getGrantee() +  (grant.isGrantable() ? " WITH GRANT OPTION" : "" );
		}
		return sql;
	}

	@Override
	public String getCreateScript(Rule rule) {
		return rule.getDefinition();
	}

	@Override
	public String getCreateScript(Group group) {
		return "CREATE GROUP " + group.getName();
	}

	public String getMembershipScript(Group group) {
		String sql = "";
		// Statements are joined with ";\n" and the last one has no semicolon. Members a and b of
		// group g give "GRANT g TO a;\nGRANT g TO b". No members, or a null list, gives an empty
		// string.
		if (group.getMembers() != null && group.getMembers().length > 0) {
			for (int i = 0; i < group.getMembers().length; i++) {
				if (i > 0)
					sql += ";\n";
				sql += "GRANT " + group.getName() + " TO " + group.getMembers()[i];
			}
		}
		return sql;
	}

	@Override
	public String getCreateScript(Domain domain) {
		if (domain == null) { return null; }

		String sql = "CREATE DOMAIN " + domain.getName() + " AS " + domain.getFullDataTypeString();
		// A null default adds no DEFAULT line. The constraint text is appended with no separator,
		// so it must bring its own leading whitespace.
		if (domain.getDefaultValue() != null) { sql += "\n" + "DEFAULT " + domain.getDefaultValue();}
		sql += domain.getConstraints();
		sql += ";";
		return sql;
	}


	
	@Override
	public String getCreateScript(DataType type) {
		if (type == null) {
			return null;
		}

		StringBuilder typeDDL = new StringBuilder();

		// A type in a schema other than the source schema is created schema-qualified, after its
		// schema is created if needed. For example, type mood in schema app while migrating public
		// gives CREATE SCHEMA IF NOT EXISTS app; and then CREATE TYPE app.mood.
		if (!type.getSchemaName().equals(sourceMD.getSchema().getName())) {
			typeDDL.append("CREATE SCHEMA IF NOT EXISTS ").append(type.getSchemaName()).append(";\n");
			typeDDL.append("CREATE TYPE ").append(type.getSchemaName()).append(".").append(type.getName());
		} else {
			typeDDL.append("CREATE TYPE ").append(type.getName());
            }
        
            // Only enumeration and composite types get a body, so any other kind yields a bare
            // CREATE TYPE name; statement.
            if (type.getTypType() == DataType.TypType.ENUMERATION) {
            typeDDL.append(" AS ENUM ( ").append(type.getQuotedLabelList()).append(" )");
            } else if (type.getTypType() == DataType.TypType.COMPOSITE) {
            typeDDL.append(" AS ( ").append(type.getQuotedColumnList()).append(" )");
		}
 
		typeDDL.append(";");
		return typeDDL.toString();
	}



	@Override
	public String getCreateScript(View view) {
		// The superclass builds the view script, and the source-to-target names are applied to it
		// as for constraints and indexes.
		return replaceNames(super.getCreateScript(view), getSourceToTargetNames());
	}

	@Override
	public String getCreateScript(Profile profile) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getCreateScript(AdvancedQueue queue, boolean queueTableExist) {
		throw new UnsupportedOperationException("Not supported yet.");
	}


}
