/*
 * Runs the shared source check for TYPE BODY x1; a missing type body reports that it does not
 * exist and still gives the bare "create or replace " prefix.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OracleTypebodyTest extends OracleBase {

	@Test
	public void readsDictionaryByCaseModeName() throws Exception {
		checkSource(new OracleTypebody(conn, "x1", false), "TYPE BODY");
		assertFalse(new OracleTypebody(conn, "none", false).exist());
		assertEquals("create or replace ", new OracleTypebody(conn, "none", false).getCreateSql());
	}
}
