/*
 * Covers the comment helper: reading table and column comments from the user comment views, and
 * producing, running and undoing comment statements, with each effect checked through
 * information_schema remarks.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OracleCommentTest extends OracleBase {

	@Test
	public void readsTableAndColumnComments() throws Exception {
		sql("insert into user_tab_comments values('T','tab')",
				"insert into user_col_comments values('T','A','ca'),('T','B',null)");
		OracleComment c = new OracleComment(conn, false, true);
		assertEquals("tab", c.getTabComment("t"));
		assertEquals("ca", c.getColComment("t", "a"));
		// The per-table form returns a header row followed by one row per column, and a null
		// comment stays null.
		assertEquals("[[COLUMN_NAME, COMMENTS], [A, ca], [B, null]]", c.getColComment("t").toString());
	}

	@Test
	public void addsAndDropsCommentsWithTheirSql() throws Exception {
		sql("create table T(A INT)");
		OracleComment c = new OracleComment(conn, false, true);
		// Surrounding spaces are trimmed and the single quote is doubled, so " it's " becomes
		// 'it''s'.
		assertEquals("comment on table \"T\" is 'it''s'", c.getCreateSql("t", " it's "));
		assertEquals("comment on column \"T\".\"A\" is 'x'", c.getCreateSql("t", "a", "x"));
		String tab = "select remarks from information_schema.tables where table_name='T'";
		String col = "select remarks from information_schema.columns where table_name='T'";
		c.addTabComment("t", "it's");
		c.addColComment("t", "a", "x");
		assertEquals("it's x", one(tab) + " " + one(col));
		c.dropTabComment("t");
		c.dropColComment("t", "a");
		assertNull(one(tab));
		assertNull(one(col));
	}
}
