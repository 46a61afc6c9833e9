/*
 * Checks that a database link reads its status from user_objects and builds its create statement
 * from the user and connect string in user_db_links, returning null SQL when no link exists.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OracleDbLinkTest extends OracleBase {

	@Test
	public void propsAndCreateSql() throws Exception {
		sql("insert into user_objects values('L1','DATABASE LINK','VALID')",
				"insert into user_db_links values('L1','SCOTT','orcl')");
		OracleDbLink link = new OracleDbLink(conn, "l1", false);
		assertTrue(link.exist());
		// Only the status column ends up in the property map.
		assertEquals("{STATUS=VALID}", link.getProp().toString());
		assertEquals("create database link \"L1\" connect to SCOTT identified by abc using 'orcl'", link.getCreateSql());
		assertFalse(new OracleDbLink(conn, "none", false).exist());
		assertNull(new OracleDbLink(conn, "none", false).getCreateSql());
	}
}
