package com.drararix;

import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKBridge;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKData;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKMetaDataValidated;
import com.drararix.common.MTKOfflineBridge;
import com.drararix.common.MTKTransformDDL;
import com.drararix.connection.handler.ConnectionRetryHandler;
import com.drararix.dbhandler.enterprisedb.EnterpriseDBConnection;
import com.drararix.dbhandler.enterprisedb.NZData;
import com.drararix.dbhandler.enterprisedb.OfflineData;
import com.drararix.dbhandler.enterprisedb.RedwoodBridge;
import com.drararix.dbhandler.postgresql.PGConnection;
import com.drararix.dbhandler.redwood.RedwoodConnection;
import com.drararix.dbhandler.sqlserver.MSSQLServerConnection;
import com.drararix.dbhandler.sybase.SybaseConnection;

import java.sql.SQLException;
import java.util.function.BiFunction;

/**
 * Creates the classes of each database type and of each source/target pair: connections,
 * metadata readers, DDL transformers, data handlers and bridges. A type or pair the project has
 * no classes for ends with an MTKException.
 */
public class MTKFactory {

	/**
	 * Whether the project holds the classes that migrate from source to target: a transformer, the
	 * metadata readers and connections of both types, and a bridge.
	 */
	public static boolean isSupported(DATABASE_TYPE source, DATABASE_TYPE target) {
		return transformDDLConstructorOf(source, target) != null;
	}

