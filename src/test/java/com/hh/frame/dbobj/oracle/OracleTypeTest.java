/*
 * Runs the shared source check for TYPE x1; a missing type reports that it does not exist and
 * still gives the bare "create or replace " prefix.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OracleTypeTest extends OracleBase {

	@Test
	public void readsDictionaryByCaseModeName() throws Exception {
		checkSource(new OracleType(conn, "x1", false), "TYPE");
		assertFalse(new OracleType(conn, "none", false).exist());
		assertEquals("create or replace ", new OracleType(conn, "none", false).getCreateSql());
	}
}
