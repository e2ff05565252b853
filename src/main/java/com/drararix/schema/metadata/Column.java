/*
 * Holds one table column's metadata for a migration and sorts its source type string into a
 * DataType. After construction, addDetail must be called. It stores length, precision, scale,
 * nullability and comments, and rewrites the default clause and type string for the source and
 * target databases that it reads from the MigrationToolkit singleton. It then runs the type
 * predicates in a fixed order to pick the DataType and sets the buffer storage size. The type
 * predicates test the rewritten type string, and getDataTypeString may also zero length, precision
 * and scale as a side effect.
 */
package com.drararix.schema.metadata;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConstants.DATABASE_TYPE;

/**
 * The parent is the owning Table, so getFullName gives schema.table.column. Without a table,
 * schema and parent are null and getFullName gives the bare name.
 */
public class Column extends DBObject {

    // enumeration type of all data types
    public enum DataType {
        /**
         * These are the classes addDetail chooses from; a column rewritten to serial or bigserial
         * is classed INTEGER there.
         */
        VARCHAR, NVARCHAR, INTEGER, NUMERIC, FLOAT, DATE, TIME, TIMESTAMP, TEXT, BYTEA, ROWID, INTERVAL, BIT, BOOLEAN, MONEY,
        XML, ARRAY, GEOMETRIC, BITSTRING, NETWORKADDRESS, OID, NAME, USERDEFINED, GUID, BINARY_FLOAT, OTHER,
        JSON, JSONB, LSN, RANGE_TYPES, TS_TYPES, SERIAL, SMALLSERIAL, BIGSERIAL
    };

    /**
     * How the column gets its value: a regular column, a virtual (generated, computed) column
     * whose expression is the default clause, or an identity column generated always or by
     * default.
     */
    public enum ColumnType {
        REGULAR, VIRTUAL, IDENTITY_ALWAYS, IDENTITY_DEFAULT
    }

    private String columnName = null;   // name of the column

    /**
     * Starts as the source type string and takes addDetail's rewrites. The type predicates read
     * it, so they need addDetail to have run first.
     */
    private String dataTypeStr = null; // data type of the column

    private String baseDataTypeStr = null;  // base data type of the column as supported by the driver

    /**
     * Alternate type string. When set, addDetail uses it as the type string for ARRAY, interval
     * and bit columns, and getDataTypeString may return it instead.
     */
    private String exDataType = null;

    private int dataLength = 0; // data length of the column, if it is string

    private int dataPrecision = 0; // precision of the column, if it is numeric

    private int dataScale = 0; // scale of the column, if it is numeric

    private boolean nullable = false; // is this column nullable?

    private DataType dataType = null; // type of this column

    private boolean caseSensitive = false; // is this column case sensitive

    private String defaultClause = null; // what is the default clause (if any) of this column

    private String comments = null; // what is the comments for this column

    private Table parentTable = null; // parent table of the column

    private int inhCount = 0;

    /**
     * Defaults to REGULAR and is changed only by the 10- and 11-argument addDetail forms and by
     * setColumnType.
     */
    private ColumnType columnType = ColumnType.REGULAR;

    /**
     * Type the column's values are converted to on the target, from the user's custom type
     * mapping; null when there is none.
     */
    private DataType targetDBCustomDataType = null;

    /**
     * Bytes reserved for one value when rows are buffered; set by addDetail from
     * getBufferStorageSize and grown when a longer value is met.
     */
    private int storageSize = 0;

    /**
     * True when the name is not case sensitive in the source but is a reserved word in the
     * target, so it is quoted only because of that.
     */
    private boolean columnNameIsReservedKeyword = false;

    public Column() {
    }

    public Column(String ColumnName) {
        this.columnName = ColumnName;
    }

    public Column(Table parentTable, String ColumnName) {
        this.parentTable = parentTable;
        this.columnName = ColumnName;
    }

