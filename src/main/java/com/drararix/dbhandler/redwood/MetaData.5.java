package com.drararix.dbhandler.redwood;

import com.drararix.MTKException;
import com.drararix.MigrationObject;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.commons.db.Keywords;
import com.drararix.core.Parser;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Table;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Metadata that lists index and object type definitions, builds comma-separated table name lists
 * including partition child tables, and disables or re-enables a table's constraints and indexes
 * through ALTER statements.
 */
public class MetaData extends MTKMetaDataValidated {
    /**
     * executeScript splits on this as a regex. It has no metacharacters, so it matches a newline
     * directly followed by a semicolon. A semicolon without a newline before it stays inside its
     * statement. The field is not final, so changing it affects every instance.
     */
    public static String SQL_STATEMENT_DELIMITER = "\n;";
    private ValidatedPreparedStatement getFuncBasedIndexColumns = null;
    private ValidatedPreparedStatement getPartIndexInfoQueryPS = null;

    @Override
    protected void getIndexes() throws SQLException {
        writeLog("Getting Index Definitions");
        ResultSet rs = null;
        ResultSet irs = null;
        ResultSet rsPartIndex = null;

        clearIndexesList();

        try
        {
            // All four placeholders take the schema name.
            getIndexes.setQueryParameters(() -> {
                getIndexes.getPs().setString(1, schema.getName());
                getIndexes.getPs().setString(2, schema.getName());
                getIndexes.getPs().setString(3, schema.getName());
                getIndexes.getPs().setString(4, schema.getName());
            });
            rs = getIndexes.executeQuery();

            while (rs.next())
            {
                // Ignore tables whose names begin with BIN$
                if (rs.getString("table_name").startsWith("BIN$"))
                {
                    continue;
                }

                // Ignore indexes of queue tables
                if (rs.getString("QUEUE_TABLE") != null)
                {
                    continue;
                }

                // The unquoted name is kept for binding in the column queries. The quoted form is
                // only for the Index object.
                String IndexName = rs.getString("index_name");
                String IndexNameOriginal = IndexName;
                boolean isIndexCaseSensitive = isCaseSensitive(IndexName, MTKConstants.ObjectTypes.TABLE);
                boolean isSimpleIndexName = Utility.isValidOracleIdentifier(IndexName);
                if (isIndexCaseSensitive || !isSimpleIndexName)
                {
                    IndexName = "\"" + IndexName + "\"";
                }

                String indexTableOwner = rs.getString("table_owner");
                // An owner already enclosed in double quotes is not quoted again.
                if (isCaseSensitive(indexTableOwner, MTKConstants.ObjectTypes.USER) && !Utility.isDoubleQuoteEnclosed(indexTableOwner))
                {
                    indexTableOwner = "\"" + indexTableOwner + "\"";
                }

                Index index = new Index(getTable(rs.getString("table_name")), IndexName);
                index.setIndexTableOwner(indexTableOwner);
                index.setUniqueness(rs.getString("uniqueness"));

                String indexType = rs.getString("index_type");
                String partitioned = rs.getString("partitioned");
                if (partitioned.equalsIgnoreCase("YES"))
                {
                    index.setIsPartitioned(true);

                    // This is prepared on first need in each call and reused for later rows. The
                    // finally block closes it and sets it to null, so the next call prepares it
                    // again.
                    if (getPartIndexInfoQueryPS == null) {
                        getPartIndexInfoQueryPS = new ValidatedPreparedStatement(this,
                                "SELECT PARTITIONING_TYPE, PARTITION_COUNT, LOCALITY FROM ALL_PART_INDEXES WHERE OWNER = ? AND table_name = ?");
                    }

                    getPartIndexInfoQueryPS.setQueryParameters(() -> {
                        getPartIndexInfoQueryPS.getPs().setString(1, schema.getName());
                        // This is bound to the index's table name, not the index name, and only
                        // the first row's LOCALITY is read.
                        getPartIndexInfoQueryPS.getPs().setString(2, index.getTableName());
                    });
                    rsPartIndex = getPartIndexInfoQueryPS.executeQuery();
                    if (rsPartIndex.next()) {
                        index.setPartLocality(rsPartIndex.getString("LOCALITY"));
                    }
                    rsPartIndex.close();
                }


                // LinkedHashMap keeps the columns in the order they were added
               Map<String,String> indexColumnsMap = new LinkedHashMap<>();
                getIndexColumns.setQueryParameters(() -> {
                    getIndexColumns.getPs().setString(1, schema.getName());
                    getIndexColumns.getPs().setString(2, IndexNameOriginal);
                });
                irs = getIndexColumns.executeQuery();
                while (irs.next())
                {
                    String indexColName = irs.getString("column_name");
                    String indexColPosition = irs.getString("column_position");
                    boolean isIndexColCaseSensitive = isCaseSensitive(indexColName, MTKConstants.ObjectTypes.COLUMN);
                    boolean isSimpleIndexColName = Utility.isValidOracleIdentifier(indexColName);

                    if (isIndexColCaseSensitive || !isSimpleIndexColName)
                    {
                        indexColName = "\"" + indexColName + "\"";
                    }

                    indexColumnsMap.put(indexColPosition,indexColName);
                }

                // Function-based index columns replace the plain columns at the same position
                if (indexType.equalsIgnoreCase("FUNCTION-BASED NORMAL"))
                {

                    if (getFuncBasedIndexColumns == null)
                    {
                        // get the function based index columns from the all_ind_expressions view
                        String getFunctionBasedIndColQry = "SELECT column_expression column_name, column_position, table_name FROM all_ind_expressions WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";
                        getFuncBasedIndexColumns = new ValidatedPreparedStatement(this, getFunctionBasedIndColQry);
                    }

                    getFuncBasedIndexColumns.setQueryParameters(() -> {
                        getFuncBasedIndexColumns.getPs().setString(1, schema.getName());
                        getFuncBasedIndexColumns.getPs().setString(2, IndexNameOriginal);
                    });
                    irs = getFuncBasedIndexColumns.executeQuery();


                    while (irs.next())
                    {
                        String indCol = irs.getString("column_name");
                        String indColPosition = irs.getString("column_position");
                        indCol = filterCaseSensitive(indCol);

                        // surround the expression with round brackets
                        indCol = "(" + indCol + ")";
                        indexColumnsMap.put(indColPosition,indCol);
                    }
                }

                // Columns are added in map order, which is the order in which each position was
                // first returned.
                for (String indexColumn : indexColumnsMap.values()) {
                    index.addColumn(new Column(indexColumn));
                }

                irs.close();
                schema.addIndex(index);
            }
        }

        finally
        {
            MTKConnection.closeResultSet(irs);
            MTKConnection.closeResultSet(rs);
            MTKConnection.closeResultSet(rsPartIndex);

            if (getFuncBasedIndexColumns != null)
            {
                getFuncBasedIndexColumns.close();
                getFuncBasedIndexColumns = null;
            }

            if (getPartIndexInfoQueryPS != null) {
                getPartIndexInfoQueryPS.close();
                getPartIndexInfoQueryPS = null;
            }
        }
    }


