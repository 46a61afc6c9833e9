/*
 * Tests DB2Session's per-schema name lists taken from SYSIBM.SYSTABLES and from SYSCAT views,
 * sequences, triggers and procedures. Rows in schema X show that other schemas are filtered out.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class DB2SessionTest extends Db2Fixture {
	private DB2Session session;

	@Before
	public void rows() throws Exception {
		run("CREATE VIEW S.V AS SELECT ID FROM S.T", "CREATE SEQUENCE S.SQ");
		ins("SYSIBM.SYSTABLES", "'S','T','T'", "'S','V','V'", "'X','T2','T'");
		ins("SYSCAT.VIEWS", "'S','V','ME','N','Y','Y',NULL", "'X','W','ME','N','Y','Y',NULL");
		ins("SYSCAT.SEQUENCES", "'S','SQ','S','ME',1,1,9,1,1,'N',20,NULL", "'S','ID1','I','ME',1,1,9,1,1,'N',20,NULL");
		ins("SYSCAT.TRIGGERS", "'S','TR','ME','S','T','Y',NULL,NULL", "'X','TR2','ME','X','T2','Y',NULL,NULL");
		// Procedure P has two rows yet is listed once.
		ins("SYSCAT.PROCEDURES", "'S','P','Y','SQL',NULL,NULL", "'S','P','Y','SQL',NULL,NULL", "'X','Q','Y','SQL',NULL,NULL");
		session = new DB2Session(conn);
	}

	@Test
	public void tablesAndViews() throws Exception {
		assertEquals("[T]", session.getMgTableNames("S").toString());
		assertEquals("[V]", session.getMgViewNames("S").toString());
		// getViewNames with no argument uses the current schema.
		run("SET SCHEMA S");
		assertEquals("[V]", session.getViewNames().toString());
	}

	@Test
	public void sequencesTriggersProcedures() throws Exception {
		assertEquals("[SQ]", session.getSeqNames("S").toString());
		assertEquals("[TR]", session.getTriggerNames("S").toString());
		assertEquals("[P]", session.getProcedureNames("S").toString());
	}
}
