package com.drararix.dbhandler.sqlserver;

import com.drararix.MTKException;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKData;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Column.DataType;
import com.drararix.schema.metadata.Table;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads SQL Server column values as text fields for a copy stream. The write and DB-link paths do
 * nothing or are unsupported.
 */
public class Data extends MTKData {
	private final DATABASE_TYPE sourceDBType;

	public Data(IMTKConnection conn, int cpBatchSize, DATABASE_TYPE sourceDBType) {
		this.conn = conn;
		this.dbConn = conn.getConnection();
		// cpBatchSize is in megabytes; for example, 8 gives 8388608 bytes. A value of 0 keeps the
		// inherited MaxBufferSize.
		if (cpBatchSize != 0) {
			this.MaxBufferSize = 1024 * 1024 * cpBatchSize;
		}
		this.sourceDBType = sourceDBType;
	}

	@Override
	public void setTableData(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, Table table, InputStream pis, char copyDelimiter, ConnectionRetryHandler connRetryHandler) {
		//This method is intentionally left blank
	}
	
	/**
	 * Method returns column value after replacing nulls and escaping special
	 * characters in the string being passed.
	 * 
	 * @param sourceDBType: Database type of the source instance.
	 * @param targetDBType: Database type of the target instance.
	 * @param table: Table object of the table currently being processed.
	 * @param copyDelimiter: Delimiter to be used in the operation.
	 * @param escapeTabDelimiter: boolean indicating whether to escape the tab
	 * delimiter.
	 * @param useQuotes: Use quotes for string data if true
	 * @param column: Column whose data is to be fetched
	 * @param i: Column position
	 * @param rs: JDBC ResultSet object
	 * 
	 * @return: String containing the column value
	 *
	 * @exception java.sql.SQLException
	 * This exception is thrown if SQLException is caught anywhere in the method
	 *
	 * @exception MTKException
	 * This exception is thrown if special data is not supported by Migration Toolkit
	 */
	@Override
	public String getLastFieldValue(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, Table table, char copyDelimiter, boolean escapeTabDelimiter, boolean useQuotes,
			Column column, int i, ResultSet rs) throws SQLException, MTKException {
		return getLastField(sourceDBType, targetDBType, table, copyDelimiter, escapeTabDelimiter, useQuotes, column, i, rs);
	}
	
