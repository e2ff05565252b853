package com.drararix.dbhandler.redwood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.TestDatabases;
import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKConstants.TablePartitionType;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;


import org.junit.jupiter.api.Test;

/**
 * The DDL that the Oracle-source transformers make: redwood/PGTransformDDL for a PostgreSQL
 * target and redwood/EDBTransformDDL for the enterprisedb target, from model objects as the
 * Oracle reader fills them (upper-case names, version 15 targets).
 */
class TransformDDLTest
{

	private final Schema hr = new Schema("HR", false);


	private static PGTransformDDL transformer(DATABASE_TYPE target)
	{
		TestDatabases.useTypes(DATABASE_TYPE.ORACLE, target, "HR");
		MetaData source = new MetaData(null, "hr", 19, 0);
		if (target == DATABASE_TYPE.POSTGRESQL)
			return new PGTransformDDL(source, new com.drararix.dbhandler.postgresql.MetaData(null, "hr", 15, 0));
		return new EDBTransformDDL(source, new com.drararix.dbhandler.enterprisedb.MetaData(null, "hr", 15, 0));
	}

	private static Column column(Table table, String name, String type, int length, int precision, int scale,
			String nullable, String defaultClause, Column.ColumnType columnType)
	{
		Column column = new Column(table, name);
		column.addDetail(type, null, length, precision, scale, nullable, false, defaultClause, null, null, columnType);
		table.addColumn(column);
		return column;
	}

	/**
	 * A table partitioned by range on one key, with the partition keys and bounds the reader gives.
	 */
	private Table partitioned(String name, TablePartitionType type, String keyName, String keyType, int keyLength,
			String[][] partitions)
	{
		Table table = new Table(hr, name, "hr", false);
		Column key = column(table, keyName, keyType, keyLength, 10, 0, "N", null, null);
		column(table, "AMT", "NUMERIC", 22, 8, 2, "Y", null, null);
		ColumnList keys = new ColumnList();
		keys.add(key);
		table.setPartitioned(true);
		table.setPartitionType(type);
		table.setPartitionKeyCols(keys);
		for (String[] partition : partitions)
			table.addPartition(partition[0], partition[1], null);
		return table;
	}

	/**
	 * PostgreSQL target: an identity column (type by precision), a DATE, a virtual column, comments;
	 * a check constraint, a NOT NULL check on a NOT NULL column (no script, the column has it), a
	 * key on a differently named unique index and a foreign key ON DELETE CASCADE.
	 */
	@Test
	void pgTableAndConstraints() throws MTKException
	{
		PGTransformDDL tddl = transformer(DATABASE_TYPE.POSTGRESQL);
		Table emp = new Table(hr, "EMP", "hr", false);
		Column id = column(emp, "ID", "NUMERIC", 22, 10, 0, "N", "GENERATED ALWAYS AS IDENTITY (START WITH 1 INCREMENT BY 1)",
				Column.ColumnType.IDENTITY_ALWAYS);
		column(emp, "HIRED", "DATE", 7, 0, 0, "Y", null, null);
		Column sal = column(emp, "SAL", "NUMERIC", 22, 8, 2, "Y", null, null);
		column(emp, "BONUS", "NUMERIC", 22, 0, 0, "Y", "\"SAL\"*0.1", Column.ColumnType.VIRTUAL);
		Column deptId = column(emp, "DEPT_ID", "NUMERIC", 22, 4, 0, "Y", null, null);
		Column note = new Column(emp, "NOTE");
		note.addDetail("VARCHAR", 30, 0, 0, "Y", false, "'n/a'", "Free text", null);
		emp.addColumn(note);
		emp.setComments("Staff's table");

		assertEquals("CREATE TABLE hr.EMP (\n"
				+ "    ID BIGINT GENERATED ALWAYS AS IDENTITY (START WITH 1 INCREMENT BY 1) NOT NULL,\n"
				+ "    HIRED TIMESTAMP(0),\n"
				+ "    SAL NUMERIC(8,2),\n"
				+ "    BONUS NUMERIC GENERATED ALWAYS AS (SAL*0.1) STORED,\n"
				+ "    DEPT_ID NUMERIC(4),\n"
				+ "    NOTE VARCHAR(30) DEFAULT 'n/a'\n"
				+ ");\n;\n"
				+ "COMMENT ON COLUMN hr.EMP.NOTE IS E'Free text';\n"
				+ "COMMENT ON TABLE hr.EMP IS E'Staff''s table';\n", tddl.getCreateScript(emp));

		Constraint check = new Constraint(emp, "EMP_SAL_CK", false);
		check.setType('C');
		check.addColumn(sal);
		check.setSearchCondition("SAL > 0");
		assertEquals("ALTER TABLE EMP ADD CONSTRAINT EMP_SAL_CK CHECK (SAL > 0);\n", tddl.getCreateScript(check));

		Constraint notNull = new Constraint(emp, "EMP_ID_NN", false);
		notNull.setType('C');
		notNull.addColumn(id);
		notNull.setSearchCondition("ID  IS NOT NULL");
		assertEquals("", tddl.getCreateScript(notNull));

		Constraint pk = new Constraint(emp, "EMP_PK", false);
		pk.setType('P');
		pk.addColumn(id);
		pk.setIndexName("EMP_ID_UX");
		pk.setIndexUnique(true);
		assertEquals("ALTER TABLE EMP ADD CONSTRAINT EMP_PK PRIMARY KEY USING INDEX EMP_ID_UX;", tddl.getCreateScript(pk));

		Constraint fk = new Constraint(emp, "EMP_DEPT_FK", false);
		fk.setType('R');
		fk.addColumn(deptId);
		fk.setRefIntSchemaName("HR");
		fk.setRefIntegrityTable("DEPT");
		fk.addRefIntegrityColumn(new Column("ID"));
		fk.setDeleteRule("CASCADE");
		assertEquals("ALTER TABLE EMP ADD CONSTRAINT EMP_DEPT_FK FOREIGN KEY (DEPT_ID) REFERENCES HR.DEPT (ID) ON DELETE CASCADE ;\n",
				tddl.getCreateScript(fk));
	}

