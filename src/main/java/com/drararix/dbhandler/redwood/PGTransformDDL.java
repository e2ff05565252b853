package com.drararix.dbhandler.redwood;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConstants.TablePartitionType;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKTransformDDL;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Grant.PRIV_TYPE;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Table.TablePartition;
import com.drararix.schema.metadata.Table.TablePartitionSubPartition;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;

public class PGTransformDDL extends MTKTransformDDL
{
    final private static String SPLIT_DELIMITER = "GO/\n";


    public PGTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD)
    {
        super(sourceMD, targetMD);
    }

    @Override
    public String getCreateScript(Table table) throws MTKException
    {
        MigrationToolkit mtkInstance = MigrationToolkit.getInstance();

        // Is it interval partition?
        if ((table.isPartitioned() || table.isChildPartitionTable()) && table.getPartitionType() == TablePartitionType.INTERVAL) {
            // Show warning when the target DB engine is not EnterpriseDB, or when this is not an
            // offline migration and the target server version is below 12
            if (mtkInstance.getTargetDBType() != MTKConstants.DATABASE_TYPE.ENTERPRISEDB ||
            	(!mtkInstance.offlineMigration() && !(mtkInstance.getTargetMD().getDBServerMajorMinorVersion() >= 12.0f))) {
                MTKException mtke = new MTKException("getCreateScript(Table)", ErrorCodes.Code.WRN_INTERVAL_PARTITION_NOT_SUPPORTED.getKey(),
                        ErrorCodes.getMessage(ErrorCodes.Code.WRN_INTERVAL_PARTITION_NOT_SUPPORTED, new Object[]{MTKConstants.DATABASE_TYPE.ENTERPRISEDB.getString()}));
                MigrationToolkit.logMessage(mtke, Level.WARN);
            }
        }

        boolean useOraPartitionSyntax = MigrationToolkit.getInstance().getUseOraPartitionSyntax();
        String sql = super.getCreateScript(table);

        // Add ";" at the end of create statement
        if (!useOraPartitionSyntax)
            sql += ";\n";

        // Handle partition tables
        if (table.isPartitioned() && !MigrationToolkit.isMemberOfPartitionTableList(table))
        {
            // add 'GO/'
            if (!(this instanceof EDBTransformDDL))
                sql += SPLIT_DELIMITER;
            if (useOraPartitionSyntax)
                sql += getOraPartitionTableDDL(table, false);
            else
                sql += getPartitionTableDDL(table);
        }


        sql += ";\n";

        sql += getColumnsComments(table);
        sql += getTableComments(table);
	// Strip null bytes
        sql = sql.replaceAll("\u0000", "");

        return sql;
    }

    @Override
    protected String getColumnLine(Column column)
    {
        StringBuilder columnLine = new StringBuilder();

        String colName = column.getName();
        if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
            colName = "\"" + colName.toLowerCase() + "\"";

        columnLine.append(getIndent()).append(colName).append(" ");

        String customType;
        if ((customType = super.getCustomColType(column.getTableName(), column.getName())) != null)
        {
            columnLine.append(customType);

            if (column.isIdentityColumn())
            {
                column.setColumnType(Column.ColumnType.REGULAR);
                column.setDefaultClause(null);
            }
        }
        else
        {
            if (column.isIdentityColumn())
            {
                if (column.getPrecision() == 0 || column.getPrecision() >= 10)
                    columnLine.append("BIGINT");
                else if (column.getPrecision() < 5)
                    columnLine.append("SMALLINT");
                else
                    columnLine.append("INT");
            }
            else
            {
                // Handle ROWID
                if (column.isRowID())
                    columnLine.append("VARCHAR");
                else if (column.isInterval())
                    columnLine.append("INTERVAL");
                else if (column.isDate())
                    columnLine.append("TIMESTAMP(0)");
                else if (column.isTimeStamp())
                    columnLine.append(column.getDataTypeString().replaceAll("LOCAL", ""));
                else if (column.isNumeric() && column.getDataTypeString().equalsIgnoreCase("NUMBER"))
                    columnLine.append("NUMERIC");
                else if (column.isNumeric() && column.getDataTypeString().equalsIgnoreCase("DEC"))
                    columnLine.append("DECIMAL");
                else if (column.isVarchar() && (column.getDataTypeString().equalsIgnoreCase("VARCHAR2") || column.getDataTypeString().equalsIgnoreCase("CHAR VARYING")))
                    columnLine.append("VARCHAR");
                else if (column.isText())
                    columnLine.append("TEXT");
                else if (column.isLargeObject())
                    columnLine.append("BYTEA");
                else
                    columnLine.append(column.getDataTypeString());
                if (column.getDataType() == Column.DataType.VARCHAR || column.getDataType() == Column.DataType.NVARCHAR)
                    columnLine.append("(").append(column.getLength()).append(")");

                // Indicate precision and scale for INTEGER and NUMERIC data types
                if (((column.getDataType() == Column.DataType.INTEGER) || (column.getDataType() == Column.DataType.NUMERIC)) && column.getPrecision() > 0)
                {
                    columnLine.append("(").append(column.getPrecision());
                    if (column.getScale() > 0)
                        columnLine.append(",").append(column.getScale());
                    columnLine.append(")");
                }
            }
        }

        if (!MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null)
        {
            if (column.isVirtualColumn())
            {
                columnLine.append(" GENERATED ALWAYS AS (")
                        .append(MigrationToolkit.isUseOraCase()
                                ? column.getDefaultClause()
                                : column.getDefaultClauseRemovedQuotesAroundColumnNames()
                        )
                        .append(") STORED");
            }
            else if (column.isIdentityColumn())
            {
                columnLine.append(" ").append(column.getDefaultClause());
            }
            else
            {
                String defaultClause = column.getDefaultClause();
                if (!"''".equals(defaultClause))
                    columnLine.append(" DEFAULT ").append(defaultClause);
            }
        }

        if (!column.isNullable())
            columnLine.append(" NOT NULL");

        return columnLine.toString();
    }

    @Override
    public String getCreateScript(Procedure proc)
    {
        throw new UnsupportedOperationException("Procedure migration from Oracle to Postgres is not supported.");
    }

    @Override
    public String getCreateScript(Function func)
    {
        throw new UnsupportedOperationException("Function migration from Oracle to Postgres is not supported.");
    }

    @Override
    public String getCreateScript(View view)
    {
        String sql = super.getCreateScript(view);

        // Strip-off WITH READ ONLY clause
        Pattern pattern = Pattern.compile("\\s+WITH\\s+READ\\s+ONLY");
        Matcher matcher = pattern.matcher(sql);
        String group = "WITH READ ONLY";
        if (matcher.find())
            group = matcher.group();
        sql = sql.replaceAll(group, " ");
        sql += ";\n";

        return sql;
    }

    @Override
    public String getCreateScript(Synonym syn)
    {
        throw new UnsupportedOperationException("Public Synonym migration from Oracle to Postgres is not supported.");
    }

    @Override
    public String getCreateScript(Trigger trigger)
    {
        throw new UnsupportedOperationException("Trigger migration from Oracle to Postgres is not supported.");
    }

    // Several SQL statements on constraints of the same table are each terminated with ';'
    @Override
    public String getCreateScript(Constraint constraint)
    {
        String sql = "";
        boolean notNullColumn;

        String constTableName = constraint.getTableName();
        Table consTable = (Table) constraint.getParent();

        MigrationToolkit mtkInstance = MigrationToolkit.getInstance();

        if (constraint.getType() == 'P' || constraint.getType() == 'U')
        {
            /*
              - Constraint index is unique but not created to constraint's own
              - If constraint is on a partitioned table, then the
                CONSTRAINT will be added to each partition
            */
            if (consTable.isPartitioned() && (mtkInstance.offlineMigration() || mtkInstance.getTargetMD().getDBServerMajorMinorVersion() >= 10.0f))
                sql = constructChildPartitionConstraintsDDL(consTable, constraint);
            else if (!constraint.getName().equals(constraint.getIndexName()) && constraint.isIndexUnique())
            {
                String indexName = constraint.getIndexName();
                if ((MigrationToolkit.isUseOraCase() || Utility.isCaseSensitive(indexName, MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.TABLE)) &&
                         !Utility.isDoubleQuoteEnclosed(indexName))
                    indexName = "\"".concat(indexName).concat("\"");

                sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName(true) +
                        (constraint.getType() == 'P' ? " PRIMARY KEY " : " UNIQUE ") + "USING INDEX " + indexName + ";";
            }
            else
            {
                //Index is either nonunique or has the same name as the constraint (or both)
                //So we add the index columns to the constraint definition
                sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName(true) +
                        (constraint.getType() == 'P' ? " PRIMARY KEY (" : " UNIQUE (");

                for (int i = 0; i < constraint.getColumns().size(); i++) {
                    sql += constraint.getColumns().get(i).getName();
                    if (i < constraint.getColumns().size() - 1)
                        sql += ", ";
                }

                sql += ");\n";
            }
        }
        if (constraint.getType() == 'C')
        {
            //Not a NOT NULL constraint
            notNullColumn = false;

            // Oracle generates it's own NOT NULL constraint search condition for columns that
            // were created with a not null attribute, so we check for it to avoid duplicating it.
            ColumnList columnList = constraint.getColumns();
            Column col;

            // Only need to modify if constraint has one column
            if (columnList.size() == 1)
            {
                col = columnList.get(0);

                // Only modify if column is not nullable
                if (!col.isNullable())
                {
                    String searchCondition = Utility.removeRedundantSpaces(constraint.getSearchCondition());
                    String isNotNullCondition = col.getName() + " IS NOT NULL";

                    if (isNotNullCondition.equals(searchCondition))
                        notNullColumn = true;
                }
            }

            if (!notNullColumn)
            {
                // A NOT NULL constraint will get added when the column's definition is added to the table statement
                sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName(true) +
                        " CHECK (" + constraint.getSearchCondition();
                sql += ");\n";
            }
        }

        if (constraint.getType() == 'R')
        {
            /*
                - Referential Integrity constraints on a partitioned table
                  of a version 10 target are added on to each partition
            */

            if (consTable.isPartitioned() && (targetMD.getDBServerMajorMinorVersion() >= 10.0f) && (targetMD.getDBServerMajorMinorVersion() < 11.0f))
                sql = constructChildPartitionConstraintsDDL(consTable, constraint);
            else {
                sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName(true) +
                        " FOREIGN KEY (";
                for (int i = 0; i < constraint.getColumns().size(); i++) {
                    sql += constraint.getColumns().get(i).getName();
                    if (i < constraint.getColumns().size() - 1)
                        sql += ", ";
                }

                sql += ") REFERENCES " + constraint.getRefIntegritySchemaQualifiedTableName() + " (";
                for (int i = 0; i < constraint.getRefIntegrityColumns().size(); i++) {
                    sql += constraint.getRefIntegrityColumns().get(i).getName();
                    if (i < constraint.getRefIntegrityColumns().size() - 1)
                        sql += ", ";
                }

                sql += ") ON DELETE " + constraint.getDeleteRule();
                if (constraint.isDeferrable() && constraint.isDeferred())
                    sql += " DEFERRABLE INITIALLY DEFERRED";
                sql += " ;\n";
            }
        }

        sql = replaceNames(sql, getSourceToTargetNames());

        return sql;
    }

    private String constructChildPartitionConstraintsDDL(Table consTable, Constraint constraint)
    {
        StringBuilder colAttributes 						= new StringBuilder();
        boolean isColumnAttributeCaseSensitive = false;

        for (int i = 0; i < constraint.getColumns().size(); i++)
        {
            // Stop checking once a case sensitive column has been found
            if (!isColumnAttributeCaseSensitive)
                isColumnAttributeCaseSensitive = Utility.isCaseSensitive(constraint.getColumns().get(i).getName(), MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.TABLE);
            colAttributes.append(constraint.getColumns().get(i).getName());
            if (i < constraint.getColumns().size() - 1)
                colAttributes.append(", ");
        }

        StringBuilder       sql 														= new StringBuilder();
        String              partitionedTableNameForConstraints  = null;
        String              constraintName 											= null;
        boolean             isTableNameCaseSensitive            = false;
        boolean             isConstraintNameCaseSensitive       = false;
        ArrayList<TablePartitionSubPartition>	subPartitionsList	= null;

        subPartitionsList = consTable.getSubPartitions();

        if (subPartitionsList != null && !subPartitionsList.isEmpty())
        {
            for (TablePartitionSubPartition tableSubPartition : subPartitionsList)
            {
                partitionedTableNameForConstraints = new StringBuilder(Utility.removeEnclosingQuotes(consTable.getName()))
                                                                    .append("_")
                                                                    .append(Utility.removeEnclosingQuotes(tableSubPartition.getSubPartitionName()))
                                                                    .toString();
                constraintName                    = new StringBuilder(Utility.removeEnclosingQuotes(tableSubPartition.getSubPartitionName()))
                                                                    .append("_")
                                                                    .append(Utility.removeEnclosingQuotes(constraint.getName()))
                                                                    .toString();

                isTableNameCaseSensitive      = Utility.isCaseSensitive(partitionedTableNameForConstraints, MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE);
                isConstraintNameCaseSensitive = Utility.isCaseSensitive(constraintName, MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE);

                if (MigrationToolkit.isUseOraCase())
                {
                    partitionedTableNameForConstraints    = "\"" + Utility.removeEnclosingQuotes(partitionedTableNameForConstraints) + "\"";
                    constraintName                        = "\"" + Utility.removeEnclosingQuotes(constraintName) + "\"";
                }
                else if (isTableNameCaseSensitive)
                    partitionedTableNameForConstraints = "\"" + (new StringBuilder(Utility.removeEnclosingQuotes(consTable.getEDBCompatibleName()))
                                                                        .append("_")
                                                                        .append(Utility.removeEnclosingQuotes(Utility.getEdbCompatibleIdentifierName(tableSubPartition.getSubPartitionName())))
                                                                        .toString()) + "\"";

                if (!MigrationToolkit.isUseOraCase() && isConstraintNameCaseSensitive)
                    constraintName = new StringBuilder("\"" + Utility.removeEnclosingQuotes(Utility.getEdbCompatibleIdentifierName(tableSubPartition.getSubPartitionName())))
                                            .append("_")
                                            .append(Utility.removeEnclosingQuotes(Utility.getEdbCompatibleIdentifierName(constraint.getName())))
                                            .append("\"")
                                            .toString();

                // Build SQL statement
                if (constraint.getType() == 'R')
                {
                    sql.append("ALTER TABLE ").append(partitionedTableNameForConstraints)
                                                        .append(" ADD CONSTRAINT ").append(constraintName)
                                                        .append(" FOREIGN KEY (").append(colAttributes);

                    sql.append(") REFERENCES ").append(constraint.getRefIntegritySchemaQualifiedTableName()).append(" (");

                    for (int i = 0; i < constraint.getRefIntegrityColumns().size(); i++)
                    {
                        sql.append(constraint.getRefIntegrityColumns().get(i).getName());
                        if (i < constraint.getRefIntegrityColumns().size() - 1)
                            sql.append(", ");
                    }

                    sql.append(") ON DELETE ").append(constraint.getDeleteRule());
                    if (constraint.isDeferrable() && constraint.isDeferred())
                        sql.append(" DEFERRABLE INITIALLY DEFERRED");
                    sql.append(" ;\n");
                }
                else
                {
                    if (!constraint.getName().equals(constraint.getIndexName()) && constraint.isIndexUnique())
                    {
                        sql.append("ALTER TABLE ").append(partitionedTableNameForConstraints).append(" ADD CONSTRAINT ")
                                .append(constraintName)
                                .append(constraint.getType() == 'P' ? " PRIMARY KEY " : " UNIQUE ")
                                .append("USING INDEX ")
                                .append(prepareIndexNameForPartitionedTable(partitionedTableNameForConstraints, colAttributes.toString(), isColumnAttributeCaseSensitive))
                                .append(";\n");
                    }
                    else
                    {
                        sql.append("ALTER TABLE ").append(partitionedTableNameForConstraints).append(" ADD CONSTRAINT ")
                                .append(constraintName)
                                .append(constraint.getType() == 'P' ? " PRIMARY KEY (" : " UNIQUE (")
                                .append(colAttributes)
                                .append(");\n");
                    }
                }
            }
        }
        else
        {
            for (TablePartition tablePartition : consTable.getPartitions())
            {
                partitionedTableNameForConstraints = new StringBuilder(Utility.removeEnclosingQuotes(consTable.getName()))
                                                                    .append("_")
                                                                    .append(Utility.removeEnclosingQuotes(tablePartition.getPartitionName(false)))
                                                                    .toString();

                constraintName = new StringBuilder(Utility.removeEnclosingQuotes(tablePartition.getPartitionName(false)))
                                                    .append("_")
                                                    .append(Utility.removeEnclosingQuotes(constraint.getName()))
                                                    .toString();
                isTableNameCaseSensitive      = Utility.isCaseSensitive(partitionedTableNameForConstraints, MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE);
                isConstraintNameCaseSensitive = Utility.isCaseSensitive(constraintName, MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE);

                if (MigrationToolkit.isUseOraCase())
                {
                    partitionedTableNameForConstraints    = "\"" + Utility.removeEnclosingQuotes(partitionedTableNameForConstraints) + "\"";
                    constraintName                        = "\"" + Utility.removeEnclosingQuotes(constraintName) + "\"";
                }
                else if (isTableNameCaseSensitive)
                    partitionedTableNameForConstraints = "\"" + (new StringBuilder(Utility.removeEnclosingQuotes(consTable.getEDBCompatibleName()))
                                                                        .append("_")
                                                                        .append(Utility.removeEnclosingQuotes(tablePartition.getEDBCompatiblePartitionName()))
                                                                        .toString() + "\"");

                if (!MigrationToolkit.isUseOraCase() && isConstraintNameCaseSensitive)
                    constraintName = new StringBuilder("\"" + Utility.removeEnclosingQuotes(tablePartition.getEDBCompatiblePartitionName()))
                                            .append("_")
                                            .append(Utility.removeEnclosingQuotes(Utility.getEdbCompatibleIdentifierName(constraint.getName()))).append("\"")
                                            .toString();

                if (constraint.getType() == 'R')
                {
                    sql.append("ALTER TABLE ").append(partitionedTableNameForConstraints)
                       .append(" ADD CONSTRAINT ").append(constraintName)
                       .append(" FOREIGN KEY (").append(colAttributes);

                    sql.append(") REFERENCES ").append(constraint.getRefIntegritySchemaQualifiedTableName()).append(" (");

                    for (int i = 0; i < constraint.getRefIntegrityColumns().size(); i++)
                    {
                        sql.append(constraint.getRefIntegrityColumns().get(i).getName());
                        if (i < constraint.getRefIntegrityColumns().size() - 1)
                            sql.append(", ");
                    }

                    sql.append(") ON DELETE ").append(constraint.getDeleteRule());
                    if (constraint.isDeferrable() && constraint.isDeferred())
                        sql.append(" DEFERRABLE INITIALLY DEFERRED");
                    sql.append(" ;\n");
                }
                else
                {
                    if (!constraint.getName().equals(constraint.getIndexName()) && constraint.isIndexUnique())
                    {
                        sql.append("ALTER TABLE ").append(partitionedTableNameForConstraints).append(" ADD CONSTRAINT ")
                           .append(constraintName)
                           .append(constraint.getType() == 'P' ? " PRIMARY KEY " : " UNIQUE ")
                           .append("USING INDEX ")
                           .append(prepareIndexNameForPartitionedTable(partitionedTableNameForConstraints, colAttributes.toString(), isColumnAttributeCaseSensitive))
                           .append(";\n");
                    }
                    else
                    {
                        sql.append("ALTER TABLE ").append(partitionedTableNameForConstraints).append(" ADD CONSTRAINT ")
                           .append(constraintName)
                           .append(constraint.getType() == 'P' ? " PRIMARY KEY (" : " UNIQUE (")
                           .append(colAttributes)
                           .append(");\n");
                    }
                }
            }
        }

        return sql.toString();
    }

    private String prepareIndexNameForPartitionedTable(String partitionedTableNameForConstraints, String colAttributes, boolean isColumnAttributeCaseSensitive)
    {
        String partitionedTableName = isColumnAttributeCaseSensitive ? Utility.getEdbCompatibleIdentifierName(partitionedTableNameForConstraints) : partitionedTableNameForConstraints;

        StringBuilder newColAttributes  = new StringBuilder();
        for (String columnName : colAttributes.split(","))
        {
            columnName = Utility.removeEnclosingQuotes(columnName.trim());
            if (!MigrationToolkit.isUseOraCase())
                columnName = Utility.getEdbCompatibleIdentifierName(columnName);
            newColAttributes.append(columnName).append("_");
        }
        newColAttributes.append("idx");

        String  indexName = Utility.getEdbCompatibleIdentifierName(partitionedTableName)
                                            .concat("_")
                                            .concat(newColAttributes.toString());

        // Strip all double quotes before deciding whether to quote the whole name
        indexName = indexName.replaceAll("\"", "");

        if (MigrationToolkit.isUseOraCase() || Utility.isCaseSensitive(indexName, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, true, MTKConstants.ObjectTypes.TABLE))
            indexName = "\"".concat(indexName).concat("\"");

        return indexName;
    }

    @Override
    public String getCreateScript(Index index)
    {
        String  sql = "";

        if (index.isUnique())
            sql = "CREATE UNIQUE INDEX ";
        else
            sql = "CREATE INDEX ";

        Table   indexTable  = (Table)index.getParent();
        if (indexTable.isPartitioned() && index.isUnique() && (MigrationToolkit.getInstance().offlineMigration() || MigrationToolkit.getInstance().getTargetMD().getDBServerMajorMinorVersion() >= 10.0f))
            sql = getChildIndexes(index);
        else
        {
            String indexTableName = index.getTableName();
            sql         += index.getName() + " ON " + index.getIndexTableOwner() + "." + indexTableName + " (";
            for (int i = 0; i < index.getColumns().size(); i++)
            {
                sql += index.getColumns().get(i).getName();
                if (i < index.getColumns().size() - 1)
                    sql += ", ";
            }

            sql += ");\n";
        }

        sql = replaceNames(sql, getSourceToTargetNames());

        return sql;
    }

    private String getChildIndexes(Index index)
    {
        Table                                   indexTable          = (Table)index.getParent();
        StringBuilder                           sb                  = new StringBuilder("");
        StringBuilder                           colAttributes       = new StringBuilder();
        boolean                                                                                 isColumnAttributeCaseSensitive  = false;
        ArrayList<TablePartitionSubPartition>   subPartitionsList   = null;

        for (int i = 0; i < index.getColumns().size(); i++)
        {
            // Stop checking once a case sensitive column has been found
            if (!isColumnAttributeCaseSensitive)
                isColumnAttributeCaseSensitive = Utility.isCaseSensitive(index.getColumns().get(i).getName(), MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.COLUMN);
            colAttributes.append(index.getColumns().get(i).getName());
            if (i < index.getColumns().size() - 1)
                colAttributes.append(", ");
        }

        subPartitionsList = indexTable.getSubPartitions();

        if (subPartitionsList != null && !subPartitionsList.isEmpty())
        {
            for (TablePartitionSubPartition tableSubPartition : subPartitionsList)
            {
                String  pgCompatibleSubPartitionName    = (new StringBuilder(Utility.getEdbCompatibleIdentifierName(Utility.removeEnclosingQuotes(indexTable.getName())))
                                                                            .append("_")
                                                                            .append(Utility.getEdbCompatibleIdentifierName(Utility.removeEnclosingQuotes(tableSubPartition.getSubPartitionName()))))
                                                                            .toString()
                                                                            .trim();

                boolean isSubPartitionNameCaseSensitive = Utility.isCaseSensitive(pgCompatibleSubPartitionName, MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.COLUMN);
                String  childIndexName                  = prepareIndexNameForPartitionedTable(pgCompatibleSubPartitionName, colAttributes.toString(), isColumnAttributeCaseSensitive);

                if (MigrationToolkit.isUseOraCase() || isSubPartitionNameCaseSensitive)
                {
                    pgCompatibleSubPartitionName    = Utility.isDoubleQuoteEnclosed(pgCompatibleSubPartitionName)
                                                                        ? pgCompatibleSubPartitionName
                                                                        : ("\"" + pgCompatibleSubPartitionName + "\"");
                    childIndexName                  = Utility.isDoubleQuoteEnclosed(childIndexName)
                                                                        ? childIndexName
                                                                        : ("\"" + childIndexName + "\"");
                }

                sb.append("CREATE UNIQUE INDEX ").append(childIndexName).append(" ON ").append(pgCompatibleSubPartitionName).append(" (")
                  .append(colAttributes)
                  .append(")")
                  .append(";\n");
            }
        }
        else
        {
            for (TablePartition partition : indexTable.getPartitions())
            {
                String  pgCompatiblePartitionName   = (new StringBuilder(Utility.getEdbCompatibleIdentifierName(Utility.removeEnclosingQuotes(indexTable.getName())))
                                                                            .append("_")
                                                                            .append(Utility.getEdbCompatibleIdentifierName(Utility.removeEnclosingQuotes(partition.getPartitionName(false)))))
                                                                            .toString()
                                                                            .trim();

                boolean isPartitionNameCaseSensitive    = Utility.isCaseSensitive(pgCompatiblePartitionName, MigrationToolkit.getInstance().getSourceDBType(), false, MTKConstants.ObjectTypes.TABLE);
                String  childIndexName                  = prepareIndexNameForPartitionedTable(pgCompatiblePartitionName, colAttributes.toString(), isColumnAttributeCaseSensitive).trim();

                if (MigrationToolkit.isUseOraCase() || isPartitionNameCaseSensitive)
                {
                    pgCompatiblePartitionName   = Utility.isDoubleQuoteEnclosed(pgCompatiblePartitionName) ? pgCompatiblePartitionName : "\"" + pgCompatiblePartitionName + "\"";
                    childIndexName              = Utility.isDoubleQuoteEnclosed(childIndexName)             ? childIndexName            : "\"" + childIndexName + "\"";
                }

                sb.append("CREATE UNIQUE INDEX ").append(childIndexName).append(" ON ").append(pgCompatiblePartitionName).append(" (")
                  .append(colAttributes)
                  .append(")")
                  .append(";\n");
            }
        }

        return sb.toString();
    }

    @Override
    public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack)
    {
        throw new UnsupportedOperationException("Package migration from Oracle to Postgres is not supported.");
    }

    @Override
    public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack)
    {
        throw new UnsupportedOperationException("Package migration from Oracle to Postgres is not supported.");
    }

    @Override
    protected String getColumnsComments(Table table)
    {
        String sql = "";

        if (table.getColumns() != null)
        {
            for (int i = 0; i < table.getColumns().size(); i++) {

                if (table.getColumns().get(i).getComments() != null) {

                    sql += "COMMENT ON COLUMN " +
                            table.getTargetSchemaQualifiedName() + "." +
                            table.getColumns().get(i).getName() + " IS E'";

                    if (targetMD.getDBServerMajorMinorVersion() > 9.0f)
                        sql += table.getColumns().get(i).getComments().replace("\\", "\\\\").replaceAll("'", "''") + "';\n";
                    else
                        sql += table.getColumns().get(i).getComments().replace("\\", "\\\\").replaceAll("'", "\\\\'") + "';\n";
                }
            }
        }

        return sql;
    }

    @Override
    protected String getTableComments(Table table)
    {
        String sql = "";

        if (table.getComments() != null)
        {
            sql += "COMMENT ON TABLE " +  table.getTargetSchemaQualifiedName()+ " IS E'";

            if (targetMD.getDBServerMajorMinorVersion() > 9.0f)
                sql += table.getComments().replace("\\", "\\\\").replaceAll("'", "''") + "';\n";
            else
                sql += table.getComments().replace("\\", "\\\\").replaceAll("'", "\\\\'") + "';\n";
        }
        return sql;
    }


    /**
     * Get create role statement for Postgres
     *
     * @param role object to generate script
     * @return create role statement
     */
    @Override
    public String getCreateScript(Role role)
    {
        String sql = "";

        sql += "Create role " + role.getRoleName() + " with NOLOGIN";
        if(role.isDba())
           sql += " SUPERUSER ";
        sql += ";";

        return sql;
    }

    @Override
    public String getCreateScript(User user)
    {
        String sql = "";

        sql += "CREATE USER " + user.getName() + " WITH ";
        if (user.isDba())
            sql += "SUPERUSER ";

        sql += "LOGIN ";

        MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
        // On the enterprisedb target IDENTIFIED BY also gives the user a schema of its own;
        // PostgreSQL has no such clause. The password is random, so none can be guessed: the
        // user's own is set with ALTER USER after the run.
        if (!mtkInstance.isSkipUserSchemaCreation() && this instanceof EDBTransformDDL)
            sql += "IDENTIFIED BY p" + UUID.randomUUID().toString().replace("-", "");

        sql += ";";

        if (user.hasProfile() && mtkInstance.isImportProfiles())
        {
            sql += "\nALTER USER " + user.getName() + " PROFILE " + user.getProfile() + ";";
        }

        return sql;
    }

    /**
        Get partition table DDL.
     */
    protected String getPartitionTableDDL(Table table)
    {
        StringBuilder partitionTableDDL             = new StringBuilder();

        for (TablePartition tablePartition : table.getPartitions())
        {
            partitionTableDDL.append(constructPartitionTableSQL(table.getPartitionType(),
                                                                tablePartition,
                                                                table.getPartitionKeyCols(),
                                                                table.getName())
                                    );

            if (!(this instanceof EDBTransformDDL))
                partitionTableDDL.append(SPLIT_DELIMITER);
        }

        // Add partition trigger
        partitionTableDDL.append(constructPartitionTriggerSQL(table));

        return partitionTableDDL.toString();
    }

    private String constructPartitionTableSQL(TablePartitionType tablePartitionType, TablePartition tablePartition, ColumnList partitionKeyColsList, String tableName)
    {
        StringBuilder partitionTableSQL             = new StringBuilder();

        partitionTableSQL.append("CREATE TABLE ").append(tableName).append("_");
        partitionTableSQL.append(tablePartition.getPartitionName(true)).append(" (");

        // Build CHECK clause
        if (tablePartitionType != TablePartitionType.RANGE || !tablePartition.getPartitionHighValue().equalsIgnoreCase("MAXVALUE"))
        {
            String condition = constructPartitionClause(tablePartitionType, tablePartition, partitionKeyColsList, false, false);
            if (!condition.equals(""))
                partitionTableSQL.append(" CHECK (").append(condition).append(")");
        }

        partitionTableSQL.append(") INHERITS (").append(tableName).append(");\n");

        return partitionTableSQL.toString();
    }

     /**
     * Constructs an insert partition trigger
     *
     * @param   table
     */
    private String constructPartitionTriggerSQL(Table table)
    {
        StringBuilder partitionTriggerSQL      	= new StringBuilder();
        String tableName                       	= table.getName();

        // If table is migrated to EPAS, use an EPAS trigger, else use a trigger function
        if (this instanceof EDBTransformDDL)
        {
            partitionTriggerSQL.append("CREATE OR REPLACE TRIGGER ").append(tableName).append("_PART_TRIG \n BEFORE INSERT\nON ").append(tableName).append("\n FOR EACH ROW\nBEGIN\n");

            // Get table columns list to be used in INSERT INTO statement
            ColumnList tableColList	            	= table.getColumns();
            StringBuilder tableColListStr          	= new StringBuilder();
            StringBuilder tableColValListStr       	= new StringBuilder();

            for (int i = 0; i < tableColList.size(); i++)
            {
                if (i > 0)
                {
                    tableColListStr.append(",");
                    tableColValListStr.append(",");
                }

                tableColListStr.append(tableColList.get(i).getName());
                tableColValListStr.append(":NEW.").append(tableColList.get(i).getName());
            }
            // Collect list of highvalue of conditions for each partition and create INSERT INTO statement.
            short partitionCount                   	= 0;
            boolean maxValuePartition               = false;
            boolean defaultCase                    	= false;
            TablePartition defaultTablePartition   	= null;
            int totalPartitions				    	= table.getPartitions().size();

            for (TablePartition tablePartition : table.getPartitions())
            {
                partitionCount++;

                String partitionHighValue = tablePartition.getPartitionHighValue();
                if (partitionHighValue != null && (partitionHighValue.indexOf("'") == -1) && (partitionHighValue.equalsIgnoreCase("DEFAULT")))
                {
                    defaultCase	            			= true;
                    defaultTablePartition  				= tablePartition;
                    continue;
                }

                // For range partition, Special case is where highvalue of partition is MAXVALUE
                if (table.getPartitionType() == TablePartitionType.RANGE &&
                    tablePartition.getPartitionHighValue().equalsIgnoreCase("MAXVALUE"))
                {
                     maxValuePartition       		= true;
                }

                // Construct trigger code

                // Partition Condition
                if (partitionCount == 1)
                {
                     // If the partition is a MAXVALUE partition and there is only 1 partition then
                     // an IF statement is not needed.  The insert statement will be inserted into
                     // the only MAXVALUE partition.
                    if (!maxValuePartition || totalPartitions != 1)
                    {
                        partitionTriggerSQL.append("\tIF ");
                    }
                }
                else if (maxValuePartition)
                {
                    partitionTriggerSQL.append("\tELSE");
                }
                else
                {
                    partitionTriggerSQL.append("\tELSIF ");
                }

                 // Add IF condition and INSERT INTO statement with all columns
                if (maxValuePartition)
                {
                    partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").append(tablePartition.getPartitionName(true)).append(" (");
                }
                else
                {
                    partitionTriggerSQL.append(constructPartitionClause(table.getPartitionType(), tablePartition, table.getPartitionKeyCols(), false, true));
                    partitionTriggerSQL.append("\n\tTHEN\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").append(tablePartition.getPartitionName(true)).append(" (");
                }

                partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                partitionTriggerSQL.append(tableColValListStr).append(");\n");

                if (maxValuePartition)
                {
                     // halt processing after a maxvalue partition comparison is made
                    if (totalPartitions > 1)
                    {
                        partitionTriggerSQL.append("\n\tEND IF;\n");
                    }
                }
                else if (partitionCount == table.getPartitions().size())
                {
                    partitionTriggerSQL.append("\n\tELSE\n\t\tDBMS_OUTPUT.PUT_LINE('Partition key does not map to a partition.');\n\tEND IF;\n");
                }
            }

            // There is a default partition to take care of
            if (defaultCase)
            {
                if (totalPartitions > 1)
                {
                    partitionTriggerSQL.append("\n\tELSE\n");
                } //end if
                partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").append(defaultTablePartition.getPartitionName(true)).append(" (");
                partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                partitionTriggerSQL.append(tableColValListStr).append(");\n");
                if (totalPartitions > 1)
                {
                    partitionTriggerSQL.append("\n\tEND IF;\n");
                } //end if
            } //end if

            partitionTriggerSQL.append("\n\tRETURN NULL;\nEND;\n");
        }
        else
        {
        	partitionTriggerSQL.append("CREATE OR REPLACE FUNCTION ").append(tableName).append("_PART_TRIG_FUNC() RETURNS TRIGGER as $$ \n")
        		.append("BEGIN \n");

        	// Get table columns list to be used in INSERT INTO statement
            ColumnList tableColList                 = table.getColumns();
            StringBuilder tableColListStr           = new StringBuilder();
            StringBuilder tableColValListStr        = new StringBuilder();

            for (int i = 0; i < tableColList.size(); i++)
            {
                if (i > 0)
                {
                    tableColListStr.append(",");
                    tableColValListStr.append(",");
                }

                tableColListStr.append(tableColList.get(i).getName());
            	tableColValListStr.append("NEW.").append(tableColList.get(i).getName());
            }

            // Collect list of highvalue of conditions for each partition and create INSERT INTO statement.
            short partitionCount                    = 0;
            boolean maxValuePartition               = false;
            boolean defaultCase                     = false;
            TablePartition defaultTablePartition    = null;
            int totalPartitions                     = table.getPartitions().size();

            for (TablePartition tablePartition : table.getPartitions())
            {
                partitionCount++;

                String partitionHighValue = tablePartition.getPartitionHighValue();

                if (partitionHighValue != null && (partitionHighValue.indexOf("'") == -1) && (partitionHighValue.equalsIgnoreCase("DEFAULT")))
                {
                    defaultCase             = true;
                    defaultTablePartition   = tablePartition;
                    continue;
                }

                // For range partition, Special case is where highvalue of partition is MAXVALUE
                if (table.getPartitionType() == TablePartitionType.RANGE &&
                    tablePartition.getPartitionHighValue().equalsIgnoreCase("MAXVALUE"))
                {
                     maxValuePartition       = true;
                }

                // Construct trigger code

                // Partition Condition
                if (partitionCount == 1)
                {
                    // If the partition is a MAXVALUE partition and there is only 1 partition then
                    // an IF statement is not needed.  The insert statement will be inserted into
                    // the only MAXVALUE partition.
                    if (!maxValuePartition || totalPartitions != 1)
                    {
                        partitionTriggerSQL.append("\tIF ");
                    }
                }
                else if (maxValuePartition)
                {
                    partitionTriggerSQL.append("\tELSE");
                }
                else
                {
                    partitionTriggerSQL.append("\tELSIF ");
                }

                 // Add IF condition and INSERT INTO statement with all columns
                if (maxValuePartition)
                {
                    partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").append(tablePartition.getPartitionName(true)).append(" (");
                }
                else
                {
                    partitionTriggerSQL.append(constructPartitionClause(table.getPartitionType(), tablePartition, table.getPartitionKeyCols(), false, true));
                    partitionTriggerSQL.append("\n\tTHEN\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").append(tablePartition.getPartitionName(true)).append(" (");
                }

                partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                partitionTriggerSQL.append(tableColValListStr).append(");\n");

                if (maxValuePartition)
                {
                     // halt processing after a maxvalue partition comparison is made
                    if (totalPartitions > 1)
                    {
                        partitionTriggerSQL.append("\n\tEND IF;\n");
                    }
                }
                else if (partitionCount == table.getPartitions().size())
                {
                    partitionTriggerSQL.append("\n\tELSE\n\t\tRAISE NOTICE 'Partition key does not map to a partition.';\n\tEND IF;\n");
                }
            }

            // There is a default partition to take care of
            if (defaultCase)
            {
                // A DEFAULT partition alone takes every row, with no IF to close.
                if (totalPartitions > 1)
                    partitionTriggerSQL.append("\n\tELSE\n");
                partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").append(defaultTablePartition.getPartitionName(true)).append(" (");
                partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                partitionTriggerSQL.append(tableColValListStr).append(");\n");
                if (totalPartitions > 1)
                    partitionTriggerSQL.append("\n\tEND IF;\n");
            }

            partitionTriggerSQL.append("\n\tRETURN NULL;\nEND;");
            partitionTriggerSQL.append("$$ LANGUAGE PLPGSQL;\n");
            partitionTriggerSQL.append(SPLIT_DELIMITER);
            partitionTriggerSQL.append("CREATE TRIGGER ").append(tableName).append("_PART_TRIG \n BEFORE INSERT \n ON ").append(tableName).append("\n FOR EACH ROW EXECUTE PROCEDURE ")
            	.append(tableName).append("_PART_TRIG_FUNC();\n");
            partitionTriggerSQL.append(SPLIT_DELIMITER);
        }

        return partitionTriggerSQL.toString();
    }

    /**
     * Constructs insert partition rule
     *
     * @param   table
     */
    private String constructPartitionRulesSQL(Table table)
    {
        StringBuilder partitionRulesSQL 	= new StringBuilder();
        String tableName                	= table.getName();

        // Attach rule to root table to check for valid partition
        partitionRulesSQL.append("CREATE OR REPLACE RULE ").append(tableName).append("_validate_rule AS\n ON INSERT TO ")
            .append(tableName).append("\nWHERE ")
            .append(table.getPartitionKeyCols().get(0).getName()).append(" NOT IN (");

        int count = 0;
        for (TablePartition tablePartition : table.getPartitions())
        {
            if (++count > 1)
            {
                partitionRulesSQL.append(",");
            }
            partitionRulesSQL.append(tablePartition.getPartitionHighValue());
        }

        partitionRulesSQL.append(")\nDO INSTEAD\nNOTHING;\n");

        for (TablePartition tablePartition : table.getPartitions())
        {
            partitionRulesSQL.append("CREATE OR REPLACE RULE ").append(tableName).append("_").append(tablePartition.getPartitionName(true)).append("_rule AS\n")
                .append(" ON INSERT TO ").append(tableName).append("\nWHERE ")
                .append(constructPartitionClause(table.getPartitionType(), tablePartition, table.getPartitionKeyCols(), false, false))
                .append("\nDO INSTEAD\nINSERT INTO ").append(tableName).append("_").append(tablePartition.getPartitionName(true)).append(" VALUES(");

            ColumnList tableColList = table.getColumns();

            for (int i = 0; i < tableColList.size(); i++)
            {
                if (i > 0)
                {
                    partitionRulesSQL.append(",");
                }

                partitionRulesSQL.append("NEW.").append(tableColList.get(i).getName());
            }

            partitionRulesSQL.append(");\n");
        }

        return partitionRulesSQL.toString();
    }

    private String constructPartitionClause(TablePartitionType tablePartitionType, TablePartition tablePartition, ColumnList partitionKeyColsList, boolean negate, boolean prependNew)
    {
        StringBuilder partitionCriteria = new StringBuilder();
        String              partitionValue  = tablePartition.getPartitionHighValue();
        String 				NEW_CLAUSE		= (this instanceof EDBTransformDDL) ? ":NEW." : "NEW.";


        if (partitionValue != null && (partitionValue.indexOf("'") == -1) && (partitionValue.equalsIgnoreCase("DEFAULT")))
        {
            return ""; //Default partitions or subpartitions are not handled at the partition clause level in PostgreSQL.
        }

        /*
         * Source        Target
         * --------------------
         * LIST           LIST
         * RANGE          RANGE
         */

        if (tablePartitionType == TablePartitionType.LIST)
        {
            Column col = partitionKeyColsList.get(0);

            if (prependNew)
            {
            	partitionCriteria.append(NEW_CLAUSE);
            }

            partitionCriteria.append(col.getName());
            if (negate)
                partitionCriteria.append(" NOT IN (");
            else
                partitionCriteria.append(" IN (");

            if (partitionValue.startsWith("TO_DATE"))
            {
                String arrPartitionValue[] = trimToDateNLSArgument(splitToIndividualFuncs(partitionValue));
                partitionValue = arrPartitionValue[0];
                for (int index = 1; index < arrPartitionValue.length; index++)
                {
                    partitionValue += ("," + arrPartitionValue[index]);
                }
            }
            partitionCriteria.append(partitionValue).append(")");

        }
        else if (tablePartitionType == TablePartitionType.RANGE)
        {
            String arrPartitionValue[] = null;

            if (isFuncExpression(partitionValue))
            {
                arrPartitionValue = splitToIndividualFuncs(partitionValue);
                if (partitionValue.startsWith("TO_DATE"))
                {
                    arrPartitionValue = trimToDateNLSArgument(arrPartitionValue);
                }
            }
            else
            {
                if (partitionKeyColsList.size() > 1)
                    arrPartitionValue = partitionValue.split(",");
                else
                {
                    arrPartitionValue = new String[1];
                    arrPartitionValue[0] = partitionValue;
                }
            }

            StringBuilder colLessThanCriteria    = new StringBuilder();
            StringBuilder colEqualityCriteria    = null;
            Column      col                = null;

            for (int index = 0; index < partitionKeyColsList.size(); index++)
            {
                // Columns before the current one must equal their bound values
                if (index > 0)
                {
                    if (index == 1)
                    {
                        colEqualityCriteria = new StringBuilder();
                    }
                    else
                    {
                        colEqualityCriteria.append(" AND ");
                    }

                    if (prependNew)
                    {
                    	colEqualityCriteria.append(NEW_CLAUSE);
                    }
                    colEqualityCriteria.append(col.getName()).append(" = ").append(arrPartitionValue[index-1]);
                }

                col = partitionKeyColsList.get(index);

                if (prependNew)
                {
                	colLessThanCriteria.append(NEW_CLAUSE);
                }

                colLessThanCriteria.append(col.getName());
                colLessThanCriteria.append(" < ");

                if ((!arrPartitionValue[index].endsWith(")")) && (arrPartitionValue[index].contains("TO_DATE")))
                    colLessThanCriteria.append(arrPartitionValue[index] + ")");
                else
                    colLessThanCriteria.append(arrPartitionValue[index]);

                if (index == 0)
                {
                    partitionCriteria.append(colLessThanCriteria);
                }
                else
                {
                    partitionCriteria.append(" OR (").append(colEqualityCriteria).append(" AND ")
                            .append(colLessThanCriteria).append(")");
                }

                colLessThanCriteria.setLength(0);
            }
        }

        return partitionCriteria.toString();
    }

    protected boolean isFuncExpression(String funcsCSVString)
    {
        return funcsCSVString.matches("[A-Za-z]([a-zA-Z0-9_#$])+\\s*\\(.*\\)");
    }

    protected String[] splitToIndividualFuncs(String funcsCSVString)
    {
        if (isFuncExpression(funcsCSVString))
        {
            int startParenthesisIndex = funcsCSVString.indexOf('(');
            String funcName = funcsCSVString.substring(0, startParenthesisIndex);
            String [] arrFuncExpr = funcsCSVString.split(",\\s*" + funcName);

            for (int index = 0; index < arrFuncExpr.length; index++)
            {
                if (index > 0)
                {
                    arrFuncExpr[index] = funcName + arrFuncExpr[index];
                }
            }
            return arrFuncExpr;
        }
        return new String[] {funcsCSVString};
    }

    /**
     * TO_DATE supports NLS extension in ORACLE only.
     * In Postgres TO_DATE does not support this argument so trim
     * off this extension arguemnt if supplied.
     *
     * @param toDateString
     * @return
     */
    protected String trimToDateNLSArgument(String toDateString)
    {
        String[] arguments = toDateString.split(",");
        if(arguments.length == 3)	{
            toDateString = arguments[0] + "," + arguments[1] + ")";
        }
        return toDateString;
    }

    protected String[] trimToDateNLSArgument(String[] arrToDateString)
    {
        for(int index = 0; index < arrToDateString.length; index++)
        {
            arrToDateString[index] = trimToDateNLSArgument(arrToDateString[index]);
        }
        return arrToDateString;
    }


    /**
     * Create grant statement
     *
     * @param grant
     * @return created string
     */
	@Override
	public String getCreateScript(Grant grant) {

		String sql = "GRANT ";

		sql += grant.getPrivilegeType() == PRIV_TYPE.OBJECT ?

		// PRIVILEGE type is OBJECT
				grant.getPrivilege() + " ON " + grant.getOwner().toLowerCase() + "." + grant.getObjectName() + " TO " + grant.getGrantee() +
				";\nGRANT USAGE ON SCHEMA " + grant.getOwner().toLowerCase()  + " TO " + grant.getGrantee() + ";"	:

				// PRIVILEGE type is SYSTEM or ROLE
				grant.getObjectName() + " TO " + grant.getGrantee() + ";\n";

		return sql;
	}

	@Override
	public String getCreateScript(ObjectType objectType) {

		throw new UnsupportedOperationException("Object Type migration from Oracle to Postgres is not supported.");
	}

	@Override
	public String getCreateScript(Rule rule) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getCreateScript(Group group) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getCreateScript(Domain domain) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getCreateScript(DataType type) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Add script in profile metadata for postgres
	 * 
	 * @param profile to be generated
	 * @return create statement 
	 */
	@Override
	public String getCreateScript(Profile profile)
	{
		return profile.toCreateStatement();
	}

	/**
	 * Add script in AQ metadata for postgres
	 * 
	 * @param queue
	 * @param queueTableExist
	 * @return create statement 
	 */
	@Override
	public String getCreateScript(AdvancedQueue queue, boolean queueTableExist)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
