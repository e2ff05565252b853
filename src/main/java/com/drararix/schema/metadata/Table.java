/*
 * Describes one source table for migration: its names, columns, partition layout and load state,
 * and builds the SELECT statements that read its rows. Structural metadata lives in a TableInfo
 * object and load coordination in a ControlData object; clone() passes both by reference, so
 * copies share them and compare equal, while row range, part number, failure flags, stats and
 * source connection stay with each copy. A copy with a part number reads only rowNumber onward for
 * rowIncrement rows, and appendTablePartSQL turns that range into a row_number() window,
 * LIMIT/OFFSET, OFFSET-FETCH or a BETWEEN on partIndexColumn. getMinMaxClause has to run before
 * the SELECT is built for the BETWEEN form to be chosen, because it is what sets partIndexColumn.
 */
package com.drararix.schema.metadata;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKTransformDDL;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Table extends DBObject {

	/**
	 * Name, schema, columns and partition metadata, shared by reference with every clone, so
	 * changes made through the field setters below are seen by all copies.
	 */
	private TableInfo tableInfo = new TableInfo();
	/**
	 * Per-copy load statistics; a clone starts with a fresh empty instance, and ControlData sums
	 * the parts' instances.
	 */
	private TableStats tableStats = new TableStats();
	/**
	 * Shared by every clone of this table; holds the list of parts and the table-wide failure and
	 * creation flags.
	 */
	private ControlData controlData = new ControlData();

    private IMTKConnection sourceConnection = null;
	/**
	 * Passed to Utility.escape when names are quoted in getSelectSQL(DATABASE_TYPE); stays true
	 * when the no-argument constructor is used.
	 */
	private boolean dbHasCaseSensitiveComparison = true;
	/**
	 * 1-based position or key value where this part starts; with rowIncrement it sets the range
	 * used by appendTablePartSQL and getPartCriteria. Example: 500001 and 500000 cover 500001 to
	 * 1000000.
	 */
	private BigInteger rowNumber = BigInteger.ZERO;
	private BigInteger rowIncrement = BigInteger.ZERO;
	/**
	 * 0 means the table is read whole; above 0 the SELECT builders restrict the read to this
	 * part's range and display names gain " (Part n)".
	 */
	private int partNumber = 0;
	private boolean dataLoadFailure = false;
	private boolean connectionFailed = false;
	private boolean dataLoadCompleted = false;

	private int batchFailureCount = 0;
	/**
	 * Single numeric key column picked by getMinMaxClause; while non-null it lets
	 * appendTablePartSQL bound a part by key values instead of row offsets.
	 */
	private String partIndexColumn = null;

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	public void setTableInfo(TableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	public TableStats getTableStats() {
		return tableStats;
	}

	public void setTableStats(TableStats tableStats) {
		this.tableStats = tableStats;
	}

	/**
	 * @return the controlData
	 */
	public ControlData getControlData() {
		return controlData;
	}

	/**
	 * @param controlData
	 *            the controlData to set
	 */
	private void setControlData(ControlData controlData) {
		this.controlData = controlData;
	}

    /**
     * Null until initializeTablePartsConnections assigns a connection to each registered part;
     * closeTablePartsConnections later closes it.
     */
    public IMTKConnection getSourceConnection() {
		return sourceConnection;
	}

	public void setSourceConnection(IMTKConnection sourceConnection) {
		this.sourceConnection = sourceConnection;
	}

	/**
	 * True both for an unsplit table (0) and for the first part (1).
	 */
	public boolean isFirstPart() {
		return partNumber <= 1;
	}

	/**
	 * Example: table EMP as part 2 gives "EMP (Part 2)"; with part number 0 the plain name is
	 * returned.
	 */
	public String getNameWithPartNumber() {
		String tableNameWithPart = getName();
		if (getPartNumber() > 0) {
			tableNameWithPart += " (Part " + getPartNumber() + ")";
		}
		return tableNameWithPart;
	}

	public String getFullNameWithPartNumber() {
		return getSchema() + "." + getNameWithPartNumber();
	}

	public int getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	/**
	 * @return the rowNumber
	 */
	public BigInteger getRowNumber() {
		return rowNumber;
	}

	/**
	 * @param rowNumber
	 *            rowNumber to set
	 */
	public void setRowNumber(BigInteger rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
	 * @return the rowIncrement
	 */
	public BigInteger getRowIncrement() {
		return rowIncrement;
	}

	/**
	 * @param rowIncrement
	 *            rowIncrement to set
	 */
	public void setRowIncrement(BigInteger rowIncrement) {
		this.rowIncrement = rowIncrement;
	}

	public boolean hasDataLoadFailure() {
		return dataLoadFailure;
	}

	/**
	 * Sets this copy's flag and also marks the shared ControlData, so the whole table reads as
	 * failed as soon as one part fails.
	 */
	public void dataLoadFailed() {
		this.dataLoadFailure = true;
		controlData.setTablePartFailed(dataLoadFailure);
	}

	/**
	 * Clears this copy's flag first and then recomputes the shared flag from all registered parts,
	 * so the table stays marked failed while any other part still reports a failure.
	 */
	public void resetDataLoadFailed() {
		this.dataLoadFailure = false;
		controlData.setTablePartFailed(controlData.isDataLoadFailedforTablePart());
	}

	public boolean isConnectionFailed() {
		return connectionFailed;
	}

	public void markConnectionFailed() {
		// Same pattern as dataLoadFailed: one failing part marks the shared connection-failure
		// flag.
		this.connectionFailed = true;
		controlData.setTablePartConnFailed(connectionFailed);
	}

	public void resetConnectionFailed() {
		// The shared flag is rebuilt from the remaining parts after this copy's flag is cleared.
		this.connectionFailed = false;
		controlData.setTablePartConnFailed(controlData.isConnFailedforTablePart());
	}

	public boolean isDataLoadCompleted() {
		return dataLoadCompleted;
	}

	public void setDataLoadCompleted(boolean dataLoadCompleted) {
		this.dataLoadCompleted = dataLoadCompleted;
	}

	/**
	 * Reset the batch failure count.
	 */
	public void resetBatchFailureCount() {
		batchFailureCount = 0;
	}

	/**
	 * Counts failed batches for this copy; clone() carries the current count over to the new copy.
	 */
	public void incrementBatchFailureCount() {
		++batchFailureCount;
	}

	public int getBatchFailureCount() {
		return batchFailureCount;
	}

	/**
	 * The ControlData class represents the control data of a table
	 */
	public class ControlData {

		/**
		 * Copies of the same table that each load one range; every aggregate below iterates this
		 * list, and an empty list gives no failure, completion true and zero totals.
		 */
		private ArrayList<Table> tableParts = new ArrayList<>();
		private boolean creationFailure;
		private boolean tableCreated = false;
		private boolean dataTruncated;
		private boolean tablePartFailed = false;
		private boolean tablePartConnFailed = false;
		/**
		 * Guards initializeTablePartsConnections so the lock and snapshot setup runs once per
		 * ControlData even when several parts call it.
		 */
		private boolean connectionsInitialized = false;

		public void addTablePart(Table tablePart) {
			this.tableParts.add(tablePart);
		}

		public ArrayList<Table> getTableParts() {
			return tableParts;
		}

		public void setTableParts(ArrayList<Table> tableParts) {
			this.tableParts = tableParts;
		}

		public boolean isTableCreated() {
			return tableCreated;
		}

		public void setTableCreated(boolean tableCreated) {
			this.tableCreated = tableCreated;
		}

		public boolean isCreationFailure() {
			return creationFailure;
		}

		public void setCreationFailure(boolean creationFailure) {
			this.creationFailure = creationFailure;
		}

		public boolean isDataTruncated() {
			return dataTruncated;
		}

		public void setDataTruncated(boolean dataTruncated) {
			this.dataTruncated = dataTruncated;
		}

		/**
		 * Used by resetDataLoadFailed to rebuild the shared flag; returns at the first part that
		 * still reports a failure.
		 */
		private boolean isDataLoadFailedforTablePart() {

			/**
			 * Mark failure if any of the table parts have failure reported
			 */
			for (Table part : tableParts) {
				if (part.hasDataLoadFailure()) {
					return true;
				}
			}
			return false;
		}

		public boolean isTablePartFailed() {
			return tablePartFailed;
		}

		public void setTablePartFailed(boolean tablePartFailed) {
			this.tablePartFailed = tablePartFailed;
		}

		/**
		 * Counterpart for connection failures, used by resetConnectionFailed.
		 */
		private boolean isConnFailedforTablePart() {
			for (Table part : tableParts) {
				if (part.isConnectionFailed()) {
					return true;
				}
			}
			return false;
		}

		public boolean isTablePartConnFailed() {
			return tablePartConnFailed;
		}

		public void setTablePartConnFailed(boolean tablePartConnFailed) {
			this.tablePartConnFailed = tablePartConnFailed;
		}

		/**
		 * Return the combined table stats for the table parts
		 */
		public TableStats getCombinedTableStats() {

			// The current time is both the starting candidate for the earliest part start and the
			// end point of the combined elapsed time.
			long endTime = new Date().getTime();
			TableStats tableStats = new TableStats();
			tableStats.setDataLoadStartTime(endTime);
			for (Table tablePart : tableParts) {
				TableStats nextTableStats = tablePart.getTableStats();
				// If any part has not yet published its stats, no partial total is produced and
				// the caller gets null.
				if (!nextTableStats.isTableStatsAvailable()) {
					return null;
				}
				// The earliest start over all parts is kept, while rows and data size are summed
				// across parts.
				long startTime = nextTableStats.getDataLoadStartTime();
				if (startTime < tableStats.getDataLoadStartTime()) {
					tableStats.setDataLoadStartTime(startTime);
				}
				tableStats.rowsLoaded(nextTableStats.getRowsLoaded());
				tableStats.tableDataSize(nextTableStats.getDataSizeKBs());
			}
			// Elapsed time runs from the earliest part start to now. Example: parts started at
			// 1000 and 1500 ms and now is 4000 ms, so 3000 ms is recorded; with no parts it is 0.
			tableStats.rowsLoadedInTime(endTime - tableStats.getDataLoadStartTime());
			return tableStats;
		}

		/**
		 * True only when every registered part has finished; an empty part list gives true.
		 */
		public boolean getCombinedTableDataLoadStatus() {
			for (Table tablePart : tableParts) {
				if (!tablePart.isDataLoadCompleted()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Gives each part its own source connection and starts an exported snapshot session on
		 * each while a separate lock connection holds an exclusive lock on the table, so all parts
		 * begin from the same table state. The method is synchronized, and once
		 * connectionsInitialized is set later calls return at once.
		 */
		public synchronized void initializeTablePartsConnections(MigrationToolkit mtk) throws MTKException {
			if (connectionsInitialized) {
				return;
			}

			// The lock statement uses the first part's schema-qualified name, so at least one part
			// must be registered; get(0) throws on an empty list.
			String tableName = tableParts.get(0).getFullName(true);
			IMTKConnection sourceLockConn = mtk.createNewSourceConnection();
			Connection connection = sourceLockConn.getConnection();
			Statement stmt = null;
			String lock = "lock table " + tableName + " in exclusive mode";

			try {
				/*create connections for all the parts*/
				for (Table table : tableParts) {
					// Part connections are opened before the lock is requested, so opening them is
					// not counted against the time the table stays locked.
					IMTKConnection srcConn = mtk.createNewSourceConnection();
					table.setSourceConnection(srcConn);
				}

				/* get the global lock and initialize the snapshotName for all connections*/
				sourceLockConn.setAutoCommit(false);
				// Autocommit is switched off just above so that the lock taken by this statement
				// lasts until the commit below instead of ending with the statement.
				stmt = connection.createStatement();
				stmt.executeUpdate(lock);

				// Snapshot sessions are started only after the lock is granted, so each one begins
				// while no other session can write the table.
				for (Table table : tableParts) {
					IMTKConnection srcConn = table.getSourceConnection();
					mtk.startExportedSnapshotSession(srcConn);
				}
				connectionsInitialized = true;
				// Committing ends the lock transaction and so releases the table lock; the part
				// connections keep their sessions.
				connection.commit();
			} catch (SQLException e) {
				// If the lock or a snapshot start fails, connectionsInitialized is still false, so
				// a later call repeats the setup; part connections already created stay assigned
				// to their parts.
				Utility.getLogger().error(e);
				throw new MTKException(e);
			} finally {
				// Only the lock statement and lock connection are closed here; part connections
				// stay open for reading and are closed by closeTablePartsConnections.
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException ex) {
						Utility.getLogger().warn(ex.getMessage());
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException ex) {
						Utility.getLogger().warn(ex.getMessage());
					}
				}
			}
		}

		/**
		 * Closes each part's connection, logging a close failure and moving on to the next part;
		 * every part must already hold a connection from initializeTablePartsConnections.
		 */
		public synchronized void closeTablePartsConnections() throws MTKException {
			/* By this time, all the snapshots have been processed release/close all the connections*/
			for (Table table : tableParts) {
				IMTKConnection srcMTKConn = table.getSourceConnection();
				try {
					srcMTKConn.getConnection().close();
				} catch (SQLException ex) {
					Utility.getLogger().warn(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Identity and structural metadata of a table, kept apart from Table so clones can share one
	 * instance; equality uses only the full and short names, the parent schema and the target
	 * schema name.
	 */
	class TableInfo {
		String tableShortName = null;
		String tableName = null;

		ColumnList columns = null;

		Schema parentSchema = null;
		String targetSchemaName = null;

		/**
		 * Estimated row width in bytes, starting at 1 and raised by addColumn, setPgTextColSize
		 * and extendMaxRowSize.
		 */
		int maxRowSize = 1;
		boolean hasLargeObject = false;
		String whereClause = null;

		String oid = null;
		String intervalValue = null;

		private String tablespaceName = null;

		private final List<EnumType> enumTypes = new ArrayList<EnumType>();

		Table parentPartitionTable = null;
		String parentPartitionTableName = null;
		private String columnsFilterList = null;
		private boolean partitioned = false;
		private boolean autolist = false;
		private MTKConstants.TablePartitionType partitionType;
		private MTKConstants.TablePartitionType subPartitionType;
		private ColumnList partitionKeyCols;
		private ColumnList subPartitionKeyCols;
		private ArrayList<TablePartition> partitions;
		private ArrayList<TablePartitionSubPartition> subPartitions;
		private ArrayList<TableSubPartitionTemplate> subPartitionTemplate;
		private String partitionKeyDefinition = null;
		private String comments = null;
		private boolean relHasOIDs = false;
		private boolean childPartitionTable = false;
		private boolean advancedQueueTable = false;
		private String fillFactor;
		private final ArrayList<Table> inheritedFromList = new ArrayList<Table>();
		private boolean isInherited = false;
		private boolean hasCheckConst = false;
		private boolean isParent = false;
		/**
		 * Width assumed for text columns; setPgTextColSize only raises it and adds the difference
		 * to maxRowSize.
		 */
		private int pgTextColSize = 1024;

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final TableInfo tInfo = (TableInfo) obj;
			return (Objects.equals(this.tableShortName, tInfo.tableShortName))
					&& Objects.equals(this.tableName, tInfo.tableName)
					&& Objects.equals(this.parentSchema, tInfo.parentSchema)
					&& Objects.equals(this.targetSchemaName, tInfo.targetSchemaName);
		}

		@Override
		public int hashCode() {
			// Combines the same four fields that equals compares, so equal TableInfo objects hash
			// alike.
			int hash = 3;
			hash = 79 * hash + Objects.hashCode(this.tableShortName);
			hash = 79 * hash + Objects.hashCode(this.tableName);
			hash = 79 * hash + Objects.hashCode(this.parentSchema);
			hash = 79 * hash + Objects.hashCode(this.targetSchemaName);
			return hash;
		}
	}

	public String getIntervalValue() {
		return tableInfo.intervalValue;
	}

	public void setIntervalValue(String intervalValue) {
		this.tableInfo.intervalValue = intervalValue;
	}

	public String getOid() {
		return tableInfo.oid;
	}

	public void setOid(String oid) {
		this.tableInfo.oid = oid;
	}

	public String getPartitionKeyDefinition() {
		return tableInfo.partitionKeyDefinition;
	}

	/**
	 * Infers the partition type from the leading keyword, ignoring case. Example: "range
	 * (hire_date)" sets RANGE; a null or unrecognised definition leaves the previous partitionType
	 * as it was.
	 */
	public void setPartitionKeyDefinition(String partitionKeyDefinition) {
		this.tableInfo.partitionKeyDefinition = partitionKeyDefinition;
		if (partitionKeyDefinition != null) {
			String partitionTypeStr = partitionKeyDefinition.toUpperCase();
			if (partitionTypeStr.startsWith("HASH")) {
				tableInfo.partitionType = MTKConstants.TablePartitionType.HASH;
			} else if (partitionTypeStr.startsWith("LIST")) {
				tableInfo.partitionType = MTKConstants.TablePartitionType.LIST;
			} else if (partitionTypeStr.startsWith("RANGE")) {
				tableInfo.partitionType = MTKConstants.TablePartitionType.RANGE;
			}
		}
	}

	public boolean isAdvancedQueueTable() {
		return tableInfo.advancedQueueTable;
	}

	public void setIsAdvancedQueueTable(boolean isAdvancedQueueTable) {
		this.tableInfo.advancedQueueTable = isAdvancedQueueTable;
	}

	public boolean isChildPartitionTable() {
		return tableInfo.childPartitionTable;
	}

	public void setChildPartitionTable(boolean childPartitionTable) {
		this.tableInfo.childPartitionTable = childPartitionTable;
	}

	public void setParent(boolean parent) {
		this.tableInfo.isParent = parent;
	}

	public boolean isParent() {
		return tableInfo.isParent;
	}

	/**
	 * @return the hasCheckConst
	 */
	public boolean isHasCheckConst() {
		return tableInfo.hasCheckConst;
	}

	/**
	 * @param hasCheckConst
	 *            the hasCheckConst to set
	 */
	public void setHasCheckConst(boolean hasCheckConst) {
		this.tableInfo.hasCheckConst = hasCheckConst;
	}

	/**
	 * @return the pgTextColSize
	 */
	public int getPgTextColSize() {
		return tableInfo.pgTextColSize;
	}

	/**
	 * @param pgTextColSize
	 *            the pgTextColSize to set
	 */
	public void setPgTextColSize(int pgTextColSize) {
		// Only a larger size is applied, and maxRowSize grows by the difference. Example: raising
		// 1024 to 4096 adds 3072; a later call with 512 changes nothing.
		if (pgTextColSize > tableInfo.pgTextColSize) {
			tableInfo.maxRowSize += (pgTextColSize - this.tableInfo.pgTextColSize);
			this.tableInfo.pgTextColSize = pgTextColSize;
		}
	}

	public String getFillFactor() {
		return tableInfo.fillFactor;
	}

	public void setFillFactor(String fillFactor) {
		this.tableInfo.fillFactor = fillFactor;
	}

	public boolean isInherited() {
		return tableInfo.isInherited;
	}

	public void setIsInherited(boolean isInherited) {
		this.tableInfo.isInherited = isInherited;
	}

	public ArrayList<Table> getInheritedFromList() {
		return tableInfo.inheritedFromList;
	}

	public String getTablespaceName() {
		return tableInfo.tablespaceName;
	}

	public void setTablespaceName(String tablespaceName) {
		this.tableInfo.tablespaceName = tablespaceName;
	}

	private void setName(String name) {
		this.tableInfo.tableName = name;
	}

	private void setShortName(String name) {
		this.tableInfo.tableShortName = name;
	}

	private void setParentSchema(Schema schema) {
		this.tableInfo.parentSchema = schema;
	}

	/**
	 * One partition of a partitioned table, which may itself be split further through
	 * childPartitions; as an inner class each instance is tied to the Table that created it.
	 */
	public class TablePartition {
		private String partitionName;
		private String relPartName;
		private String partitionHighValue;
		private String compositeType;
		private String childPartitionKeyDefinition;
		private List<TablePartition> childPartitions;
		private String tablespace;
		private String partitionSchemaName;
		/**
		 * Source database type captured once per instance from the MigrationToolkit singleton and
		 * used when deciding whether to quote the partition name.
		 */
		DATABASE_TYPE srcDBType = MigrationToolkit.getInstance().getSourceDBType();
		private boolean isPartitioned;

		public void setPartitionName(String partitionName) {
			this.partitionName = partitionName;
		}

		public void setPartitionHighValue(String partitionHighValue) {
			this.partitionHighValue = partitionHighValue;
		}

		public void setCompositeType(String compositeType) {
			this.compositeType = compositeType;
		}

		public String getChildPartitionKeyDefinition() {
			return childPartitionKeyDefinition;
		}

		public void setChildPartitionKeyDefinition(String childPartitionKeyDefinition) {
			this.childPartitionKeyDefinition = childPartitionKeyDefinition;
		}

		public List<TablePartition> getChildPartitions() {
			return childPartitions;
		}

		public void setChildPartitions(List<TablePartition> childPartitions) {
			this.childPartitions = childPartitions;
		}

		public boolean isPartitioned() {
			return isPartitioned;
		}

		public void setPartitioned(boolean partitioned) {
			isPartitioned = partitioned;
		}

		public TablePartition() {
		}

		/**
		 * The new partition belongs to the same enclosing Table as this one, since the inner-class
		 * constructor uses this instance's outer reference.
		 */
		public TablePartition createTablePartition() {
			return new TablePartition();
		}

		public TablePartition(String partitionName, String partitionHighValue, String compositeType,
				boolean isPartitioned, String childPartitionKeyDefinition, String relPartName,
				String partitionSchemaName, String tablespace) {
			this.partitionName = partitionName;
			this.partitionHighValue = partitionHighValue;
			this.compositeType = compositeType;
			this.isPartitioned = isPartitioned;
			this.childPartitionKeyDefinition = childPartitionKeyDefinition;
			this.relPartName = relPartName;
			this.partitionSchemaName = partitionSchemaName;
			this.tablespace = tablespace;
		}

		public TablePartition(String partitionName, String partitionHighValue, String compositeType) {
			this.partitionName = partitionName;
			this.partitionHighValue = partitionHighValue;
			this.compositeType = compositeType;
		}

		/**
		 * A name that passes the identifier pattern check and is all uppercase is folded to lower
		 * case; any other name is returned unchanged. Example: "P2020" becomes "p2020", while
		 * "p_Old" stays as it is.
		 */
		public String getEDBCompatiblePartitionName() {
			if (Utility.hasValidEDBIdentifierPattern(partitionName)
					&& partitionName.toUpperCase().equals(partitionName)) {
				return partitionName.toLowerCase();
			}
			return partitionName;
		}

		/**
		 * Quotes only when asked, when the name is case sensitive in the source database, and when
		 * it is not already enclosed, so quotes are never doubled.
		 */
		public String getPartitionName(boolean withEnclosingQuotes) {
			if (withEnclosingQuotes
					&& Utility.isCaseSensitive(partitionName, srcDBType, false, MTKConstants.ObjectTypes.TABLE)
					&& !Utility.isDoubleQuoteEnclosed(partitionName))
				return "\"" + partitionName + "\"";
			else
				return partitionName;
		}

		public String getPartitionHighValue() {
			return partitionHighValue;
		}

		public String getCompositeType() {
			return compositeType;
		}

		public String getRelPartName() {
			return relPartName;
		}

		public void setRelPartName(String relPartName) {
			this.relPartName = relPartName;
		}

		/**
		 * Returns the mapped target schema when the source-to-target name map holds a non-empty
		 * entry, else the source schema; getActualPartitionSchemaName always returns the unmapped
		 * value.
		 */
		public String getPartitionSchemaName() {
			String targetPartitionSchemaName = MTKTransformDDL.getSourceToTargetNames()
					.get(partitionSchemaName);
			if (targetPartitionSchemaName != null && !targetPartitionSchemaName.isEmpty())
				return targetPartitionSchemaName;
			return partitionSchemaName;
		}

		public String getActualPartitionSchemaName() {
			return partitionSchemaName;
		}

		public void setPartitionSchemaName(String partitionSchemaName) {
			this.partitionSchemaName = partitionSchemaName;
		}

		public String getTablespace() {
			return tablespace;
		}

		public void setTablespace(String tablespace) {
			this.tablespace = tablespace;
		}
	}

	/**
	 * A name/value pair of a subpartition template.
	 */
	public class TableSubPartitionTemplate {
		private String subPartitionTemplateName;
		private String subPartitionTemplateValue;

		public TableSubPartitionTemplate(String subPartitionTemplateName, String subPartitionTemplateValue) {
			this.subPartitionTemplateName = subPartitionTemplateName;
			this.subPartitionTemplateValue = subPartitionTemplateValue;
		}

		public String getSubPartitionTemplateName() {
			return subPartitionTemplateName;
		}

		public String getSubPartitionTemplateValue() {
			return subPartitionTemplateValue;
		}
	}

	/**
	 * A subpartition, linked to its parent partition only by partitionName.
	 */
	public class TablePartitionSubPartition {
		private String subPartitionName;
		private String subPartitionHighValue;
		private String partitionName;

		public TablePartitionSubPartition(String subPartitionName, String subPartitionHighValue, String partitionName) {
			this.subPartitionName = subPartitionName;
			this.subPartitionHighValue = subPartitionHighValue;
			this.partitionName = partitionName;
		}

		public String getSubPartitionName() {
			return subPartitionName;
		}

		/**
		 * Same case rule as getEDBCompatiblePartitionName, applied to the subpartition name.
		 */
		public String getEDBCompatibleSubPartitionName() {
			if (Utility.hasValidEDBIdentifierPattern(subPartitionName)
					&& subPartitionName.toUpperCase().equals(subPartitionName)) {
				return subPartitionName.toLowerCase();
			}
			return subPartitionName;
		}

		public String getSubPartitionHighValue() {
			return subPartitionHighValue;
		}

		public String getPartitionName() {
			return partitionName;
		}

	}

	/**
	 * Leaves names and schema null; clone() uses it and then installs the shared TableInfo.
	 */
	public Table() {
	}

	public Table(Schema parentSchema, String tableName, String tableShortName, String targetSchemaName,
			boolean dbHasCaseSensitiveComparison) {
		this.tableInfo.parentSchema = parentSchema;
		this.tableInfo.tableName = tableName;
		// A null short name falls back to the full table name, so getShortName and the target-name
		// builders always have a value when a name was given.
		this.tableInfo.tableShortName = tableShortName == null ? tableName : tableShortName;
		this.tableInfo.targetSchemaName = targetSchemaName;
		this.dbHasCaseSensitiveComparison = dbHasCaseSensitiveComparison;
	}

	public Table(Schema parentSchema, String tableName, String targetSchemaName, boolean dbHasCaseSensitiveComparison) {
		this.tableInfo.parentSchema = parentSchema;
		// Name and short name are the same string for this constructor.
		this.tableInfo.tableShortName = this.tableInfo.tableName = tableName;
		this.tableInfo.targetSchemaName = targetSchemaName;
		this.dbHasCaseSensitiveComparison = dbHasCaseSensitiveComparison;
	}

	@Override
	public String getName() {
		return tableInfo.tableName;
	}

	/**
	 * Returns the name, double-quoted when asked for and the name is case sensitive in the source
	 * database. A name that is already enclosed in double quotes is returned as it is.
	 */
	public String getName(boolean quoted) {
		// The null check keeps the quoting helpers from ever receiving a missing name; a null name
		// is returned as null.
		if (quoted && tableInfo.tableName != null && !Utility.isDoubleQuoteEnclosed(tableInfo.tableName)
				&& Utility.isCaseSensitive(tableInfo.tableName, MigrationToolkit.getInstance().getSourceDBType(), false,
						MTKConstants.ObjectTypes.TABLE))
			return "\"" + tableInfo.tableName + "\"";
		return tableInfo.tableName;
	}

	public String getShortName() {
		return tableInfo.tableShortName;
	}

	public boolean isPartitioned() {
		return tableInfo.partitioned;
	}

	public void setPartitioned(boolean partitioned) {
		tableInfo.partitioned = partitioned;
	}

	public boolean isAutoList() {
		return tableInfo.autolist;
	}

	public void setAutoList(boolean autolist) {
		tableInfo.autolist = autolist;
	}

	public MTKConstants.TablePartitionType getPartitionType() {
		return tableInfo.partitionType;
	}

	public MTKConstants.TablePartitionType getSubPartitionType() {
		return tableInfo.subPartitionType;
	}

	public void setPartitionType(MTKConstants.TablePartitionType partitionType) {
		tableInfo.partitionType = partitionType;
	}

	public void setSubPartitionType(MTKConstants.TablePartitionType subPartitionType) {
		tableInfo.subPartitionType = subPartitionType;
	}

	public ColumnList getPartitionKeyCols() {
		return this.tableInfo.partitionKeyCols;
	}

	public boolean hasTimestampPartitionKeyCol() {
		// No partition key columns means no timestamp key; otherwise the scan stops at the first
		// timestamp column.
		if (this.tableInfo.partitionKeyCols == null) {
			return false;
		}
		for (int index = 0; index < this.tableInfo.partitionKeyCols.size(); index++) {
			Column partitionKeyCol = this.tableInfo.partitionKeyCols.get(index);
			if (partitionKeyCol.isTimeStamp()) {
				return true;
			}
		}
		return false;
	}

	public ColumnList getSubPartitionKeyCols() {
		return tableInfo.subPartitionKeyCols;
	}

	public void setPartitionKeyCols(ColumnList partitionKeyCols) {
		tableInfo.partitionKeyCols = partitionKeyCols;
	}

	public void setSubPartitionKeyCols(ColumnList subPartitionKeyCols) {
		tableInfo.subPartitionKeyCols = subPartitionKeyCols;
	}

	public ArrayList<TablePartition> getPartitions() {
		return tableInfo.partitions;
	}

	/**
	 * The partition list is created on first use, so getPartitions returns null until a partition
	 * is added.
	 */
	public void addPartition(String partitionName, String partitionHighValue, String compositeType) {
		if (tableInfo.partitions == null) {
			tableInfo.partitions = new ArrayList<Table.TablePartition>();
		}
		TablePartition tablePartition = new TablePartition(partitionName, partitionHighValue, compositeType);
		tableInfo.partitions.add(tablePartition);
	}

	public void addPartition(String partitionName, String partitionHighValue, String compositeType,
			boolean isPartitioned, String childPartitionKeyDefinition, String relPartName, String partitionSchemaName,
			String tablespace) {
		if (tableInfo.partitions == null) {
			tableInfo.partitions = new ArrayList<Table.TablePartition>();
		}
		TablePartition tablePartition = new TablePartition(partitionName, partitionHighValue, compositeType,
				isPartitioned, childPartitionKeyDefinition, relPartName, partitionSchemaName, tablespace);
		tableInfo.partitions.add(tablePartition);
	}

	public ArrayList<TablePartitionSubPartition> getSubPartitions() {
		return tableInfo.subPartitions;
	}

	/**
	 * As with partitions, the subpartition list stays null until the first addition.
	 */
	public void addSubPartition(String subPartitionName, String partitionHighValue, String partitionName) {
		if (tableInfo.subPartitions == null) {
			tableInfo.subPartitions = new ArrayList<Table.TablePartitionSubPartition>();
		}
		TablePartitionSubPartition tableSubPartition = new TablePartitionSubPartition(subPartitionName,
				partitionHighValue, partitionName);
		tableInfo.subPartitions.add(tableSubPartition);
	}

	public ArrayList<TableSubPartitionTemplate> getSubPartitionTemplate() {
		return tableInfo.subPartitionTemplate;
	}

	public void addSubPartitionTemplate(String subPartitionTemplateName, String subPartitionTemplateValue) {
		if (tableInfo.subPartitionTemplate == null) {
			tableInfo.subPartitionTemplate = new ArrayList<Table.TableSubPartitionTemplate>();
		}
		TableSubPartitionTemplate tableSubPartitionTemplate = new TableSubPartitionTemplate(subPartitionTemplateName,
				subPartitionTemplateValue);
		tableInfo.subPartitionTemplate.add(tableSubPartitionTemplate);
	}

	public String getEDBCompatibleName() {

		// Lowercases when the name passes the identifier pattern check and is not mixed case;
		// StringUtils.isMixedCase is true only when both upper and lower case letters appear.
		// Example: "EMP" becomes "emp", "Emp" is kept.
		if (Utility.hasValidEDBIdentifierPattern(tableInfo.tableName)
				&& (StringUtils.isMixedCase(tableInfo.tableName) == false))
			return Utility.toLowerCaseASCIIOnly(tableInfo.tableName);
		return tableInfo.tableName;

	}

	public String getORACompatibleName() {

		// Works on the short name and uppercases only valid Oracle identifiers that are already
		// all lowercase. Example: "emp" becomes "EMP", "Emp" is kept.
		if (Utility.isValidOracleIdentifier(tableInfo.tableShortName)
				&& tableInfo.tableShortName.toLowerCase().equals(tableInfo.tableShortName))
			return tableInfo.tableShortName.toUpperCase();
		return tableInfo.tableShortName;

	}

	/**
	 * Returns the fully qualified name of the table using mapped target schema name
	 */
	@Override
	public String getFullName() {
		// The parent schema is looked up in the source-to-target name map and a non-empty mapping
		// replaces it; parentSchema must be set, and the table name is never quoted here.
		String schemaName = MTKTransformDDL.getSourceToTargetNames().get(tableInfo.parentSchema.getName());
		if (schemaName != null && !schemaName.isEmpty())
			return schemaName + "." + tableInfo.tableName;
		return tableInfo.parentSchema.getName() + "." + tableInfo.tableName;
	}

	public String getSourceObjectName() {
		// Same schema.table form, but always with the source schema name and without mapping.
		return tableInfo.parentSchema.getName() + "." + tableInfo.tableName;
	}

	public String getFullName(boolean quoted) {
		// Only the schema part is quoted on request; the table name is appended as stored.
		return tableInfo.parentSchema.getName(quoted) + "." + tableInfo.tableName;
	}

	public String getTargetSchemaQualifiedName() {
		// Uses the short name, unlike the other qualified-name builders, which use the full name.
		return tableInfo.targetSchemaName + "." + tableInfo.tableShortName;
	}

	public String getTargetSchemaFullyQualifiedName(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType,
			boolean escapeSingleQuote, boolean showPartNumber) {
		// Example: part 3 with showPartNumber true appends " (Part 3)"; part 0 or showPartNumber
		// false returns the plain qualified name.
		String tableName = getTargetSchemaFullyQualifiedName(sourceDBType, targetDBType, escapeSingleQuote);
		if (showPartNumber && partNumber > 0) {
			tableName += " (Part " + partNumber + ")";
		}
		return tableName;
	}

	public String getTargetSchemaFullyQualifiedName(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType,
			boolean escapeSingleQuote) {

		String tempTableName = this.tableInfo.tableName;

		// A name already starting with a double quote is used verbatim. Otherwise a name case
		// sensitive in the source is quoted; if not, its case follows the target: lower case for
		// Oracle into the PG family, upper case for the PG family into Oracle. Example: Oracle EMP
		// into PostgreSQL gives emp.
		if (!this.tableInfo.tableName.startsWith("\"")) {
			if (Utility.isCaseSensitive(tempTableName, sourceDBType, true, MTKConstants.ObjectTypes.TABLE))
				tempTableName = "\"" + tempTableName + "\"";
			else if (sourceDBType == DATABASE_TYPE.ORACLE && targetDBType.isPGFamily()) {
				tempTableName = Utility.toLowerCaseASCIIOnly(tempTableName);
			} else if (sourceDBType.isPGFamily() && targetDBType == DATABASE_TYPE.ORACLE) {
				tempTableName = tempTableName.toUpperCase();
			}
		}

		// The target schema is checked against the target database, not the source, and quoted
		// only when case sensitive there and not already quoted.
		String fqn = (Utility.isCaseSensitive(this.tableInfo.targetSchemaName, targetDBType, true,
				MTKConstants.ObjectTypes.TABLE) && !this.tableInfo.targetSchemaName.startsWith("\""))
						? "\"" + this.tableInfo.targetSchemaName + "\""
						: this.tableInfo.targetSchemaName;

		fqn += "." + tempTableName;

		// Doubling single quotes lets the name be embedded in a SQL string literal; for example
		// O'Neil becomes O''Neil.
		if (escapeSingleQuote && fqn.contains("'"))
			fqn = fqn.replace("'", "''");

		return fqn;
	}

	public String getTargetTableName(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType,
			boolean escapeSingleQuote) {
		String tempTableName = this.tableInfo.tableName;
		if (!this.tableInfo.tableName.startsWith("\"")) {

			// For Oracle into EnterpriseDB an all-uppercase name that passes the pattern check is
			// lowercased first; the quoting test below then runs on the folded name against the
			// target database.
			if (sourceDBType == DATABASE_TYPE.ORACLE && targetDBType == DATABASE_TYPE.ENTERPRISEDB
					&& Utility.hasValidEDBIdentifierPattern(tempTableName)
					&& tempTableName.toUpperCase().equals(tempTableName)) {
				tempTableName = Utility.toLowerCaseASCIIOnly(tempTableName);
			}

			if (Utility.isCaseSensitive(tempTableName, targetDBType, true, MTKConstants.ObjectTypes.TABLE))
				tempTableName = "\"" + tempTableName + "\"";
		}

		if (escapeSingleQuote && tempTableName.contains("'"))
			tempTableName = tempTableName.replace("'", "''");

		return tempTableName;
	}

	public String getFullName(String schemaName) {
		return schemaName + "." + tableInfo.tableName;
	}

	public boolean hasColumnType(Column.ColumnType columnType) {
		// A table with no column list has no column of any type.
		ColumnList columnList = getColumns();
		if (columnList == null)
			return false;

		for (int i = 0; i < columnList.size(); i++) {
			if (columnList.get(i).getColumnType() == columnType)
				return true;
		}
		return false;
	}

	public ColumnList getColumns() {
		return tableInfo.columns;
	}

	private void setColumns(ColumnList columns) {
		tableInfo.columns = columns;
	}

	public void addColumn(Column column) {
		// The list is created on first use; each column adds its storage size plus one to
		// maxRowSize, and any LOB, CLOB or NCLOB column sets hasLargeObject. Example: from 1,
		// columns of size 4 and 10 give 1 + 5 + 11 = 17.
		if (tableInfo.columns == null)
			tableInfo.columns = new ColumnList();

		tableInfo.columns.add(column);
		tableInfo.maxRowSize += column.getStorageSize() + 1;
		if (column.isLargeObject() || column.isClob() || column.isNClob())
			tableInfo.hasLargeObject = true;
	}

	public String getSelectSQL() {
		DATABASE_TYPE sourceDatabaseType = MigrationToolkit.getInstance().getSourceDBType();
		String sql = "SELECT ";
		String colName;
		boolean oraXMLTypeFlag = false;
		String separator = "";
		// Column names are taken as stored and virtual columns are skipped; the separator is set
		// only after the first selected column, so no leading comma appears. The column list must
		// be set.
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			Column column = tableInfo.columns.get(i);
			// we should skip constructing the selectSql for virtual columns
			if (column.isVirtualColumn()) {
				continue;
			}
			colName = column.getName();

			sql += separator;
			// For Oracle XML columns getClobVal() needs a table alias, so the column is prefixed
			// with t and the alias t is appended after the FROM target further down.
			if (sourceDatabaseType == DATABASE_TYPE.ORACLE && column.isXML()) {
				sql += "t." + colName + ".getClobVal()";
				oraXMLTypeFlag = true;
			} else {
				sql += colName;
			}
			separator = ", ";
		}

		// Add FROM clause to select sql
		sql += " FROM";
		// ONLY limits the read to rows stored in this table itself, leaving out rows of tables
		// that inherit from it; it is used for a parent table that is not partitioned.
		if (tableInfo.isParent && !this.isPartitioned()) {
			sql = sql + " ONLY";
		}
		// appendTablePartSQL searches the statement for this exact text when it rewrites the FROM
		// target, so it must match what is appended just below.
		String tableFullName = tableInfo.parentSchema.getName(true) + "." + tableInfo.tableName;
		sql += " " + tableFullName;

		// Add AS OF SCN if applicable
		if (MigrationToolkit.oracleSCN > 0) {
			// Oracle flashback query: the table is read as of the fixed system change number
			// whenever one above zero is set.
			sql += " AS OF SCN  " + String.valueOf(MigrationToolkit.oracleSCN) + " ";
		}

		if (oraXMLTypeFlag) {
			// The alias follows AS OF SCN, matching the t. prefix used for XML columns.
			sql += " t ";
		}

		// check for the table parts
		if (partNumber > 0) {
			// A part applies its own range and adds the where clause itself; an unsplit table only
			// gets the user where clause.
			sql = appendTablePartSQL(sourceDatabaseType, sql, tableFullName);
		} else if (tableInfo.whereClause != null) {
			sql += " WHERE " + tableInfo.whereClause;
		}

		Utility.getLogger().debug("getSelectSQL: " + sql);
		return sql;
	}

	public int getVirtualColumnCount() {
		int virtualColumnCount = 0;
		// Requires the column list to be set; each virtual column counts once.
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			Column column = tableInfo.columns.get(i);
			if (column.isVirtualColumn())
				++virtualColumnCount;
		}
		return virtualColumnCount;
	}

	public String getSelectSQL(DATABASE_TYPE sourceDatabaseType) {
		String sql = "SELECT ";
		String colName;

		boolean oraXMLTypeFlag = false;
		// Both context flags come from the MigrationToolkit singleton and decide which extra
		// column conversions below apply.
		boolean replicationContext = MigrationToolkit.getInstance().getGenStats();
		boolean xdbCtrlSchemaContext = MigrationToolkit.getInstance().hasXDBCtrlSchemaContext();
		String separator = "";
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			Column column = tableInfo.columns.get(i);
			// we should skip constructing the selectSql for virtual columns
			if (column.isVirtualColumn()) {
				continue;
			}

			colName = column.getName();

			sql += separator;

			// Surrounding quotes are stripped first so that Utility.escape applies the source
			// database's quoting exactly once.
			if (column.isCaseSensitive() && colName.startsWith("\"") && colName.endsWith("\"")) {
				colName = colName.substring(1, colName.length() - 1);
			}
			colName = Utility.escape(colName, sourceDatabaseType, false, MTKConstants.ObjectTypes.COLUMN,
					dbHasCaseSensitiveComparison);
			if (sourceDatabaseType == DATABASE_TYPE.ORACLE && column.isXML()) {
				sql += "t." + colName + ".getClobVal()";
				oraXMLTypeFlag = true;
			} else if (sourceDatabaseType == DATABASE_TYPE.ORACLE && column.isRowID()) {
				// Oracle ROWID values are selected as text through ROWIDTOCHAR.
				sql += "ROWIDTOCHAR(" + colName + ")";
			} else if (xdbCtrlSchemaContext && sourceDatabaseType == DATABASE_TYPE.ORACLE && column.isBlob()) {
				// In the XDB control schema context, Oracle BLOB columns are passed through raw
				// and varchar2 casts.
				sql += "utl_raw.cast_to_raw(utl_raw.cast_to_varchar2(" + colName + "))";
			} else if (replicationContext && (sourceDatabaseType == DATABASE_TYPE.POSTGRESQL
					|| sourceDatabaseType == DATABASE_TYPE.ENTERPRISEDB) && column.getDataType() == Column.DataType.BYTEA) {
				// In replication context, PostgreSQL and EnterpriseDB bytea columns are read as
				// hex text through encode.
				sql += "encode(" + colName + ",'hex')";
			} else {
				sql += colName;
			}

			separator = ", ";
		}
		// For Oracle advanced queue tables three columns are replaced in the finished column list
		// by constant expressions; each match includes the preceding ", ", so a column is replaced
		// only when it is not the first one selected.
		if (isAdvancedQueueTable() && sourceDatabaseType == DATABASE_TYPE.ORACLE) {
			sql = sql.replace(", NEXT_EVENT_TIME", ", TO_TIMESTAMP_TZ(SYSDATE, 'YYYY-MM-DD HH:MI:SS TZH:TZM')");
			sql = sql.replace(", ENQ_UID", ", 10 ENQ_UID");
			sql = sql.replace(", ENQ_TID", ", 10 ENQ_TID");
		}

		// Add FROM clause to select sql
		String tableFullName = Utility.escape(tableInfo.parentSchema.getName(), sourceDatabaseType, false,
				MTKConstants.ObjectTypes.TABLE, dbHasCaseSensitiveComparison) + "."
				+ Utility.escape(tableInfo.tableName, sourceDatabaseType, false, MTKConstants.ObjectTypes.TABLE,
						dbHasCaseSensitiveComparison);
		// Schema and table names are both escaped; the same string goes to appendTablePartSQL,
		// which searches for it verbatim.
		sql += " FROM " + tableFullName;

		// Add AS OF SCN if applicable
		if (MigrationToolkit.oracleSCN > 0) {
			sql += " AS OF SCN  " + String.valueOf(MigrationToolkit.oracleSCN) + " ";
		}

		if (oraXMLTypeFlag) {
			sql += " t ";
		}

		// Check for the table parts
		if (partNumber > 0) {
			sql = appendTablePartSQL(sourceDatabaseType, sql, tableFullName);
		} else if (tableInfo.whereClause != null) {
			sql += " WHERE " + tableInfo.whereClause;
		}

		Utility.getLogger().debug("getSelectSQL: " + sql);
		return sql;
	}

	/**
	 * Adds one part's range to a finished SELECT. Older Oracle and SQL Server without a part index
	 * column get a row_number() window over a CTE; MySQL gets LIMIT/OFFSET; other cases get either
	 * OFFSET-FETCH or a BETWEEN on the part index column. rowNumber is 1-based, so offsets use
	 * rowNumber − 1.
	 */
	private String appendTablePartSQL(DATABASE_TYPE sourceDatabaseType, String sql, String tableFullName) {

		// Oracle below 12 and SQL Server below 11 take the window form because those versions have
		// no OFFSET-FETCH; with a part index column known they fall to the BETWEEN path instead.
		if (partIndexColumn == null
				&& ((sourceDatabaseType == DATABASE_TYPE.ORACLE
						&& MigrationToolkit.getInstance().getSourceMD().getDBServerMajorMinorVersion() < 12.0f)
						|| (sourceDatabaseType == DATABASE_TYPE.SQLSERVER
								&& MigrationToolkit.getInstance().getSourceMD().getDBServerMajorMinorVersion() < 11.0f))) {
			// applicable for Oracle version < 12 and SQL Server version < 11, using row_number()

			String asSql = sql; // Append to this with AS OF SCN if needed

			// The ordering inside row_number() decides which rows land in each window, so every
			// part must use the same order from getOrderByClause.
			String orderByClause = getOrderByClause();

			// Build partition Query snippet
			asSql = "WITH mtk_tmp_table AS (" + "SELECT row_number() OVER(" + orderByClause + ") row_num, t.* FROM "
					+ tableFullName;

			// Add AS OF SCN if applicable
			if (MigrationToolkit.oracleSCN > 0) {
				asSql += " AS OF SCN  " + String.valueOf(MigrationToolkit.oracleSCN) + " ";
			}

			// The inner query's alias t serves the t.* select list and any t. prefixed XML
			// columns.
			asSql += " t";

			// SELECT * FROM mtk_tmp_table WHERE row_num > 500000 AND row_num < 1000000
			// AND (CONDITION)
			sql = asSql + ") " + sql.replace(tableFullName, "mtk_tmp_table") + " WHERE (row_num > "
					+ rowNumber.subtract(BigInteger.ONE) + " AND row_num < " + rowNumber.add(rowIncrement) + ")";

			// The outer query names mtk_tmp_table in place of the table and keeps row_num strictly
			// between rowNumber − 1 and rowNumber + rowIncrement; 500001 and 500000 give row_num >
			// 500000 AND row_num < 1000001, rows 500001 to 1000000. The user where clause is ANDed
			// after that window.
			if (tableInfo.whereClause != null)
				sql += " AND (" + tableInfo.whereClause + ")";
		} else if (sourceDatabaseType == DATABASE_TYPE.MYSQL) {
			// MySQL applies the where clause first and then LIMIT rowIncrement OFFSET rowNumber −
			// 1; 500001 and 500000 give LIMIT 500000 OFFSET 500000.
			if (tableInfo.whereClause != null) {
				sql += " WHERE " + tableInfo.whereClause;
			}
			sql += " LIMIT " + rowIncrement + " OFFSET " + rowNumber.subtract(BigInteger.ONE);
		} else {
			// Oracle version 12 and above, SQL Server version 11 and above and other databases
			if (tableInfo.whereClause != null)
				sql += " WHERE " + tableInfo.whereClause;

			// SQL Server, PG family and Oracle use the MIN/MAX part criteria when a part index column
			// is known, otherwise OFFSET-FETCH is used
			if ((sourceDatabaseType != DATABASE_TYPE.SQLSERVER
					&& !sourceDatabaseType.isPGFamily() && sourceDatabaseType != DATABASE_TYPE.ORACLE)
					|| partIndexColumn == null) {
				// An ORDER BY is added only for SQL Server, the PG family and Oracle, which reach
				// this branch only when no part index column is known.
				if (sourceDatabaseType == DATABASE_TYPE.SQLSERVER
						|| (sourceDatabaseType.isPGFamily())
						|| sourceDatabaseType == DATABASE_TYPE.ORACLE) {
					sql += getOrderByClause();
				}
				// Example: 500001 and 500000 give OFFSET 500000 ROWS FETCH NEXT 500000 ROWS ONLY.
				sql = sql.concat(
						" OFFSET " + rowNumber.subtract(BigInteger.ONE) + " ROWS FETCH NEXT " + rowIncrement + " ROWS ONLY");
			} else {
				// WHERE or AND is chosen by whether a where clause was already appended above,
				// then the BETWEEN range from getPartCriteria follows.
				if (tableInfo.whereClause == null) {
					sql = sql.concat(" WHERE ");
				} else {
					sql = sql.concat(" AND ");
				}
				sql = sql.concat(getPartCriteria());
			}
		}

		return sql;
	}

	/**
	 * Looks for a single-column numeric key with scale zero or less to split the table by value
	 * range; returns a MIN/MAX select list for it and records it in partIndexColumn. A qualifying
	 * primary key ends the scan at once and wins over a unique key found earlier; otherwise the
	 * first qualifying unique key is used. Multi-column keys are skipped, and with no qualifying
	 * key the result is empty and partIndexColumn is left as it was.
	 */
	public String getMinMaxClause() {
		String primaryKeyMinMax = "";
		String uniqueKeyMinMax = "";
		ConstraintList constraints = tableInfo.parentSchema.getConstraints();
		for (int i = 0; i < constraints.size(); i++) {
			Constraint constraint = constraints.get(i);
			if (constraint.getTableName().equals(tableInfo.tableName)) {
				char constraintType = Character.toUpperCase(constraint.getType());
				if (constraintType == MTKConstants.CONST_PRIMARY) {
					ColumnList columnList = constraint.getColumns();
					if (columnList.size() > 1)
						continue;
					Column constraintColumn = columnList.get(0);
					String columnName = constraintColumn.getName();
					Column tableColumn = tableInfo.columns.get(columnName);
					if (tableColumn.isNumber()) {
						if (tableColumn.getScale() <= 0) {
							primaryKeyMinMax = "MIN(" + columnName + "), MAX(" + columnName + ")";
							partIndexColumn = columnName;
							// prefer PK over Unique
							break;
						}
					}
				}
				if (constraintType == MTKConstants.CONST_UNIQUE) {
					if (uniqueKeyMinMax.isEmpty()) {
						ColumnList columnList = constraint.getColumns();
						if (columnList.size() > 1)
							continue;
						Column constraintColumn = columnList.get(0);
						String columnName = constraintColumn.getName();
						Column tableColumn = tableInfo.columns.get(columnName);
						if (tableColumn.isNumber()) {
							if (tableColumn.getScale() <= 0) {
								uniqueKeyMinMax = "MIN(" + columnName + "), MAX(" + columnName + ")";
								partIndexColumn = columnName;
							}
						}
					}
				}
			}
		}
		return primaryKeyMinMax.isEmpty() ? uniqueKeyMinMax : primaryKeyMinMax;
	}

	public String getPartCriteria() {
		// Inclusive range of key values from rowNumber to rowNumber + rowIncrement − 1; 500001 and
		// 500000 give BETWEEN 500001 AND 1000000. The bounds are key values, not row positions, so
		// a part covers a span of keys rather than a fixed number of rows.
		return partIndexColumn + " BETWEEN " + rowNumber + " AND " + rowNumber.add(rowIncrement).subtract(BigInteger.ONE);
	}

	/**
	 * Orders by the primary key columns when the table has one, else by the first unique
	 * constraint, else by the first column. A primary key met after a unique one replaces its
	 * columns and stops the scan. Example: unique (code) then primary key (id) gives " ORDER BY
	 * id".
	 */
	private String getOrderByClause() {
		boolean indexFound = false;
		boolean primaryKeyFound = false;
		String sql = "";
		ConstraintList constraints = tableInfo.parentSchema.getConstraints();
		for (int i = 0; i < constraints.size(); i++) {
			Constraint constraint = constraints.get(i);
			if (constraint.getTableName().equals(tableInfo.tableName)) {
				char constraintType = Character.toUpperCase(constraint.getType());
				primaryKeyFound = constraintType == MTKConstants.CONST_PRIMARY;
				if (primaryKeyFound || (constraintType == MTKConstants.CONST_UNIQUE && !indexFound)) {
					indexFound = true;
					sql = " ORDER BY ";
					ColumnList columnList = constraint.getColumns();
					for (int j = 0; j < columnList.size(); j++) {
						Column constraintColumn = columnList.get(j);
						String columnName = constraintColumn.getName();
						if (j > 0) {
							sql += ", ";
						}
						sql += columnName;
					}
					if (primaryKeyFound) {
						break;
					}
				}
			}
		}
		if (!primaryKeyFound && !indexFound) {

			// Without any key constraint the first column is used, so the column list must hold at
			// least one column.
			sql = " ORDER BY " + tableInfo.columns.get(0).getName();
		}
		return sql;
	}

	public boolean hasPrimaryOrUniqueKey() {
		// True at the first primary or unique constraint in the schema's list whose table name
		// matches this table's name exactly.
		ConstraintList listConstraints = tableInfo.parentSchema.getConstraints();
		for (int i = 0; i < listConstraints.size(); i++) {
			Constraint constraint = listConstraints.get(i);
			if (constraint.getTableName().equals(tableInfo.tableName)) {
				char constraintType = Character.toUpperCase(constraint.getType());
				if (constraintType == MTKConstants.CONST_PRIMARY || constraintType == MTKConstants.CONST_UNIQUE)
					return true;
			}
		}
		return false;
	}

	public void extendMaxRowSize(int bytesIncrement) {
		// The assert is checked only when assertions are enabled; otherwise any value is added as
		// given.
		assert (bytesIncrement > 0);

		tableInfo.maxRowSize += bytesIncrement;
	}

	public int getMaxRowSize() {
		return tableInfo.maxRowSize;
	}

	public boolean hasLargeObject() {
		return tableInfo.hasLargeObject;
	}

	public String getWhereClause() {
		return tableInfo.whereClause;
	}

	public void setWhereClause(String whereClause) {
		tableInfo.whereClause = whereClause;
	}

	public String getTargetSchemaName() {
		return this.tableInfo.targetSchemaName;
	}

	public void setTargetSchemaName(String name) {
		this.tableInfo.targetSchemaName = name;
	}

	public Schema getParentSchema() {
		return tableInfo.parentSchema;
	}

	public int getLargeObjectsColumnCount() {
		int lobjColCount = 0;

		for (int i = 0; i < tableInfo.columns.size(); i++)
			if (tableInfo.columns.get(i).isLargeObject())
				lobjColCount++;

		return lobjColCount;
	}

	public int getBLOBColumnCount() {
		int blobColCount = 0;

		for (int i = 0; i < tableInfo.columns.size(); i++)
			if (tableInfo.columns.get(i).isBlob())
				blobColCount++;

		return blobColCount;
	}

	/**
	 * The CLOB and NCLOB columns, which both take a reader slot in the bridges.
	 */
	public int getCLOBColumnCount() {
		int clobColCount = 0;

		for (int i = 0; i < tableInfo.columns.size(); i++)
			if (tableInfo.columns.get(i).isClob() || tableInfo.columns.get(i).isNClob())
				clobColCount++;

		return clobColCount;
	}

	public boolean hasColumn(String colName) {
		// Compares after stripping enclosing quotes and with case kept, so a stored "Emp_Id"
		// matches Emp_Id but not emp_id; a table with no column list has no columns.
		if (tableInfo.columns != null)
			for (int i = 0; i < tableInfo.columns.size(); i++)
				if (Utility.removeEnclosingQuotes(tableInfo.columns.get(i).getName()).equals(colName))
					return true;

		return false;
	}

	@Override
	public DBObject getParent() {
		return null;
	}

	@Override
	public String getSchema() {
		// Null-safe, unlike the full-name builders, which need parentSchema to be set.
		return tableInfo.parentSchema == null ? null : tableInfo.parentSchema.getName();
	}

	public String getComments() {
		return tableInfo.comments;
	}

	public void setComments(String comments) {
		tableInfo.comments = comments;
	}

	public void setRelHasOIDs(boolean relHasOIDs) {
		this.tableInfo.relHasOIDs = relHasOIDs;
	}

	public boolean isRelHasOIDs() {
		return tableInfo.relHasOIDs;
	}

	public String getColumnsFilterList() {
		return tableInfo.columnsFilterList;
	}

	public void setColumnsFilterList(String columnsFilterList) {
		tableInfo.columnsFilterList = columnsFilterList;
	}

	public void addEnumType(EnumType enumType) {
		tableInfo.enumTypes.add(enumType);
	}

	public int getEnumTypesCount() {
		return tableInfo.enumTypes.size();
	}

	public EnumType getEnumType(int index) {
		// An index past the end gives null; a negative index still throws from List.get.
		if (index >= tableInfo.enumTypes.size())
			return null;
		return tableInfo.enumTypes.get(index);
	}

	public boolean isEnum(String typeName) {
		// Matches by exact, case-sensitive type name.
		for (int i = 0; i < tableInfo.enumTypes.size(); i++)
			if (tableInfo.enumTypes.get(i).getName().equals(typeName))
				return true;

		return false;
	}

	public void setParentPartitionTable(Table parentPartitionTable) {
		tableInfo.parentPartitionTable = parentPartitionTable;
	}

	final public Table getParentPartitionTable() {
		return tableInfo.parentPartitionTable;
	}

	public String getParentPartitionTableName() {
		return tableInfo.parentPartitionTableName;
	}

	public void setParentPartitionTableName(String parentPartitionTableName) {
		this.tableInfo.parentPartitionTableName = parentPartitionTableName;
	}

	@Override
	public Table clone() {
		// Copy for a table part: TableInfo and ControlData are shared by reference, and the row
		// range, failure flag, batch failure count, partIndexColumn and case flag are copied.
		// partNumber, sourceConnection, connection failure, completion flag and stats start at
		// their defaults on the copy, and since equals compares TableInfo the copy equals the
		// original.
		Table clone = new Table();
		clone.setTableInfo(tableInfo);
		clone.setControlData(controlData);
		clone.setRowIncrement(rowIncrement);
		clone.setRowNumber(rowNumber);
		clone.dataLoadFailure = dataLoadFailure;
		clone.batchFailureCount = batchFailureCount;
		clone.partIndexColumn = partIndexColumn;
		clone.dbHasCaseSensitiveComparison = this.dbHasCaseSensitiveComparison;
		return clone;
	}

	public String getCommSepColumnList(boolean skipVirtualColumn) {
		// The column list must be set; names are joined with ", " as stored, and virtual columns
		// are left out when asked.
		StringBuilder commaSepColumnList = new StringBuilder();
		ColumnList columnList = getColumns();
		boolean addSeparator = false;
		for (int index = 0; index < columnList.size(); index++) {
			Column column = columnList.get(index);
			if (skipVirtualColumn && column.isVirtualColumn()) {
				continue;
			}
			if (addSeparator) {
				commaSepColumnList.append(", ");
			}
			commaSepColumnList.append(column.getName());
			addSeparator = true;
		}
		return commaSepColumnList.toString();
	}

	/**
	 * The TableStats class represents the statistics of data loading
	 */

	public class TableStats {
		/**
		 * Start time is epoch milliseconds, compared against Date.getTime() in
		 * getCombinedTableStats; rowsLoadedTime is a duration in milliseconds.
		 */
		long dataLoadStartTime; // millisecond
		long rowsLoadedTime; // millisecond
		long rowsLoaded;
		double dataSizeKBs; // KB
		/**
		 * Stays false until set; getCombinedTableStats returns null while any part still has it
		 * false.
		 */
		boolean tableStatsAvailable = false;

		/**
		 * @return the dataLoadStartTime
		 */
		public long getDataLoadStartTime() {
			return dataLoadStartTime;
		}

		/**
		 * @param dataLoadStartTime
		 *            the dataLoadStartTime to set
		 */
		public void setDataLoadStartTime(long dataLoadStartTime) {
			this.dataLoadStartTime = dataLoadStartTime;
		}

		/**
		 * @return the rowsLoadedTime
		 */
		public long getRowsLoadedTime() {
			return rowsLoadedTime;
		}

		/**
		 * @param rowsLoadedTime
		 *            the rowsLoadedTime to set
		 */
		public void setRowsLoadedTime(long rowsLoadedTime) {
			this.rowsLoadedTime = rowsLoadedTime;
		}

		/**
		 * @return the rowsLoaded
		 */
		public long getRowsLoaded() {
			return rowsLoaded;
		}

		/**
		 * @param rowsLoaded
		 *            the rowsLoaded to set
		 */
		public void setRowsLoaded(long rowsLoaded) {
			this.rowsLoaded = rowsLoaded;
		}

		/**
		 * @return the dataSizeKBs
		 */
		public double getDataSizeKBs() {
			return dataSizeKBs;
		}

		/**
		 * @param dataSizeKBs
		 *            the dataSizeKBs to set
		 */
		public void setDataSizeKBs(double dataSizeKBs) {
			this.dataSizeKBs = dataSizeKBs;
		}

		public boolean isTableStatsAvailable() {
			return tableStatsAvailable;
		}

		public void setTableStatsAvailable(boolean tableStatsAvailable) {
			this.tableStatsAvailable = tableStatsAvailable;
		}

		/**
		 * The three accumulators add to the current value rather than replace it and are
		 * synchronized on the stats object, so concurrent additions are not lost; the plain
		 * setters are not synchronized.
		 */
		public synchronized void rowsLoaded(long tableRows) {
			this.rowsLoaded += tableRows;
		}

		public synchronized void rowsLoadedInTime(long tableTime) {
			this.rowsLoadedTime += tableTime;
		}

		public synchronized void tableDataSize(double tableSizeKBytes) {
			this.dataSizeKBs += tableSizeKBytes;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Table table = (Table) obj;
		// Equality and hash come only from TableInfo, so a table and every copy sharing its
		// TableInfo are equal whichever part they load.
		return Objects.equals(tableInfo, table.tableInfo);
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 79 * hash + Objects.hashCode(this.tableInfo);
		return hash;
	}
}