	/**
	 * PostgreSQL target: a range-partitioned table becomes a parent with one inheriting child table
	 * per partition (a CHECK of its bound; none for MAXVALUE) and an insert trigger function that
	 * routes each row, statements separated by the GO/ delimiter.
	 */
	@Test
	void pgRangePartitionedTable() throws MTKException
	{
		PGTransformDDL tddl = transformer(DATABASE_TYPE.POSTGRESQL);
		Table sales = partitioned("SALES", TablePartitionType.RANGE, "ID", "NUMERIC", 22,
				new String[][] { { "P1", "100" }, { "P2", "MAXVALUE" } });

		assertEquals("CREATE TABLE hr.SALES (\n    ID NUMERIC(10) NOT NULL,\n    AMT NUMERIC(8,2)\n);\nGO/\n"
				+ "CREATE TABLE SALES_P1 ( CHECK (ID < 100)) INHERITS (SALES);\nGO/\n"
				+ "CREATE TABLE SALES_P2 () INHERITS (SALES);\nGO/\n"
				+ "CREATE OR REPLACE FUNCTION SALES_PART_TRIG_FUNC() RETURNS TRIGGER as $$ \nBEGIN \n"
				+ "\tIF NEW.ID < 100\n\tTHEN\n\t\tINSERT INTO hr.SALES_P1 (ID,AMT)\n\t\tVALUES (NEW.ID,NEW.AMT);\n"
				+ "\tELSE\n\t\tINSERT INTO hr.SALES_P2 (ID,AMT)\n\t\tVALUES (NEW.ID,NEW.AMT);\n\n\tEND IF;\n"
				+ "\n\tRETURN NULL;\nEND;$$ LANGUAGE PLPGSQL;\nGO/\n"
				+ "CREATE TRIGGER SALES_PART_TRIG \n BEFORE INSERT \n ON SALES\n FOR EACH ROW EXECUTE PROCEDURE SALES_PART_TRIG_FUNC();\n"
				+ "GO/\n;\n", tddl.getCreateScript(sales));
	}

	/**
	 * enterprisedb target: a list-partitioned table with a DEFAULT partition gets inheriting child
	 * tables and a row trigger that sends unlisted keys to the DEFAULT partition; its identity
	 * column takes its type from the precision and an empty-string default is left out.
	 */
	@Test
	void edbListPartitionedTableWithIdentity() throws MTKException
	{
		PGTransformDDL tddl = transformer(DATABASE_TYPE.ENTERPRISEDB);
		Table orders = partitioned("ORDERS", TablePartitionType.LIST, "REGION", "VARCHAR2", 10,
				new String[][] { { "P_EAST", "'EAST'" }, { "P_REST", "DEFAULT" } });
		column(orders, "ID", "NUMBER", 22, 4, 0, "N", "GENERATED BY DEFAULT AS IDENTITY (START WITH 10 INCREMENT BY 10)",
				Column.ColumnType.IDENTITY_DEFAULT);
		column(orders, "NOTE", "VARCHAR2", 20, 0, 0, "Y", "''", null);

		assertEquals("CREATE TABLE hr.ORDERS (\n    REGION VARCHAR2(10) NOT NULL,\n    AMT NUMERIC(8,2),\n"
				+ "    ID SMALLINT GENERATED BY DEFAULT AS IDENTITY (START WITH 10 INCREMENT BY 10) NOT NULL,\n"
				+ "    NOTE VARCHAR2(20)\n);\n"
				+ "CREATE TABLE ORDERS_P_EAST ( CHECK (REGION IN ('EAST'))) INHERITS (ORDERS);\n"
				+ "CREATE TABLE ORDERS_P_REST () INHERITS (ORDERS);\n"
				+ "CREATE OR REPLACE TRIGGER ORDERS_PART_TRIG \n BEFORE INSERT\nON ORDERS\n FOR EACH ROW\nBEGIN\n"
				+ "\tIF :NEW.REGION IN ('EAST')\n\tTHEN\n\t\tINSERT INTO hr.ORDERS_P_EAST (REGION,AMT,ID,NOTE)\n"
				+ "\t\tVALUES (:NEW.REGION,:NEW.AMT,:NEW.ID,:NEW.NOTE);\n"
				+ "\n\tELSE\n\n\t\tINSERT INTO hr.ORDERS_P_REST (REGION,AMT,ID,NOTE)\n"
				+ "\t\tVALUES (:NEW.REGION,:NEW.AMT,:NEW.ID,:NEW.NOTE);\n\n\tEND IF;\n"
				+ "\n\tRETURN NULL;\nEND;\n;\n", tddl.getCreateScript(orders));
	}

