package com.drararix.dbhandler.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.TestDatabases;
import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Table;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The DDL that dbhandler/postgresql/PGTransformDDL makes for a PostgreSQL target from model
 * objects as the PostgreSQL reader fills them (source and target servers of version 15).
 */
class PGTransformDDLTest
{

	private final Schema hr = new Schema("hr", false);
	private PGTransformDDL tddl;


	@BeforeEach
	void setUp()
	{
		TestDatabases.useTypes(DATABASE_TYPE.POSTGRESQL, DATABASE_TYPE.POSTGRESQL, "hr");
		tddl = new PGTransformDDL(new MetaData(null, "hr", 15, 0), new MetaData(null, "hr", 15, 0));
	}

	private static Column column(Table table, String name, String type, int length, int precision, int scale,
			String nullable, String defaultClause, Column.ColumnType columnType)
	{
		Column column = new Column(table, name);
		column.addDetail(type, length, precision, scale, nullable, false, defaultClause, null, null, columnType);
		table.addColumn(column);
		return column;
	}

	/**
	 * A table with a serial key (nextval of its own sequence), an identity column, a varchar with
	 * a default, a numeric(10,2) and comments; its deferred primary key, a deferrable unique key
	 * without a name (the target names it), an exclusion constraint with a WHERE predicate, a
	 * foreign key ON DELETE CASCADE that is deferred, a check constraint, a system-generated check
	 * (no script) and a partial index in a tablespace.
	 */
	@Test
	void tableAndConstraints() throws MTKException
	{
		Table orders = new Table(hr, "orders", "hr", true);
		Column id = column(orders, "id", "integer", 0, 32, 0, "NO", "nextval('orders_id_seq'::regclass)", null);
		column(orders, "ref_no", "bigint", 0, 64, 0, "NO", "GENERATED ALWAYS AS IDENTITY", Column.ColumnType.IDENTITY_ALWAYS);
		Column custId = column(orders, "cust_id", "integer", 0, 32, 0, "YES", null, null);
		column(orders, "status", "character varying", 10, 0, 0, "YES", "'new'::character varying", null);
		Column amount = new Column(orders, "amount");
		amount.addDetail("numeric", 0, 10, 2, "NO", false, null, "in EUR", null);
		orders.addColumn(amount);
		orders.setComments("Customer's orders");

		assertEquals("CREATE TABLE hr.orders (\n"
				+ "    id serial NOT NULL,\n"
				+ "    ref_no bigint GENERATED ALWAYS AS IDENTITY NOT NULL,\n"
				+ "    cust_id integer,\n"
				+ "    status character varying(10) DEFAULT 'new'::character varying,\n"
				+ "    amount numeric(10,2) NOT NULL\n"
				+ ");\n"
				+ "COMMENT ON TABLE hr.orders IS E'Customer''s orders';\n"
				+ "COMMENT ON COLUMN hr.orders.amount IS E'in EUR';\n", tddl.getCreateScript(orders));

		Constraint pk = new Constraint(orders, "orders_pkey", false);
		pk.setType('p');
		pk.addColumn(id);
		pk.setDeferrable(true);
		pk.setDeferred(true);
		assertEquals("ALTER TABLE orders ADD CONSTRAINT orders_pkey PRIMARY KEY (id) DEFERRABLE INITIALLY DEFERRED;\n",
				tddl.getCreateScript(pk));

		Constraint unique = new Constraint(orders, null, false);
		unique.setType('u');
		unique.addColumn(custId);
		unique.addColumn(id);
		unique.setDeferrable(true);
		assertEquals("ALTER TABLE orders ADD UNIQUE (cust_id, id) DEFERRABLE;\n", tddl.getCreateScript(unique));

		Constraint exclusion = new Constraint(orders, "orders_excl", false);
		exclusion.setType('x');
		exclusion.setExclusionConstraintAccessName("gist");
		exclusion.addExclusionColumnWithOperator("cust_id", "=");
		exclusion.addExclusionColumnWithOperator("during", "&&");
		exclusion.setSearchCondition("(cust_id > 0)");
		assertEquals("ALTER TABLE orders ADD CONSTRAINT orders_excl EXCLUDE USING gist ( cust_id WITH =,during WITH && ) WHERE ((cust_id > 0));",
				tddl.getCreateScript(exclusion));

		Constraint fk = new Constraint(orders, "orders_cust_fk", false);
		fk.setType('f');
		fk.addColumn(custId);
		fk.setRefIntegrityTable("customers");
		fk.addRefIntegrityColumn(new Column("id"));
		fk.setDeleteRule("c");
		fk.setUpdateRule("a");
		fk.setFkMatchType("s");
		fk.setDeferrable(true);
		fk.setDeferred(true);
		assertEquals("ALTER TABLE hr.orders ADD CONSTRAINT orders_cust_fk FOREIGN KEY (cust_id) REFERENCES hr.customers (id)"
				+ " MATCH SIMPLE ON DELETE CASCADE ON UPDATE NO ACTION DEFERRABLE INITIALLY DEFERRED ;\n",
				tddl.getCreateScript(fk));
		// The SQL Server and Sybase readers store the rules as SQL words.
		fk.setDeleteRule("SET NULL");
		fk.setUpdateRule("CASCADE");
		assertTrue(tddl.getCreateScript(fk).contains(" ON DELETE SET NULL ON UPDATE CASCADE DEFERRABLE"));

		Constraint check = new Constraint(orders, "orders_amount_check", false);
		check.setType('c');
		check.addColumn(amount);
		check.setSearchCondition("(amount > (0)::numeric)");
		assertEquals("ALTER TABLE orders ADD CONSTRAINT orders_amount_check CHECK ((amount > (0)::numeric));\n",
				tddl.getCreateScript(check));
		check.setSystemGenerated(true);
		assertEquals("", tddl.getCreateScript(check));

		Index partial = new Index(orders, "orders_new_idx");
		partial.setSql("CREATE INDEX orders_new_idx ON hr.orders USING btree (id) WHERE ((status)::text = 'new'::text)");
		partial.setTablespaceName("fast");
		assertEquals("CREATE INDEX orders_new_idx ON hr.orders USING btree (id) tablespace fast WHERE ((status)::text = 'new'::text);\n",
				tddl.getCreateScript(partial));
	}

