/*
 * Tests a synonym object: its status from user_objects, create SQL built from its user_synonyms
 * row, and create and drop producing and removing a working synonym in H2.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OracleSynTest extends OracleBase {

	@Test
	public void propsCreateAndDrop() throws Exception {
		sql("create table T(A INT)", "insert into T values(4)", "insert into user_objects values('SY','SYNONYM','VALID')",
				"insert into user_synonyms values('SY',null,'T',null),('SR',null,'EMP','REMOTE'),('SO','S2','T2',null)");
		OracleSyn syn = new OracleSyn(conn, "sy", false);
		assertTrue(syn.exist());
		assertEquals("{STATUS=VALID}", syn.getProp().toString());
		// With no owner or link, only the table name follows for. A db link is appended after @,
		// and a table owner comes first with a dot.
		assertEquals("create or replace synonym \"SY\" for T", syn.getCreateSql());
		assertEquals("create or replace synonym \"SR\" for EMP@REMOTE", new OracleSyn(conn, "sr", false).getCreateSql());
		assertEquals("create or replace synonym \"SO\" for S2.T2", new OracleSyn(conn, "so", false).getCreateSql());
		syn.create();
		// Reading through SY returns the value stored in T.
		assertEquals("4", one("select A from SY"));
		syn.drop();
		assertNull(one("select synonym_name from information_schema.synonyms where synonym_name='SY'"));
		assertFalse(new OracleSyn(conn, "none", false).exist());
		assertNull(new OracleSyn(conn, "none", false).getCreateSql());
	}
}
