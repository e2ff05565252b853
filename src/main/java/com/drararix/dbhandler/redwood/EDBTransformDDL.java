package com.drararix.dbhandler.redwood;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.schema.metadata.AdvancedQueue;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * DDL Transformation for Redwood
 */
public class EDBTransformDDL extends PGTransformDDL {

    /**
     * Modified trigger pattern that holds target schema as well
     */
    final static String TRIGGER_TARGET_SCHEMA_PATTERN_STR =
            "^CREATE(\\s+OR\\s+REPLACE)?\\s+TRIGGER\\s+(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?\\s+(BEFORE|AFTER|INSTEAD\\s+OF)\\s+(INSERT|UPDATE|DELETE|TRUNCATE)" +
            "(?:\\s+OR\\s+(INSERT|UPDATE|DELETE|TRUNCATE))*" +
            "(?:\\s+OF\\s+(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?(?:\\s*,\\s*(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?)*)?\\s+ON\\s+(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?(.*)$";
    /**
     * Group 11 is the schema that qualifies the ON table and group 12 is the table itself; groups
     * 2 and 3 are the trigger's own schema and name. DOTALL lets the trailing group 13 run over a
     * multi-line description, and CASE_INSENSITIVE lets lower-case keywords match.
     */
    final static Pattern TRIGGER_TARGET_SCHEMA_PATTERN = Pattern.compile(TRIGGER_TARGET_SCHEMA_PATTERN_STR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);


    /**
     * Constructor
     *
     * @param sourceMD Source database
     * @param targetMD Target database
     */
    public EDBTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {
        super(sourceMD, targetMD);
    }

    @Override
    protected String getColumnLine(Column column) {
        StringBuilder columnLine = new StringBuilder();

        String colName = column.getName();
        //If the source column is case insensitive, we will quote it in target.
        if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
            colName = "\"" + colName.toLowerCase() + "\"";

        columnLine.append(getIndent()).append(colName).append(" ");

        String customType;
        //Check for custom data type from the propery file
        if ((customType = super.getCustomColType(column.getTableName(),
                column.getName())) != null) {
            columnLine.append(customType);
            //If column was an identity type, ignore the default clause
            if (column.isIdentityColumn()) {
                // This changes the shared Column: it is demoted to a regular column and its
                // default is cleared, so the default block below emits nothing for it.
                column.setColumnType(Column.ColumnType.REGULAR);
                column.setDefaultClause(null);
            }
        } else {
            //Identity handling
            if (column.isIdentityColumn()) {
                // Precision maps to type as follows: 0 (unspecified) or 10 and up gives BIGINT,
                // 1-4 gives SMALLINT, 5-9 gives INT. For example, precision 9 gives INT and
                // precision 10 gives BIGINT.
                if (column.getPrecision() == 0 || column.getPrecision() >= 10)
                    columnLine.append("BIGINT");
                else if (column.getPrecision() < 5)
                    columnLine.append("SMALLINT");
                else
                    columnLine.append("INT");
            }
            //ROWID handling
            else if (column.isRowID()) {
                columnLine.append("VARCHAR");
            }
            //Interval data type
            else if (column.isInterval()) {
                columnLine.append("INTERVAL");
            }
            //Timestamp handling
            else if (column.isTimeStamp()) {
                // "TIMESTAMP WITH LOCAL TIME ZONE" becomes "TIMESTAMP WITH  TIME ZONE"; the double
                // space is left in.
                columnLine.append(column.getDataTypeString().replaceAll("LOCAL", ""));
            } else {
                columnLine.append(column.getDataTypeString());

                // Handle varchar's
                if (column.getDataType() == Column.DataType.VARCHAR || column.getDataType() == Column.DataType.NVARCHAR) {
                    //TODO. Handle max varchar sizes
                    columnLine.append("(").append(column.getLength()).append(")");
                }

                // Handle Numerics
                if (column.getDataType() == Column.DataType.INTEGER || column.getDataType() == Column.DataType.NUMERIC) {
                    // A precision of 0 leaves the type bare. Scale is added only when it is
                    // positive: (10,2) gives NUMERIC(10,2), and (10,0) gives NUMERIC(10).
                    if (column.getPrecision() > 0) {
                        columnLine.append("(").append(column.getPrecision());
                        if (column.getScale() > 0)
                            columnLine.append(",").append(column.getScale());
                        columnLine.append(")");
                    }
                }
            }
        }

        //Default clause handling
        if (!MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null) {
            // For a virtual column the default clause holds its expression, so it is emitted as a
            // stored generated column. An identity column's clause is appended without DEFAULT, so
            // it must already be a complete clause.
            if (column.isVirtualColumn())
                columnLine.append(" GENERATED ALWAYS AS (").append(MigrationToolkit.isUseOraCase() ? column.getDefaultClause() :
                        column.getDefaultClauseRemovedQuotesAroundColumnNames()).append(") STORED");
            else if (column.isIdentityColumn())
                columnLine.append(" ").append(column.getDefaultClause());
            else {
                // An empty-string literal default ('') is dropped rather than emitted.
                String defaultClause = column.getDefaultClause();
                if (!"''".equals(defaultClause))
                    columnLine.append(" DEFAULT ").append(defaultClause);
            }
        }

        if (!column.isNullable())
            columnLine.append(" NOT NULL");

        return columnLine.toString();
    }