	/**
	 * A sequence keeps its data type and restarts a step after the source's last number, below it
	 * when descending; one whose last number is its maximum gets no restart, and a maximum beyond
	 * the 64-bit range is capped.
	 */
	@Test
	void sequences()
	{
		Sequence seq = new Sequence("orders_seq", "hr", false);
		seq.setRange("1", "1000");
		seq.setIncrement("1");
		seq.setLastNumber("41");
		seq.setCacheSize(20);
		seq.setCycleFlag("Y");
		seq.setDataType("integer");
		assertEquals("CREATE SEQUENCE orders_seq AS integer \n MINVALUE 1 \n MAXVALUE 1000 \n START WITH 1 \n INCREMENT BY 1\n"
				+ " CACHE 20 \n CYCLE \n;\n\nALTER SEQUENCE orders_seq RESTART WITH 42;", tddl.getCreateScript(seq));

		Sequence full = new Sequence("big_seq", "hr", false);
		full.setRange("1", "9999999999999999999999999999");
		full.setLastNumber("9999999999999999999999999999");
		assertEquals("CREATE SEQUENCE big_seq \n MINVALUE 1 \n MAXVALUE 9223372036854775807 \n START WITH 1 \n"
				+ " INCREMENT BY 1\n;\n\n", tddl.getCreateScript(full));

		Sequence down = new Sequence("down_seq", "hr", false);
		down.setRange("-1000", "-1");
		down.setIncrement("-1");
		down.setLastNumber("-3");
		assertEquals("CREATE SEQUENCE down_seq \n MINVALUE -1000 \n MAXVALUE -1 \n START WITH -1 \n INCREMENT BY -1\n;\n\n"
				+ "ALTER SEQUENCE down_seq RESTART WITH -4;", tddl.getCreateScript(down));
	}

	/**
	 * A range-partitioned table: PARTITION BY after the column list, then its partitions, each
	 * level's DEFAULT partition after its bounded siblings and sub-partitions after all first-level
	 * partitions.
	 */
	@Test
	void partitionedTable() throws MTKException
	{
		Table events = new Table(hr, "events", "hr", true);
		column(events, "id", "integer", 0, 32, 0, "NO", null, null);
		column(events, "created", "date", 0, 0, 0, "NO", null, null);
		events.setPartitioned(true);
		events.setPartitionKeyDefinition("RANGE (created)");
		events.addPartition("events_default", "DEFAULT", null, false, null, null, "hr", null);
		events.addPartition("events_2023", "FOR VALUES FROM ('2023-01-01') TO ('2024-01-01')", null, true, "LIST (id)",
				null, "hr", null);
		events.addPartition("events_2024", "FOR VALUES FROM ('2024-01-01') TO ('2025-01-01')", null, false, null, null,
				"hr", null);
		events.getPartitions().get(1).setChildPartitions(Arrays.asList(
				events.new TablePartition("events_2023_def", "DEFAULT", null, false, null, null, "hr", null),
				events.new TablePartition("events_2023_a", "FOR VALUES IN (1)", null, false, null, null, "hr", null)));

		assertEquals("CREATE TABLE hr.events (\n    id integer NOT NULL,\n    created date NOT NULL\n)\n"
				+ " PARTITION BY RANGE (created) ;\n"
				+ "CREATE TABLE hr.events_2023 PARTITION OF hr.events FOR VALUES FROM ('2023-01-01') TO ('2024-01-01') "
				+ " PARTITION BY LIST (id);\n"
				+ "CREATE TABLE hr.events_2024 PARTITION OF hr.events FOR VALUES FROM ('2024-01-01') TO ('2025-01-01') ;\n"
				+ "CREATE TABLE hr.events_default PARTITION OF hr.events DEFAULT ;\n"
				+ "CREATE TABLE hr.events_2023_a PARTITION OF hr.events_2023 FOR VALUES IN (1) ;\n"
				+ "CREATE TABLE hr.events_2023_def PARTITION OF hr.events_2023 DEFAULT ;\n", tddl.getCreateScript(events));
	}

	/**
	 * INHERITS names each parent, quoted when the parent's own name is case sensitive, once when the
	 * reader gives the name quoted already.
	 */
	@Test
	void inheritsQuotesByParentName() throws MTKException
	{
		Table child = new Table(hr, "child_t", "hr", true);
		column(child, "c", "integer", 0, 32, 0, "YES", null, null);
		child.setIsInherited(true);
		child.getInheritedFromList().add(new Table(hr, "Parent", "hr", true));
		child.getInheritedFromList().add(new Table(hr, "base", "hr", true));
		child.getInheritedFromList().add(new Table(hr, "\"Other\"", "hr", true));

		assertEquals("CREATE TABLE hr.child_t (\n    c integer\n) INHERITS (hr.\"Parent\",hr.base,hr.\"Other\") ;\n",
				tddl.getCreateScript(child));
	}
}
