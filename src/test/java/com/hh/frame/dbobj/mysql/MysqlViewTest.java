/*
 * Checks MysqlView on an updatable view with check option, reading CASCADED and YES from the
 * catalog, then recreating it through the shared round trip.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MysqlViewTest extends MysqlFixture {

	@Test
	public void propertiesCreateSqlExistAndDrop() throws Exception {
		exec("create table t(a int)", "create view v as select a from t with check option");
		MysqlView view = new MysqlView(conn, s, "V", false);
		assertEquals("CASCADED YES", view.getProp().get("check_option") + " " + view.getProp().get("is_updatable"));
		recreate(view);
	}
}
