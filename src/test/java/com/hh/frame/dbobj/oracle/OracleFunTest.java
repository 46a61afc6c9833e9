/*
 * Runs the shared source check for FUNCTION x1; a missing function reports that it does not exist
 * and gives an empty create SQL, not null.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OracleFunTest extends OracleBase {

	@Test
	public void readsDictionaryByCaseModeName() throws Exception {
		checkSource(new OracleFun(conn, "x1", false), "FUNCTION");
		assertFalse(new OracleFun(conn, "none", false).exist());
		assertEquals("", new OracleFun(conn, "none", false).getCreateSql());
	}
}
