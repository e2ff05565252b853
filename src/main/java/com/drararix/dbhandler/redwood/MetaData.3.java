package com.drararix.dbhandler.redwood;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.MTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.ValidatedPreparedStatement;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads table, column, partition and procedure definitions for one schema from the source's ALL_*
 * catalog views. Prepared statements are created lazily and reused across tables.
 */
public class MetaData extends MTKMetaDataValidated
{
	/**
	 * Table partition details
	 */
	private ValidatedPreparedStatement tablePartitionsPS = null;
	private PreparedStatement tableSubPartitionsPS = null;
	private ValidatedPreparedStatement tableSubPartitionTemplatePS = null;
	private ValidatedPreparedStatement partitionTypePS = null;
	private PreparedStatement subPartitionTypePS = null;
	private ValidatedPreparedStatement partitionKeyColsPS = null;
	private PreparedStatement subPartitionKeyColsPS = null;

	private static final Pattern IDENTITY_PATTERN_01 = Pattern.compile("[,:]|_FLAG|_SIZE| Y");
	private static final Pattern IDENTITY_PATTERN_02 = Pattern.compile("_VALUE");
	private static final Pattern IDENTITY_PATTERN_03 = Pattern.compile("CYCLE N");
	private static final Pattern IDENTITY_PATTERN_04 = Pattern.compile(" (ORDER|SESSION|SCALE|EXTEND|KEEPVALUE) N");
	private static final Pattern IDENTITY_PATTERN_05 = Pattern.compile(" (ORDER|SESSION|SCALE|EXTEND|KEEPVALUE)");
	private static final Pattern DIGITS = Pattern.compile("(-?\\d+)");



	private void getMaterializedViewsAsTables() throws SQLException
	{
		writeLog("Getting Materialized View Definitions...");
		// Both parameters take the same schema name.
		getMaterializedViews.setString(1, schema.getName());
		getMaterializedViews.setString(2,schema.getName());
		try(ResultSet rs = getMaterializedViews.executeQuery()) {
			while (rs.next())
			{
				// Ignore entries in the recycle bin (starting with BIN$)
				if (rs.getString("mview_name").startsWith("BIN$"))
				{
					// Recycle bin objects are named with a BIN$ prefix and are skipped.
					continue;
				}

				// Get the table as is.
				Table table = getTable(rs.getString("mview_name"));
				if (table != null)
					schema.addTable(table);
			}
		}
	}

	@Override
	protected Table getTable(String tableName)
			throws SQLException
	{
		// By default a table is not treated as an Advanced Queue table.
		return getTable(tableName, false);
	}

