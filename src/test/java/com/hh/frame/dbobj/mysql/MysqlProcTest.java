/*
 * Checks MysqlProc on a procedure with one IN parameter, reading its type and parameter list, then
 * recreating it through the shared round trip.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MysqlProcTest extends MysqlFixture {

	@Test
	public void propertiesCreateSqlExistAndDrop() throws Exception {
		exec("create procedure p(in x int) select x");
		MysqlProc proc = new MysqlProc(conn, s, "P", false);
		assertEquals("PROCEDURE in x int", proc.getProp().get("type") + " " + proc.getProp().get("param_list"));
		recreate(proc);
	}
}
