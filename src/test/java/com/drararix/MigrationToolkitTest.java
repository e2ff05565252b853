/*
 * Checks the program end to end on a local PostgreSQL server. One source database holds a
 * populated shop schema plus the acct and ff schemas, and each scenario has its own target
 * database; all are created once and dropped after the class. Each test goes through run, which
 * passes TestDatabases.run a properties file named after the target and the two JDBC URLs. The
 * tests then check the result code, the sorted catalog lines of CATALOG_SQL, row digests, and
 * either the summary text or the error codes in the captured log. Tests that only parse options
 * reset the program's state with a -help run afterwards.
 */
package com.drararix;

import static com.drararix.TestDatabases.execute;
import static com.drararix.TestDatabases.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.common.MTKConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, through MigrationToolkit.run (main's code path), from a
 * PostgreSQL source database into PostgreSQL target databases on the local server, and compares
 * the target's catalog and rows with the source's.
 */
class MigrationToolkitTest {

	/**
	 * A base-36 nanoTime suffix keeps this run's database names apart from those of other runs on
	 * the server.
	 */
	private static final String ID = Long.toString(System.nanoTime(), 36);
	private static final String SRC = "te2e_src_" + ID;
	private static final String TGT = "te2e_tgt_" + ID;
	/** A copy of the source whose rows a data-only run loads again. */
	private static final String RELOAD = "te2e_reload_" + ID;
	/** The target of a run that leaves a table out. */
	private static final String PART = "te2e_part_" + ID;
	/** The database the offline run's scripts are loaded into with psql. */
	private static final String OFFLINE = "te2e_offline_" + ID;
	/** The target of a run of two schemas. */
	private static final String MULTI = "te2e_multi_" + ID;
	/** The target of the runs whose COPY fails after some chunks were committed. */
	private static final String FAILED_COPY = "te2e_failedcopy_" + ID;
	/**
	 * Expected summary text and log lines end with the platform separator.
	 */
	private static final String NL = System.lineSeparator();

	/**
	 * The rows are shaped to test quoting and NULLs. Every 7th customer name has an apostrophe,
	 * every 5th note is NULL, and the other notes hold a tab, double quotes, a backslash and a
	 * newline. Every 3rd image is NULL and the rest are 16-byte md5 digests. customer_id 1 + g %
	 * 100 stays within 1..100 and the codes within 1..50, so both foreign keys hold, and the 100
	 * customers leave the serial at 100. acct.names reads shop.customer from another schema.
	 */
	private static final String SCHEMA_SQL = "CREATE SCHEMA shop; SET search_path = shop; CREATE TYPE state AS ENUM ('new', 'paid');"
			+ "CREATE TABLE customer (id serial PRIMARY KEY, name varchar(60) NOT NULL UNIQUE, note text, created date DEFAULT current_date);"
			+ "CREATE TABLE product (code char(6) PRIMARY KEY, price numeric(10,2) NOT NULL CHECK (price >= 0), image bytea,"
			+ " CONSTRAINT product_price_excl EXCLUDE USING btree (price WITH =));"
			+ "CREATE TABLE orders (id serial PRIMARY KEY, customer_id integer NOT NULL REFERENCES customer(id) ON DELETE CASCADE,"
			+ " code char(6) REFERENCES product(code), qty integer, touched timestamp, state state DEFAULT 'new');"
			+ "CREATE MATERIALIZED VIEW product_mv AS SELECT code, price FROM product; CREATE INDEX product_mv_idx ON product_mv(price);"
			+ "CREATE RULE customer_keep AS ON DELETE TO customer WHERE OLD.id < 0 DO INSTEAD NOTHING;"
			+ "CREATE SEQUENCE invoice_seq START 1000 INCREMENT 5;"
			+ "CREATE INDEX orders_customer_idx ON orders(customer_id);"
			+ "CREATE VIEW order_view AS SELECT o.id, c.name, o.qty FROM orders o JOIN customer c ON c.id = o.customer_id;"
			+ "CREATE FUNCTION touch_order() RETURNS trigger LANGUAGE plpgsql AS $$ BEGIN NEW.touched := now(); RETURN NEW; END $$;"
			+ "CREATE TRIGGER orders_touch BEFORE UPDATE ON orders FOR EACH ROW EXECUTE FUNCTION touch_order();"
			+ "INSERT INTO customer(name, note) SELECT 'cust ' || g || CASE WHEN g % 7 = 0 THEN ' O''Hara' ELSE '' END,"
			+ " CASE WHEN g % 5 = 0 THEN NULL ELSE E'tab\\there \"q\" back\\\\slash\\nline ' || g END FROM generate_series(1, 100) g;"
			+ "INSERT INTO product SELECT lpad(g::text, 6, '0'), g * 1.25,"
			+ " CASE WHEN g % 3 = 0 THEN NULL ELSE decode(md5(g::text), 'hex') END FROM generate_series(1, 50) g;"
			+ "INSERT INTO orders(customer_id, code, qty) SELECT 1 + g % 100, CASE WHEN g % 4 = 0 THEN NULL ELSE lpad((1 + g % 50)::text, 6, '0') END,"
			+ " CASE WHEN g % 9 = 0 THEN NULL ELSE g END FROM generate_series(1, 200) g;"
			+ "CREATE SCHEMA acct; CREATE VIEW acct.names AS SELECT id, name FROM shop.customer";

	/** One line per object of schema shop, with what defines it. */
	private static final String CATALOG_SQL = "SELECT 'rel ' || c.relkind::text || ' ' || c.relname FROM pg_class c WHERE c.relnamespace = 'shop'::regnamespace"
			+ " UNION ALL SELECT 'col ' || a.attrelid::regclass::text || '.' || a.attname || ' ' || format_type(a.atttypid, a.atttypmod)"
			+ " || ' ' || a.attnotnull || ' ' || coalesce(pg_get_expr(d.adbin, d.adrelid), '') FROM pg_attribute a"
			+ " JOIN pg_class c ON c.oid = a.attrelid LEFT JOIN pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum"
			+ " WHERE c.relnamespace = 'shop'::regnamespace AND c.relkind IN ('r', 'v') AND a.attnum > 0"
			+ " UNION ALL SELECT 'con ' || conname || ' ' || pg_get_constraintdef(oid) FROM pg_constraint WHERE connamespace = 'shop'::regnamespace"
			+ " UNION ALL SELECT 'idx ' || indexdef FROM pg_indexes WHERE schemaname = 'shop'"
			+ " UNION ALL SELECT 'trg ' || t.tgenabled::text || ' ' || pg_get_triggerdef(t.oid) FROM pg_trigger t JOIN pg_class c ON c.oid = t.tgrelid"
			+ " WHERE NOT t.tgisinternal AND c.relnamespace = 'shop'::regnamespace"
			+ " UNION ALL SELECT 'fn ' || proname || ' ' || prosrc FROM pg_proc WHERE pronamespace = 'shop'::regnamespace"
			+ " UNION ALL SELECT 'view ' || viewname || ' ' || definition FROM pg_views WHERE schemaname = 'shop'"
			+ " UNION ALL SELECT 'seq ' || sequencename || ' ' || increment_by FROM pg_sequences WHERE schemaname = 'shop'"
			+ " UNION ALL SELECT 'mv ' || matviewname || ' ' || definition FROM pg_matviews WHERE schemaname = 'shop'"
			+ " UNION ALL SELECT 'rule ' || definition FROM pg_rules WHERE schemaname = 'shop'"
			+ " UNION ALL SELECT 'enum ' || enumlabel FROM pg_enum WHERE enumtypid = 'shop.state'::regtype"
			+ " ORDER BY 1";

	/**
	 * The tables whose rows are compared by digest after the runs that copy data.
	 */
	private static final String[] TABLES = { "customer", "product", "orders" };

	@TempDir
	static Path dir;

	@BeforeAll
	static void createDatabases() throws SQLException {
		execute("test", "CREATE DATABASE " + SRC);
		execute(SRC, SCHEMA_SQL);
		execute("test", "CREATE DATABASE " + TGT);
		// As a template copy of SRC, RELOAD starts with the same objects and rows, which the
		// data-only test then changes.
		execute("test", "CREATE DATABASE " + RELOAD + " TEMPLATE " + SRC);
		execute("test", "CREATE DATABASE " + PART);
		execute("test", "CREATE DATABASE " + OFFLINE);
		execute("test", "CREATE DATABASE " + MULTI);
		execute("test", "CREATE DATABASE " + FAILED_COPY);
		// A tab in a value, with -escapeTabDelimiter false, fails the COPY of a later chunk, and of
		// the only one of ff.flags, whose NULL boolean and money are then loaded by INSERT too.
		execute(SRC, "CREATE SCHEMA ff; CREATE TABLE ff.t (id int PRIMARY KEY, v text);"
				+ " INSERT INTO ff.t SELECT g, 'value ' || g || repeat('x', 20) FROM generate_series(1, 200000) g;"
				+ " UPDATE ff.t SET v = E'a\\tb' WHERE id = 150000; CREATE TABLE ff.flags (id int PRIMARY KEY, b boolean, m money, v text);"
				+ " INSERT INTO ff.flags VALUES (1, true, 1.5, E'a\\tb'), (2, NULL, NULL, 'x'), (3, false, 2, NULL)");
	}

	@AfterAll
	static void dropDatabases() throws SQLException {
		// IF EXISTS tolerates a database that setup never got to create, and WITH (FORCE) ends
		// sessions still connected to it.
		for (String db : new String[] { SRC, TGT, RELOAD, PART, OFFLINE, MULTI, FAILED_COPY }) {
			execute("test", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
		}
	}

	@Test
	void migratesWholeSchemaWithRowsAndSerialState() throws Exception {
		assertEquals(0, run(TGT, "shop"));

		// CATALOG_SQL sorts its lines, so the lists compare item by item.
		assertEquals(query(SRC, CATALOG_SQL), query(TGT, CATALOG_SQL));
		for (String table : TABLES) {
			assertEquals(rowsDigest(SRC, "shop." + table), rowsDigest(TGT, "shop." + table), table);
		}
		// The counts trace as follows. Constraints 8 are three primary keys, the unique name, the
		// price check, the exclusion and two foreign keys. Views 2 are order_view and the
		// materialized product_mv. Indexes 2 are the two created explicitly, and Sequences 1 is
		// invoice_seq. The summary is read from the singleton, so it reflects this latest run.
		assertEquals(String.join(NL, "DataTypes: 1 out of 1", "Sequences: 1 out of 1", "Tables: 3 out of 3", "Constraints: 8 out of 8",
				"Views: 2 out of 2", "Indexes: 2 out of 2", "Rules: 1 out of 1", "Triggers: 1 out of 1", "", "Total objects: 19",
				"Successful count: 19", "Failed count: 0", ""),
				MigrationToolkit.getInstance().getSummary().getSummary());
		// The serial column's sequence continues after the copied ids.
		assertEquals(List.of("101"), query(TGT, "INSERT INTO shop.customer(name) VALUES ('new') RETURNING id"));
	}

	@Test
	void dataOnlyRunWithTruncLoadReloadsChangedRows() throws Exception {
		// Every table in RELOAD is altered, so matching SRC afterwards shows that the run replaced
		// the rows rather than keeping them.
		execute(RELOAD, "UPDATE shop.customer SET note = 'changed'; DELETE FROM shop.orders WHERE id > 150;"
				+ " UPDATE shop.orders SET qty = -1; UPDATE shop.product SET image = NULL");

		assertEquals(0, run(RELOAD, "-dataOnly", "-truncLoad", "shop"));

		for (String table : TABLES) {
			assertEquals(rowsDigest(SRC, "shop." + table), rowsDigest(RELOAD, "shop." + table), table);
		}
		// Constraints and indexes dropped for the truncation are back, the trigger enabled again.
		assertEquals(query(SRC, CATALOG_SQL), query(RELOAD, CATALOG_SQL));
	}

	@Test
	void failedCopyIsReloadedIntoAnEmptyTableThatKeepsItsKey() throws Throwable {
		// The first form is a full run into the empty FAILED_COPY. The second is a data-only
		// truncating run into the tables the first one created. Each must log MTK-17001 yet return
		// 0.
		for (String[] form : new String[][] { { "-cpBatchSize", "1", "-escapeTabDelimiter", "false", "ff" },
				{ "-dataOnly", "-truncLoad", "-cpBatchSize", "1", "-escapeTabDelimiter", "false", "ff" } }) {
			// form[0] labels which of the two forms an assertion failure belongs to.
			assertTrue(TestDatabases.logOf(() -> assertEquals(0, run(FAILED_COPY, form))).contains("MTK-17001:"), form[0]);
			assertEquals(rowsDigest(SRC, "ff.t"), rowsDigest(FAILED_COPY, "ff.t"), form[0]);
			assertEquals(rowsDigest(SRC, "ff.flags"), rowsDigest(FAILED_COPY, "ff.flags"), form[0]);
			// After the reload, t has exactly its primary key, with no constraint left over or
			// duplicated.
			assertEquals(List.of("t_pkey"), query(FAILED_COPY, "SELECT conname FROM pg_constraint WHERE conrelid = 'ff.t'::regclass"), form[0]);
		}
	}

	@Test
	void excludedTableLeavesItsObjectsOut() throws Exception {
		// The counts trace as follows. Leaving out orders also leaves out its two foreign keys,
		// its index and its trigger, giving Constraints 5, Indexes 1 (product_mv_idx) and no
		// Triggers line. Excluding order_view leaves only product_mv. The total is 1+1+2+5+1+1+1 =
		// 12.
		assertEquals(0, run(PART, "-excludeTables", "orders", "-excludeViews", "order_view", "shop"));

		assertEquals(List.of("customer", "product"), query(PART, "SELECT relname FROM pg_class WHERE relnamespace = 'shop'::regnamespace"
				+ " AND relkind = 'r' ORDER BY 1"));
		assertEquals(List.of(), query(PART, "SELECT tgname FROM pg_trigger WHERE NOT tgisinternal"));
		assertEquals(String.join(NL, "DataTypes: 1 out of 1", "Sequences: 1 out of 1", "Tables: 2 out of 2", "Constraints: 5 out of 5",
				"Views: 1 out of 1", "Indexes: 1 out of 1", "Rules: 1 out of 1", "", "Total objects: 12", "Successful count: 12",
				"Failed count: 0", ""), MigrationToolkit.getInstance().getSummary().getSummary());
	}

	@Test
	void offlineRunWritesScriptsThatPsqlLoads() throws Exception {
		Path out = Files.createDirectories(dir.resolve("offline"));
		// The bytea table goes through the INSERT scripts, which refuse binary data (MTK-10037).
		assertEquals(1, run(OFFLINE, "-offlineMigration", out.toString(), "shop"));

		// The DDL script goes first, so that the tables exist before the data files are copied in.
		psql(OFFLINE, "-f", out.resolve("mtk_shop_ddl.sql").toString());
		// Only customer and orders have .cpy files to load, because product's rows were refused,
		// which leaves product empty below.
		for (String table : new String[] { "customer", "orders" }) {
			// The data files are named mtk_<schema>_<table>_data.cpy in the output directory.
			psql(OFFLINE, "-c", "\\copy shop." + table + " FROM '" + out.resolve("mtk_shop_" + table + "_data.cpy") + "'");
			assertEquals(rowsDigest(SRC, "shop." + table), rowsDigest(OFFLINE, "shop." + table), table);
		}
		assertEquals(query(SRC, CATALOG_SQL), query(OFFLINE, CATALOG_SQL));
		assertEquals(List.of("0"), query(OFFLINE, "SELECT count(*) FROM shop.product"));
		// The DDL script carries the serial's state, so the next id is 101 just as in the source.
		assertEquals(List.of("101"), query(OFFLINE, "INSERT INTO shop.customer(name) VALUES ('new') RETURNING id"));
	}

	@Test
	void schemaListMigratesEachSchemaIntoItsTargetSchema() throws Throwable {
		// Target schemas pair with source schemas by position: shop goes to s2 and acct to A2.
		assertEquals(0, run(MULTI, "-targetSchema", "s2,A2", "shop,acct"));

		// s2 holds the 100 customers, and names lands in a2 (the unquoted A2 folded to lower case)
		// with its view now reading s2.customer.
		assertEquals(List.of("100", "a2"), query(MULTI, "SELECT count(*)::text FROM s2.customer UNION ALL SELECT relnamespace::regnamespace::text"
				+ " FROM pg_class WHERE relname = 'names' AND pg_get_viewdef(oid) LIKE '%FROM s2.customer%'"));
		// These option mistakes each end with exit 1 and their code: -tables with two schemas,
		// -allSchemas with a schema name, the system schema pg_catalog, and fewer target schemas
		// than source schemas.
		assertTrue(TestDatabases.logOf(() -> assertEquals(1, run(MULTI, "-tables", "customer", "shop,acct"))).startsWith("MTK-10025:"));
		assertTrue(TestDatabases.logOf(() -> assertEquals(1, run(MULTI, "-allSchemas", "shop"))).startsWith("MTK-10026:"));
		assertTrue(TestDatabases.logOf(() -> assertEquals(1, run(MULTI, "pg_catalog"))).contains("MTK-10001:"));
		assertTrue(TestDatabases.logOf(() -> assertEquals(1, run(MULTI, "-targetSchema", "s3", "shop,acct"))).contains("MTK-10038:"));
	}

	@Test
	void oracleNameListsTakeOracleCaseWithUseOraCase() throws Exception {
		try {
			// The run ends at the missing properties file, after the options are set.
			assertEquals(1, MigrationToolkit.run(new String[] { "-sourceDBType", "oracle", "-targetDBType", "postgresql", "-useOraCase",
					"-props", dir.resolve("missing.properties").toString(), "HR" }));
			// With -useOraCase an unquoted name is upper-cased while a quoted one keeps its case;
			// each name comes back in single quotes, comma separated.
			assertEquals("'EMP','Dept'", MigrationToolkit.getInstance().getCommaSepObjectNames(new String[] { "emp", "\"Dept\"" },
					MTKConstants.ObjectTypes.TABLE, false));
		} finally {
			// Back to the defaults for the tests that follow.
			MigrationToolkit.run(new String[] { "-help" });
		}
	}

	@Test
	void mistakesEndWithTheirCode() throws Throwable {
		String log = TestDatabases.logOf(() -> assertEquals(1, run(TGT, "no_such_schema")));
		assertTrue(log.contains("MTK-10050:The source schema no_such_schema does not exist." + NL), log);

		// An unknown option produces exactly two log lines: the error and the hint to use -help.
		assertEquals("MTK-10081:Unknown option: -bogus" + NL + "MTK-02001:Run the program with the -help option to see the available options." + NL,
				TestDatabases.logOf(() -> assertEquals(1, run(TGT, "-bogus", "shop"))));

		// Combining -offlineMigration with a data-only truncating load is rejected before any
		// work, with 10052.
		String offline = TestDatabases.logOf(() -> assertEquals(1, run(TGT, "-dataOnly", "-truncLoad", "-offlineMigration", "shop")));
		assertTrue(offline.startsWith("MTK-10052:"), offline);
	}

	/**
	 * Runs the program from the source into the target database; the arguments end with the schema.
	 */
	private static int run(String target, String... args) throws Exception {
		// Each target gets its own properties file in the temp directory, named after the target
		// database.
		return TestDatabases.run(dir.resolve(target + ".properties"), TestDatabases.pgUrl(SRC), TestDatabases.pgUrl(target), args);
	}

	/**
	 * Runs psql on a database of the local server as a user loads the offline scripts: foreign
	 * keys and triggers are left unchecked while the data files are loaded, in any order.
	 */
	private static void psql(String db, String... args) throws Exception {
		// -X skips any psqlrc, and ON_ERROR_STOP makes a failing statement end psql with a
		// non-zero exit, which the assertion below catches.
		List<String> command = new ArrayList<>(List.of("psql", "-q", "-X", "-v", "ON_ERROR_STOP=1", "-h", TestDatabases.PG_HOST, "-p",
				TestDatabases.PG_PORT, "-U", TestDatabases.PG_USER, "-d", db));
		command.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		// The replica role is set through PGOPTIONS, so it applies from the start of the session.
		pb.environment().put("PGOPTIONS", "-c session_replication_role=replica");
		Process p = pb.start();
		// Output is read to the end before waitFor so a full pipe cannot stall the process, and
		// stderr is merged in so that a failure shows psql's message.
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), output);
	}

	/** The row count and an md5 over the rows in text form, in order, of the schema-qualified table. */
	private static List<String> rowsDigest(String db, String table) throws SQLException {
		// Rows are ordered by their text form so that physical order does not matter; for an empty
		// table md5 gives NULL, so the whole line is NULL.
		return query(db, "SELECT count(*) || ' ' || md5(string_agg(t::text, E'\\n' ORDER BY t::text)) FROM " + table + " t");
	}

}
