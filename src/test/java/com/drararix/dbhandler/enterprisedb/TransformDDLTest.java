package com.drararix.dbhandler.enterprisedb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drararix.TestDatabases;
import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKConstants.TablePartitionType;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Table;


import org.junit.jupiter.api.Test;

/**
 * The DDL that the enterprisedb-source transformers make: RedwoodTransformDDL for an Oracle target
 * and EDBTransformDDL for an enterprisedb target, from model objects as the PostgreSQL-family
 * reader fills them.
 */
class TransformDDLTest
{

	private final Schema hr = new Schema("hr", false);


	private static Column column(Table table, String name, String type, int length, int precision, String nullable,
			String defaultClause)
	{
		Column column = new Column(table, name);
		column.addDetail(type, length, precision, 0, nullable, false, defaultClause, null, null);
		table.addColumn(column);
		return column;
	}

	/**
	 * Oracle target: PostgreSQL types and defaults become Oracle ones (boolean CHAR with 1/0,
	 * unbounded varchar CLOB, bare numeric (38, 8), now() CURRENT_TIMESTAMP, a sequence default
	 * dropped); statements end with the Oracle delimiter; casts, of one word or more and to array
	 * types, leave check conditions; a foreign key keeps ON DELETE CASCADE and SET NULL, not RESTRICT; a sequence is
	 * created in the target schema and starts after the source's last value.
	 */
	@Test
	void oracleTargetTableAndCheck() throws MTKException
	{
		TestDatabases.useTypes(DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ORACLE, "hr");
		RedwoodTransformDDL tddl = new RedwoodTransformDDL(new MetaData(null, "HR", 15, 0),
				new com.drararix.dbhandler.redwood.MetaData(null, "HR", 19, 0));
		Table orders = new Table(hr, "orders", "HR", true);
		column(orders, "id", "integer", 0, 32, "NO", "nextval('orders_id_seq'::regclass)");
		column(orders, "active", "boolean", 0, 0, "YES", "true");
		Column note = new Column(orders, "note");
		note.addDetail("character varying", 0, 0, 0, "YES", false, null, "it's free", null);
		orders.addColumn(note);
		Column price = column(orders, "price", "numeric", 0, 0, "YES", null);
		column(orders, "created", "timestamp without time zone", 0, 0, "YES", "now()");

		assertEquals("CREATE TABLE HR.orders (\n"
				+ "    id integer  NOT NULL,\n"
				+ "    active CHAR DEFAULT 1,\n"
				+ "    note CLOB,\n"
				+ "    price numeric(38, 8),\n"
				+ "    created TIMESTAMP(6) DEFAULT CURRENT_TIMESTAMP\n"
				+ ")\n;"
				+ "COMMENT ON COLUMN orders.note IS 'it''s free'\n;", tddl.getCreateScript(orders));

		Constraint check = new Constraint(orders, "orders_price_check", false);
		check.setType('C');
		check.addColumn(price);
		check.setSearchCondition("((price > (0)::numeric) OR ((note)::text = 'A'::character varying))");
		assertEquals("ALTER TABLE orders ADD CONSTRAINT orders_price_check CHECK (((price > (0)) OR ((note) = 'A'))) \n",
				tddl.getCreateScript(check));
		check.setSearchCondition("((note)::text = ANY ((ARRAY['A'::character varying, 'B'::character varying])::text[]))");
		assertEquals("ALTER TABLE orders ADD CONSTRAINT orders_price_check CHECK (((note) = ANY ((ARRAY['A', 'B'])))) \n",
				tddl.getCreateScript(check));

		Constraint fk = new Constraint(orders, "orders_price_fk", false);
		fk.setType('f');
		fk.addColumn(price);
		fk.setRefIntegrityTable("prices");
		fk.addRefIntegrityColumn(new Column("price"));
		fk.setDeleteRule("c");
		String fkSql = "ALTER TABLE orders ADD CONSTRAINT orders_price_fk FOREIGN KEY (price) REFERENCES prices (price)";
		assertEquals(fkSql + " ON DELETE CASCADE \n", tddl.getCreateScript(fk));
		fk.setDeleteRule("n");
		assertEquals(fkSql + " ON DELETE SET NULL \n", tddl.getCreateScript(fk));
		fk.setDeleteRule("r");
		assertEquals(fkSql + " \n", tddl.getCreateScript(fk));

		Sequence seq = new Sequence("orders_id_seq", "hr", false);
		seq.setLastNumber("41");
		assertEquals("CREATE SEQUENCE HR.orders_id_seq\n    INCREMENT BY 1\n    MINVALUE 1\n"
				+ "    MAXVALUE 9223372036854775807\n    START WITH 42", tddl.getCreateScript(seq));
	}

	/**
	 * enterprisedb target from a source before version 10: a partitioned table is written with
	 * the Oracle partition clause; a child partition table on its own is refused.
	 */
	@Test
	void edbTargetPartitionedTableFromOldSource() throws MTKException
	{
		TestDatabases.useTypes(DATABASE_TYPE.ENTERPRISEDB, DATABASE_TYPE.ENTERPRISEDB, "hr");
		EDBTransformDDL tddl = new EDBTransformDDL(new MetaData(null, "hr", 9, 6), new MetaData(null, "hr", 15, 0));
		Table sales = new Table(hr, "sales", "hr", true);
		ColumnList keys = new ColumnList();
		keys.add(column(sales, "id", "integer", 0, 32, "NO", null));
		sales.setPartitioned(true);
		sales.setPartitionType(TablePartitionType.RANGE);
		sales.setPartitionKeyCols(keys);
		sales.addPartition("p1", "100", null);
		sales.addPartition("p2", "MAXVALUE", null);

		assertEquals("CREATE TABLE hr.sales (\n    id integer NOT NULL\n)\nPARTITION BY RANGE (id)\n(\n"
				+ "    PARTITION p1 VALUES LESS THAN (100),\n    PARTITION p2 VALUES LESS THAN (MAXVALUE)\n);\n",
				tddl.getCreateScript(sales));

		Table p1 = new Table(hr, "sales_p1", "hr", true);
		p1.setChildPartitionTable(true);
		assertEquals("A Child Partition table can not be migrated explicitly.",
				assertThrows(MTKException.class, () -> tddl.getCreateScript(p1)).getMessage());
	}
}
