/*
 * Tests DB2Proc from a SYSCAT.PROCEDURES row alone: properties, create SQL and existence.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DB2ProcTest extends Db2Fixture {

	@Test
	public void propertiesCreateSqlExist() throws Exception {
		// H2 has no SQL procedures: the catalog row alone describes one
		ins("SYSCAT.PROCEDURES", "'S','P','Y','SQL','rem','CREATE PROCEDURE S.P() BEGIN END'");
		DB2Proc proc = new DB2Proc(conn, "s", "p", false);
		assertEquals("SQL", proc.getProp().get("LANGUAGE"));
		// The create SQL is the statement text stored in the catalog row.
		assertEquals("CREATE PROCEDURE S.P() BEGIN END", proc.getCreateSql());
		assertTrue(proc.exist());
		assertFalse(new DB2Proc(conn, "s", "nope", false).exist());
	}
}