	/**
	 * Pulls column data for a given table, used by getMaterializedViewsAsTables()
	 */
	protected Table getTable(String tableName, boolean isAQTable)
			throws SQLException
	{
		ResultSet rs = null;
		Table table = null;

		try
		{
			// Get a prepared statement if not previously loaded
			if (getColumns == null)
				initColumnStatement();

			// Get the column list from the database for the current table being processed
			String localTableName = tableName;
			// The table name is copied because tableName is reassigned further down. A lambda can
			// only capture an effectively final variable.
			getColumns.setQueryParameters(() -> {
				getColumns.getPs().setString(1, schema.getName());
				getColumns.getPs().setString(2, localTableName);
			});
			rs = getColumns.executeQuery();

			// Create the new table definition
			boolean colCaseSensitive = false;
			boolean isTableCaseSensitive = isCaseSensitive(tableName, MTKConstants.ObjectTypes.TABLE);
			boolean isSimpleTableName = Utility.isValidOracleIdentifier(tableName);
			// A case-sensitive table name, or one that is not a plain identifier, is stored
			// quoted. For this reason every partition query strips the quotes again before binding
			// it.
			if (isTableCaseSensitive || !isSimpleTableName)
				tableName = "\"" + tableName + "\"";
			if (table == null)
				table = new Table(schema, tableName, targetSchemaName, conn.dbHasCaseSensitiveComparison());
			table.setIsAdvancedQueueTable(isAQTable);

			MigrationToolkit mtkInstance = MigrationToolkit.getInstance();

			// Advance to the next record.
			while (rs.next())
			{
				String data_default = rs.getString("data_default");
				Column.ColumnType columnType = Column.ColumnType.REGULAR;
				String colName = rs.getString("column_name");

				// Support for IDENTITY COLUMN
				if (dbMajorVersion > 11)
				{
					String generationType = rs.getString("GENERATION_TYPE");
					if (generationType != null)
					{
						String identityOptions = rs.getString("IDENTITY_OPTIONS");
						// Step order matters. This pass drops ",", ":", "_FLAG", "_SIZE" and " Y",
						// so "CYCLE_FLAG: N" becomes "CYCLE N" and "CACHE_SIZE: 20" becomes "CACHE
						// 20". "MAX_VALUE" still has its underscore so the next pass can turn it
						// into "MAXVALUE".
						identityOptions = IDENTITY_PATTERN_01.matcher(identityOptions).replaceAll("");
						identityOptions = IDENTITY_PATTERN_02.matcher(identityOptions).replaceAll("VALUE");
						identityOptions = IDENTITY_PATTERN_03.matcher(identityOptions).replaceAll("NO CYCLE");
						// This must run before the next pattern. Otherwise " ORDER N" would lose
						// only " ORDER" and leave a stray " N". Keywords whose " Y" flag was
						// stripped above are removed by the next pattern.
						identityOptions = IDENTITY_PATTERN_04.matcher(identityOptions).replaceAll("");
						identityOptions = IDENTITY_PATTERN_05.matcher(identityOptions).replaceAll("");

						// Each signed integer is rewritten through a long. A value beyond the long
						// range, such as a 28-digit MAXVALUE, makes parseLong throw and is clamped
						// to Long.MAX_VALUE or Long.MIN_VALUE with a warning. Parsing also
						// normalises forms such as "007" to "7".
						Matcher matcher = DIGITS.matcher(identityOptions);

						// The below loop will match each number, and replace it with the appropriate (or converted) value.
						StringBuffer result = new StringBuffer();
						while (matcher.find())
						{
							String value = matcher.group(0);
							boolean isNegative = value.startsWith("-");
							
							try
							{
								long number = Long.parseLong(value);
								// The replacement holds only digits and "-", so appendReplacement
								// finds no "$" or "\" to interpret.
								matcher.appendReplacement(result, String.valueOf(number));
							}
							catch (Exception ex)
							{
								String replacementValue;

								// Identity sequence maximum/minimum value is out of the range
								// we have to convert that to a range that is acceptable.
								if (isNegative)
								{
									replacementValue = String.valueOf(Long.MIN_VALUE);

									matcher.appendReplacement(result, replacementValue);
								}
								else
								{
									replacementValue = String.valueOf(Long.MAX_VALUE); 

									matcher.appendReplacement(result, replacementValue);
								}
								
								String[] rbParameters = { value, colName, tableName, replacementValue };
								Logger.getLogger(MetaData.class.getName()).log(Level.WARNING, ErrorCodes.getMessage(ErrorCodes.Code.WARN_MIN_MAX_SEQUENCE_OUT_OF_LIMIT, rbParameters));
							}
						}
						matcher.appendTail(result);

						if ("ALWAYS".equalsIgnoreCase(generationType))
						{
							data_default = "GENERATED ALWAYS AS IDENTITY (";
							columnType = Column.ColumnType.IDENTITY_ALWAYS;
						}
						else
						{
							data_default = "GENERATED BY DEFAULT AS IDENTITY (";
							columnType = Column.ColumnType.IDENTITY_DEFAULT;
						}
						// Example: "START WITH 1 INCREMENT BY 1" gives "GENERATED BY DEFAULT AS
						// IDENTITY (START WITH 1 INCREMENT BY 1)". Any generation type other than
						// ALWAYS is treated as BY DEFAULT.
						data_default += result + ")";
					}
				}

				if (data_default != null)
				{
					// Since default value can point to a sequence we need to check table name and column names for case senstivity
					StringBuffer sb = new StringBuffer();
					// The default is split on "." so each part of a qualified name such as
					// schema.sequence.nextval is unquoted unless that part is case sensitive.
					// Defaults without a dot, and numeric defaults like 1.5, come back unchanged
					// apart from trimming. The trim is applied either way.
					String[] dataDefaultTokens = data_default.trim().split("\\.");
					for (int i = 0; i < dataDefaultTokens.length; i++)
					{
						if (i > 0)
							sb.append(".");

						String newToken = Utility.removeEnclosingQuotes(dataDefaultTokens[i]);
						sb.append(isCaseSensitive(newToken, MTKConstants.ObjectTypes.TABLE) ? dataDefaultTokens[i] : newToken);
					}
					data_default = sb.toString();
				}

				// Skip the internal columns of an Advanced Queue table
				if (isAQTable)
				{
					if(colName.equals("TIME_MANAGER_INFO") 
					|| colName.equals("LOCAL_ORDER_NO")
					|| colName.equals("CHAIN_NO")
					|| colName.equals("CSCN")
					|| colName.equals("DSCN")
					|| colName.equals("STEP_NO")
					|| colName.equals("RECIPIENT_KEY")
					|| colName.equals("DEQUEUE_MSGID")
					|| colName.equals("SENDER_NAME")
					|| colName.equals("SENDER_ADDRESS")
					|| colName.equals("SENDER_PROTOCOL")
					|| colName.equals("USER_PROP"))
						continue; // don't migrate these columns
				}

				boolean isSimpleColumnName = Utility.isValidOracleIdentifier(colName);
				boolean isReservedOnlyInTargetDB = false;
				// colCaseSensitive is assigned for every column here and passed to addDetail. It
				// stays true for OVER even when the quotes are not added.
				if ((colCaseSensitive = (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN) || !isSimpleColumnName)))
				{
					// If column name is OVER then add case sensitive quotes only when target server < 9.4.
					if(!colName.equals("OVER") ||
							( !mtkInstance.offlineMigration() && 
								mtkInstance.getTargetMD().getDBServerMajorMinorVersion() < 9.4f ) ){
						// This is set only when the name is not case sensitive in Oracle but is a
						// reserved keyword in the target.
						isReservedOnlyInTargetDB = ( !Utility.isCaseSensitive(colName, MTKConstants.DATABASE_TYPE.ORACLE, false, MTKConstants.ObjectTypes.COLUMN) &&
								Utility.isEDBReservedKeyword(colName, MTKConstants.ObjectTypes.COLUMN) );
						colName = "\"" + colName + "\"";
					}
				}

				Column column = new Column(table, colName);
				column.setColumnNameIsReservedKeyword(isReservedOnlyInTargetDB);

				// Apply any custom target data type configured for this column
				Column.DataType targetDBCustomDataType = MTKMetaData.getCustomDataType(column.getTableName(), colName, column.getDataType());
				column.setTargetDBCustomDataType(targetDBCustomDataType);


				if (isAQTable)
				{
					// Queue id columns of an AQ table are mapped to OID.
					if (Pattern.compile(".?.?Q_.?ID", Pattern.CASE_INSENSITIVE).matcher(colName).matches())
						column.setTargetDBCustomDataType(Column.DataType.OID);
				}

				String typeName = rs.getString("data_type");
				// A null char_used means the length is counted in bytes (data_length). Otherwise
				// char_length is used.
				int typeSize = (rs.getString("char_used") == null ? rs.getInt("data_length") : rs.getInt("char_length"));

				if (MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.POSTGRESQL
						|| MigrationToolkit.getInstance().isTargetDBInPPASPGMode())
				{
					// Only these four names are mapped. Any other type name passes through
					// unchanged.
					typeName = toPGType(typeName, typeSize);
				}

				//If the source DB Vers is 11.0 or greater, we need to differentiate between "Virtual"
				// and "User-Defined" columns.
				// Since XMLTYPE columns can only be "User-Defined" it does not need to be checked.
				if (dbMajorVersion >= 11 && !typeName.equalsIgnoreCase("XMLTYPE")
						&& rs.getString("VIRTUAL_COLUMN").equalsIgnoreCase("YES"))
				{
					if(MigrationToolkit.getInstance().isMapVirtualToRegular()){ //set default to null.
						data_default = null;
					}else {
						columnType = Column.ColumnType.VIRTUAL;
					}
				}

				column.addDetail(typeName, rs.getString("base_type"), typeSize, rs.getInt("data_precision"), rs.getInt("data_scale"), rs.getString("nullable"), colCaseSensitive, data_default, rs.getString("comments"), null, columnType);
				table.addColumn(column);

				// If this is a queue table for Advanced Queues, we need to add an additional column
				if (isAQTable && colName.equals("EXPIRATION"))
				{
					column = new Column(table, "NEXT_EVENT_TIME");
					column.addDetail("TIMESTAMP(6)", 11, 0, 6, "Y", false, null, null, null, Column.ColumnType.REGULAR);
					table.addColumn(column);
				}
			}

			// Get table partition details
			loadTablePartitions(table);
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}

