/*
 * Adds, reads and drops table and column comments through HHdbComment, checking the generated
 * COMMENT ON text, the doubling of quotes and the per-column listing.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbCommentTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_cmt", "create table tm(a int, b int)");
	}

	@Test
	public void addReadDrop() throws Exception {
		// Names are passed in upper case, yet the generated SQL and the lookups use lower case, as
		// the expected text shows.
		HHdbComment c = new HHdbComment(conn, "T4_CMT", false, "pg");
		assertEquals("comment on table \"t4_cmt\".\"tm\" is 'it''s'", c.getCreateSql("TM", "it's"));
		assertEquals("comment on column \"t4_cmt\".\"tm\".\"a\" is 'x'", c.getCreateSql("TM", "A", "x"));
		c.addTabComment("TM", "it's");
		c.addColComment("TM", "A", "col a");
		assertEquals("it's", c.getTabComment("tm"));
		assertEquals("col a", c.getColComment("tm", "a"));
		List<List<String>> all = c.getColComment("TM");
		// Rows 1 and 2 are columns a and b; b has no comment, so it pairs with null.
		assertEquals(Arrays.asList("a", "col a"), all.get(1));
		assertEquals(Arrays.asList("b", null), all.get(2));
		c.dropTabComment("TM");
		c.dropColComment("TM", "A");
		assertNull(c.getTabComment("tm"));
		assertNull(c.getColComment("tm", "a"));
		new HHdbColumn(conn, "T4_CMT", "TM", "B", false, "pg").drop();
		// Once column b is dropped, the listing shrinks from 3 rows to 2.
		assertEquals(2, c.getColComment("TM").size());
	}
}