	/**
	 * The NZ transformer keeps the fractional digits of a NUMBER without precision and the scale
	 * of a NUMBER(*,2).
	 */
	@Test
	void nzNumberWithoutPrecision()
	{
		TestDatabases.useTypes(DATABASE_TYPE.ORACLE, DATABASE_TYPE.ENTERPRISEDB, "HR");
		NZTransformDDL tddl = new NZTransformDDL(new MetaData(null, "hr", 19, 0), new com.drararix.dbhandler.enterprisedb.MetaData(null, "hr", 15, 0));
		Table t = new Table(hr, "T", "hr", false);
		assertEquals("    AMT NUMERIC", tddl.getColumnLine(column(t, "AMT", "NUMBER", 22, 0, 0, "Y", null, null)));
		assertEquals("    RATE NUMERIC(38,2)", tddl.getColumnLine(column(t, "RATE", "NUMBER", 22, 0, 2, "Y", null, null)));
	}

	/**
	 * A user is created as a login role; on the enterprisedb target IDENTIFIED BY (which gives it
	 * a schema of its own) takes a random password, never the user's name, and PostgreSQL, which
	 * has no such clause, gets none.
	 */
	@Test
	void userScripts()
	{
		User clerk = new User();
		clerk.setName("CLERK");
		clerk.setDba(true);
		assertEquals("CREATE USER CLERK WITH SUPERUSER LOGIN ;", transformer(DATABASE_TYPE.POSTGRESQL).getCreateScript(clerk));

		String edb = transformer(DATABASE_TYPE.ENTERPRISEDB).getCreateScript(clerk);
		assertTrue(edb.matches("CREATE USER CLERK WITH SUPERUSER LOGIN IDENTIFIED BY p[0-9a-f]{32};"), edb);
		assertNotEquals(edb, transformer(DATABASE_TYPE.ENTERPRISEDB).getCreateScript(clerk));
	}

	/**
	 * enterprisedb target: a trigger is its description after CREATE TRIGGER, its WHEN condition,
	 * then its PL/SQL block, whose END label becomes the trigger's name before the final ';'.
	 */
	@Test
	void edbTriggerWithWhenClause()
	{
		PGTransformDDL tddl = transformer(DATABASE_TYPE.ENTERPRISEDB);
		Table emp = new Table(hr, "EMP", "hr", false);
		Trigger trigger = new Trigger("EMP_BI");
		trigger.setDetails(emp, "BEFORE EACH ROW", "INSERT");
		trigger.setDescription("EMP_BI\nBEFORE INSERT ON EMP\nFOR EACH ROW\n");
		trigger.setWhenClause(true);
		trigger.setWhenClauseDef("NEW.SAL > 0");
		trigger.setBody("BEGIN\n  :NEW.HIRED := SYSDATE;\nEND;\n");

		assertEquals("CREATE TRIGGER EMP_BI\nBEFORE INSERT ON EMP\nFOR EACH ROW\nWHEN (NEW.SAL > 0) \n"
				+ "BEGIN\n  :NEW.HIRED := SYSDATE;\nEND;", tddl.getCreateScript(trigger));

		trigger.setWhenClause(false);
		trigger.setBody("BEGIN\n  NULL;\nEND emp_bi_old;\n");
		assertEquals("CREATE TRIGGER EMP_BI\nBEFORE INSERT ON EMP\nFOR EACH ROW\nBEGIN\n  NULL;\nEND EMP_BI;", tddl.getCreateScript(trigger));
	}
}
