/*
 * Drives MigrationSummary through its register calls (alertNew…), success calls and failure calls
 * for tables, constraints, sequences, indexes and views. It then checks the totals, the per-schema
 * failed lists and the exact getSummary text. One schema HR with two tables is shared by both
 * tests, and each test starts from a fresh summary. The second test also shows that resetList
 * forgets earlier entries and that the failed-object section appears only when something failed.
 */
package com.drararix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.TableList;
import com.drararix.schema.metadata.View;

import org.junit.jupiter.api.Test;

/**
 * MigrationSummary: per-type and overall counts of migrated objects and the summary text.
 */
class MigrationSummaryTest
{
	/**
	 * The expected text is built with the platform separator, so the comparison holds on any OS.
	 */
	private static final String NL = System.getProperty("line.separator");

	private final Schema hr = new Schema("HR", false);
	private final Table emp = new Table(hr, "EMP", "HR", false);
	private final Table dept = new Table(hr, "DEPT", "HR", false);

	/**
	 * Objects of several types, some succeeded, some failed, one left pending and one registered
	 * twice after its success: counts, failed lists per schema and the summary text.
	 */
	@Test
	void countsAndSummaryWithFailures()
	{
		MigrationSummary summary = new MigrationSummary();
		Constraint pk = new Constraint(emp, "EMP_PK", false);
		Constraint fk = new Constraint(emp, "EMP_DEPT_FK", false);
		Sequence seq = new Sequence("EMP_SEQ", "HR", false);
		Index ix1 = new Index(emp, "EMP_IX1");
		Index ix2 = new Index(dept, "DEPT_IX1");

		summary.alertNewTable(emp);
		summary.alertNewTable(dept);
		summary.alertNewConstraint(pk);
		summary.alertNewConstraint(fk);
		summary.alertNewSequence(seq);
		summary.alertNewIndex(ix1);
		summary.alertNewIndex(ix2);

		summary.alertSuccessTable(emp);
		summary.alertFailTable(dept);
		summary.alertSuccessConstraint(pk);
		summary.alertSuccessConstraint(fk);
		// A failure after a success overrides it, so fk counts as failed and Constraints reads 1
		// out of 2.
		summary.alertFail(MigrationSummary.TYPE_CONSTRAINT, fk);
		summary.alertSuccessSequence(seq);
		// registered again: no second entry, the first one is marked failed
		summary.alertNewSequence(seq);
		summary.alertSuccessIndex(ix1);
		// ix2 stays pending, which counts as failed
		// an object never registered, and a type never registered, are ignored
		summary.alertSuccessView(new View("EMP_V", "HR", "HR"));
		summary.alertSuccessTable(new Table(hr, "OTHER", "HR", false));

		// Trace: seven registered (2 tables, 2 constraints, 1 sequence, 2 indexes). Successes are
		// emp, pk and ix1, giving 3. Failures are dept, fk, seq (re-registered after its success)
		// and the pending ix2, giving 4.
		assertEquals(7, summary.getTotalCount());
		assertEquals(3, summary.getSuccessfulCount());
		assertEquals(4, summary.getFailedCount());
		assertEquals(4, summary.getFailedCount("HR"));
		assertEquals(0, summary.getFailedCount("SALES"));
		assertTrue(summary.hasSuccessStatus(MigrationSummary.TYPE_TABLE, emp));
		assertFalse(summary.hasSuccessStatus(MigrationSummary.TYPE_TABLE, dept));
		// Status is kept per type, so emp, registered as a table, is not a successful view.
		assertFalse(summary.hasSuccessStatus(MigrationSummary.TYPE_VIEW, emp));

		// Failed lists are filtered by schema name; an unknown schema such as SALES gives an empty
		// list, not null.
		TableList failedTables = summary.getFailedTables("HR");
		assertEquals(1, failedTables.size());
		assertSame(dept, failedTables.get(0));
		ConstraintList failedConstraints = summary.getFailedConstraints("HR");
		assertEquals(1, failedConstraints.size());
		assertSame(fk, failedConstraints.get(0));
		assertEquals(0, summary.getFailedTables("SALES").size());
		assertEquals(0, summary.getFailedViews("HR").size());

		// Types appear in the order they were first registered. In the failed list, tables and
		// sequences print as schema.name, while constraints and indexes print as
		// schema.table.name.
		assertEquals("Tables: 1 out of 2" + NL
				+ "Constraints: 1 out of 2" + NL
				+ "Sequences: 0 out of 1" + NL
				+ "Indexes: 1 out of 2" + NL
				+ NL
				+ "Total objects: 7" + NL
				+ "Successful count: 3" + NL
				+ "Failed count: 4" + NL
				+ NL
				+ "List of failed objects" + NL
				+ "======================" + NL
				+ "Tables" + NL + "--------------------" + NL
				+ "1. HR.DEPT" + NL + NL
				+ "Constraints" + NL + "--------------------" + NL
				+ "1. HR.EMP.EMP_DEPT_FK" + NL + NL
				+ "Sequences" + NL + "--------------------" + NL
				+ "1. HR.EMP_SEQ" + NL + NL
				+ "Indexes" + NL + "--------------------" + NL
				+ "1. HR.DEPT.DEPT_IX1" + NL + NL,
				summary.getSummary());
	}

	/**
	 * With nothing failed the summary has no failed-object section; resetList starts again from
	 * zero.
	 */
	@Test
	void summaryWithoutFailuresAndReset()
	{
		MigrationSummary summary = new MigrationSummary();
		summary.alertNewTable(emp);
		summary.alertSuccessTable(emp);
		// After resetList the EMP entry is gone, so the totals below count only the view and DEPT.
		summary.resetList();

		View view = new View("EMP_V", "HR", "HR");
		summary.alertNewView(view);
		summary.alertNewTable(dept);
		summary.alertSuccessView(view);
		summary.alertSuccessTable(dept);

		// Views comes before Tables because the view was registered first after the reset; with no
		// failures the text ends at the failed count.
		assertEquals("Views: 1 out of 1" + NL
				+ "Tables: 1 out of 1" + NL
				+ NL
				+ "Total objects: 2" + NL
				+ "Successful count: 2" + NL
				+ "Failed count: 0" + NL,
				summary.getSummary());
	}
}