    @Override
    public String[] appendChildTableNamesForSuccessfulTables(String commaSepTableNames)
    {
        String[] commaSepTableNamesArray = null;

        commaSepTableNames = removeSingleQuotes(commaSepTableNames);
        List<MigrationObject> mOL = MigrationToolkit.getInstance().getFilteredMigrationObjects(MigrationObject.Status.SUCCESS);

        if (MigrationToolkit.isTruncateBeforeLoad()) {
            String[] identifierNamesList = commaSepTableNames.split(",");
            StringBuilder sb = new StringBuilder();
            for (String identifierName: identifierNamesList) {
                if (MigrationToolkit.isUseOraCase()) {
                    sb.append(identifierName).append(",");
                } else
                    sb.append(Utility.removeEnclosingSingleQuotes(identifierName)).append(",");
            }
            String finalIdentifierNames = sb.toString().trim();
            // The loop leaves a trailing comma: "A,B," becomes "A,B".
            if (finalIdentifierNames.endsWith(","))
                finalIdentifierNames = finalIdentifierNames.substring(0, finalIdentifierNames.length() - 1);
            commaSepTableNames = finalIdentifierNames;

            // The names to visit are fixed here, so names that appendChildTableNames adds during
            // the loop are not visited themselves.
            List<String> tableNames = Arrays.asList(commaSepTableNames.split(","));
            for (String tableName: tableNames) {
                Table table = null;
                try {
                    // For a PG-family target without ora case, single quotes are stripped before
                    // the lookup.
                    if (MigrationToolkit.isTruncateBeforeLoad() && !MigrationToolkit.isUseOraCase() && MigrationToolkit.getInstance().getTargetDBType().isPGFamily())
                        tableName = Utility.removeEnclosingSingleQuotes(tableName);
                    table = getTable(tableName);
                    // Element 0 carries the growing list into the next call. The array from the
                    // last call is what this method goes on to quote and return.
                    commaSepTableNamesArray = appendChildTableNames(table, commaSepTableNames);
                    commaSepTableNames = commaSepTableNamesArray[0];
                } catch (SQLException throwables) {
                    // A failed lookup is printed and skipped, and the list built so far is kept.
                    throwables.printStackTrace();
                }
            }
        } else {
            for (MigrationObject mo : mOL)
            {
                if (mo.getDBObject() instanceof Table)
                {
                    Table table = (Table) mo.getDBObject();
                    commaSepTableNamesArray = appendChildTableNames(table,commaSepTableNames);
                    commaSepTableNames = commaSepTableNamesArray[0];
                }
            }
        }

        // This is still null when no table was visited, for example when there are no successfully
        // migrated Table objects. The input list is then returned as a single element.
        if (commaSepTableNamesArray == null){
            commaSepTableNamesArray = new String[1];
            commaSepTableNamesArray[0] = commaSepTableNames;
        }

        for (int i = 0; i < commaSepTableNamesArray.length; i++) {
            commaSepTableNamesArray[i] = Utility.encloseIdentifiersWithSingleQuotes(commaSepTableNamesArray[i]);
        }

        // Oracle allows at most 1000 expressions in a list
        if (commaSepTableNamesArray.length == 1 && commaSepTableNamesArray[0].split(",").length > 999) {
            commaSepTableNamesArray = splitListInToOraMaxExpressionLists(commaSepTableNamesArray[0].split(","));
        }
        return commaSepTableNamesArray;
    }

