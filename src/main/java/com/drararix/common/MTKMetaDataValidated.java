/*
 * Adds retry-wrapped variants of the metadata, index, constraint, trigger and script operations
 * inherited from MTKMetaData, and exposes connection-check state through SingleConnectionHandler.
 * The constructor builds a ConnectionRetryHandler bound to this object. Each *Validated method
 * passes the matching base call to that handler, as a lambda: execute for void calls and getResult
 * for calls that return a value. The validation task, attempts counter and context string are
 * plain get/set fields that callers must set themselves.
 */
package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.connection.handler.AttemptsCounter;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.connection.handler.ConnectionValidationTask;
import com.drararix.connection.handler.SingleConnectionHandler;
import com.drararix.schema.metadata.Table;

import java.sql.SQLException;

public abstract class MTKMetaDataValidated extends MTKMetaData implements SingleConnectionHandler {
	/**
	 * Assigned in the constructor and replaceable through the setter; every *Validated method
	 * dereferences it directly, so it must be non-null before any of them is called.
	 */
	protected ConnectionRetryHandler connRetryHandler = null;

	@Override
	public ConnectionValidationTask getValidateConnectionTask() {
		return validateConnectionTask;
	}

	@Override
	public void setValidateConnectionTask(ConnectionValidationTask validateConnectionTask) {
		this.validateConnectionTask = validateConnectionTask;
	}

	@Override
	public boolean isDBConnectionValid() throws SQLException {
		// Validate only the connection and not any other db objects as part of it
		return dbConn != null && !dbConn.isClosed() && dbConn.isValid(60);
	}


	/**
	 * Stays null until setAttemptsCounter is called, since this class never creates one.
	 */
	private AttemptsCounter connectionAttemptsCounter = null;

	@Override
	public AttemptsCounter getAttemptsCounter() {
		return connectionAttemptsCounter;
	}

	@Override
	public void setAttemptsCounter(AttemptsCounter connectionAttemptsCounter) {
		this.connectionAttemptsCounter = connectionAttemptsCounter;
	}

	/**
	 * Null until setValidateConnectionTask is called; the getter and setter above refer to it even
	 * though it is declared later, which Java allows for fields.
	 */
	protected ConnectionValidationTask validateConnectionTask = null;

	/**
	 * Defaults to an empty string, so the getter returns null only if null is explicitly set.
	 */
	private String validationContextStr = "";

	@Override
	public String getValidationContextStr() {
		return validationContextStr;
	}

	@Override
	public void setValidationContextStr(String validationContextStr) {
		this.validationContextStr = validationContextStr;
	}

	public ConnectionRetryHandler getConnRetryHandler() {
		return connRetryHandler;
	}

	public void setConnRetryHandler(ConnectionRetryHandler connRetryHandler) {
		this.connRetryHandler = connRetryHandler;
	}

	/**
	 * The handler receives this before any subclass constructor has run, so subclass fields are
	 * still unset while this line runs.
	 */
	public MTKMetaDataValidated() {
		this.connRetryHandler = new ConnectionRetryHandler(this);
	}

	/**
	 * The lambda is only created here, and the name list is captured as passed. The retry handler
	 * decides when getViewsWithTableConst runs and whether it runs again; the wrapper itself
	 * returns nothing.
	 */
	public void getViewsWithTableConstValidated(String commaSepTableNames) throws SQLException {
		connRetryHandler.execute(() -> {getViewsWithTableConst(commaSepTableNames);});
	}

	public void getAllViewsWithTableConstValidated() throws SQLException {
		connRetryHandler.execute(() -> {getAllViewsWithTableConst();});
	}

	public void getViewPrivilegesValidated(String commSepViewNames) throws SQLException {
		connRetryHandler.execute(() -> {getViewPrivileges(commSepViewNames);});
	}

	public void getIndexesValidated(String commaSepTableNames) throws SQLException {
		connRetryHandler.execute(() -> {getIndexes(commaSepTableNames);});
	}

	public void getAllIndexesValidated(String commaSepExcludeTableNames) throws SQLException {
		connRetryHandler.execute(() -> {getAllIndexes(commaSepExcludeTableNames);});
	}

	/**
	 * Unlike the fetch wrappers, the drop, disable and enable wrappers declare MTKException rather
	 * than SQLException.
	 */
	public void dropTableIndexesDefsValidated(Table table) throws MTKException {
		connRetryHandler.execute(() -> {dropTableIndexesDefs(table);});
	}

	public void executeScriptValidated(String sql) throws MTKException {
		connRetryHandler.execute(() -> {executeScript(sql);});
	}

	/**
	 * The boolean from schemaExists comes back through getResult rather than execute, so the value
	 * reaches the caller.
	 */
	public boolean schemaExistsValidated(String schemaName) throws SQLException {
		return connRetryHandler.getResult(() -> schemaExists(schemaName));
	}

	public void validatedCloseAllPreparedStmts() throws SQLException {
		connRetryHandler.execute(() -> {closeAllPreparedStmts();});
	}

	public void getTriggersValidated(String commaSepTableNames) throws SQLException {
		connRetryHandler.execute(() -> {getTriggers(commaSepTableNames);});
	}

	public void getAllTriggersValidated() throws SQLException {
		connRetryHandler.execute(() -> {getAllTriggers();});
	}

	public void getAllConstraintsValidated(String commaSepExcludeTableNames, boolean uniqueAndPkOnly) throws SQLException {
		connRetryHandler.execute(() -> {getAllConstraints(commaSepExcludeTableNames, uniqueAndPkOnly);});
	}

	public void getConstraintsAsTargetDBValidated(String commaSepTableNames) throws SQLException {
		connRetryHandler.execute(() -> {getConstraintsAsTargetDB(commaSepTableNames);});
	}

	public void dropTableConstsValidated(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType) throws MTKException {
		connRetryHandler.execute(() -> {dropTableConsts(sourceDBType, table, constType);});
	}

	public void dropTableConstsAndIndexesValidated(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException {
		connRetryHandler.execute(() -> {dropTableConstsAndIndexes(sourceDBType, table);});
	}

	public void disableTableConstsValidated(Table table) throws MTKException {
		connRetryHandler.execute(() -> {disableTableConsts(table);});
	}

	/**
	 * The only operation wrapper here that declares no checked exception.
	 */
	public void disableTableIndexesDefsValidated(Table table) {
		connRetryHandler.execute(() -> {disableTableIndexesDefs(table);});
	}

	public void disableTableTriggersValidated(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table) throws MTKException {
		connRetryHandler.execute(() -> {disableTableTriggers(sourceDBType, targetDBType, table);});
	}

	public void enableTableConstsAndIndexesValidated(Table table) throws MTKException {
		connRetryHandler.execute(() -> {enableTableConstsAndIndexes(table);});
	}

	public void enableTableTriggersValidated(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, Table table) throws MTKException {
		connRetryHandler.execute(() -> {enableTableTriggers(sourceDBType, targetDBType, table);});
	}

	public void setShadowTableTriggersStateValidated(Table table, boolean enable) throws MTKException {
		connRetryHandler.execute(() -> {setShadowTableTriggersState(table, enable);});
	}

	/**
	 * As with schemaExistsValidated, getResult carries the getVersion string back to the caller.
	 */
	public String getVersionValidated() throws SQLException {
		return connRetryHandler.getResult(() -> getVersion());
	}
}
