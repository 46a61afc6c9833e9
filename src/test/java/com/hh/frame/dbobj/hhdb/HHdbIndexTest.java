/*
 * Builds a unique two-column index with a descending column, and an expression index. It checks
 * HHdbIndex's access method, size, uniqueness, expression flag, oid, column list and extra
 * properties, then that its create text restores a dropped index.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbIndexTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_idx", "create table ti(a int, b text, c text); create unique index ti_ab on ti(a desc, b);"
				+ " create index ti_fn on ti(lower(c)); comment on index ti_ab is 'ab'");
	}

	private static HHdbIndex index(String name) {
		return new HHdbIndex(conn, "t4_idx", "ti", name, true, "pg");
	}

	@Test
	public void properties() throws Exception {
		HHdbIndex ab = index("ti_ab");
		HHdbIndex fn = index("ti_fn");
		assertEquals("btree", ab.getProp().get("amname"));
		assertEquals("ab", ab.getProp().get("description"));
		assertEquals("btree", ab.getType());
		assertTrue(ab.getBytes() > 0);
		assertTrue(ab.isUnique());
		assertFalse(fn.isUnique());
		assertFalse(ab.isFunIndex());
		assertTrue(fn.isFunIndex());
		assertEquals(one("select 't4_idx.ti_ab'::regclass::oid"), ab.getOid());
		// DESC comes from indoption, not from the collation
		assertEquals(Arrays.asList("a DESC ", "b"), ab.getColumnNameList());
		// An expression column comes back as its expression text, lower(c).
		assertEquals(Arrays.asList("lower(c)"), fn.getColumnNameList());
		Map<String, String> mg = fn.getMgProp();
		// The server's own definition, with the table schema-qualified, is kept under
		// hhdbCreateSql; isFuncIndex is TRUE for the expression index and absent for ti_ab.
		assertEquals("CREATE INDEX ti_fn ON t4_idx.ti USING btree (lower(c))", mg.get("hhdbCreateSql"));
		assertEquals("TRUE", mg.get("isFuncIndex"));
		assertEquals(null, ab.getMgProp().get("isFuncIndex"));
	}

	@Test
	public void createSqlExistDrop() throws Exception {
		HHdbIndex ab = index("ti_ab");
		String sql = ab.getCreateSql();
		// The text starts with a commented-out DROP line, so running it has only the CREATE take
		// effect.
		assertEquals("-- DROP INDEX  ti_ab;\n\nCREATE UNIQUE INDEX ti_ab ON t4_idx.ti USING btree (a DESC, b);", sql);
		assertTrue(ab.exist());
		ab.drop();
		assertFalse(ab.exist());
		exec(sql);
		assertTrue(ab.exist());
	}
}