	/**
	 * Opens a connection to a database of the given type.
	 */
	public IMTKConnection createConnection(DATABASE_TYPE type, String url, String user, String password) throws MTKException {
		try {
			switch (type) {
			case ORACLE:
				return new RedwoodConnection(url, user, password);
			case SQLSERVER:
				return new MSSQLServerConnection(url, user, password);
			case SYBASE:
				return new SybaseConnection(url, user, password);
			case POSTGRESQL:
				return new PGConnection(url, user, password);
			case ENTERPRISEDB:
				return new EnterpriseDBConnection(url, user, password);
			default:
				throw unsupportedType(type, "createConnection()");
			}
		} catch (SQLException | ClassNotFoundException ex) {
			throw new MTKException("createConnection()", ErrorCodes.Code.ERR_DATABASE_CONNECTION.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION, new Object[] { type.getString() }), ex);
		}
	}

	/**
	 * Creates the metadata reader of a database of the given type. A source reader takes the
	 * target schema name too, since the tables it builds carry it; the version arguments are used
	 * only when there is no connection (offline target), null leaves the class's default.
	 */
	public MTKMetaDataValidated createMetaData(DATABASE_TYPE type, IMTKConnection conn, String targetSchema,
			Integer dbMajorVersion, Integer dbMinorVersion) throws MTKException {
		try {
			switch (type) {
			case ORACLE:
				return new com.drararix.dbhandler.redwood.MetaData(conn, targetSchema, dbMajorVersion, dbMinorVersion);
			case SQLSERVER:
				return new com.drararix.dbhandler.sqlserver.MetaData(conn, targetSchema);
			case SYBASE:
				return new com.drararix.dbhandler.sybase.MetaData(conn, targetSchema);
			case POSTGRESQL:
				return new com.drararix.dbhandler.postgresql.MetaData(conn, targetSchema, dbMajorVersion, dbMinorVersion);
			case ENTERPRISEDB:
				return new com.drararix.dbhandler.enterprisedb.MetaData(conn, targetSchema, dbMajorVersion, dbMinorVersion);
			default:
				throw unsupportedType(type, "createMetaData()");
			}
		} catch (SQLException ex) {
			throw new MTKException("createMetaData()", ErrorCodes.Code.ERR_GETTING_DATABASE_METADATA.getKey(),
					ErrorCodes.getMessage(ErrorCodes.Code.ERR_GETTING_DATABASE_METADATA, new Object[] { ex.getMessage() }), ex);
		}
	}

	/**
	 * Creates the DDL transformer that turns the source's objects into the target's DDL. The
	 * transformer classes live in the package of the source and are named after the target.
	 */
	public MTKTransformDDL createTransformDDL(DATABASE_TYPE source, DATABASE_TYPE target, MTKMetaData sourceMD,
			MTKMetaData targetMD) throws MTKException {
		BiFunction<MTKMetaData, MTKMetaData, MTKTransformDDL> constructor = transformDDLConstructorOf(source, target);
		if (constructor == null) {
			throw unsupportedPair(source, target, "createTransformDDL()");
		}
		return constructor.apply(sourceMD, targetMD);
	}

	/**
	 * Creates the data handler of a database type: it reads table data as COPY text from a source
	 * and writes it into a target. With no connection (offline run) the data goes to files.
	 */
	public MTKData createMTKData(DATABASE_TYPE type, IMTKConnection conn, int cpBatchSize) throws MTKException {
		if (conn == null) {
			return new OfflineData();
		}
		switch (type) {
		case ORACLE:
			return new com.drararix.dbhandler.redwood.Data(conn, cpBatchSize);
		case SQLSERVER:
		case SYBASE:
			return new com.drararix.dbhandler.sqlserver.Data(conn, cpBatchSize, type);
		case POSTGRESQL:
			return new com.drararix.dbhandler.postgresql.Data(conn, cpBatchSize);
		case ENTERPRISEDB:
			return new com.drararix.dbhandler.enterprisedb.Data(conn, cpBatchSize);
		case NPS:
			return new NZData(conn, cpBatchSize);
		default:
			throw unsupportedType(type, "createMTKData()");
		}
	}

	/**
	 * Creates the bridge that copies a table's rows with INSERT batches from source to target.
	 * The bridge classes live in the package of the target and are named after the source; with
	 * no target connection (offline run) the rows go to script files.
	 */
	public MTKBridge createMTKBridge(DATABASE_TYPE source, DATABASE_TYPE target, IMTKConnection srcConn,
			IMTKConnection targetConn, ConnectionRetryHandler connRetryHandler) throws MTKException {
		if (targetConn == null) {
			return new MTKOfflineBridge(srcConn);
		}
		if (source == DATABASE_TYPE.ORACLE && target == DATABASE_TYPE.ENTERPRISEDB) {
			return new RedwoodBridge(srcConn, targetConn, connRetryHandler);
		} else if (source == DATABASE_TYPE.ENTERPRISEDB && target == DATABASE_TYPE.ORACLE) {
			return new com.drararix.dbhandler.redwood.EDBBridge(srcConn, targetConn);
		} else if (source == DATABASE_TYPE.POSTGRESQL && target == DATABASE_TYPE.SQLSERVER) {
			return new com.drararix.dbhandler.sqlserver.PGBridge(srcConn, targetConn, connRetryHandler);
		} else if (source == DATABASE_TYPE.ENTERPRISEDB && target == DATABASE_TYPE.SQLSERVER) {
			return new com.drararix.dbhandler.sqlserver.EDBBridge(srcConn, targetConn, connRetryHandler);
		} else if (target.isPGFamily() && (source == DATABASE_TYPE.ORACLE || source == DATABASE_TYPE.SQLSERVER
				|| source == DATABASE_TYPE.SYBASE || source.isPGFamily())) {
			return new com.drararix.dbhandler.postgresql.PGBridge(srcConn, targetConn, connRetryHandler);
		}
		throw unsupportedPair(source, target, "createMTKBridge()");
	}

	/**
	 * The constructor of the transformer of a pair, or null when the project holds none.
	 */
	private static BiFunction<MTKMetaData, MTKMetaData, MTKTransformDDL> transformDDLConstructorOf(DATABASE_TYPE source, DATABASE_TYPE target) {
		switch (source) {
		case ORACLE:
			if (target == DATABASE_TYPE.ENTERPRISEDB) {
				return com.drararix.dbhandler.redwood.EDBTransformDDL::new;
			} else if (target == DATABASE_TYPE.POSTGRESQL) {
				return com.drararix.dbhandler.redwood.PGTransformDDL::new;
			}
			return null;
		case SQLSERVER:
		case SYBASE:
		case POSTGRESQL:
		case ENTERPRISEDB:
			if (target == DATABASE_TYPE.POSTGRESQL) {
				return com.drararix.dbhandler.postgresql.PGTransformDDL::new;
			} else if (target == DATABASE_TYPE.ENTERPRISEDB) {
				return com.drararix.dbhandler.enterprisedb.EDBTransformDDL::new;
			} else if (target == DATABASE_TYPE.SQLSERVER && source == DATABASE_TYPE.POSTGRESQL) {
				return com.drararix.dbhandler.postgresql.PGSQLServerTransformDDL::new;
			} else if (target == DATABASE_TYPE.SQLSERVER && source == DATABASE_TYPE.ENTERPRISEDB) {
				return com.drararix.dbhandler.enterprisedb.EDBSQLServerTransformDDL::new;
			} else if (target == DATABASE_TYPE.ORACLE && source == DATABASE_TYPE.ENTERPRISEDB) {
				return com.drararix.dbhandler.enterprisedb.RedwoodTransformDDL::new;
			}
			return null;
		default:
			return null;
		}
	}

	private static MTKException unsupportedType(DATABASE_TYPE type, String where) {
		return new MTKException(where, ErrorCodes.Code.ERR_DATABASE_TYPE_NOT_SUPPORTED.getKey(),
				ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_TYPE_NOT_SUPPORTED, new Object[] { type.getString() }, true));
	}

	private static MTKException unsupportedPair(DATABASE_TYPE source, DATABASE_TYPE target, String where) {
		return new MTKException(where, ErrorCodes.Code.ERR_MIGRATION_COMBINATION_NOT_SUPPORTED.getKey(),
				ErrorCodes.getMessage(ErrorCodes.Code.ERR_MIGRATION_COMBINATION_NOT_SUPPORTED,
						new Object[] { source.getString(), target.getString() }, true));
	}
}