    @Override
    public String[] appendChildTableNames(Table table, String commaSepTableNames)
    {
        String[] commaSepTableNamesArray = null;

        // Double quotes are removed from the whole list before any name is compared.
        commaSepTableNames = commaSepTableNames.replaceAll("\"", "");

        if (table != null && table.isPartitioned()) {
            // The list holds no double quotes, so the name is unwrapped before comparing. Because
            // && binds tighter than ||, the second test applies only with both ora case and
            // truncate before load.
            if (Arrays.asList(commaSepTableNames.split(",")).contains(Utility.removeEnclosingQuotes(Utility.removeEnclosingQuotes(table.getName())))
                || MigrationToolkit.isUseOraCase() && MigrationToolkit.isTruncateBeforeLoad() && Arrays.asList(commaSepTableNames.split(",")).contains(Utility.removeEnclosingQuotes(table.getName()))) {
                MigrationToolkit mtk = MigrationToolkit.getInstance();
                // Declarative partitioning is used when either side is PG family at version 10 or
                // later. Otherwise child tables are found through inheritance.
                if ((
                        mtk.getSourceDBType().isPGFamily() && mtk.getSourceMD().getDBServerMajorMinorVersion() >= 10.0f)
                        || (mtk.getTargetDBType().isPGFamily() && mtk.getTargetMD().getDBServerMajorMinorVersion() >= 10.0f)) {
                    // Every path other than this one returns a single-element array.
                    if (mtk.getSourceDBType() == MTKConstants.DATABASE_TYPE.ORACLE && !MigrationToolkit.isTruncateBeforeLoad()) {
                        commaSepTableNamesArray = appendDeclarativePartitionedTableNamesFromOracleMD(table, commaSepTableNames);
                    }
                    else {
                        if (!MigrationToolkit.isTruncateBeforeLoad() && mtk.getSourceMD().getDBServerMajorMinorVersion() < 10.0f) {
                            commaSepTableNames = appendInheritanceBasedPartitionedTableNames(table, commaSepTableNames);
                            commaSepTableNamesArray = new String[1];
                            commaSepTableNamesArray[0] = commaSepTableNames;
                        } else {
                            commaSepTableNames = appendDeclarativePartitionedTableNames(table, commaSepTableNames);
                            commaSepTableNamesArray = new String[1];
                            commaSepTableNamesArray[0] = commaSepTableNames;
                        }
                    }
                } else {
                    commaSepTableNames = appendInheritanceBasedPartitionedTableNames(table, commaSepTableNames);
                    commaSepTableNamesArray = new String[1];
                    commaSepTableNamesArray[0] = commaSepTableNames;
                }
            }
            else {
                commaSepTableNamesArray = new String[1];
                commaSepTableNamesArray[0] = commaSepTableNames;
            }
        } else {
            commaSepTableNamesArray = new String[1];
            commaSepTableNamesArray[0] = commaSepTableNames;
        }

        return commaSepTableNamesArray;
    }

