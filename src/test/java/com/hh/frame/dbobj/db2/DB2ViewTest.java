/*
 * Checks that DB2View reads a view's properties from the SYSCAT.VIEWS row the test inserts and
 * reports whether the view exists. It also checks that its create text can be run again after
 * drop() to bring the view back.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DB2ViewTest extends Db2Fixture {

	@Test
	public void propertiesCreateSqlExistDrop() throws Exception {
		run("CREATE VIEW S.V AS SELECT ID FROM S.T");
		ins("SYSCAT.VIEWS", "'S','V','ME','N','Y','Y','CREATE VIEW S.V AS SELECT ID FROM S.T'");
		DB2View view = new DB2View(conn, "s", "v", false);
		assertEquals("ME", view.getProp().get("OWNER"));
		assertTrue(view.exist());
		assertFalse(new DB2View(conn, "s", "nope", false).exist());
		assertEquals("CREATE VIEW V AS SELECT ID FROM T", view.getCreateSql());
		String count = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME='V'";
		view.drop();
		assertEquals("0", one(count));
		// getCreateSql strips the S. prefix, as the expected text shows, so the schema is set
		// before the create text runs and the count goes from 0 back to 1.
		run("SET SCHEMA S", view.toCreateSql());
		assertEquals("1", one(count));
	}
}
