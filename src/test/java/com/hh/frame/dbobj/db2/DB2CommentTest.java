/*
 * Tests DB2Comment for schema S. It reads table and column remarks from SYSCAT, builds COMMENT ON
 * statements with single quotes doubled, and adds or removes comments, checking the result through
 * H2's INFORMATION_SCHEMA REMARKS.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DB2CommentTest extends Db2Fixture {
	private DB2Comment comment;

	@Before
	public void rows() throws Exception {
		ins("SYSCAT.TABLES", "'S','T','ME','U','T','tab'");
		comment = new DB2Comment(conn, "s", false);
	}

	@Test
	public void tableComment() throws Exception {
		assertEquals("tab", comment.getTabComment("t"));
		assertEquals("comment on table \"S\".\"T\" is 'it''s'", comment.getCreateSql("t", "it's"));
		comment.addTabComment("t", "it's");
		String remarks = "SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME='T'";
		assertEquals("it's", one(remarks));
		comment.dropTabComment("t");
		// Dropping a comment leaves REMARKS null, not empty.
		assertNull(one(remarks));
	}

	@Test
	public void columnComments() throws Exception {
		assertEquals("nm", comment.getColComment("t", "name"));
		// getColComment(table) returns rows as lists, header row first and columns in catalog
		// order, with null where no remark is set.
		assertEquals(Arrays.asList(Arrays.asList("COLNAME", "REMARKS"), Arrays.asList("ID", null),
				Arrays.asList("NAME", "nm"), Arrays.asList("AMT", null)), comment.getColComment("t"));
		// The column name amt is upper-cased and every identifier is double-quoted.
		assertEquals("comment on column \"S\".\"T\".\"AMT\" is 'x'", comment.getCreateSql("t", "amt", "x"));
		comment.addColComment("t", "amt", "x");
		String remarks = "SELECT REMARKS FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME='AMT'";
		assertEquals("x", one(remarks));
		comment.dropColComment("t", "amt");
		assertNull(one(remarks));
	}
}
