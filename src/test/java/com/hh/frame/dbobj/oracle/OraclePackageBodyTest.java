/*
 * Runs the shared source check for PACKAGE BODY x1; a missing package body reports that it does
 * not exist and gives an empty create SQL, not null.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OraclePackageBodyTest extends OracleBase {

	@Test
	public void readsDictionaryByCaseModeName() throws Exception {
		checkSource(new OraclePackageBody(conn, "x1", false), "PACKAGE BODY");
		assertFalse(new OraclePackageBody(conn, "none", false).exist());
		assertEquals("", new OraclePackageBody(conn, "none", false).getCreateSql());
	}
}