    /**
     * Main entry point; the other two addDetail forms route through it, and the type predicates
     * and getters only make sense after it has run.
     */
    public void addDetail(String DataTypeStr, int DataLength, int DataPrecision,
            int DataScale, String Nullable, boolean caseSensitive, String defaultClause, String comments, String exDataType) {
        // Both strings start out equal. baseDataTypeStr keeps the source name, which the serial
        // and ARRAY tests read, while dataTypeStr takes the rewrites below.
        this.baseDataTypeStr = DataTypeStr;
        this.dataTypeStr = DataTypeStr;
        this.exDataType = exDataType;
        this.dataLength = DataLength;
        this.dataPrecision = DataPrecision;
        this.dataScale = DataScale;
        this.caseSensitive = caseSensitive;
        // For an EnterpriseDB source with an Oracle target, a date default is converted to Oracle
        // form when the converter returns non-null, else kept as given. Any other source with an
        // Oracle target keeps the clause unchanged.
        if (defaultClause != null) {
            if (MigrationToolkit.getInstance().getSourceDBType() == DATABASE_TYPE.ENTERPRISEDB && MigrationToolkit.getInstance().getTargetDBType() == DATABASE_TYPE.ORACLE) {
                String oracleDefaultClause = Utility.convertEDBDateDCtoOraDateDC(defaultClause);
                if (oracleDefaultClause != null) {
                    this.defaultClause = oracleDefaultClause;
                } else {
                    this.defaultClause = defaultClause;
                }
            } else if (MigrationToolkit.getInstance().getTargetDBType() == DATABASE_TYPE.ORACLE) {
                this.defaultClause = defaultClause;
            }

            // For non-Oracle targets, an INTEGER or BIGINT column whose default calls nextval on
            // the sequence named table_column_seq, with or without the schema prefix, becomes
            // serial or bigserial and its default is not stored.
            if (MigrationToolkit.getInstance().getTargetDBType() != DATABASE_TYPE.ORACLE) {
                if (this.baseDataTypeStr.equalsIgnoreCase("INTEGER")) {
                    // Example: table orders, column id, default nextval('orders_id_seq'::regclass)
                    // contains nextval('orders_id_seq', so the type string becomes serial. The
                    // match is case-sensitive and needs parentTable, which only the two-argument
                    // constructor sets.
                    if (parentTable != null && (defaultClause.contains("nextval('" + parentTable.getName() + "_" + this.columnName + "_seq'") || defaultClause.contains("nextval('" + parentTable.getSchema() + "." + parentTable.getName() + "_" + this.columnName + "_seq'"))) {
                        this.dataTypeStr = "serial";
                    } else {
                        this.defaultClause = defaultClause;
                    }
                } else if (this.baseDataTypeStr.equalsIgnoreCase("BIGINT")) {
                    if (parentTable != null && (defaultClause.contains("nextval('" + parentTable.getName() + "_" + this.columnName + "_seq'") || defaultClause.contains("nextval('" + parentTable.getSchema() + "." + parentTable.getName() + "_" + this.columnName + "_seq'"))) {
                        this.dataTypeStr = "bigserial";
                    } else {
                        this.defaultClause = defaultClause;
                    }
                } else {
                    this.defaultClause = defaultClause;
                }
            }
        } else {
            // A null default clause sets the field to null.
            this.defaultClause = defaultClause;
        }

        this.comments = comments;
        // Nullable must not be null. Y, YES or 1, in any case, mean nullable; any other value
        // means not null.
        if (Nullable.compareToIgnoreCase("Y") == 0
                || Nullable.compareToIgnoreCase("YES") == 0
                || Nullable.compareToIgnoreCase("1") == 0) {
            this.nullable = true;
        } else {
            this.nullable = false;
        }
        // Each test reads the current type string and the first match wins, so the order decides
        // the class. ARRAY takes its type string from exDataType, which may be null.
        if (this.baseDataTypeStr.equalsIgnoreCase("ARRAY")) {
            this.dataType = DataType.ARRAY;
            this.dataTypeStr = exDataType;
        } else if (isInterval()) {
            this.dataType = DataType.INTERVAL;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isBit()) {
            this.dataType = DataType.BIT;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isBitString()) {
            this.dataType = DataType.BITSTRING;
            if (exDataType != null) {
                this.dataTypeStr = exDataType;
            }
        } else if (isVarchar()) {
            this.dataType = DataType.VARCHAR;
        } else if (isNVarchar()) {
            this.dataType = DataType.NVARCHAR;

            // Dropping the first letter turns NVARCHAR2 into VARCHAR2 and NCHAR into CHAR, except
            // when the target is NPS.
            if (MigrationToolkit.getInstance().getTargetDBType() != DATABASE_TYPE.NPS) {
                dataTypeStr = dataTypeStr.substring(1, dataTypeStr.length());
            }
        } else if (isText()) {
            this.dataType = DataType.TEXT;

            // The base string is tested, so an NCLOB stays classed TEXT but is written as CLOB.
            if (this.baseDataTypeStr.toUpperCase().startsWith("NCLOB")) {
                dataTypeStr = "CLOB";
            }
        } else if (isDate()) {
            this.dataType = DataType.DATE;
        } else if (isNumeric()) {
            // Float comes first: FLOAT(24), REAL, DOUBLE, DECIMAL and BINARY_DOUBLE are FLOAT
            // whatever the scale, then BINARY_FLOAT is tried. Any other numeric is INTEGER when
            // its scale is 0 or it is SMALLINT or TINYINT, so NUMBER with scale 0 is INTEGER and
            // NUMBER with scale 2 is NUMERIC.
            if (isFloat()) {
                this.dataType = DataType.FLOAT;
            } else if (isBinaryFloat()) {
                this.dataType = DataType.BINARY_FLOAT;
            } else if (isInteger()) {
                this.dataType = DataType.INTEGER;
            } else {
                this.dataType = DataType.NUMERIC;
            }
        } else if (isTime()) {
            this.dataType = DataType.TIME;
        } else if (isTimeStamp()) {
            this.dataType = DataType.TIMESTAMP;
            // From SQL Server to PostgreSQL only the exact name DATETIME is renamed; DATETIME2 and
            // DATETIMEOFFSET keep their names but are still classed TIMESTAMP.
            if (MigrationToolkit.getInstance().getSourceDBType() == DATABASE_TYPE.SQLSERVER && MigrationToolkit.getInstance().getTargetDBType() == DATABASE_TYPE.POSTGRESQL) {
                if (dataTypeStr.compareToIgnoreCase("DATETIME") == 0) {
                    dataTypeStr = "TIMESTAMP";
                }
            }
        } else if (isLargeObject()) {
            this.dataType = DataType.BYTEA;
        } else if (isRowID()) {
            this.dataType = DataType.ROWID;
        } else if (isBoolean()) {
            this.dataType = DataType.BOOLEAN;
        } else if (isMoney()) {
            this.dataType = DataType.MONEY;
        } else if (isXML()) {
            this.dataType = DataType.XML;
        } else if (isGeometric()) {
            this.dataType = DataType.GEOMETRIC;
        } else if (isNetworkAddress()) {
            this.dataType = DataType.NETWORKADDRESS;
        } else if (isOID()) {
            this.dataType = DataType.OID;
        } else if (isNAME()) {
            this.dataType = DataType.NAME;
        } else if (isUserDefined()) {
            this.dataType = DataType.USERDEFINED;
        } else if (isGUID()) {
            this.dataType = DataType.GUID;
        } else if (dataTypeStr.equalsIgnoreCase("JSON")) {
            this.dataType = DataType.JSON;
        } else if (dataTypeStr.equalsIgnoreCase("JSONB")) {
            this.dataType = DataType.JSONB;
        } else if (dataTypeStr.equalsIgnoreCase("PG_LSN")) {
            this.dataType = DataType.LSN;
        } else if (isRangeType()) {
            this.dataType = DataType.RANGE_TYPES;
        } else if (dataTypeStr.equalsIgnoreCase("TSVECTOR") || dataTypeStr.equalsIgnoreCase("TSQUERY")) {
            this.dataType = DataType.TS_TYPES;
        } else {
            this.dataType = DataType.OTHER;
        }
        // An ARRAY column without an element type has no type string to size it by.
        this.storageSize = dataTypeStr != null ? getBufferStorageSize() : dataLength;
    }