    @Override
    protected void getObjectTypes() throws SQLException
    {
        writeLog("Getting Object Type Definitions...");
        ResultSet rs = null;

        String objTypeName = null;
        LinkedHashMap<ObjectType, String> typesMap = new LinkedHashMap<>();
        String lastObjTypeName = null;
        StringBuilder lastTypeBody = new StringBuilder();
        String lastTypeCode = null;

        try
        {
            getObjectTypes.setString(1, schema.getName());
            getObjectTypes.setString(2, schema.getName());
            getObjectTypes.setString(3, schema.getName());
            getObjectTypes.setString(4, schema.getName());

            rs = getObjectTypes.executeQuery();

            ObjectType objType = null;
            boolean isAlter = false;
            boolean isType = false;
            while (rs.next())
            {
                objTypeName = rs.getString("name");
                String typeBody = rs.getString("text");
                String typeCode = rs.getString("typecode");

                // The first row only seeds the accumulators.
                if (lastObjTypeName == null) {
                    lastTypeBody.append(typeBody);
                    lastObjTypeName = objTypeName;
                    lastTypeCode = typeCode;
                } else {
                    if (objTypeName.equals(lastObjTypeName)) {
                        // Rows of one name are lines of its source. Within a name, a line starting
                        // with TYPE or ALTER TYPE (unless the line before started an ALTER entry)
                        // or with ALTER starts a new entry, and the text gathered so far is stored
                        // as its own entry. Any other line is appended. String.matches must match
                        // the whole line, and the trailing \s* lets a final newline through.
                        isType = typeBody.toUpperCase().matches("\\s*(ALTER\\s+)?TYPE\\s+.*\\s*") && !isAlter;
                        if (!isType)
                            isAlter = typeBody.toUpperCase().matches("\\s*ALTER\\s+.*\\s*");

                        if (isAlter || isType)
                        {
                            objType = new ObjectType(lastObjTypeName);
                            objType.setDetails(schema,lastTypeCode);
                            typesMap.put (objType, lastTypeBody.toString());
                            lastObjTypeName = objTypeName;
                            lastTypeBody = new StringBuilder();
                            lastTypeBody.append(typeBody);
                            lastTypeCode = typeCode;
                        } else {
                            lastTypeBody.append(typeBody);
                        }
                    } else {
                        // A new name resets the ALTER flag and flushes the previous name's text.
                        isAlter = false;
                        objType = new ObjectType(lastObjTypeName);
                        objType.setDetails(schema,lastTypeCode);
                        typesMap.put (objType, lastTypeBody.toString());
                        lastObjTypeName = objTypeName;
                        lastTypeBody = new StringBuilder();
                        lastTypeBody.append(typeBody);
                        lastTypeCode = typeCode;
                    }
                }
            }

            // The last group is flushed here. An empty result adds no types.
            if (lastObjTypeName != null) {
                objType = new ObjectType(lastObjTypeName);
                objType.setDetails(schema,lastTypeCode);
                typesMap.put(objType,lastTypeBody.toString());
            }

            ObjectType lastObjType = null;

            objTypeName = null;
            for (Map.Entry<ObjectType, String> pair : typesMap.entrySet())
            {
                objType = pair.getKey();
                String typeBody = pair.getValue();
                objTypeName = objType.getName();

                // Only entries starting with TYPE get CREATE OR REPLACE. ALTER entries keep their
                // text.
                if (typeBody.trim().toUpperCase().startsWith("TYPE ")) {
                    // Prefix the body with "CREATE OR REPLACE" and strip
                    // a FORCE keyword that follows the TYPE keyword.
                    String typeBodyUpper = typeBody.toUpperCase();
                    char[] tokens = typeBodyUpper.toCharArray();
                    for (int i = 0; i < tokens.length; ++i) {
                        // Quotes and comment starters are passed to the Parser helpers, which
                        // return the index to resume at. Scanning stops at the first "(" or after
                        // FORCE is removed.
                        switch (tokens[i]) {
                            case '"':
                                i = Parser.parseDoubleQuotes(tokens, i);
                                break;

                            case '\'':
                                i = Parser.parseSingleQuotes(tokens, i, true);
                                break;

                            case '-':
                                i = Parser.parseLineComment(tokens, i);
                                break;

                            case '/':
                                i = Parser.parseBlockComment(tokens, i);
                                break;

                            case 'F':
                                // FORCE must be preceded by whitespace.
                                if (i > 0 && !Character.isWhitespace(tokens[i - 1]))
                                    break;
                                // FORCE must be followed by at least one character.
                                if (tokens.length <= i + 5)
                                    break;
                                // Positions found in the upper-cased copy are used to cut the
                                // original body, so both must have the same length. Only the first
                                // FORCE is removed and the whitespace around it stays: "TYPE T
                                // FORCE AS OBJECT" becomes "TYPE T  AS OBJECT".
                                if ("FORCE".equals(typeBodyUpper.substring(i, i + 5)) && Character.isWhitespace(tokens[i + 5])) {
                                    typeBody = typeBody.substring(0, i) + typeBody.substring(i + 5);
                                    i = tokens.length;
                                }
                                break;

                            case '(':
                                // FORCE must precede the left-paren so stop processing now.
                                i = tokens.length;
                                break;
                        }
                    }
                    typeBody = "CREATE OR REPLACE " + typeBody;
                }

                // With ora case, every occurrence of the name is quoted unless its quoted form
                // already appears. Otherwise, quotes are removed only when the name is all upper
                // case.
                if (MigrationToolkit.isUseOraCase()) {
                    if (!typeBody.contains("\"" + objTypeName + "\"")) {
                        typeBody = typeBody.replace(objTypeName, "\"" + objTypeName + "\"");
                    }
                } else {
                    if (typeBody.contains("\"" + objTypeName + "\"")) {
                        if (objTypeName.toUpperCase().equals(objTypeName))
                            typeBody = typeBody.replace("\"" + objTypeName + "\"", objTypeName);
                    }
                }

                // Lower-case quoted identifiers that are keywords
                Pattern p = Pattern.compile("\"([^\"]*)\"");
                Matcher m = p.matcher(typeBody);
                // The matcher scans the body as it was before any replacement, and String.replace
                // lowers every occurrence of the keyword text, quoted or not.
                while (m.find()) {
                    String indentifier = m.group(1);
                    if (Keywords.isKeyword(indentifier))
                        typeBody = typeBody.replace(indentifier, indentifier.toLowerCase());
                }

                // Only lower-case int with a length is trimmed, including inside longer names:
                // "int(10)" becomes "int" and "bigint(8)" becomes "bigint".
                typeBody = typeBody.replaceAll("int\\([0-9]+\\)", "int");

                // An object type may appear more than once; add it only once.
                if (lastObjType == null || lastObjType.getName().compareTo(objTypeName)!=0) {
                    lastObjType = objType;
                    lastObjType.setBody(typeBody);
                    schema.addObjectType(lastObjType);
                }

                // Apply the attribute length from MODIFY ATTRIBUTE to the type body
                if (typeBody.toUpperCase().contains("MODIFY ATTRIBUTE")) {
                    int index = typeBody.toUpperCase().indexOf("CASCADE");
                    if (index == -1) {
                        index = typeBody.length();
                    }
                    String attribute = typeBody.substring(typeBody.toUpperCase().indexOf("ATTRIBUTE") + "ATTRIBUTE".length(), index);
                    String attributeWithOutLength = attribute.substring(0, attribute.indexOf("("));
                    lastObjType.replaceBody(lastObjType.getBody().replaceFirst(attributeWithOutLength + "\\([0-9]+\\)", attribute));
                }
            }
        }
        finally
        {
            MTKConnection.closeResultSet(rs);
        }
    }

