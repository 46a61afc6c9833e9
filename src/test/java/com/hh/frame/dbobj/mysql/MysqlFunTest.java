/*
 * Checks MysqlFun on a deterministic function created as f but looked up as F. After the round
 * trip, f(2) must return 3, proving the rebuilt body runs and not just that the function exists.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MysqlFunTest extends MysqlFixture {

	@Test
	public void propertiesCreateSqlExistAndDrop() throws Exception {
		exec("create function f(x int) returns int deterministic return x + 1");
		MysqlFun fun = new MysqlFun(conn, s, "F", false);
		assertEquals("FUNCTION YES", fun.getProp().get("type") + " " + fun.getProp().get("is_deterministic"));
		recreate(fun);
		assertEquals("3", one("select f(2)"));
	}
}
