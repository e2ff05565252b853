package com.drararix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, through MigrationToolkit.run, from a database of the first
 * local PostgreSQL cluster into a database of the second: roles belong to a cluster, so only a
 * target cluster of its own shows that they are created.
 */
class UsersAndGrantsTest {

	private static final String ID = Long.toString(System.nanoTime(), 36);
	private static final String DB = "tug_" + ID;
	private static final String PG = TestDatabases.PG_PORT;
	private static final String PG2 = TestDatabases.PG2_PORT;
	private static final String OWNER = "tug_owner_" + ID;
	private static final String CLERK = "tug_clerk_" + ID;
	private static final String READERS = "tug_readers_" + ID;
	private static final String NL = System.lineSeparator();

	private static final String SCHEMA_SQL = "CREATE SCHEMA app; CREATE TABLE app.customers (id int, name text);"
			+ "CREATE TABLE app.orders (id int, customer_id int, amount numeric);"
			+ "CREATE VIEW app.order_totals AS SELECT customer_id, sum(amount) AS total FROM app.orders GROUP BY customer_id;"
			+ "ALTER TABLE app.customers OWNER TO " + OWNER + "; GRANT USAGE ON SCHEMA app TO " + READERS + ", " + OWNER + ";"
			+ "GRANT SELECT ON app.orders, app.order_totals TO " + READERS + "; GRANT SELECT ON app.customers TO " + CLERK + ";"
			+ "GRANT SELECT, INSERT ON app.orders TO " + CLERK + " WITH GRANT OPTION";

	/** The test's roles with their login flags and groups; the owners and privileges of schema app and its relations. */
	private static final String STATE_SQL = "SELECT r.rolname || ' ' || r.rolcanlogin || ' ' || ARRAY(SELECT g.rolname FROM pg_auth_members m"
			+ " JOIN pg_roles g ON g.oid = m.roleid WHERE m.member = r.oid)::text FROM pg_roles r WHERE r.rolname LIKE 'tug\\_%" + ID + "'"
			+ " UNION ALL SELECT c.relname || ' ' || pg_get_userbyid(c.relowner) || ' ' || pg_get_userbyid(a.grantee) || ' ' || a.privilege_type"
			+ " || ' ' || a.is_grantable FROM pg_class c, aclexplode(c.relacl) a WHERE c.relnamespace = 'app'::regnamespace"
			+ " UNION ALL SELECT 'app ' || pg_get_userbyid(a.grantee) || ' ' || a.privilege_type FROM pg_namespace n, aclexplode(n.nspacl) a"
			+ " WHERE n.nspname = 'app' ORDER BY 1";

	@TempDir
	static Path dir;

	@BeforeAll
	static void createDatabases() throws SQLException {
		TestDatabases.execute(PG, "test", "CREATE ROLE " + OWNER + " LOGIN; CREATE ROLE " + CLERK + " LOGIN; CREATE ROLE " + READERS
				+ " NOLOGIN; GRANT " + READERS + " TO " + CLERK);
		TestDatabases.execute(PG, "test", "CREATE DATABASE " + DB);
		TestDatabases.execute(PG, DB, SCHEMA_SQL);
		TestDatabases.execute(PG2, "test", "CREATE DATABASE " + DB);
	}

	@AfterAll
	static void dropDatabasesAndRoles() throws SQLException {
		for (String port : new String[] { PG, PG2 }) {
			TestDatabases.execute(port, "test", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			TestDatabases.execute(port, "test", "DROP ROLE IF EXISTS " + OWNER + ", " + CLERK + ", " + READERS);
		}
	}

	@Test
	void migratesRolesMembershipOwnershipAndGrants() throws Exception {
		assertEquals(0, run("-users", OWNER + "," + CLERK + "," + READERS, "-grants", "app"));

		assertEquals(TestDatabases.query(PG, DB, STATE_SQL), TestDatabases.query(PG2, DB, STATE_SQL));
		assertEquals(String.join(NL, "Roles: 3 out of 3", "Tables: 2 out of 2", "Views: 1 out of 1", "Grants: 8 out of 8", "",
				"Total objects: 14", "Successful count: 14", "Failed count: 0", ""), MigrationToolkit.getInstance().getSummary().getSummary());
	}

	@Test
	void unknownUserEndsTheRunWithItsCode() throws Throwable {
		String log = TestDatabases.logOf(() -> assertEquals(1, run("-users", OWNER + ",tug_nobody_" + ID, "app")));
		assertTrue(log.endsWith("MTK-14003:These users were not found in the source database: tug_nobody_" + ID + NL), log);
	}

	/**
	 * Runs the program from the database on the first cluster into the one on the second; the
	 * arguments end with the schema.
	 */
	private static int run(String... args) throws Exception {
		return TestDatabases.run(dir.resolve("tug.properties"), TestDatabases.pgUrl(PG, DB), TestDatabases.pgUrl(PG2, DB), args);
	}
}