		return table;
	}

	private String toPGType(String typeName, int typeSize){
		switch (typeName.toUpperCase()){
			case "VARCHAR2":
				typeName ="VARCHAR";
				break;
			case "NUMBER":
				typeName = "NUMERIC";
				break;
			case "CLOB":
				typeName = "TEXT";
				break;
			case "BLOB":
				typeName = "BYTEA";
				break;
		}
		return typeName;
	}

	private void loadTableSubPartitions(Table table) throws SQLException
	{
		// Now let's check whether the source DB major version is >= 11
		boolean srcDBVer11gOrLater = true;
		// The version here comes from the JDBC metadata, and only version 11 or later selects the
		// interval column.
		if (conn.getConnection().getMetaData().getDatabaseMajorVersion() < 11)
			srcDBVer11gOrLater = false;

		if (subPartitionTypePS == null)
		{
			if(srcDBVer11gOrLater)
				subPartitionTypePS = conn.getConnection().prepareStatement(
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
			else
				subPartitionTypePS = conn.getConnection().prepareStatement(
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
		}
		subPartitionTypePS.setString(1, schema.getName());
		subPartitionTypePS.setString(2, Utility.removeEnclosingQuotes((table.getName())));

		ResultSet rs = subPartitionTypePS.executeQuery();

		try
		{
			if (rs.next())
			{
				table.setPartitioned(true);
				String subPartitionType = rs.getString("subpartitioning_type");
				String partInterval = null;
				if (srcDBVer11gOrLater)
					partInterval = rs.getString("interval");

				// The caller only calls this when the subpartitioning type is not NONE. A type
				// other than LIST, RANGE or HASH leaves the subpartition type unset.
				if (subPartitionType.equalsIgnoreCase("LIST"))
				{
					table.setSubPartitionType(MTKConstants.TablePartitionType.LIST);
				}
				else if (subPartitionType.equalsIgnoreCase("RANGE"))
				{
					if (partInterval != null)
						table.setSubPartitionType(MTKConstants.TablePartitionType.INTERVAL);
					else
						table.setSubPartitionType(MTKConstants.TablePartitionType.RANGE);
				}
				else if (subPartitionType.equalsIgnoreCase("HASH"))
				{
					table.setSubPartitionType(MTKConstants.TablePartitionType.HASH);
				}

				// Stop here and close the resultset.
				rs.close();

				// Look up partition key columns and add them
				if (subPartitionKeyColsPS == null)
					subPartitionKeyColsPS = conn.getConnection().prepareStatement(
							"SELECT column_name FROM all_subpart_key_columns WHERE object_type LIKE 'TABLE%' "
									+ "AND owner = ? AND name = ? ORDER BY column_position");
				subPartitionKeyColsPS.setString(1, schema.getName());
				subPartitionKeyColsPS.setString(2, Utility.removeEnclosingQuotes((table.getName())));
				rs = subPartitionKeyColsPS.executeQuery();

				ColumnList tableColList = table.getColumns();
				ColumnList tablePartitionKeyColList = new ColumnList();
				while (rs.next())
				{
					String colName = rs.getString(1);
					if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN))
						colName = "\"" + colName + "\"";

					tablePartitionKeyColList.add(tableColList.get(colName));
				}
				table.setSubPartitionKeyCols(tablePartitionKeyColList);
				rs.close();

				// Add the partitions for this table as well
				if (tableSubPartitionsPS == null)
					tableSubPartitionsPS = conn.getConnection().prepareStatement(
							"SELECT PARTITION_NAME, SUBPARTITION_NAME, HIGH_VALUE FROM ALL_TAB_SUBPARTITIONS "
									+ "WHERE table_owner = ? AND table_name = ? ORDER BY subpartition_position");
				tableSubPartitionsPS.setString(1, schema.getName());
				tableSubPartitionsPS.setString(2, Utility.removeEnclosingQuotes((table.getName())));
				rs = tableSubPartitionsPS.executeQuery();

				while (rs.next())
				{
					table.addSubPartition(
							rs.getString("SUBPARTITION_NAME"),
							rs.getString("HIGH_VALUE"),
							rs.getString("PARTITION_NAME")
					);
				}
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * loadTablePartitions
	 * retrieve information regarding table partitioning (if partitioned)
	 *
	 * @throws SQLException
	 */
	private void loadTablePartitions(Table table) throws SQLException
	{
		// Now let's check whether the source DB major version is >= 11
		boolean srcDBVer11gOrLater = true;
		boolean srcDBVer12gOrLater = false;

		if (dbMajorVersion < 11)
			srcDBVer11gOrLater = false;
		// The comparison is strict, so a 12.1 source does not select the autolist column. Only
		// later versions do.
		if (conn.getDatabaseProductVersionMojarMinor() > 12.1f)
			srcDBVer12gOrLater = true;

		// Statements are built once and reused for every table. The column set chosen here is
		// therefore fixed by the version seen on the first call.
		if (partitionTypePS == null)
		{
			if (srcDBVer12gOrLater)
				partitionTypePS = new ValidatedPreparedStatement(
						this,
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval, autolist "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
			else if (srcDBVer11gOrLater)
				partitionTypePS = new ValidatedPreparedStatement(
						this,
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count, interval "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
			else
				partitionTypePS = new ValidatedPreparedStatement(
						this,
						"SELECT partitioning_type, partition_count, partitioning_key_count, subpartitioning_type, subpartitioning_key_count "
								+ "FROM all_part_tables WHERE owner = ? AND table_name = ?");
		}

		partitionTypePS.setQueryParameters(() -> {
			partitionTypePS.getPs().setString(1, schema.getName());
			partitionTypePS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
		});

		ResultSet rs = partitionTypePS.executeQuery();

		try
		{
			if (rs.next())
			{
				table.setPartitioned(true);
				String partitionType = rs.getString("PARTITIONING_TYPE");
				String subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
				int subPartitionKeyCount = Integer.valueOf(rs.getString("subpartitioning_key_count")).intValue();
				String partInterval = null;
				if (srcDBVer11gOrLater)
					partInterval = rs.getString("interval");
				if (srcDBVer12gOrLater)
				{
					// Detect whether auto list is set from all_part_tables.
					boolean autoList = rs.getBoolean("autolist");
					table.setAutoList(autoList);
				}

				// A range partition with an interval is an interval partition.
				if (partitionType.equalsIgnoreCase("LIST"))
					table.setPartitionType(MTKConstants.TablePartitionType.LIST);
				else if (partitionType.equalsIgnoreCase("RANGE"))
				{
					// interval is read only from version 11 on, so older sources always yield
					// RANGE here.
					if (partInterval != null)
					{
						table.setPartitionType(MTKConstants.TablePartitionType.INTERVAL);
						table.setIntervalValue(partInterval);
					}
					else
					{
						table.setPartitionType(MTKConstants.TablePartitionType.RANGE);
					}
				}
				else if (partitionType.equalsIgnoreCase("HASH"))
					table.setPartitionType(MTKConstants.TablePartitionType.HASH);
				else
					System.err.println("Encountered an unknown partition type '" + partitionType + "'!");

				// Stop here and close the resultset.
				rs.close();

				// Look up partition key columns and add them
				if (partitionKeyColsPS == null)
					partitionKeyColsPS = new ValidatedPreparedStatement(
							this,
							"SELECT column_name FROM all_part_key_columns WHERE object_type LIKE 'TABLE%' "
									+ "AND owner = ? AND name = ? ORDER BY column_position"
					);
				partitionKeyColsPS.setQueryParameters(() -> {
					partitionKeyColsPS.getPs().setString(1, schema.getName());
					partitionKeyColsPS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
				});

				rs = partitionKeyColsPS.executeQuery();

				ColumnList tableColList = table.getColumns();
				ColumnList tablePartitionKeyColList = new ColumnList();
				while (rs.next())
				{
					String colName = rs.getString(1);
					// Key column names are quoted the same way getTable quoted them, so the lookup
					// in the table's column list uses the stored form.
					if (isCaseSensitive(colName, MTKConstants.ObjectTypes.COLUMN))
						colName = "\"" + colName + "\"";

					tablePartitionKeyColList.add(tableColList.get(colName));
				}
				table.setPartitionKeyCols(tablePartitionKeyColList);
				rs.close();

				// Add the partitions for this table as well
				if (tablePartitionsPS == null)
					tablePartitionsPS = new ValidatedPreparedStatement(
							this,
							"SELECT partition_name, high_value, tablespace_name, composite "
									+ "FROM all_tab_partitions WHERE table_owner = ? AND table_name = ? ORDER BY partition_position");
				tablePartitionsPS.setQueryParameters(() -> {
					tablePartitionsPS.getPs().setString(1, schema.getName());
					tablePartitionsPS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
				});

				rs = tablePartitionsPS.executeQuery();
				// Strip the TIMESTAMP keyword from high values of timestamp partition keys
				boolean tableHasTimestampPartitionKeyCol = table.hasTimestampPartitionKeyCol();
				while (rs.next())
				{
					String highValue = rs.getString("high_value");
					if(tableHasTimestampPartitionKeyCol && highValue !=null && !highValue.isEmpty())
					{
						highValue = highValue.replaceAll("TIMESTAMP'", "'");
					}
					table.addPartition(
							rs.getString("partition_name"), 
							highValue,
							rs.getString("composite")
					);
				}

				// Get sub partition details
				if (subPartitionKeyCount > 0)
					if (!subPartitionType.equalsIgnoreCase("NONE"))
						loadTableSubPartitions(table);
				rs.close();

				if (tableSubPartitionTemplatePS == null)
					tableSubPartitionTemplatePS = new ValidatedPreparedStatement(
							this,
							"select  subpartition_name, high_bound from all_subpartition_templates where user_name = ? and table_name = ? order by subpartition_position");
				tableSubPartitionTemplatePS.setQueryParameters(() -> {
					tableSubPartitionTemplatePS.getPs().setString(1, schema.getName());
					tableSubPartitionTemplatePS.getPs().setString(2, Utility.removeEnclosingQuotes((table.getName())));
				});

				rs = tableSubPartitionTemplatePS.executeQuery();
				while (rs.next())
				{
					table.addSubPartitionTemplate(
							rs.getString("subpartition_name"),
							rs.getString("high_bound")
					);

				}

			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}

	/**
	 * getProcedures
	 * Read procedure info
	 * Turn into the parsed data structures
	 *
	 * @throws SQLException
	 */
	@Override
	protected void getProcedures() throws SQLException
	{
		writeLog("Getting Procedure Definitions");

		ResultSet rs = null;
		StringBuilder sb = null;

		// Process results.
		String lastProcName = "";
		sb = new StringBuilder();

		try
		{
			getProcs.setString(1, schema.getName());
			getProcs.setString(2, "PROCEDURE");
			rs = getProcs.executeQuery();

			Procedure proc = null;
			// Source rows are grouped by name and their text is concatenated. Rows for one
			// procedure must arrive consecutively, or it is split into several Procedure objects.
			while (rs.next())
			{
				// Get the proc name.
				String procName = rs.getString("name");
				if (procName.startsWith("BIN$"))
					continue;

				// On a new procedure, save off the previous one (if not the first)
				if (lastProcName.compareTo(procName) != 0)
				{
					if (proc != null)
					{
						if (MigrationToolkit.isUseOraCase()){
							String newProcText = convertPLSQLObjectToOraCase(proc.getName(), sb.toString(), MTKConstants.ObjectTypes.PROCEDURE);
							proc.setSQL(newProcText);
						} else
							proc.setSQL(sb.toString());
						schema.addProcedure(proc);
						sb = new StringBuilder();
					}

					// Create a new Procedure object.
					boolean procNameCaseSensitive = isCaseSensitive(procName, MTKConstants.ObjectTypes.TYPE);
					proc = new Procedure(procName, getSchema().getName(), procNameCaseSensitive);
					lastProcName = procName;
				}

				if (proc != null)
				{
					String procText = rs.getString("text");
					// Post-process the source line for case-sensitive identifiers.
					procText = filterCaseSensitive(procText);
					sb.append(procText);
				}
			}
			// The last procedure has no following name change, so it is flushed here.
			if (proc != null)
			{
				if (MigrationToolkit.isUseOraCase()){
					String newProcText = convertPLSQLObjectToOraCase(proc.getName(), sb.toString(), MTKConstants.ObjectTypes.PROCEDURE);
					proc.setSQL(newProcText);
				} else
					proc.setSQL(sb.toString());
				schema.addProcedure(proc);
			}
		}
		finally
		{
			MTKConnection.closeResultSet(rs);
		}
	}
}
