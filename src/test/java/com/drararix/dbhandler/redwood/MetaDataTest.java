package com.drararix.dbhandler.redwood;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drararix.Utility;
import com.drararix.common.MTKConstants.ObjectTypes;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The Oracle reader's rewrite of trigger text into Oracle case (the -useOraCase option), which
 * needs no server: a reader without a connection does it.
 */
class MetaDataTest
{
	private final MetaData md = new MetaData(null, "HR", 19, 0);

	/**
	 * Keywords are upper-cased, identifiers upper-cased and quoted (each part of a qualified name
	 * on its own, AFTER after the trigger name and EACH after FOR kept as keywords); in a body,
	 * string literals and comments are kept as they are.
	 */
	@Test
	void convertIdentifiersToOraCase()
	{
		assertEquals("\"EMP_AU\" AFTER UPDATE OF \"SAL\" ON \"HR\".\"EMP\" FOR EACH ROW\n",
				md.convertIdentifiersToOraCase("emp_au after update of sal on hr.emp for each row\n", ObjectTypes.TRIGGER));

		assertEquals("BEGIN\n  -- keep the Note as written\n  :NEW.\"NOTE\" := 'Hello ''World''';\n"
				+ "  :NEW.\"Mixed\" := SYSDATE;\nEND;",
				md.convertIdentifiersToOraCase("begin\n  -- keep the Note as written\n  :new.note := 'Hello ''World''';\n"
						+ "  :new.\"Mixed\" := sysdate;\nend;", ObjectTypes.TRIGGER_BODY));
	}

	/**
	 * In a view's query, names that are no Oracle keywords are quoted even where a PL/SQL header
	 * could hold the same word (NAME, DAY); PACKAGE BODY of a package header stays as keywords.
	 */
	@Test
	void convertIdentifiersToOraCaseQuotesNonKeywords()
	{
		assertEquals("SELECT \"NAME\", \"DAY\" FROM \"HR\".\"EMP\"",
				md.convertIdentifiersToOraCase("select name, day from hr.emp", ObjectTypes.VIEW));
		assertEquals("PACKAGE BODY \"PKG\"", md.convertIdentifiersToOraCase("package body pkg", ObjectTypes.PACKAGE));
	}

	/**
	 * The Oracle-case rewrite of a package spec keeps a name that holds the letters BODY whole,
	 * in its header and after its END.
	 */
	@Test
	void convertPLSQLObjectToOraCaseKeepsBodyInName() throws Exception
	{
		Method convert = MetaData.class.getDeclaredMethod("convertPLSQLObjectToOraCase", String.class, String.class, ObjectTypes.class);
		convert.setAccessible(true);
		assertEquals("PACKAGE \"NOBODY_PKG\" AS\n  PROCEDURE p;\nEND \"NOBODY_PKG\";\n",
				convert.invoke(md, "NOBODY_PKG", "PACKAGE nobody_pkg AS\n  PROCEDURE p;\nEND nobody_pkg;", ObjectTypes.PACKAGE));
	}

	/**
	 * The Oracle-case rewrite of a procedure, function or package puts the converted name in
	 * place of the name in the source, not of a keyword that contains it (PROC in PROCEDURE).
	 */
	@Test
	void replaceFirstMatchesTheNameOnly()
	{
		assertEquals("PROCEDURE \"PROC\"(p_id NUMBER) IS",
				Utility.replaceFirst("PROCEDURE proc(p_id NUMBER) IS", "(?i)PROC", "\"PROC\""));
		assertEquals("trg BEFORE INSERT ON EMP", Utility.replaceFirst("trg BEFORE INSERT ON HR.EMP", "HR.", ""));
	}
}