    /**
     * Get the script to create the procedure
     *
     * @param proc Procedure
     * @return Script of the procedure
     */
    @Override
    public String getCreateScript(Procedure proc) {
        String sql = proc.getSQL();
        sql = "CREATE " + sql + "\n";
        return sql;
    }

    /**
     * Get the script to create the function
     *
     * @param func Function
     * @return Script of the function
     */
    @Override
    public String getCreateScript(Function func) {

        String header = getFunctionHeader(func.getSQL());
        // The header must be an exact prefix of the function SQL; the body is everything after it.
        String body = func.getSQL().substring(header.length());
        StringBuilder sb = new StringBuilder();
        // The body is split on the platform line separator, so a body with other line endings is
        // handled as one line.
        String[] bodyLines = body.split(System.getProperty("line.separator"));
        // Comment out AUTHID clauses
        for (int i = 0; i < bodyLines.length; i++) {
            if (bodyLines[i].contains("AUTHID ")) {
                bodyLines[i] = bodyLines[i].replaceFirst("AUTHID ", "-- AUTHID ");
                // After AUTHID is commented out, a line break is put after CURRENT_USER or DEFINER
                // so that the rest of that line is not swallowed by the "--" comment. Only the
                // first match on each line is changed.
                bodyLines[i] = bodyLines[i].replaceFirst(" CURRENT_USER", " CURRENT_USER" + System.getProperty("line.separator"));
                bodyLines[i] = bodyLines[i].replaceFirst(" DEFINER", " DEFINER" + System.getProperty("line.separator"));
            }
            // Every line, the last one included, is re-terminated with the separator, so the
            // script ends with that separator and then "\n".
            sb.append(bodyLines[i]).append(System.getProperty("line.separator"));
        }

        String sql = "CREATE " + header;
        sql += " " + sb.toString();

        sql = sql + "\n";
        return sql;
    }

