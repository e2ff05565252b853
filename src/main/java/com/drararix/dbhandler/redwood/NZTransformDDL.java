/*
 * Builds the column definition line, in place of the parent's version, in a fixed order: quoted or
 * bare name, type, size suffix, default clause, then NOT NULL. The type comes from a custom type
 * in the property file when one exists; otherwise from fixed mappings, and for varchar columns
 * from the source database's NLS_CHARACTERSET. Unlike the parent's version there is no identity or
 * virtual-column branch, and every default clause is written after DEFAULT.
 */
package com.drararix.dbhandler.redwood;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKMetaData;
import com.drararix.schema.metadata.Column;

import java.sql.SQLException;

/**
 * Transformation from Nz to EDB Advanced Server.
 */
public class NZTransformDDL extends EDBTransformDDL {

    /**
     * Construct EDB transform.
     *
     * @param sourceMD source database
     * @param targetMD target database
     */
    public NZTransformDDL(MTKMetaData sourceMD,
                          MTKMetaData targetMD) {
        super(sourceMD, targetMD);
    }

    /**
     * Get a line for a column with its properties
     *
     * @param column Column object
     * @return Column line
     */
    @Override
    protected String getColumnLine(Column column) {
        String columnLine = "";

        // For example, a case-insensitive name ORDER#ID becomes "order#id", while a name without
        // '#' is written unquoted and unchanged.
        String colName = column.getName();
        //If the source column is case insensitive, we will quote it in target.
        if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
            colName = "\"" + colName.toLowerCase() + "\"";

        // No space follows the name here; each type branch below adds its own leading space.
        columnLine += getIndent() + colName;

        // A custom type skips the size suffix logic entirely, so it must carry any length or
        // precision itself.
        String customType;
        //Check for custom data type from the propery file
        if ((customType = super.getCustomColType(column.getTableName(),
                column.getName())) != null)
            columnLine += " " + customType;
        else {
            //ROWID handling
            if (column.isRowID())
                columnLine += " VARCHAR";
            else if (column.isInterval()) {
                columnLine += " INTERVAL";
            } else if (column.isTimeStamp()) {
                columnLine += " TIMESTAMP";
            } else if (column.getDataTypeString().equalsIgnoreCase("NUMBER")) {
                columnLine += " NUMERIC";
            } else if (column.getDataTypeString().equalsIgnoreCase("NCHAR")) {
                columnLine += " NCHAR";
            } else if (column.getDataTypeString().equalsIgnoreCase("NVARCHAR2")) {
                columnLine += " NVARCHAR";
            } else if (column.isVarchar()) {
                try {
                    String dataTypeStr = column.getDataTypeString();
                    // The character set is read from the source connection once per varchar
                    // column; a failed read lands in the catch below, which keeps the source type
                    // name.
                    String nlsCharacterSet = MigrationToolkit.getInstance().getSrcConn().getDBServerParamValue("NLS_CHARACTERSET");
                    //Single byte (or unknown) NLS_CHARACTERSET values keep non-national types
                    if (nlsCharacterSet == null
                            || nlsCharacterSet.equalsIgnoreCase("WE8ISO8859P15")
                            || nlsCharacterSet.equalsIgnoreCase("US7ASCII")) {
                        if (dataTypeStr.equalsIgnoreCase("VARCHAR2"))
                            columnLine += " VARCHAR";
                        else
                            columnLine += " " + dataTypeStr;
                    } else {
                        // Any other character set maps VARCHAR2 and CHAR to national types, so a
                        // VARCHAR2(20) column becomes NVARCHAR(20).
                        if (dataTypeStr.equalsIgnoreCase("VARCHAR2")) {
                            columnLine += " NVARCHAR";
                        } else if (dataTypeStr.equalsIgnoreCase("CHAR")) {
                            columnLine += " NCHAR";
                        } else {
                            columnLine += " " + dataTypeStr;
                        }
                    }
                } catch (SQLException sqle) {
                    Utility.getLogger().warn(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + "NLS_CHARACTERSET value could not be found. Reason: " + sqle.getMessage());
                    // Falling back to the source type name lets the migration continue with an
                    // unmapped type instead of failing the whole table.
                    columnLine += " " + column.getDataTypeString();
                }
            } else {
                columnLine += " " + column.getDataTypeString();
            }

            // Handle varchar's
            if (column.getDataType() == Column.DataType.VARCHAR ||
                    column.getDataType() == Column.DataType.NVARCHAR)
                columnLine += "(" + column.getLength() + ")";

            // Handle Numerics
            if (column.getDataType() == Column.DataType.INTEGER ||
                    column.getDataType() == Column.DataType.NUMERIC) {
                // The suffix is chosen from getDataType, not from the text written above, so the
                // mapped name and suffix are decided separately.
                if (column.getPrecision() > 0) {
                    // For example, precision 10 with scale 2 gives "(10,2)", precision 10 with
                    // scale 0 gives "(10)", and precision 0 gives no suffix unless the branch
                    // below applies.
                    columnLine += "(" + column.getPrecision();
                    if (column.getScale() > 0)
                        columnLine += "," + column.getScale();
                    columnLine += ")";
                } else if (column.getDataTypeString().equalsIgnoreCase("NUMBER") && column.getScale() > 0) {
                    // NUMBER(*,s) keeps its scale; a NUMBER without precision or scale stays
                    // NUMERIC, which keeps every fractional digit.
                    columnLine += "(38," + column.getScale() + ")";
                }
            }
        }

        //Default clause handling
        if (!MigrationToolkit.skipColDefaultClause() && column.getDefaultClause() != null) {
            // The default clause is copied verbatim, so its text must already be valid in the
            // target database.
            columnLine += " DEFAULT " + column.getDefaultClause();
        }
        if (!column.isNullable()) {
            columnLine += " NOT NULL";
        }
        return columnLine;
    }
}
