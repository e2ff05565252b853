package com.drararix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drararix.dbhandler.postgresql.MetaData;
import com.drararix.dbhandler.postgresql.PGTransformDDL;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The custom column types of -customColTypeMapping and -customColTypeMappingFile: the entries of
 * a file reach the column types the target transformer writes, and each mistake ends with its
 * code.
 */
class CustomColumnTypesTest
{
	@TempDir
	Path dir;

	@Test
	void mappingFileFeedsTheTransformerAndMistakesEndWithTheirCodes() throws Exception
	{
		// Comment and blank lines are skipped; an unquoted name takes the source's case, a quoted one keeps its own.
		Path map = Files.write(dir.resolve("types.map"), List.of("# orders", "", "ORDERS.ID=bigint", "orders.\"Amount\" = numeric(12,2)"));
		Path empty = Files.write(dir.resolve("empty.map"), List.of("# none"));
		try
		{
			// The run ends at the missing properties file, after the options are set.
			assertEquals(1, MigrationToolkit.run(new String[] { "-sourceDBType", "postgresql", "-targetDBType", "postgresql",
					"-customColTypeMappingFile", map.toString(), "-props", dir.resolve("missing.properties").toString(), "shop" }));
			Table orders = new Table(new Schema("shop", false), "orders", "shop", true);
			for (String name : new String[] { "id", "\"Amount\"", "qty" })
			{
				Column column = new Column(orders, name);
				column.addDetail("integer", 0, 32, 0, "YES", name.startsWith("\""), null, null, null, null);
				orders.addColumn(column);
			}
			MetaData md = new MetaData(null, "shop", 15, 0);
			assertEquals("CREATE TABLE shop.orders (\n    id bigint,\n    \"Amount\" numeric(12,2),\n    qty integer\n);\n",
					new PGTransformDDL(md, md).getCreateScript(orders));

			String[][] mistakes = {
					{ "10012", "-customColTypeMapping", "orders.id=bigint", "-customColTypeMappingFile", map.toString() },
					{ "11002", "-customColTypeMappingFile", dir.resolve("none.map").toString() },
					// An entry names table and column.
					{ "11003", "-customColTypeMapping", "orders.id=bigint;id=text" },
					{ "11004", "-customColTypeMappingFile", empty.toString() } };
			for (String[] mistake : mistakes)
			{
				List<String> args = new ArrayList<>(Arrays.asList(mistake).subList(1, mistake.length));
				args.addAll(List.of("-sourceDBType", "postgresql", "-targetDBType", "postgresql", "shop"));
				MTKException e = assertThrows(MTKException.class, () -> new MigrationToolkit().parseOptions(args.toArray(new String[0])));
				assertEquals(mistake[0], e.getErrorCode(), e.getMessage());
			}
		}
		finally
		{
			// Back to the defaults for the tests that follow.
			MigrationToolkit.run(new String[] { "-help" });
		}
	}
}