    /**
     * Get the script to create synonym
     *
     * @param syn Synonym
     * @return Script of the synonyms
     */
    @Override
    public String getCreateScript(Synonym syn) {

        String tableOwnerName = syn.getTable_owner();
        String synonymName = syn.getSynobjname();

        boolean isTableOwnerNameCaseSensitive = Utility.isCaseSensitive(tableOwnerName, MigrationToolkit.getInstance().getSourceDBType(),
                false, MTKConstants.ObjectTypes.TABLE);
        boolean isSynonymNameCaseSensitive = Utility.isCaseSensitive(synonymName, MigrationToolkit.getInstance().getSourceDBType(),
                false, MTKConstants.ObjectTypes.TABLE);
        // With Oracle casing on, owner and target names are always quoted; otherwise only names
        // judged case-sensitive are quoted. Names that are already quoted are never quoted twice.
        if (MigrationToolkit.isUseOraCase()) {
            if (!Utility.isDoubleQuoteEnclosed(tableOwnerName))
                tableOwnerName = "\"" + tableOwnerName + "\"";
            if (!Utility.isDoubleQuoteEnclosed(synonymName))
                synonymName = "\"" + synonymName + "\"";
        } else {
            if (isTableOwnerNameCaseSensitive && !Utility.isDoubleQuoteEnclosed(tableOwnerName)) {
                tableOwnerName = "\"" + tableOwnerName + "\"";
            }
            if (isSynonymNameCaseSensitive && !Utility.isDoubleQuoteEnclosed(synonymName)) {
                synonymName = "\"" + synonymName + "\"";
            }
        }

        // The synonym's own name is used exactly as stored. A non-public synonym leaves a double
        // space before SYNONYM.
        String sql = "CREATE OR REPLACE " + (syn.isPublic() ? "PUBLIC" : "") + " SYNONYM " + syn.getSynname() + "\n";
        sql = sql + getIndent() + " FOR " + tableOwnerName + "." + synonymName + ";\n";
        return sql;
    }

    /**
     * Get the script to create trigger
     *
     * @param trigger Trigger
     * @return Script of the triggers
     */
    @Override
    public String getCreateScript(Trigger trigger) {
        String sql = "CREATE TRIGGER ";
        sql = sql + trigger.getDescription();

        // The schema is swapped before the WHEN clause and body are appended, so the pattern sees
        // only the trigger header.
        if (MigrationToolkit.isCustomTargetSchemas())
            sql = replaceTargetSchema(sql);

        if (trigger.isWhenClause()) {
            sql = sql + "WHEN (" + trigger.getWhenClauseDef() + ") \n";
        }

        String triggerBody = trigger.getBody().trim();
        // add semicolon to the end of the last statement unless it is already there.
        if (triggerBody.lastIndexOf(";", triggerBody.length()) == -1) {
            triggerBody += ";";
        }

        // A missing "end " gives -1 + 4 = 3. In "BEGIN null; END trg_old;" both searches give 16,
        // so the text from 16 on is replaced by the trigger name and the final ';': "BEGIN null;
        // END <name>;". In "BEGIN null; END;" they give 16 and 3, so the body is kept as is.
        int lastIndex = triggerBody.toLowerCase().lastIndexOf("end") + 4;            // index of the character immediately after "end"
        int lastIndexWithSpace = triggerBody.toLowerCase().lastIndexOf("end ") + 4;  // index of the character immediately after "end "
        // checking condition 'lastIndex == lastIndexWithSpace' to filter out cases like
        // begin ... end if; end;
        if ((lastIndex == lastIndexWithSpace) && (lastIndex < (triggerBody.length() - 1) && !triggerBody.substring(lastIndex, triggerBody.length() - 1).trim().isEmpty())) {
            // Allow identifier only after 'end '; this is correct Oracle syntax. Don't allow identifier just after 'end'
            triggerBody = triggerBody.substring(0, lastIndex) + trigger.getName() + ";";
        }
        sql = sql + triggerBody;
        return sql;
    }

    /**
     * If custom target schema exists, replace schema of the triggers
     *
     * @param triggerStatement Body
     * @return Modified Body
     */
    public static String replaceTargetSchema(String triggerStatement) {
        // The ^ anchor means the statement must start with CREATE and have no leading text; the
        // caller builds "CREATE TRIGGER " + description to satisfy this.
        Matcher matcher = TRIGGER_TARGET_SCHEMA_PATTERN.matcher(triggerStatement);
        if (matcher.find()) {
            // Only the ON table's schema is replaced, and the trigger's own schema (group 2) is
            // kept. An unqualified ON table leaves the statement unchanged.
            String tableSchema = matcher.group(11);
            if (tableSchema != null) {
                String targetSchema = MigrationToolkit.getInstance().getTargetSchema();
                return triggerStatement.substring(0, matcher.start(11))
                        + targetSchema
                        + triggerStatement.substring(matcher.end(11));
            }
        }
        return triggerStatement;
    }

