/*
 * Builds DDL text for an EnterpriseDB target from migration metadata by extending the PostgreSQL
 * generator and overriding its per-object script builders. Table scripts come from the parent
 * class, which calls the column renderer here, and are then patched with Oracle-style partition
 * clauses when the source server version is below 10.0. Procedures, functions, packages, triggers
 * and profiles are passed through as their captured SQL. Synonyms, advanced queues and collection
 * types are assembled as strings. The inherited sourceMD supplies the source schema name and
 * server version that steer the table and type branches.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.commons.db.DBUtils;
import com.drararix.dbhandler.postgresql.PGTransformDDL;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;

import org.apache.logging.log4j.Level;

public class EDBTransformDDL extends PGTransformDDL {

    public EDBTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {
        super(sourceMD, targetMD);
    }

    @Override
    protected String getColumnLine(Column column) {

        String colName = column.getName();

        // A column that is not case sensitive and contains '#' is lowercased and double-quoted, so
        // ORDER#ID becomes "order#id"; every other name is emitted unchanged.
        if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
            colName = "\"" + colName.toLowerCase() + "\"";

        String str = getIndent() + colName + " ";

        // Column type
        String customType;
        // A custom type registered for this table and column takes priority, and in that case no
        // length, precision or scale suffix is added.
        if ((customType = super.getCustomColType(column.getTableName(), column.getName())) != null) {
            str += customType;
        } else {
            str += column.getDataTypeString();
            // Length is appended only for VARCHAR or NVARCHAR with a positive length, so VARCHAR
            // with length 30 gives VARCHAR(30) and length 0 gives a bare VARCHAR.
            if ((column.getDataType() == Column.DataType.VARCHAR ||
                    column.getDataType() == Column.DataType.NVARCHAR) &&
                    column.getLength() > 0) {
                str += "(" + column.getLength() + ")";
            }
            // Precision applies to non-whole-number INTEGER and non-real NUMERIC columns, and only
            // when positive; scale is added only when it is also positive, so precision 10 with
            // scale 2 gives (10,2) and with scale 0 gives (10).
            if ((column.getDataType() == Column.DataType.INTEGER && !column.isWholeNumberType())
                    || (column.getDataType() == Column.DataType.NUMERIC && ! column.isReal())) {
                if (column.getPrecision() > 0) {
                    str += "(" + column.getPrecision();
                    if (column.getScale() > 0)
                        str += "," + column.getScale();
                    str += ")";
                }
            }
        }

        // Virtual Column
        if (column.isVirtualColumn()) {
            // Virtual columns become stored generated columns built from the default clause with
            // the quotes around column names removed. The identity and DEFAULT branches form a
            // chain with this one, so a column gets at most one of the three.
            String defaultValue = column.getDefaultClauseRemovedQuotesAroundColumnNames();
            str += " GENERATED ALWAYS AS " + defaultValue + " STORED";
        } else if (column.isIdentityColumn()) {
            str += " " + column.getIdentityExpression();
        }
        // Default Clause
        else if (! MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null) {
            str += " DEFAULT " + column.getDefaultClause();
        }

        // Not null
        if (! column.isNullable())
            str += " NOT NULL";

        return str;
    }

    /** Create script for table
     * @param table Table.
     * @return SQL for create table.
     */
    @Override
    public String getCreateScript(Table table) throws MTKException {
        String sql = null;

        // Interval partitioning only logs a warning here, and generation still continues.
        if ((table.isPartitioned() || table.isChildPartitionTable())
                && (table.getPartitionType() == MTKConstants.TablePartitionType.INTERVAL)) {
            MTKException mtke = new MTKException("getCreateScript(Table)",
                    ErrorCodes.Code.WRN_INTERVAL_PARTITION_NOT_SUPPORTED.getKey(),
                    ErrorCodes.getMessage(ErrorCodes.Code.WRN_INTERVAL_PARTITION_NOT_SUPPORTED, new Object[]{MTKConstants.DATABASE_TYPE.ENTERPRISEDB.getString()}));
            MigrationToolkit.logMessage(mtke, Level.WARN);
        }
        // Child partitions may only be migrated within a replication context
        if (table.isChildPartitionTable() && !MigrationToolkit.getInstance().hasReplicationContext()) {
            // Thrown before any SQL is built, so no partial script is returned for such a table.
            throw new MTKException("A Child Partition table can not be migrated explicitly.");
        }

        sql = super.getCreateScript(table);

        // Add the partition section to the existing DDL
        if (table.isPartitioned() && !MigrationToolkit.isMemberOfPartitionTableList(table) &&
                sourceMD.getDBServerMajorMinorVersion() < 10.0f) {
            // The parent script's trailing ";\n" is cut so the partition clause can be appended
            // and the statement terminated again. If lastIndexOf finds nothing it returns -1, and
            // the clause is then appended to the untrimmed text.
            int index;

            //Trim out the closing semicolon
            if ((index = sql.lastIndexOf(";\n")) > 0)
                sql = sql.substring(0, index);

            //Construct the partition table DDL and append it to the base table
            sql += getOraPartitionTableDDL(table, false) + ";\n";
        } else if (table.isChildPartitionTable() && table.getParentPartitionTable() == null &&
                sourceMD.getDBServerMajorMinorVersion() < 10.0f) {
            // A child partition with no parent table object has its base CREATE script discarded
            // and replaced by an ALTER TABLE that adds the partition to the parent by name.
            sql = "ALTER TABLE " + table.getParentPartitionTableName() + " ADD ";
            sql += getOraPartitionTableDDL(table, true) + ";\n";
        }

        return sql;
    }


    @Override
    public String getCreateScript(Trigger trigger) {
        // The stored trigger body is used directly as the script, with nothing added around it.
        return trigger.getBody();
    }


    @Override
    public String getCreateScript(Synonym syn) {
        // Each schema prefix is emitted only when it is non-null, and every name is passed through
        // DBUtils.quoteIdentifier.
        String sql = "CREATE OR REPLACE SYNONYM ";

        if (syn.getSchema() != null)
            sql += DBUtils.quoteIdentifier(syn.getSchema()) + '.';
        sql += DBUtils.quoteIdentifier(syn.getSynname()) + "\n";
        sql += getIndent() + " FOR ";
        if (syn.getSynObjSchema() != null)
            sql += DBUtils.quoteIdentifier(syn.getSynObjSchema()) + '.';
        sql += DBUtils.quoteIdentifier(syn.getSynobjname()) + ";\n";

        return sql;
    }

    @Override
    public String getCreateScript(Procedure proc) {
        return proc.getSQL();
    }

    @Override
    public String getCreateScript(Function func) {
        return func.getSQL();
    }

    @Override
    public String getCreateScriptPackageSpec (com.drararix.schema.metadata.Package pack) {
        return pack.getHeaderSQL();
    }

    @Override
    public String getCreateScriptPackageBody (com.drararix.schema.metadata.Package pack) {
        return pack.getBodySQL();
    }

    @Override
    public String getCreateScript(Profile profile) {
        return profile.toCreateStatement();
    }

    @Override
    public String getCreateScript(AdvancedQueue queue, boolean queueTableExist) {
        // Builds a single anonymous block. The queue table, with multiple consumers enabled, is
        // created only when queueTableExist is false; the queue is then always created and
        // started.
        StringBuffer sql = new StringBuffer();
        sql.append("begin");
        if (!queueTableExist) {
            sql.append(" dbms_aqadm.create_queue_table(");
            sql.append(" queue_table => '").append(queue.getQueueTable())
                    .append("',");
            sql.append(" queue_payload_type => '").append(queue.getQueueMessageType())
                    .append("',");
            sql.append(" multiple_consumers => true);");
        }
        sql.append(" dbms_aqadm.create_queue(");
        sql.append(" queue_name  => '").append(queue.getName()).append("',");
        sql.append(" queue_table => '").append(queue.getQueueTable()).append("');");
        sql.append(" dbms_aqadm.start_queue(");
        sql.append(" queue_name => '").append(queue.getName()).append("'); ");
        sql.append("end;");
        return sql.toString();

    }

    @Override
    public String getCreateScript(DataType  type) {

        // A null type yields a null script rather than an exception.
        if (type == null)
            return null;

        // Enumeration and composite types use the PostgreSQL form from the parent class; all other
        // kinds are built below.
        if ((type.getTypType() == DataType.TypType.ENUMERATION ) || (type.getTypType() == DataType.TypType.COMPOSITE))
          return super.getCreateScript(type);
      else {
            StringBuilder typeDDL = new StringBuilder();

            // When the type's schema differs from the source schema name, that schema is created
            // if missing and the type name is qualified with it.
            if (!type.getSchemaName().equals(sourceMD.getSchema().getName())) {
                typeDDL.append("CREATE SCHEMA IF NOT EXISTS ")
                       .append(type.getSchemaName()).append(";\n");

                typeDDL.append("CREATE TYPE ")
                        .append(type.getSchemaName()).append(".")
                        .append(type.getName());
            }
            else {
                typeDDL.append("CREATE TYPE ")
                       .append(type.getName());
            }
            // NESTED types become "IS TABLE OF" and VARRAY types "IS VARRAY (n) OF". A VARRAY of
            // size 5 over NUMBER named t gives "CREATE TYPE t IS VARRAY (5) OF NUMBER;", and any
            // other kind ends as a bare "CREATE TYPE name;".
            if (type.getTypType() == DataType.TypType.NESTED) {
                typeDDL.append(" IS TABLE OF ")
                       .append(type.getDataTypeForCollection());
            }
            else if (type.getTypType() == DataType.TypType.VARRAY) {
                typeDDL.append(" IS VARRAY (")
                       .append(type.getVarray_size())
                       .append(") OF ")
                       .append(type.getDataTypeForCollection());
            }

            typeDDL.append(";");

            return typeDDL.toString();
      }
    }

}
