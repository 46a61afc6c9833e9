/*
 * Tests DB2Ck against H2. The setup adds a real check constraint on S.T and inserts SYSCAT.CHECKS,
 * TABCONST and COLCHECKS rows describing it. The tests then read the rule, columns and properties,
 * build the create SQL and drop the constraint.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DB2CkTest extends Db2Fixture {
	private DB2Ck ck;

	@Before
	public void rows() throws Exception {
		run("ALTER TABLE S.T ADD CONSTRAINT CK CHECK (AMT IS NULL OR AMT > 0)");
		// "IS NULL" holds "S" and a character, as schema S's prefix "S." would match as a regex
		ins("SYSCAT.CHECKS", "'CK','S','T','AMT IS NULL OR AMT > 0'");
		ins("SYSCAT.TABCONST", "'CK','S','T','ME','K','N','Y',NULL");
		ins("SYSCAT.COLCHECKS", "'CK','S','T','AMT'");
		// Names are passed in lower case while the catalog rows are upper case; the assertions
		// rely on them being matched as upper case.
		ck = new DB2Ck(conn, "s", "t", "ck", false);
	}

	@Test
	public void ruleColumnsAndProperties() throws Exception {
		assertEquals("AMT IS NULL OR AMT > 0", ck.getCheckRule());
		assertEquals("N", ck.getEnforced());
		assertEquals(Arrays.asList("AMT"), ck.getColumnNameList());
		assertEquals("K", ck.getProp().get("TYPE"));
		// getMgProp lists ENFORCED, OWNER, REMARKS and the rule as TEXT, in alphabetical order,
		// with a missing remark printed as null.
		assertEquals("{ENFORCED=N, OWNER=ME, REMARKS=null, TEXT=AMT IS NULL OR AMT > 0}", ck.getMgProp().toString());
	}

	@Test
	public void createSqlCommentOnlyWithRemark() throws Exception {
		String head = "ALTER TABLE \"S\".\"T\" ADD CONSTRAINT \"CK\" CHECK(AMT IS NULL OR AMT > 0) ";
		// With ENFORCED 'N' the statement ends in NOT ENFORCED and carries no comment. Once a
		// remark is set, it is appended as a COMMENT ON clause after a semicolon, with its quote
		// doubled.
		assertEquals(head + "NOT ENFORCED", ck.getCreateSql());
		run("UPDATE SYSCAT.TABCONST SET ENFORCED='Y', REMARKS='it''s'");
		assertEquals(head + "ENFORCED;COMMENT ON CONSTRAINT S.T.CK IS 'it''s'", ck.getCreateSql());
	}

	@Test
	public void existAndDrop() throws Exception {
		assertTrue(ck.exist());
		ck.drop();
		assertEquals("0", one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME='CK'"));
	}
}
