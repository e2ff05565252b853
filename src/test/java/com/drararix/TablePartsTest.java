package com.drararix;

import static com.drararix.TestDatabases.execute;
import static com.drararix.TestDatabases.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.TableList;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads tables of more rows than -parallelLoadRowLimit in parts by two loader threads, through
 * MigrationToolkit.run, from a PostgreSQL source into a PostgreSQL target on the local server.
 */
class TablePartsTest {

	private static final String ID = Long.toString(System.nanoTime(), 36);
	private static final String SRC = "tparts_src_" + ID;
	private static final String TGT = "tparts_tgt_" + ID;

	@TempDir
	static Path dir;

	@BeforeAll
	static void createDatabases() throws SQLException {
		execute("test", "CREATE DATABASE " + SRC);
		execute("test", "CREATE DATABASE " + TGT);
		// keyed is split by ranges of its key values (with gaps and below zero), plain by row positions.
		execute(SRC, "CREATE SCHEMA big; CREATE TABLE big.keyed (id bigint PRIMARY KEY, name text);"
				+ " INSERT INTO big.keyed SELECT g * 7 - 500, 'row ' || g FROM generate_series(1, 3001) g;"
				+ " CREATE TABLE big.plain (code text, n int); INSERT INTO big.plain SELECT md5(g::text), g FROM generate_series(1, 2999) g;"
				+ " CREATE TABLE big.small (n int); INSERT INTO big.small VALUES (1), (2)");
	}

	@AfterAll
	static void dropDatabases() throws SQLException {
		for (String db : new String[] { SRC, TGT }) {
			execute("test", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
		}
	}

	@Test
	void splitTablesArriveWholeAndOnce() throws Exception {
		assertEquals(0, TestDatabases.run(dir.resolve("parts.properties"), TestDatabases.pgUrl(SRC), TestDatabases.pgUrl(TGT), "-loaderCount", "2",
				"-parallelLoadRowLimit", "1000", "big"));

		TableList tables = MigrationToolkit.getInstance().getSourceMD().getSchema().getTables();
		for (int i = 0; i < tables.size(); i++) {
			String name = tables.get(i).getName();
			assertEquals(name.equals("small") ? 1 : 2, tables.get(i).getControlData().getTableParts().size(), name);
			String digest = "SELECT count(*) || ' ' || md5(string_agg(t::text, ',' ORDER BY t::text)) FROM big." + name + " t";
			assertEquals(query(SRC, digest), query(TGT, digest), name);
		}
		assertEquals(3, tables.size());

		// Into a target schema of another name: the parts' lock on the source names the source table.
		assertEquals(0, TestDatabases.run(dir.resolve("parts.properties"), TestDatabases.pgUrl(SRC), TestDatabases.pgUrl(TGT), "-loaderCount", "2",
				"-parallelLoadRowLimit", "1000", "-targetSchema", "big2", "-tables", "keyed", "big"));
		Table.ControlData keyed = MigrationToolkit.getInstance().getSourceMD().getSchema().getTables().get(0).getControlData();
		keyed.initializeTablePartsConnections(MigrationToolkit.getInstance());
		keyed.closeTablePartsConnections();
	}
}