    @Override
    protected String getTablesObjectTypeNames() throws SQLException
    {
        writeLog("Getting Tables Object Type Names...");
        ResultSet rs = null;
        StringBuilder sb = new StringBuilder();

        try
        {
            getTablesObjectTypeNames.setString(1, schema.getName());
            getTablesObjectTypeNames.setString(2, schema.getName());
            rs = getTablesObjectTypeNames.executeQuery();

            String objTypeName = null;
            // Rows A and B give "'A','B'", and no rows give an empty string.
            if (rs.next()) {
                objTypeName = "'" + rs.getString("data_type") + "'";
                sb.append(objTypeName);
                while (rs.next()) {
                    objTypeName = rs.getString("data_type");
                    sb.append(",'").append(objTypeName).append("'");
                }
            }
        }

        finally
        {
            MTKConnection.closeResultSet(rs);
        }

        return sb.toString();
    }

    @Override
    public boolean supportsSynonyms()
    {
        return false;
    }

    @Override
    public String getVersion() throws SQLException
    {
        return "";
    }

    @Override
    public boolean isCaseSensitive(String identifierName, MTKConstants.ObjectTypes identifierSchemaType)
    {
        // With ora case, every name counts as case sensitive and gets quoted. Otherwise null gives
        // false, while any name with lower-case letters or that is not a valid Oracle identifier
        // gives true, e.g. "Emp". An all-upper-case valid name such as "EMP" gives true only when
        // it fails the EDB identifier check.
        if (MigrationToolkit.isUseOraCase()) {
            return true;
        } else {
            if (identifierName == null)
                return false;

            if (identifierName.equals(identifierName.toUpperCase())) {
                if (Utility.isValidOracleIdentifier(identifierName)) {
                    if (MigrationToolkit.escapeKeywords)
                        return !Utility.isValidEDBIdentifier(identifierName, identifierSchemaType);
                    else
                        return !Utility.hasValidEDBIdentifierPattern(identifierName);
                } else {
                    // Not a valid Oracle identifier, so it needs quoting.
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    public void executeScript(String sql) throws MTKException {
        Statement stmt = null;

        try {
            // An empty script creates no statement.
            if(sql.compareTo("") != 0) {
                stmt = dbConn.createStatement();
                // String.split drops trailing empty strings, so a script ending in "\n;" runs no
                // empty statement. A leading delimiter still yields an empty first statement. The
                // first failing statement stops the rest and is rethrown as MTKException.
                String[] arrSQL = sql.split(SQL_STATEMENT_DELIMITER);
                for(String strSQL : arrSQL) {
                    stmt.execute(strSQL);
                }
            }
        }
        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            MTKConnection.closeStatement(stmt);
        }
    }

    /**
     * The schema's constraint list is used as scratch space and cleared before and after, so
     * constraints loaded earlier are lost. The table name is unwrapped for the single-quoted
     * lookup, then quoted again for ALTER only if needed. A failing ALTER leaves the constraints
     * handled before it disabled.
     */
    @Override
    public void disableTableConsts(Table table) throws MTKException {
        Constraint constraint = null;
        String tableName, constName;

        try {
            schema.clearConstraintsList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());

            getConstraints("'" + tableName + "'", false);

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for(int i = 0; i < schema.getConstraints().size(); i++) {
                constraint = schema.getConstraints().get(i);
                constName = constraint.getName();

                // Constraint names are checked with the TABLE object type rules.
                if (isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE))
                    constName = "\"" + constName + "\"";

                // CASCADE also disables constraints that depend on this one.
                executeScript("ALTER TABLE " + tableName + " DISABLE CONSTRAINT " + constName + " CASCADE");
            }
        }

        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearConstraintsList();
        }
    }

