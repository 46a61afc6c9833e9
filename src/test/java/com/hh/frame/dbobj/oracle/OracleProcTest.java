/*
 * Runs the shared source check for PROCEDURE x1; a missing procedure reports that it does not
 * exist and gives an empty create SQL, not null.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OracleProcTest extends OracleBase {

	@Test
	public void readsDictionaryByCaseModeName() throws Exception {
		checkSource(new OracleProc(conn, "x1", false), "PROCEDURE");
		assertFalse(new OracleProc(conn, "none", false).exist());
		assertEquals("", new OracleProc(conn, "none", false).getCreateSql());
	}
}