    /**
     * The 9-argument form plus the column type. Example: a virtual column passes its expression
     * as the default clause and ColumnType.VIRTUAL. A null column type means REGULAR.
     */
    public void addDetail(String DataTypeStr, int DataLength, int DataPrecision, int DataScale, String Nullable,
            boolean caseSensitive, String defaultClause, String comments, String exDataType, ColumnType columnType) {
        this.columnType = columnType != null ? columnType : ColumnType.REGULAR;
        addDetail(DataTypeStr, DataLength, DataPrecision, DataScale, Nullable, caseSensitive, defaultClause, comments,
                exDataType);
    }

    /**
     * The 10-argument form plus the base type: the element type of a collection, or the system
     * type under a user-defined alias type. The classification still follows DataTypeStr; the
     * base type is what getBaseDataTypeStr returns. A null base type keeps DataTypeStr.
     */
    public void addDetail(String DataTypeStr, String baseDataTypeStr, int DataLength, int DataPrecision,
            int DataScale, String Nullable, boolean caseSensitive, String defaultClause, String comments,
            String exDataType, ColumnType columnType) {
        addDetail(DataTypeStr, DataLength, DataPrecision, DataScale, Nullable, caseSensitive, defaultClause, comments,
                exDataType, columnType);
        // This runs after the 10-argument call, which resets baseDataTypeStr to DataTypeStr, so
        // the override survives. The serial check inside that call has still used DataTypeStr.
        if (baseDataTypeStr != null) {
            this.baseDataTypeStr = baseDataTypeStr;
        }
    }

