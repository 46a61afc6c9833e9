/*
 * Checks MysqlTrigger on a BEFORE INSERT trigger looked up as TR. After the round trip, an insert
 * of 5 must store 1, proving the rebuilt trigger fires.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MysqlTriggerTest extends MysqlFixture {

	@Test
	public void propertiesCreateSqlExistAndDrop() throws Exception {
		exec("create table t(a int)", "create trigger tr before insert on t for each row set new.a = 1");
		MysqlTrigger trigger = new MysqlTrigger(conn, s, "TR", false);
		assertEquals("INSERT t", trigger.getProp().get("EVENT_MANIPULATION") + " " + trigger.getProp().get("EVENT_OBJECT_TABLE"));
		recreate(trigger);
		exec("insert into t values (5)");
		assertEquals("1", one("select a from t"));
	}
}
