/*
 * Checks that a migration of schema hall keeps deferrable keys, a partial exclusion constraint and
 * an integer-typed sequence as they were. Two databases named for this run are created, the source
 * gets the schema, the program copies it into the target, and each catalog is reduced to one
 * sorted text line per constraint or sequence so that the two lists compare directly. Both
 * databases are dropped whatever the outcome.
 */
package com.drararix;

import static com.drararix.TestDatabases.execute;
import static com.drararix.TestDatabases.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program through MigrationToolkit.run from a PostgreSQL source database into a
 * PostgreSQL target database on the local server, and compares the definitions of deferrable keys,
 * an exclusion constraint with a WHERE predicate and an integer sequence.
 */
class ConstraintDefinitionsTest {

	/**
	 * A base-36 nanoTime suffix gives this run's databases names that differ from those of another
	 * run on the same server.
	 */
	private static final String ID = Long.toString(System.nanoTime(), 36);
	private static final String SRC = "tcon_src_" + ID;
	private static final String TGT = "tcon_tgt_" + ID;

	/**
	 * SET search_path puts the unqualified table and sequence into hall.
	 */
	private static final String SCHEMA_SQL = "CREATE SCHEMA hall; SET search_path = hall;"
			+ "CREATE TABLE booking (id int PRIMARY KEY DEFERRABLE INITIALLY DEFERRED, room int, during tsrange,"
			+ " UNIQUE (room, id) DEFERRABLE, EXCLUDE USING gist (room WITH =, during WITH &&) WHERE (room > 0));"
			+ "CREATE SEQUENCE ticket_seq AS integer";

	/**
	 * ORDER BY 1 sorts the whole union, so the two lists match regardless of the order the
	 * catalogs return rows in.
	 */
	private static final String DEFINITIONS_SQL = "SELECT conname || ' ' || pg_get_constraintdef(oid) FROM pg_constraint"
			+ " WHERE connamespace = 'hall'::regnamespace"
			+ " UNION ALL SELECT sequencename || ' ' || data_type::text FROM pg_sequences WHERE schemaname = 'hall' ORDER BY 1";

	@TempDir
	static Path dir;

	@Test
	void keepsDeferralExclusionPredicateAndSequenceType() throws Exception {
		try {
			execute("test", "CREATE DATABASE " + SRC);
			execute("test", "CREATE DATABASE " + TGT);
			execute(SRC, "CREATE EXTENSION IF NOT EXISTS btree_gist;" + SCHEMA_SQL);
			// The gist exclusion uses = on the int column room, which needs btree_gist in the
			// target as well as in the source.
			execute(TGT, "CREATE EXTENSION IF NOT EXISTS btree_gist");
			assertEquals(0, TestDatabases.run(dir.resolve("toolkit.properties"), TestDatabases.pgUrl(SRC), TestDatabases.pgUrl(TGT), "hall"));

			assertEquals(query(SRC, DEFINITIONS_SQL), query(TGT, DEFINITIONS_SQL));
		} finally {
			// Runs even after a failed assertion; WITH (FORCE) ends open sessions that would
			// otherwise block the drop.
			for (String db : new String[] { SRC, TGT }) {
				execute("test", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
			}
		}
	}
}
