package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Base of every class that copies a table's rows from a source connection into a target
 * connection (or, offline, into a script file). A subclass exists per source and target pair; it
 * reads the rows through srcConn and writes them through targetConn.
 */
public abstract class MTKBridge
{
	/**
	 * Connection the rows are read from.
	 */
	protected IMTKConnection srcConn = null;

	/**
	 * Connection the rows are written to; null for the offline bridge.
	 */
	protected IMTKConnection targetConn = null;

	/**
	 * Bytes of large object and binary data the last copy moved. Subclasses reset it at the start
	 * of a copy and add to it while copying.
	 */
	protected long lastMigratedDataSize = 0;

	public MTKBridge(IMTKConnection srcConn, IMTKConnection targetConn)
	{
		this.srcConn = srcConn;
		this.targetConn = targetConn;
	}

	/**
	 * Copies all rows of the table in batches.
	 *
	 * @param table the table whose rows are copied
	 * @param batchSize number of rows committed together
	 * @param sourceDBType type of the source database
	 * @param targetDBType type of the target database
	 * @param truncLoad whether the target table is emptied before loading
	 * @return the number of rows copied
	 */
	public abstract long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType,
			MTKConstants.DATABASE_TYPE targetDBType, boolean truncLoad) throws SQLException, MTKException, IOException;

	/**
	 * Copies all rows of the table one statement per row, so that one bad row does not fail the
	 * others.
	 *
	 * @return the number of rows copied
	 */
	public abstract long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType,
			MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, MTKException, IOException;

	/**
	 * @return bytes of large object and binary data moved by the last copy
	 */
	public long getLastMigratedDataSize()
	{
		return lastMigratedDataSize;
	}

	/**
	 * Builds the parenthesised column list of an INSERT into the table, for example
	 * "(id, name, "Mixed")". Virtual columns are left out, because the target computes them. A
	 * name that is not case sensitive but holds '#' is quoted in the target's case, the same way
	 * the DDL transformers write it in CREATE TABLE.
	 *
	 * @param table the table whose columns are listed
	 * @return the column list in parentheses
	 */
	protected String convertTableObjColumnList(Table table)
	{
		StringBuilder columnList = new StringBuilder("(");
		ColumnList columns = table.getColumns();
		boolean addSeparator = false;

		if (columns != null)
		{
			boolean oracleTarget = MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ORACLE;
			for (int i = 0; i < columns.size(); i++)
			{
				Column column = columns.get(i);
				if (column.isVirtualColumn())
					continue;

				String colName = column.getName();
				if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
					colName = "\"" + (oracleTarget ? colName.toUpperCase() : colName.toLowerCase()) + "\"";

				if (addSeparator)
					columnList.append(", ");
				columnList.append(colName);
				addSeparator = true;
			}
		}

		return columnList.append(")").toString();
	}

	/**
	 * Turns a value into a SQL string literal for a generated INSERT statement. A null value
	 * gives the keyword NULL.
	 *
	 * @param value the value to quote
	 * @param escapeQuotes whether single quotes in the value are doubled; false only for values
	 *            that cannot hold one, such as hex strings
	 * @param escapeBackslashes whether backslashes are doubled and the literal written in the
	 *            PostgreSQL escape string form E'...', so that it reads the same whatever
	 *            standard_conforming_strings is set to; only for PostgreSQL-family targets
	 * @return the quoted literal
	 */
	protected String quoteLiteral(String value, boolean escapeQuotes, boolean escapeBackslashes)
	{
		if (value == null)
			return "NULL";

		String literal = value;
		if (escapeQuotes)
			literal = literal.replace("'", "''");

		if (escapeBackslashes && literal.indexOf('\\') >= 0)
			return "E'" + literal.replace("\\", "\\\\") + "'";

		return "'" + literal + "'";
	}

	/**
	 * Closes the stream, logging instead of throwing a failure. A null stream is ignored.
	 */
	protected static void closeInputStream(InputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
				Utility.getLogger().warn("Failed to close input stream! Error: " + ex.getMessage());
			}
		}
	}

	/**
	 * Closes the stream, logging instead of throwing a failure. A null stream is ignored.
	 */
	protected static void closeOutputStream(OutputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
				Utility.getLogger().warn("Failed to close output stream! Error: " + ex.getMessage());
			}
		}
	}

	/**
	 * Closes the reader, logging instead of throwing a failure. A null reader is ignored.
	 */
	protected static void closeReader(Reader reader)
	{
		if (reader != null)
		{
			try
			{
				reader.close();
			}
			catch (IOException ex)
			{
				Utility.getLogger().warn("Failed to close reader! Error: " + ex.getMessage());
			}
		}
	}
}
