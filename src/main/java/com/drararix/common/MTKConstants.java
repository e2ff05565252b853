package com.drararix.common;

import java.sql.DatabaseMetaData;

/**
 * Constants shared by the whole tool: the database types, the schema object kinds, the table
 * partition kinds and the constraint kinds.
 */
public final class MTKConstants
{
	/**
	 * Constraint type letter of a primary key.
	 */
	public static final char CONST_PRIMARY = 'P';

	/**
	 * Constraint type letter of a unique key.
	 */
	public static final char CONST_UNIQUE = 'U';

	/**
	 * Constraint type letter of a check constraint.
	 */
	public static final char CONST_CHECK = 'C';

	/**
	 * Constraint type letter of a foreign key, as the non-Oracle readers set it (the Oracle
	 * reader keeps its own 'R').
	 */
	public static final char CONST_FOREIGN = 'F';

	/**
	 * The database types a source or a target can be.
	 */
	public enum DATABASE_TYPE
	{
		ORACLE("Oracle"),
		ENTERPRISEDB("EnterpriseDB"),
		POSTGRESQL("PostgreSQL"),
		SQLSERVER("SQL Server"),
		SYBASE("Sybase"),
		MYSQL("MySQL"),
		NPS("NPS"),
		OFFLINE("Offline");

		private final String displayName;

		DATABASE_TYPE(String displayName)
		{
			this.displayName = displayName;
		}

		/**
		 * Returns true for the PostgreSQL family: POSTGRESQL and ENTERPRISEDB.
		 */
		public boolean isPGFamily()
		{
			return this == POSTGRESQL || this == ENTERPRISEDB;
		}

		/**
		 * Returns the display name of the database type, as shown in messages.
		 */
		public String getString()
		{
			return displayName;
		}
	}

	/**
	 * The kinds of schema objects; the name is also part of the offline script file name.
	 */
	public enum ObjectTypes
	{
		TABLE, COLUMN, CONSTRAINT, INDEX, PROCEDURE, FUNCTION, TRIGGER, TRIGGER_BODY, PACKAGE,
		SYNONYM, SEQUENCE, SCHEMA, VIEW, MATERIALIZED_VIEW, DBLINK, GRANT, PROFILE, ROLE, USER,
		OBJECTTYPE, RULE, GROUP, DOMAIN, DATATYPE, QUEUE, TYPE
	}

	/**
	 * The partitioning methods of a partitioned table.
	 */
	public enum TablePartitionType
	{
		RANGE, LIST, HASH, INTERVAL
	}

	/**
	 * The constraint kinds that can be dropped by kind from a table.
	 */
	public enum TABLE_CONSTRAINT_TYPE
	{
		PRIMARY_KEY, UNIQUE, CHECK, FOREIGN_KEY
	}

	private MTKConstants()
	{
	}

	/**
	 * Translates a JDBC foreign key rule (DatabaseMetaData.importedKey*) to the SQL words of the
	 * referential action, e.g. importedKeyCascade to "CASCADE". An unknown rule gives "NO ACTION".
	 */
	public static String translateDeleteRule(short rule)
	{
		switch (rule)
		{
			case DatabaseMetaData.importedKeyCascade:
				return "CASCADE";
			case DatabaseMetaData.importedKeyRestrict:
				return "RESTRICT";
			case DatabaseMetaData.importedKeySetNull:
				return "SET NULL";
			case DatabaseMetaData.importedKeySetDefault:
				return "SET DEFAULT";
			case DatabaseMetaData.importedKeyNoAction:
			default:
				return "NO ACTION";
		}
	}
}
