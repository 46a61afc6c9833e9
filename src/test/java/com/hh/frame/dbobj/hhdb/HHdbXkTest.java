/*
 * Checks the exclusion-constraint wrapper on a GiST constraint over a circle column. It reads the
 * columns and contype x, then drops the constraint and replays the generated SQL.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbXkTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_xk", "create table tx(id int, c circle, constraint xk_c exclude using gist (c with &&))");
	}

	@Test
	public void propertiesCreateDrop() throws Exception {
		HHdbXk xk = new HHdbXk(conn, "t4_xk", "tx", "xk_c", true, "pg");
		// The constraint is built on expression-style entries (c with &&), yet the column list
		// still resolves to just c.
		assertEquals(Collections.singletonList("c"), xk.getColumnNameList());
		assertEquals("x", xk.getProp().get("contype"));
		String sql = xk.getCreateSql();
		// The expected text has two spaces before EXCLUDE, and this exact comparison pins that
		// spacing.
		assertEquals("ALTER TABLE \"t4_xk\".\"tx\" ADD CONSTRAINT \"xk_c\"  EXCLUDE USING gist (c WITH &&)", sql);
		assertTrue(xk.exist());
		xk.drop();
		assertFalse(xk.exist());
		exec(sql);
		assertTrue(xk.exist());
	}
}