    /**
     * True for the built-in PostgreSQL range and multirange types, e.g. int4range, tstzrange.
     */
    private boolean isRangeType() {
        String type = dataTypeStr.toLowerCase();
        return type.equals("int4range") || type.equals("int8range") || type.equals("numrange")
                || type.equals("tsrange") || type.equals("tstzrange") || type.equals("daterange")
                || type.equals("int4multirange") || type.equals("int8multirange") || type.equals("nummultirange")
                || type.equals("tsmultirange") || type.equals("tstzmultirange") || type.equals("datemultirange");
    }

    @Override
    public String getName() {
        return columnName;
    }

    public String getDataTypeString() {
        if (exDataType != null) {
            // If the alternate string does not begin with the base string (a case-sensitive test),
            // or the base is RAW, the alternate is taken as a complete type. Length, precision and
            // scale are then zeroed on the column and stay zero for later getters. Example: base
            // NUMBER with alternate NUMBER(10,2) returns the type string instead.
            if (!exDataType.startsWith(baseDataTypeStr) || baseDataTypeStr.equalsIgnoreCase("RAW")) {
                dataScale = 0;
                dataPrecision = 0;
                dataLength = 0;
                return exDataType;
            } else {
                return dataTypeStr;
            }
        } else {
            return dataTypeStr;
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getLength() {
        return dataLength;
    }

    public int getPrecision() {
        return dataPrecision;
    }

    public int getScale() {
        return dataScale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isBit() {
        // A PostgreSQL or EnterpriseDB source never yields BIT here, which sends its BIT to
        // isBitString in addDetail.
        if (MigrationToolkit.getInstance().getSourceDBType() == DATABASE_TYPE.POSTGRESQL || MigrationToolkit.getInstance().getSourceDBType() == DATABASE_TYPE.ENTERPRISEDB) {
            return false;
        }
        if (dataTypeStr.equalsIgnoreCase("BIT")) {
            return true;
        }
        return false;
    }

    public boolean isVarchar() {
        if (dataTypeStr.compareToIgnoreCase("VARCHAR2") == 0
                || dataTypeStr.compareToIgnoreCase("VARCHAR") == 0
                || dataTypeStr.compareToIgnoreCase("CHAR") == 0
                || dataTypeStr.equalsIgnoreCase("CHARACTER")
                || dataTypeStr.equalsIgnoreCase("CHARACTER VARYING")) {
            return true;
        }
        return false;
    }

    public boolean isNVarchar() {
        if (dataTypeStr.compareToIgnoreCase("NVARCHAR2") == 0
                || dataTypeStr.compareToIgnoreCase("NCHAR") == 0) {
            return true;
        }
        return false;
    }

    public boolean isText() {
        if (dataTypeStr.compareToIgnoreCase("LONG") == 0
                || dataTypeStr.compareToIgnoreCase("LONG VARCHAR") == 0
                || dataTypeStr.compareToIgnoreCase("CLOB") == 0
                || dataTypeStr.compareToIgnoreCase("NCLOB") == 0
                || dataTypeStr.equalsIgnoreCase("TEXT")) {
            return true;
        }
        return false;
    }

    public boolean isNumeric() {
        if (dataTypeStr.equalsIgnoreCase("NUMBER")
                || dataTypeStr.equalsIgnoreCase("NUMERIC")
                || dataTypeStr.toUpperCase().startsWith("FLOAT")
                || dataTypeStr.equalsIgnoreCase("DOUBLE")
                || dataTypeStr.equalsIgnoreCase("DECIMAL")
                || dataTypeStr.equalsIgnoreCase("INTEGER")
                || dataTypeStr.equalsIgnoreCase("INT")
                || dataTypeStr.equalsIgnoreCase("SMALLINT")
                || dataTypeStr.equalsIgnoreCase("BIT")
                || dataTypeStr.equalsIgnoreCase("TINYINT")
                || dataTypeStr.equalsIgnoreCase("MEDIUMINT")
                || dataTypeStr.equalsIgnoreCase("BIGINT")
                || dataTypeStr.equalsIgnoreCase("REAL")
                || dataTypeStr.equalsIgnoreCase("DOUBLE PRECISION")
                || dataTypeStr.equalsIgnoreCase("YEAR")
                || dataTypeStr.equalsIgnoreCase("SERIAL")
                || dataTypeStr.equalsIgnoreCase("BIGSERIAL")
                || dataTypeStr.equalsIgnoreCase("BINARY_DOUBLE")
                || dataTypeStr.equalsIgnoreCase("BINARY_FLOAT")) {
            return true;
        }
        return false;
    }

    public boolean isFloat() {
        if (dataTypeStr.toUpperCase().startsWith("FLOAT")
                || dataTypeStr.equalsIgnoreCase("DOUBLE PRECISION")
                || dataTypeStr.equalsIgnoreCase("REAL")
                || dataTypeStr.equalsIgnoreCase("DOUBLE")
                || dataTypeStr.equalsIgnoreCase("DECIMAL")
                || dataTypeStr.equalsIgnoreCase("BINARY_DOUBLE")) {
            return true;
        }

        return false;
    }

    public boolean isBinaryFloat() {
        if (dataTypeStr.equalsIgnoreCase("BINARY_FLOAT")) {
            return true;
        }

        return false;
    }

    public boolean isInteger() {
        // SMALLINT and TINYINT count whatever the scale; other numeric types count only when the
        // stored dataScale is 0.
        if (isNumeric() && (dataScale == 0 || isSmallint())) {
            return true;
        }

        return false;
    }

    public boolean isDate() {
        if (dataTypeStr.compareToIgnoreCase("DATE") == 0) {
            return true;
        }
        return false;
    }

    public boolean isTime() {
        if (dataTypeStr.compareToIgnoreCase("TIME") == 0
                || dataTypeStr.equalsIgnoreCase("TIME WITHOUT TIME ZONE")
                || dataTypeStr.equalsIgnoreCase("TIME WITH TIME ZONE")) {
            return true;
        }
        return false;
    }

    public boolean isTimeStamp() {
        if (dataTypeStr.equalsIgnoreCase("DATETIME")
                || dataTypeStr.equalsIgnoreCase("DATETIME2")
                || dataTypeStr.equalsIgnoreCase("DATETIMEOFFSET")) {
            return true;
        }
        // Matches any name whose first nine trimmed characters are TIMESTAMP, e.g. TIMESTAMP(6)
        // WITH TIME ZONE; the length test keeps substring from failing on shorter names.
        if (dataTypeStr != null && dataTypeStr.trim().length() >= 9) {
            String typeName = dataTypeStr.trim().substring(0, 9);
            if (typeName.compareToIgnoreCase("TIMESTAMP") == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isLargeObject() {
        if (dataTypeStr.compareToIgnoreCase("LONG RAW") == 0
                || dataTypeStr.compareToIgnoreCase("BLOB") == 0
                || dataTypeStr.compareToIgnoreCase("RAW") == 0
                || dataTypeStr.compareToIgnoreCase("BYTEA") == 0
                || dataTypeStr.compareToIgnoreCase("BINARY") == 0
                || dataTypeStr.compareToIgnoreCase("VARBINARY") == 0) {
            return true;
        }
        return false;
    }

    public boolean isRowID() {
        if (dataTypeStr.equalsIgnoreCase("ROWID")
                || dataTypeStr.equalsIgnoreCase("UROWID")) {
            return true;
        }
        return false;
    }

    public boolean isInterval() {
        // The prefix test covers qualified forms such as INTERVAL DAY(2) TO SECOND(6).
        if (dataTypeStr.equalsIgnoreCase("INTERVAL")
                || dataTypeStr.toUpperCase().startsWith("INTERVAL")) {
            return true;
        }
        return false;
    }

    public boolean isDecimal() {
        if (dataTypeStr.compareToIgnoreCase("DECIMAL") == 0) {
            return true;
        }
        return false;
    }

    public boolean isDouble() {
        // The prefix test also covers DOUBLE PRECISION.
        if (dataTypeStr.toUpperCase().startsWith("DOUBLE")
                || dataTypeStr.equalsIgnoreCase("BINARY_DOUBLE")) {
            return true;
        }
        return false;
    }

    public boolean isReal() {
        if (dataTypeStr.toUpperCase().startsWith("REAL")) {
            return true;
        }
        return false;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSmallint() {
        if (dataTypeStr.equalsIgnoreCase("SMALLINT")
                || dataTypeStr.equalsIgnoreCase("TINYINT")) {
            return true;
        }
        return false;
    }

    public boolean isBlob() {
        if (dataTypeStr.equalsIgnoreCase("BLOB")) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isLongRaw() {
        if (dataTypeStr.equalsIgnoreCase("LONG RAW")) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isClob() {
        if (dataTypeStr.equalsIgnoreCase("CLOB")) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isNClob() {
        if (dataTypeStr.equalsIgnoreCase("NCLOB")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Bytes per value in the row buffer: 38 for any numeric, 30 for date, time and timestamp, and
     * 1024 only for the exact names TEXT and XML. Every other type gets the declared length, which
     * may be 0.
     */
    public int getBufferStorageSize() {
        if (isNumeric()) {
            return 38; // maximum number of digits in any representation
        } else if (isDate() || isTime() || isTimeStamp()) {
            return 30; // space enough for standard datetime formats
        } else if (dataTypeStr.equalsIgnoreCase("TEXT") || dataTypeStr.equalsIgnoreCase("XML")) {
            return 1024;
        } else {
            return dataLength;
        }
    }

    /**
     * return the default clause (if any) for this column
     */
    public String getDefaultClause() {
        return defaultClause;
    }

    /**
     * return the comments (if any) for this column
     */
    public String getComments() {
        return comments;
    }

    public String getTableName() {
        // Null when the column was built without a parent table.
        return parentTable != null ? parentTable.getName() : null;
    }

    public void setCaseSensitive(boolean value) {
        caseSensitive = value;
    }

    public boolean isBigInt() {
        if (dataTypeStr.equalsIgnoreCase("BIGINT")) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public DBObject getParent() {
        return parentTable;
    }

    @Override
    public String getSchema() {
        if (parentTable != null) {
            return parentTable.getSchema();
        }
        return null;
    }

    public boolean isWholeNumberType() {
        // Exact names only, so NUMBER with scale 0 is not counted here even though isInteger
        // accepts it.
        return dataTypeStr.equalsIgnoreCase("INTEGER")
                || dataTypeStr.equalsIgnoreCase("BIGINT")
                || dataTypeStr.equalsIgnoreCase("SERIAL")
                || dataTypeStr.equalsIgnoreCase("BIGSERIAL")
                || isSmallint();
    }

    public boolean isBoolean() {
        if (dataTypeStr.equalsIgnoreCase("BOOLEAN")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMoney() {
        if (dataTypeStr.equalsIgnoreCase("MONEY") || dataTypeStr.equalsIgnoreCase("SMALLMONEY")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isXML() {
        if (dataTypeStr.equalsIgnoreCase("XML") || dataTypeStr.equalsIgnoreCase("XMLTYPE")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGeometric() {
        if (dataTypeStr.equalsIgnoreCase("POINT")
                || dataTypeStr.equalsIgnoreCase("LINE")
                || dataTypeStr.equalsIgnoreCase("LSEG")
                || dataTypeStr.equalsIgnoreCase("BOX")
                || dataTypeStr.equalsIgnoreCase("PATH")
                || dataTypeStr.equalsIgnoreCase("POLYGON")
                || dataTypeStr.equalsIgnoreCase("CIRCLE")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBitString() {
        if (dataTypeStr.equalsIgnoreCase("BIT VARYING")
                || dataTypeStr.equalsIgnoreCase("BIT")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNetworkAddress() {
        if (dataTypeStr.equalsIgnoreCase("CIDR")
                || dataTypeStr.equalsIgnoreCase("INET")
                || dataTypeStr.equalsIgnoreCase("MACADDR")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOID() {
        if (dataTypeStr.equalsIgnoreCase("OID")) {
            return true;
        }
        return false;
    }

    public boolean isNAME() {
        if (dataTypeStr.equalsIgnoreCase("NAME")) {
            return true;
        }
        return false;
    }

    public boolean isUserDefined() {
        if (dataTypeStr.equalsIgnoreCase("USER-DEFINED")) {
            return true;
        }
        return false;
    }

    public boolean isGUID() {
        if (dataTypeStr.equalsIgnoreCase("UUID")
                || dataTypeStr.equalsIgnoreCase("UNIQUEIDENTIFIER")) {
            return true;
        }
        return false;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public boolean isVirtualColumn() {
        return columnType == ColumnType.VIRTUAL;
    }

    public boolean isIdentityColumn() {
        return columnType == ColumnType.IDENTITY_ALWAYS || columnType == ColumnType.IDENTITY_DEFAULT;
    }

    /**
     * Returns the identity clause of an identity column, which the readers store as its default
     * clause, e.g. "GENERATED ALWAYS AS IDENTITY (START WITH 1 INCREMENT BY 1)".
     */
    public String getIdentityExpression() {
        return defaultClause;
    }

    public void setDefaultClause(String defaultClause) {
        this.defaultClause = defaultClause;
    }

    /**
     * Returns the default clause with the double quotes removed from the simple identifiers that
     * are not case sensitive in the source database, leaving string literals alone. Oracle writes the
     * expression of a virtual column as "SAL"*12, which becomes SAL*12 and so matches the
     * column's unquoted name on a case-folding target; "MixedCase" keeps its quotes. Null when
     * there is no default clause.
     */
    public String getDefaultClauseRemovedQuotesAroundColumnNames() {
        if (defaultClause == null) {
            return null;
        }
        DATABASE_TYPE sourceDBType = MigrationToolkit.getInstance().getSourceDBType();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int length = defaultClause.length();
        while (i < length) {
            char c = defaultClause.charAt(i);
            if (c == '\'') {
                // copy a string literal as it is; '' inside it is an escaped quote
                int end = i + 1;
                while (end < length) {
                    if (defaultClause.charAt(end) == '\'') {
                        if (end + 1 < length && defaultClause.charAt(end + 1) == '\'') {
                            end += 2;
                            continue;
                        }
                        break;
                    }
                    end++;
                }
                // An unterminated literal leaves end at length; clamping to the last index copies
                // the rest of the clause and ends the loop.
                end = Math.min(end, length - 1);
                sb.append(defaultClause, i, end + 1);
                i = end + 1;
            } else if (c == '"') {
                int end = defaultClause.indexOf('"', i + 1);
                // An unmatched double quote copies the remainder unchanged and stops.
                if (end < 0) {
                    sb.append(defaultClause.substring(i));
                    break;
                }
                String identifier = defaultClause.substring(i + 1, end);
                // Only simple identifiers that the source does not treat as case sensitive lose
                // their quotes; others, such as names with spaces, keep them. Literals are copied
                // before this test, so a double quote inside 'a"b' is never touched.
                if (identifier.matches("[A-Za-z_][A-Za-z0-9_$#]*")
                        && !Utility.isCaseSensitive(identifier, sourceDBType, false, MTKConstants.ObjectTypes.COLUMN)) {
                    sb.append(identifier);
                } else {
                    sb.append(defaultClause, i, end + 1);
                }
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * @return the type string as the source gave it, before any rewrite
     */
    public String getBaseDataTypeStr() {
        return baseDataTypeStr;
    }

    /**
     * @return the type string after addDetail's rewrites (serial, CLOB, leading N dropped), with
     *         none of getDataTypeString's side effects
     */
    public String getDataTypeStr() {
        return dataTypeStr;
    }

    /**
     * @return the alternate type string from the source, null when there is none
     */
    public String getExDataType() {
        return exDataType;
    }

    public DataType getTargetDBCustomDataType() {
        return targetDBCustomDataType;
    }

    public void setTargetDBCustomDataType(DataType targetDBCustomDataType) {
        this.targetDBCustomDataType = targetDBCustomDataType;
    }

    public int getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(int storageSize) {
        this.storageSize = storageSize;
    }

    public void setColumnNameIsReservedKeyword(boolean columnNameIsReservedKeyword) {
        this.columnNameIsReservedKeyword = columnNameIsReservedKeyword;
    }

    /**
     * True when the column holds numbers, so that MIN and MAX over it and unquoted literals of its
     * values make sense.
     */
    public boolean isNumber() {
        return isNumber(dataTypeStr);
    }

    /**
     * True when the type name, as the readers give it, is a numeric type. A size such as (10,2)
     * is ignored, so NUMBER(10) and FLOAT(24) count; BIT does not. A null name is not a number.
     */
    public boolean isNumber(String typeName) {
        if (typeName == null) {
            return false;
        }
        // Example: " number(10,2) " is trimmed and uppercased to NUMBER(10,2), then cut at the
        // parenthesis to NUMBER, which matches.
        String type = typeName.trim().toUpperCase();
        int paren = type.indexOf('(');
        if (paren >= 0) {
            type = type.substring(0, paren).trim();
        }
        switch (type) {
            case "NUMBER":
            case "NUMERIC":
            case "DECIMAL":
            case "INTEGER":
            case "INT":
            case "SMALLINT":
            case "TINYINT":
            case "BIGINT":
            case "FLOAT":
            case "REAL":
            case "DOUBLE PRECISION":
            case "BINARY_FLOAT":
            case "BINARY_DOUBLE":
            case "SERIAL":
            case "SMALLSERIAL":
            case "BIGSERIAL":
                return true;
            default:
                return false;
        }
    }

    public int getInhCount() {
        return inhCount;
    }

    public void setInhCount(int inhCount) {
        this.inhCount = inhCount;
    }
}
