/*
 * Checks SqlserverView against a real H2 view with no hand-made catalog rows. Its properties carry
 * the standard INFORMATION_SCHEMA.VIEWS column names, such as TABLE_NAME and CHECK_OPTION.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

public class SqlserverViewTest {

	@Test
	public void propsCreateSqlExistAndDrop() throws Exception {
		try (Connection conn = Catalog.open()) {
			Catalog.exec(conn, "create table t1(a int)", "create view v1 as select a from t1");
			SqlserverView view = new SqlserverView(conn, "dbo", "v1", true);
			assertTrue(view.exist());
			assertFalse(new SqlserverView(conn, "dbo", "v2", true).exist());
			assertEquals("v1", view.getProp().get("TABLE_NAME"));
			assertEquals("NONE", view.getMgProp().get("CHECK_OPTION"));
			// The view text comes back with its query rewritten, using quoted, schema-qualified
			// names, so only that part is checked.
			assertTrue(view.getCreateSql().contains("FROM \"dbo\".\"t1\""));
			view.drop();
			assertFalse(view.exist());
		}
	}
}
