/*
 * Checks MysqlComment reading, setting and clearing table and column comments. Column comments are
 * written through MODIFY COLUMN, which restates the whole definition. The tests therefore also
 * check that each column's default, nullability and on-update clause survive.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MysqlCommentTest extends MysqlFixture {
	private MysqlComment comment;

	@Before
	public void table() throws Exception {
		exec("create table t(id int not null default 0 comment 'ic', n int null default 5,"
				+ " dt datetime null default current_timestamp on update current_timestamp) comment 'tc'");
		comment = new MysqlComment(conn, s, false);
	}

	private String column(String name, String what) throws Exception {
		// The schema and column names are spliced into the query text, which is fine only for the
		// fixed names the tests pass.
		return one("select " + what + " from information_schema.COLUMNS where TABLE_SCHEMA='" + s
				+ "' and TABLE_NAME='t' and COLUMN_NAME='" + name + "'");
	}

	@Test
	public void readComments() throws Exception {
		assertEquals("tc", comment.getTabComment("T"));
		assertEquals("ic", comment.getColComment("t", "id"));
		// The per-table form returns a header row first, then one row per column in table order.
		// Columns without a comment give an empty string, not null.
		assertEquals("[[column_name, COLUMN_COMMENT], [id, ic], [n, ], [dt, ]]", comment.getColComment("t").toString());
	}

	@Test
	public void addAndDropTableComment() throws Exception {
		// The quote in it's is doubled in the generated SQL, and reading back yields the
		// single-quote original.
		assertEquals("ALTER TABLE `" + s + "`.`t` COMMENT='it''s'", comment.getCreateSql("T", "it's"));
		comment.addTabComment("t", "it's");
		assertEquals("it's", comment.getTabComment("t"));
		comment.dropTabComment("t");
		assertEquals("", comment.getTabComment("t"));
	}

	@Test
	public void addAndDropColumnCommentKeepTheColumn() throws Exception {
		// MODIFY COLUMN restates type, NOT NULL and DEFAULT '0' ahead of the new comment. A
		// definition that dropped them would silently change the column.
		assertEquals("alter table `" + s + "`.`t` MODIFY column `id` int(11)  NOT NULL  DEFAULT '0'  comment 'c' ",
				comment.getCreateSql("t", "id", "c"));
		comment.addColComment("t", "n", "nc");
		comment.addColComment("t", "dt", "dc");
		assertEquals("nc 5 YES", column("n", "concat_ws(' ', COLUMN_COMMENT, COLUMN_DEFAULT, IS_NULLABLE)"));
		// The on-update clause of dt survives because the column's EXTRA value is carried into the
		// MODIFY statement.
		assertEquals("dc current_timestamp() on update current_timestamp() YES",
				column("dt", "concat_ws(' ', COLUMN_COMMENT, COLUMN_DEFAULT, EXTRA, IS_NULLABLE)"));
		comment.dropColComment("t", "n");
		assertEquals("", comment.getColComment("t", "n"));
		// Clearing n's comment keeps its default of 5.
		assertEquals("5", column("n", "COLUMN_DEFAULT"));
	}
}
