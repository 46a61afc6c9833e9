/*
 * Builds a table with a named check constraint in a fresh schema. It then checks that HHdbCk reads
 * the rule, the column and the constraint type, and that its ALTER TABLE text recreates the
 * constraint after drop().
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbCkTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_ck", "create table tk(a int, code int constraint ck_code check (code > 0))");
	}

	@Test
	public void propertiesCreateDrop() throws Exception {
		HHdbCk ck = new HHdbCk(conn, "t4_ck", "tk", "ck_code", true, "pg");
		assertEquals("(code > 0)", ck.getCheckRule());
		assertEquals(Collections.singletonList("code"), ck.getColumnNameList());
		assertEquals("c", ck.getProp().get("contype"));
		String sql = ck.getCreateSql();
		assertEquals("ALTER TABLE \"t4_ck\".\"tk\" ADD CONSTRAINT \"ck_code\" check (code > 0)", sql);
		assertTrue(ck.exist());
		ck.drop();
		assertFalse(ck.exist());
		// The text was read before drop(), since afterwards no constraint is left to read it from.
		exec(sql);
		assertTrue(ck.exist());
	}
}
