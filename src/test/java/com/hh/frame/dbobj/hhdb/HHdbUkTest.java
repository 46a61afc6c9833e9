/*
 * Checks the unique-constraint wrapper on table tu, whose constraint uk_ab lists b before the
 * primary-key column a. It reads the properties, then drops the constraint and replays its create
 * SQL.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbUkTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_uk", "create table tu(a int primary key, b int, constraint uk_ab unique (b, a))");
	}

	@Test
	public void createSqlExistDrop() throws Exception {
		// Schema, table and constraint names are passed in upper case, yet the expected SQL quotes
		// lower-case names, so lookup must match the catalog's folded names.
		HHdbUk uk = new HHdbUk(conn, "T4_UK", "TU", "UK_AB", false, "pg");
		assertEquals("u", uk.getProp().get("contype"));
		Map<String, String> type = uk.ConType();
		// ConType reports b, the first column in the constraint's declared order, with its
		// internal type name int4.
		assertEquals("b|int4|uk_ab|u", type.get("colname") + "|" + type.get("typename") + "|" + type.get("pk_name") + "|"
				+ type.get("contype"));
		String sql = uk.getCreateSql();
		// The column list keeps the declared order b,a, not the table's column order.
		assertEquals("ALTER TABLE \"t4_uk\".\"tu\" ADD CONSTRAINT \"uk_ab\" unique (b,a)", sql);
		uk.drop();
		assertFalse(uk.exist());
		exec(sql);
		assertTrue(uk.exist());
	}
}
