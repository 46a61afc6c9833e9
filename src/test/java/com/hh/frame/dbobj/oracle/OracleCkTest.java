/*
 * Checks that a check-constraint object reads its rule, columns and properties from the rows that
 * cons sets up, builds an add-constraint statement that really enforces the rule, and drops it
 * again. Lower-case names passed in are matched against the upper-case rows.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;

import org.junit.Test;

public class OracleCkTest extends OracleBase {

	@Test
	public void readsRebuildsCreatesAndDrops() throws Exception {
		sql("create table T(ID INT)");
		cons("CK_T", "C", "T", "ID > 0", null, "ID");
		OracleCk ck = new OracleCk(conn, "t", "ck_t", false);
		assertTrue(ck.exist());
		assertTrue(ck.enabled());
		assertEquals("ID > 0", ck.getCheckRule());
		assertEquals("[ID]", ck.getColumnNameList().toString());
		assertEquals("C", ck.getProp().get("CONSTRAINT_TYPE"));
		assertEquals("{GENERATED=USER NAME}", ck.getMgProp().toString());
		assertEquals("alter table \"T\" add constraint \"CK_T\" check (ID > 0)", ck.getCreateSql());
		sql(ck.getCreateSql());
		try {
			sql("insert into T values(-1)");
			throw new AssertionError("check not made");
		} catch (SQLException e) {
			// Reaching this point proves the rebuilt check rejected -1. After drop, the same
			// insert below must succeed.
			ck.drop();
		}
		sql("insert into T values(-1)");
		assertFalse(new OracleCk(conn, "t", "none", false).exist());
	}
}
