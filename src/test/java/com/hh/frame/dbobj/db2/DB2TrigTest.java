/*
 * Tests DB2Trig with a real H2 trigger whose Java body does nothing, plus a matching
 * SYSCAT.TRIGGERS row. It covers remarks, existence, create SQL, drop and re-creation from the
 * exported SQL.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.h2.api.Trigger;
import org.junit.Test;

public class DB2TrigTest extends Db2Fixture {

	/** The H2 trigger's body: does nothing. */
	public static class Noop implements Trigger {
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		}
	}

	@Test
	public void propertiesCreateSqlExistDrop() throws Exception {
		String text = "CREATE TRIGGER S.TR BEFORE INSERT ON S.T FOR EACH ROW CALL '" + Noop.class.getName() + "'";
		run(text);
		ins("SYSCAT.TRIGGERS", "'S','TR','ME','S','T','Y','rem','" + text.replace("'", "''") + "'");
		DB2Trig trig = new DB2Trig(conn, "s", "tr", false);
		assertEquals("rem", trig.getProp().get("REMARKS"));
		assertTrue(trig.exist());
		assertFalse(new DB2Trig(conn, "s", "nope", false).exist());
		// The exported text drops every "S." schema prefix, so it only works with S as the current
		// schema.
		assertEquals(text.replace("S.", ""), trig.getCreateSql());
		String count = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_NAME='TR'";
		trig.drop();
		assertEquals("0", one(count));
		// toCreateSql runs after SET SCHEMA S, so the unqualified names resolve to S.T again.
		run("SET SCHEMA S", trig.toCreateSql());
		assertEquals("1", one(count));
	}
}
