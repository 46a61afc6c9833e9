/*
 * Checks MysqlIndex on a non-unique composite index with a prefix part and a comment, and
 * contrasts it with a unique index. It covers catalog and migration properties, size, the
 * generated ADD statement and drop.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class MysqlIndexTest extends MysqlFixture {
	private MysqlIndex ix;

	@Before
	public void table() throws Exception {
		// ix_ab indexes only the first 8 characters of b, which the key-length and create-SQL
		// checks rely on.
		exec("create table t(a int, b varchar(40), unique key ux(a))", "alter table t add index ix_ab(a, b(8)) comment 'ic'");
		ix = new MysqlIndex(conn, s, "T", "ix_ab", false);
	}

	@Test
	public void properties() throws Exception {
		assertEquals("1 BTREE", ix.getProp().get("NON_UNIQUE") + " " + ix.getProp().get("INDEX_TYPE"));
		Map<String, String> mg = ix.getMgProp();
		// keyLength joins each column's prefix length in index order with commas, showing null
		// where a column is indexed whole: a whole gives null and b(8) gives 8.
		assertEquals("1 BTREE null,8 ic", mg.get("nonUnique") + " " + mg.get("indexType") + " " + mg.get("keyLength") + " " + mg.get("comment"));
		assertEquals("BTREE", ix.getType());
		assertFalse(ix.isUnique());
		assertTrue(new MysqlIndex(conn, s, "t", "ux", false).isUnique());
		assertEquals(Arrays.asList("a", "b"), ix.getColumnNameList());
		// A tiny index occupies one InnoDB page, so its size equals innodb_page_size. A missing
		// index reports 0 instead of failing.
		assertEquals(Long.parseLong(one("select @@innodb_page_size")), ix.getBytes());
		assertEquals(0, new MysqlIndex(conn, s, "t", "none", false).getBytes());
	}

	@Test
	public void createSqlExistAndDrop() throws Exception {
		String sql = ix.getCreateSql();
		// The prefix is kept as (8), a unique index emits unique, and the comment clause appears
		// even when empty.
		assertEquals("ALTER TABLE `" + s + "`.`t` ADD index `ix_ab`(`a`,`b`(8))  USING BTREE comment 'ic' ", sql);
		assertEquals("ALTER TABLE `" + s + "`.`t` ADD unique `ux`(`a`)  USING BTREE comment '' ",
				new MysqlIndex(conn, s, "t", "ux", false).getCreateSql());
		ix.drop();
		assertFalse(ix.exist());
		exec(sql);
		assertTrue(ix.exist());
	}
}
