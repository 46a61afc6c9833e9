/*
 * Tests DB2Fk on a foreign key from S.C(PID) to S.T's primary key. The setup creates both
 * constraints in H2 and mirrors them in SYSCAT.REFERENCES, TABCONST and KEYCOLUSE. DB2Fk reads
 * those rows to find the referenced key, table and columns and to build the ALTER TABLE statement.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DB2FkTest extends Db2Fixture {
	private DB2Fk fk;

	@Before
	public void rows() throws Exception {
		run("ALTER TABLE S.T ADD CONSTRAINT PK PRIMARY KEY(ID)",
				"CREATE TABLE S.C(PID INT, CONSTRAINT FK FOREIGN KEY(PID) REFERENCES S.T(ID))");
		// The table name is double-quoted because REFERENCES is an SQL keyword.
		ins("SYSCAT.\"REFERENCES\"", "'FK','S','C','ME','PK','S','T','N','R'");
		ins("SYSCAT.TABCONST", "'FK','S','C','ME','F','N','Y',NULL", "'PK','S','T','ME','P','Y','Y',NULL");
		ins("SYSCAT.KEYCOLUSE", "'FK','S','C','PID',1", "'PK','S','T','ID',1");
		fk = new DB2Fk(conn, "s", "c", "fk", false);
	}

	@Test
	public void referencesAndProperties() throws Exception {
		assertEquals("PK", fk.getRefConName());
		assertEquals("T", fk.getRefTabName());
		assertEquals("[ID]", fk.getRefColNameSet().toString());
		assertEquals(Arrays.asList("PID"), fk.getColumnNameList());
		assertEquals("N", fk.getProp().get("DELETERULE"));
		assertEquals("{DELETERULE=N, ENABLEQUERYOPT=Y, ENFORCED=N, OWNER=ME, UPDATERULE=R}", fk.getMgProp().toString());
	}

	@Test
	public void createSqlFollowsRules() throws Exception {
		String head = "ALTER TABLE \"S\".\"C\" ADD CONSTRAINT \"FK\" FOREIGN KEY(\"PID\") REFERENCES \"S\".\"T\"(\"ID\") ";
		// Rule codes map to clauses: delete rule N gives SET NULL and update rule R gives
		// RESTRICT. Later, C gives CASCADE and A gives NO ACTION. ENFORCED and ENABLEQUERYOPT
		// switch between NOT ENFORCED/ENFORCED and ENABLE/DISABLE QUERY OPTIMIZATION.
		assertEquals(head + "ON DELETE SET NULL ON UPDATE RESTRICT NOT ENFORCED ENABLE QUERY OPTIMIZATION", fk.getCreateSql());
		run("UPDATE SYSCAT.\"REFERENCES\" SET DELETERULE='C', UPDATERULE='A'",
				"UPDATE SYSCAT.TABCONST SET ENFORCED='Y', ENABLEQUERYOPT='N'");
		assertEquals(head + "ON DELETE CASCADE ON UPDATE NO ACTION ENFORCED DISABLE QUERY OPTIMIZATION", fk.getCreateSql());
	}

	@Test
	public void createSqlReferencesOtherSchema() throws Exception {
		// the parent key is R.T's PK; R.X has a key of the same name
		run("UPDATE SYSCAT.\"REFERENCES\" SET REFTABSCHEMA='R'", "UPDATE SYSCAT.KEYCOLUSE SET TABSCHEMA='R' WHERE CONSTNAME='PK'");
		ins("SYSCAT.KEYCOLUSE", "'PK','R','X','NAME',1");
		assertTrue(fk.getCreateSql().contains(" REFERENCES \"R\".\"T\"(\"ID\") "));
	}

	@Test
	public void existAndDrop() throws Exception {
		assertTrue(fk.exist());
		fk.drop();
		assertEquals("0", one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME='FK'"));
	}
}