    /**
     * Get the script to create package specification
     *
     * @param pack Package
     * @return Script of the package
     */
    @Override
    public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack) {
        String header = "";
        String sql = "";
        header = pack.getHeaderSQL();

        if (header.toUpperCase().contains("DEFAULT")) {
            // TODO. Handle DEFAULT
            sql = sql + "CREATE " + header;
        } else {
            sql = "CREATE " + header;
        }
        sql = sql + "\n";
        return sql;
    }

    /**
     * Get the script for body in package
     *
     * @param pack Package
     * @return Script for package body
     */
    @Override
    public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack) {
        String sql = "";

        // Check for if pkg body exists
        if (pack.getBodySQL().compareTo("") == 0)
            return "";

        sql = pack.getBodySQL();

        // Comment out AUTHID
        sql = sql.replaceAll("AUTHID", "-- AUTHID");

        sql = "CREATE " + sql;
        sql = sql + "\n";
        return sql;
    }

    /**
     * Get the script for creating a role
     *
     * @param role Role
     * @return Script for creating role
     */
    @Override
    public String getCreateScript(Role role) {
        String sql = "";
        // Roles are always created as NOLOGIN; a DBA role also gets SUPERUSER.
        sql = sql + "Create role " + role.getRoleName() + " with NOLOGIN";
        if (role.isDba())
            sql = sql + " SUPERUSER ";

        sql = sql + ";";
        return sql;
    }

    /**
     * Get the script for granting priviliges
     *
     * @param grant Grant type object
     * @return Script for granting privileges
     */
    @Override
    public String getCreateScript(Grant grant) {
        String sql = "";

        String ownerName = grant.getOwner();
        String objectName = grant.getObjectName();
        String granteeName = grant.getGrantee();

        boolean isOwnerNameCaseSensitive = Utility.isCaseSensitive(ownerName, MigrationToolkit.getInstance().getSourceDBType(),
                false, MTKConstants.ObjectTypes.USER);
        boolean isObjectNameCaseSensitive = Utility.isCaseSensitive(objectName, MigrationToolkit.getInstance().getSourceDBType(),
                false, MTKConstants.ObjectTypes.TABLE);
        boolean isGranteeCaseSensitive = Utility.isCaseSensitive(granteeName, MigrationToolkit.getInstance().getSourceDBType(),
                false, MTKConstants.ObjectTypes.USER);
        if (MigrationToolkit.isUseOraCase()) {
            if (ownerName != null && !Utility.isDoubleQuoteEnclosed(ownerName))
                ownerName = "\"" + ownerName + "\"";
            if (objectName != null && !Utility.isDoubleQuoteEnclosed(objectName))
                objectName = "\"" + objectName + "\"";
            if (granteeName != null && !Utility.isDoubleQuoteEnclosed(granteeName))
                granteeName = "\"" + granteeName + "\"";
        } else {
            if (isOwnerNameCaseSensitive && !Utility.isDoubleQuoteEnclosed(ownerName))
                ownerName = "\"" + ownerName + "\"";
            if (isObjectNameCaseSensitive && !Utility.isDoubleQuoteEnclosed(objectName))
                objectName = "\"" + objectName + "\"";
            if (isGranteeCaseSensitive && !Utility.isDoubleQuoteEnclosed(granteeName))
                granteeName = "\"" + granteeName + "\"";
        }

        // Object privileges produce a per-type GRANT and then always a schema USAGE grant, even
        // for an unlisted object type. Any other privilege type treats objectName as a role
        // granted to the grantee.
        if (grant.getPrivilegeType() == Grant.PRIV_TYPE.OBJECT) {
            String objectType = grant.getObjectType();

            if (objectType.equalsIgnoreCase("SEQUENCE")) {
                // A null object name, or a privilege that names ALL SEQUENCES, gives a schema-wide
                // grant. The privilege text goes straight before IN SCHEMA, so "SELECT ON ALL
                // SEQUENCES" gives "GRANT SELECT ON ALL SEQUENCES IN SCHEMA o TO g;". USAGE is
                // granted too.
                if (objectName == null || StringUtils.containsIgnoreCase(grant.getPrivilege(), "ALL SEQUENCES")) {
                    sql = sql + "GRANT " + grant.getPrivilege() +
                            " IN SCHEMA " + ownerName + " TO " + granteeName + ";\n";
                    sql = sql + "GRANT USAGE ON ALL SEQUENCES IN SCHEMA " +
                            ownerName + " TO " + granteeName + ";\n";
                } else {
                    sql = sql + "GRANT " + grant.getPrivilege() + " ON " + ownerName +
                            "." + objectName + " TO " + granteeName + ";\n";
                    sql = sql + "GRANT USAGE ON SEQUENCE " +
                            ownerName + "." + objectName + " TO " + granteeName + ";\n";
                }
            } else if (objectType.equalsIgnoreCase("TABLE") || objectType.equalsIgnoreCase("VIEW")) {
                if (objectName == null || StringUtils.containsIgnoreCase(grant.getPrivilege(), "ALL TABLES")) {
                    sql = sql + "GRANT " + grant.getPrivilege() +
                            " IN SCHEMA " + ownerName + " TO " + granteeName + ";\n";
                } else {
                    sql = sql + "GRANT " + grant.getPrivilege() + " ON " +
                            ownerName + "." + objectName + " TO " + granteeName + ";\n";
                }
            } else if (objectType.equalsIgnoreCase("PROCEDURE")) {
                // Get certain parameters
                String params = Procedure.getProcedureParameterList().get(objectName);
                // The lookup key is objectName after any quoting above; when there is no entry, an
                // empty "()" argument list is emitted.
                if (params == null)
                    params = "";
                sql = sql + "GRANT " + grant.getPrivilege() + " ON PROCEDURE " + ownerName + "." +
                        objectName + " (" + params + ") TO " + granteeName + ";\n";
            } else if (objectType.equalsIgnoreCase("FUNCTION")) {
                // Get certain parameters
                String params = Function.getFunctionParameterList().get(objectName);
                if (params == null)
                    params = "";
                sql = sql + "GRANT " + grant.getPrivilege() + " ON FUNCTION " + ownerName + "." +
                        objectName + " (" + params + ") TO " + granteeName + ";\n";
            } else if (objectType.equalsIgnoreCase("PACKAGE")) {
                sql = sql + "GRANT " + grant.getPrivilege() + " ON PACKAGE " + ownerName + "." +
                        objectName + " TO " + granteeName + ";\n";
            }
            // TODO. filter out CONNECT && RESOURCE
            sql = sql + "GRANT USAGE ON SCHEMA " + ownerName + " TO " + granteeName + ";";
        } else {
            sql = sql + "GRANT " + objectName + " TO " + granteeName + ";\n";
        }
        return sql;
    }

    /**
     * Get the script for object types and dependent objects
     *
     * @param objectType Object type
     * @return Script of the object type
     */
    @Override
    public String getCreateScript(ObjectType objectType) {

        String sql = objectType.getBody();

        // Replace (n byte) and (n char) sizes with (n).
        sql = filterTypeInSize(sql);

        if (!sql.endsWith(";"))
            sql += ";";

        sql += "\n";

        return sql;
    }

    /**
     * Remove the byte/char qualifier from (n byte) and (n char) sizes.
     *
     * @param value type body
     * @return Modifications
     */
    protected String filterTypeInSize(String value) {

        // This matches "(n BYTE)" or "(n CHAR)" in any case; the digits are optional.
        Pattern pattern = Pattern.compile("\\(\\s*\\d*\\s*(([bB][yY][tT][eE])|([cC][hH][aA][rR]))\\s*\\)");
        Matcher matcher = pattern.matcher(value);

        String result = value;

        while (matcher.find()) {

            String group = matcher.group();
            String groupValue = group.replaceAll("(([bB][yY][tT][eE])|([cC][hH][aA][rR]))", "");

            groupValue = groupValue.substring(1, groupValue.length() - 1);
            if (!groupValue.trim().isEmpty()) {
                // The match is used as a regex, so its parentheses act as a group and only the
                // inner text is replaced. "VARCHAR2(10 BYTE)" becomes "VARCHAR2(10 )". A bare
                // "(BYTE)" leaves nothing to keep and is skipped.
                result = result.replaceFirst(group, groupValue);
            }
        }

        return result;
    }

    /**
     * Get the scripts for advanced queue objects
     *
     * @param queue           Advanced queue object
     * @param queueTableExist Queue table exist
     * @return Script of the advanced queues
     */
    @Override
    public String getCreateScript(AdvancedQueue queue, boolean queueTableExist) {
        StringBuffer sql = new StringBuffer();

        sql.append("begin");

        // if queue table not exists then create queue table
        if (queueTableExist == false) {
            sql.append(" dbms_aqadm.create_queue_table(");
            sql.append(" queue_table => '").append(queue.getQueueTable()).append("',");
            sql.append(" queue_payload_type => '").append(queue.getQueueMessageType()).append("',");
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
    public String getCreateScript(Index index) {

        String indexScript = super.getCreateScript(index);
        Table indexTable = (Table) index.getParent();

        // The unchanged parent DDL is kept as the template for per-partition scripts, because
        // indexScript may be cleared below.
        String backupIndexDDL = indexScript;
        MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
        float targetDBVersion = mtkInstance.getTargetMD().getDBServerMajorMinorVersion();
        boolean post96PartitionIndex = false;
        // For an Oracle source with a partitioned table and a 10.x target, the parent index DDL is
        // dropped and only per-partition indexes are emitted.
        if (indexTable.isPartitioned() && mtkInstance.getSourceDBType() == MTKConstants.DATABASE_TYPE.ORACLE && targetDBVersion >= 10 && targetDBVersion < 11) {
            indexScript = "";
            post96PartitionIndex = true;
        }

        // For an online migration to a target below 11, a LOCAL partitioned index gets
        // per-partition DDL appended after the parent's DDL.
        if (((mtkInstance.offlineMigration() == false) && targetDBVersion < 11 && indexTable.isPartitioned()
                && index.isPartitioned() && index.getPartLocality().equalsIgnoreCase("LOCAL"))
                || post96PartitionIndex) {
            indexScript = indexScript + generatePartIndexDDL(indexTable, index, backupIndexDDL);
        }
        return indexScript;
    }

    private String generatePartIndexDDL(Table table, Index index, String baseTableIndexDDL) {
        StringBuilder partIndexDDL = new StringBuilder();

        ArrayList<Table.TablePartitionSubPartition> subPartitionsList = table.getSubPartitions();
        // Subpartitions take precedence; partitions are used only when there are no subpartitions.
        if (subPartitionsList != null && !subPartitionsList.isEmpty()) {
            for (Table.TablePartitionSubPartition tablePartitionSubPartition : subPartitionsList) {
                String subPartitionName = tablePartitionSubPartition.getSubPartitionName();
                // Every occurrence is replaced as plain text, index name first and then table
                // name. Index "idx" on "s.t" with partition "p1" gives "p1_idx" on "s.t_p1".
                String childPartitionTableIndexDDL = baseTableIndexDDL.replace(index.getName(),
                        subPartitionName + "_" + index.getName());
                childPartitionTableIndexDDL = childPartitionTableIndexDDL.replace(table.getFullName(),
                        table.getFullName() + "_" + subPartitionName);
                // Scripts are joined with no separator, so the base DDL must carry its own
                // terminator.
                partIndexDDL.append(childPartitionTableIndexDDL);
            }
        } else {
            ArrayList<Table.TablePartition> partitionsList = table.getPartitions();

            for (Table.TablePartition tablePartition : partitionsList) {
                String childPartitionName = tablePartition.getPartitionName(true);
                String childPartitionTableIndexDDL = baseTableIndexDDL.replace(index.getName(),
                        childPartitionName + "_" + index.getName());
                childPartitionTableIndexDDL = childPartitionTableIndexDDL.replace(table.getFullName(),
                        table.getFullName() + "_" + childPartitionName);
                partIndexDDL.append(childPartitionTableIndexDDL);
            }
        }
        return partIndexDDL.toString();
    }
}