    /**
     * The schema's index list is used as scratch space in the same way, and every index of the
     * table is marked UNUSABLE.
     */
    @Override
    public void disableTableIndexesDefs(Table table) throws MTKException {
        Index index = null;
        String tableName, indexName;

        try {
            schema.clearIndexesList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());

            getIndexes("'" + tableName + "'");

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for(int i = 0; i < schema.getIndexes().size(); i++) {
                index = schema.getIndexes().get(i);
                indexName = index.getName();

                if (isCaseSensitive(indexName, MTKConstants.ObjectTypes.TABLE))
                    indexName = "\"" + indexName + "\"";

                executeScript("ALTER INDEX " + indexName + " UNUSABLE");
            }
        }

        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearIndexesList();
        }
    }

    @Override
    public void disableTableConstsAndIndexes(Table table) throws MTKException {
        // Constraints are handled first. If that throws, no index is touched.
        disableTableConsts(table);
        disableTableIndexesDefs(table);
    }

    @Override
    public void enableTableConsts(Table table) throws MTKException {
        Constraint constraint = null;
        String tableName, constName;

        try {
            schema.clearConstraintsList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
            getConstraints("'" + tableName + "'", false);

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for (int i = 0; i < schema.getConstraints().size(); i++) {
                constraint = schema.getConstraints().get(i);
                constName = constraint.getName();

                if (isCaseSensitive(constName, MTKConstants.ObjectTypes.TABLE))
                    constName = "\"" + constName + "\"";

                executeScript("ALTER TABLE " + tableName + " ENABLE CONSTRAINT " + constName);
            }
        }

        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearConstraintsList();
        }
    }

    /***
     * Rebuilds the indexes of the passed table.
     * @param table
     * @throws MTKException
     ***/
    @Override
    public void enableTableIndexesDefs(Table table) throws MTKException {
        Index index = null;
        String tableName, indexName;

        try {
            schema.clearIndexesList();
            tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
            getIndexes("'" + tableName + "'");

            if (isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE))
                tableName = "\"" + tableName + "\"";

            for(int i = 0; i < schema.getIndexes().size(); i++) {
                index = schema.getIndexes().get(i);
                indexName = index.getName();

                if (isCaseSensitive(indexName, MTKConstants.ObjectTypes.TABLE))
                    indexName = "\"" + indexName + "\"";

                // Every index of the table is rebuilt, not only those marked unusable.
                executeScript("ALTER INDEX " + indexName + " REBUILD");
            }
        }
        catch (SQLException se) {
            throw new MTKException(se);
        } finally {
            schema.clearIndexesList();
        }
    }
}
