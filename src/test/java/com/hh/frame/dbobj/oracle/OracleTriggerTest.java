/*
 * Checks a trigger object against a real H2 trigger that calls the empty Noop class and against
 * matching dictionary rows. It covers status, create SQL rebuilt from the stored description and
 * body, and drop removing the trigger.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.h2.api.Trigger;
import org.junit.Test;

public class OracleTriggerTest extends OracleBase {

	/** The H2 trigger the test creates does nothing. */
	public static class Noop implements Trigger {
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		}
	}

	@Test
	public void readsByCaseModeNameAndDrops() throws Exception {
		sql("create table T(A INT)",
				"create trigger TR1 before insert on T for each row call \"" + Noop.class.getName() + "\"",
				"insert into user_objects values('TR1','TRIGGER','VALID')",
				"insert into user_triggers values('TR1','\"APP\".\"TR1\" before insert on T for each row\n','begin null; end;')");
		OracleTrigger tr = new OracleTrigger(conn, "tr1", false);
		assertTrue(tr.exist());
		assertEquals("{STATUS=VALID}", tr.getProp().toString());
		// The owner-qualified "APP"."TR1" in the description is replaced by the bare quoted name,
		// and the body follows the description's own newline.
		assertEquals("create or replace trigger \"TR1\" before insert on T for each row\nbegin null; end;",
				tr.getCreateSql());
		tr.drop();
		assertNull(one("select trigger_name from information_schema.triggers"));
		assertFalse(new OracleTrigger(conn, "none", false).exist());
	}
}
