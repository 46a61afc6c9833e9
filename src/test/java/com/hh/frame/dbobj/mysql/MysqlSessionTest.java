package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks that MysqlSession lists exactly one name of each object kind when the schema holds one
 * table, view, trigger, function, procedure and event.
 */
public class MysqlSessionTest extends MysqlFixture {

	@Test
	public void listsEachKindOfObject() throws Exception {
		exec("create table t(a int)", "create view v as select a from t",
				"create trigger tr before insert on t for each row set new.a = 1",
				"create function f() returns int return 1", "create procedure p() select 1",
				"create event e on schedule every 1 day do select 1");
		MysqlSession session = new MysqlSession(conn, s);
		assertEquals(set("v"), session.getViewNames());
		assertEquals(set("tr"), session.getTriggerNames());
		assertEquals(set("f"), session.getFunNames());
		assertEquals(set("p"), session.getProcNames());
		// The view is reported under view names and not among table names, so the table list holds
		// only t.
		assertEquals(set("t"), session.getTableNames());
		assertEquals(set("e"), session.getJobNames());
	}
}