	/**
	 * Method returns column value after replacing nulls and escaping special
	 * characters in the string being passed.
	 * 
	 * @param sourceDBType: Database type of the source instance.
	 * @param targetDBType: Database type of the target instance.
	 * @param table: Table object of the table currently being processed.
	 * @param copyDelimiter: Delimiter to be used in the operation.
	 * @param escapeTabDelimiter: boolean indicating whether to escape the tab
	 * delimiter.
	 * @param useQuotes: Use quotes for string data if true
	 * @param column: Column whose data is to be fetched
	 * @param i: Column position
	 * @param rs: JDBC ResultSet object
	 * 
	 * @return: String containing the column value
	 *
	 * @exception java.sql.SQLException
	 * This exception is thrown if SQLException is caught anywhere in the method
	 *
	 * @exception MTKException
	 * This exception is thrown if special data is not supported by Migration Toolkit
	 */
	public static String getLastField(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, Table table, char copyDelimiter, boolean escapeTabDelimiter, boolean useQuotes,
			Column column, int i, ResultSet rs) throws SQLException, MTKException {

		String newLineSequence = "\\n";
		String carriageReturnSequence = "\\r";
		String columnTabDelimiter = "\\t";
		String lastField = null;
		// i is the zero-based index into table.getColumns(). JDBC columns are one-based, hence i+1
		// throughout.
		DataType columnDataType = table.getColumns().get(i).getDataType();
		// OTHER is resolved from the driver's type name. Names that mapOtherToBaseType does not
		// know stay OTHER and reach the OTHER case.
		if (columnDataType == DataType.OTHER) {
			String colTypeName = rs.getMetaData().getColumnTypeName(i+1);
			columnDataType = mapOtherToBaseType(colTypeName);			  
		} 
			
 		switch (columnDataType) {
		
		case BIT:
			// Checked first because getInt returns 0 for SQL NULL, which would turn NULL into "0".
			if (rs.getObject(i+1) != null)
			  lastField = String.valueOf(rs.getInt(i+1));
			break;
			
		case VARCHAR:
		case TEXT:
		case NVARCHAR:
		case ROWID:
		case NAME:
			
			lastField = rs.getString(i+1);
				
			if (lastField != null) {
				
			  	lastField =  Utility.replaceNulChar(lastField);
			  	// Backslashes must be doubled before \n and \r are replaced, or the backslashes of
			  	// the new sequences would be doubled too. For example, a line break becomes the
			  	// two characters \n.
			  	lastField = lastField.replace("\\", "\\\\");
			  	lastField = lastField.replace("\n", newLineSequence);
			  	lastField = lastField.replace("\r", carriageReturnSequence);
			  	
			  	// Tabs are escaped only when the delimiter is a tab and escaping was requested.
			  	if (escapeTabDelimiter && copyDelimiter == '\t')
			  		lastField = lastField.replace("\t", columnTabDelimiter);
			  		
			  	// Length is measured after escaping. For example, storage size 10 with a
			  	// 14-character value extends the row size by 4 and sets the storage size to 14.
			  	if (lastField.length() > column.getStorageSize()) {
			  		table.extendMaxRowSize(lastField.length() - column.getStorageSize());
			  		column.setStorageSize(lastField.length());
			  	}
			}
			
			break;
			
		case FLOAT:
		   
			if (rs.getObject(i+1) != null)
			   lastField = Double.toString(rs.getDouble(i+1));
			 
			break;
			
		case INTEGER:
		case NUMERIC:
		case OID:
		case MONEY:
			
			if (rs.getObject(i+1) != null) {
				// isReal is tested before isDouble. Other numbers go through BigDecimal so their
				// exact digits and scale are kept.
				if (column.isReal())
				   lastField = Float.toString(rs.getFloat(i+1));
				else if (column.isDouble())
					lastField = Double.toString(rs.getDouble(i+1));
				else
				   lastField = rs.getBigDecimal(i+1).toString();
			}
			
			break;
		   
		case TIME:
			lastField = rs.getString(i+1);
			break;
		   
		case DATE:
			if (rs.getDate(i+1) != null) {
			   lastField = rs.getDate(i+1).toString();
			}
			break; 	 
	 	 
		case TIMESTAMP:
			// DATETIMEOFFSET is read as text so its offset is not lost through getTimestamp.
			if(table.getColumns().get(i).getDataTypeString().equalsIgnoreCase("DATETIMEOFFSET")) {
				lastField = rs.getString(i+1);	
				break;
			} else {
				if (rs.getTimestamp(i+1) != null) {
					// jTDS is matched by class name, so no compile-time dependency on that driver
					// is needed.
					if("net.sourceforge.jtds.jdbc.JtdsResultSet".equals(rs.getClass().getName())) {
						lastField = rs.getString(i+1);	
				}  else {
					lastField = Utility.getTimestampWithoutDST(rs, i+1);
				}	   
			}	   
			break;
		}
		case INTERVAL:
			if (rs.getString(i+1) != null) {
			  lastField = rs.getString(i+1);
			}
			break;
		
		case GUID:
		case XML:
		case LSN:
		case TS_TYPES:
			lastField = rs.getString(i+1);
			break;
			
		case OTHER:
			Object obj = rs.getObject(i+1);	
			if (obj != null) {
				lastField = rs.getObject(i+1).toString();
			}
			break;
		default:
			String colTypeName = rs.getMetaData().getColumnTypeName(i+1);
			
			throw new MTKException("getTableData(DATABASE_TYPE, DATABASE_TYPE, Table, char, boolean)", ErrorCodes.Code.ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY.getKey(), ErrorCodes.getMessage(ErrorCodes.Code.ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY, new String[] {colTypeName}));
			
		}
		// null means SQL NULL for every type handled above.
		return lastField;
	}
	
	/**
	 * Matching is case-insensitive; colTypeName must not be null. CHAR and NCHAR are treated as
	 * VARCHAR.
	 */
	public static DataType mapOtherToBaseType(String colTypeName)
    {
    	switch(colTypeName.toUpperCase()) 
		{
			case "BIT":
				return DataType.BIT;
			
			case "VARCHAR":
			case "CHAR":
			case "TEXT":
			case "NVARCHAR":
			case "NCHAR":
				return DataType.VARCHAR;
				
			case "DATETIMEOFFSET":
			case "DATETIME2":
			case "DATETIME":
			case "SMALLDATETIME":
				return DataType.TIMESTAMP;
				
			default:
				return DataType.OTHER;
		}
    }
	
	@Override
	public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate, int partNumber) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void initDBLinkOraCopyStmt() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void disConnectDBlinkOra() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Method for checking whether the connection to database is in valid state
	 * @return true, if connection is valid, otherwise false
	 */
	@Override
	public boolean isDBConnectionValid() {
		
		try {
			
			// Only null and closed states are checked, with no round trip to the server. An
			// SQLException from isClosed counts as invalid.
			if (dbConn == null || dbConn.isClosed()) {
				Utility.getLogger().debug("Database connection is not valid!");
				return false;
			}
		} catch(SQLException ex) {
			Utility.getLogger().error("Failed to validate database connection. Reason: " + ex.getMessage(), ex);
			return false;
		}
		return true;
	}


}
