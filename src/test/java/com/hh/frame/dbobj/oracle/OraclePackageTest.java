/*
 * Runs the shared source check for PACKAGE x1; a missing package reports that it does not exist
 * and gives an empty create SQL, not null.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OraclePackageTest extends OracleBase {

	@Test
	public void readsDictionaryByCaseModeName() throws Exception {
		checkSource(new OraclePackage(conn, "x1", false), "PACKAGE");
		assertFalse(new OraclePackage(conn, "none", false).exist());
		assertEquals("", new OraclePackage(conn, "none", false).getCreateSql());
	}
}
