/*
 * Checks HHdbType on four kinds of user type that setup creates in schema t5_typ: composite c,
 * enum e, range r and domain d. Each type is read, dropped and rebuilt from its own create SQL,
 * and a second range, r2, covers a range without a difference function.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbTypeTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t5_typ", "create type t5_typ.c as (a int, b text); create type t5_typ.e as enum ('x', 'y');"
				+ " create type t5_typ.r as range (subtype = float8, subtype_diff = float8mi);"
				+ " create type t5_typ.r2 as range (subtype = text);"
				+ " create domain t5_typ.d as int default 1 not null check (value > 0)");
	}

	@Test
	public void readsDropsAndRecreatesEachKind() throws Exception {
		// Each name equals its expected typtype letter, so one loop checks the kind and the round
		// trip. The last assert requires SQL regenerated after recreation to match the first,
		// making the output a fixed point.
		for (String kind : new String[] { "c", "e", "r", "d" }) {
			HHdbType t = new HHdbType(conn, "t5_typ", kind, false, "pg");
			assertEquals(kind, t.getProp().get("typtype"));
			String sql = t.getCreateSql();
			t.drop();
			assertFalse(t.exist());
			exec(sql);
			assertTrue(t.exist());
			assertEquals(sql, t.getCreateSql());
		}
	}

	@Test
	public void rangeWithoutDiffFunction() throws Exception {
		// r2 was declared without subtype_diff, so its create SQL has to replay without that
		// clause.
		HHdbType r2 = new HHdbType(conn, "t5_typ", "r2", false, "pg");
		String sql = r2.getCreateSql();
		r2.drop();
		exec(sql);
		assertTrue(r2.exist());
	}
}
