/*
 * Tests a view object: its status from user_objects, create SQL built from the user_views text,
 * and create and drop making and removing a working view in H2. A missing view gives null SQL.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OracleViewTest extends OracleBase {

	@Test
	public void propsCreateAndDrop() throws Exception {
		sql("create table T(A INT)", "insert into T values(4)", "insert into user_objects values('V','VIEW','VALID')",
				"insert into user_views values('V','select A from T')");
		OracleView view = new OracleView(conn, "v", false);
		assertTrue(view.exist());
		assertEquals("{STATUS=VALID}", view.getProp().toString());
		// The stored text follows as unchanged, under create or replace force view.
		assertEquals("create or replace force view \"V\" as select A from T", view.getCreateSql());
		view.create();
		assertEquals("4", one("select A from V"));
		view.drop();
		assertNull(one("select table_name from information_schema.views where table_name='V'"));
		assertFalse(new OracleView(conn, "none", false).exist());
		assertNull(new OracleView(conn, "none", false).getCreateSql());
	}
}
