/*
 * Tests DB2Pk: columns in key-position order, properties, the ADD CONSTRAINT statement, create,
 * exist and drop, and which foreign keys reference the key.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class DB2PkTest extends Db2Fixture {
	private DB2Pk pk;

	@Before
	public void rows() throws Exception {
		ins("SYSCAT.TABCONST", "'PK','S','T','ME','P','Y','Y','key'");
		ins("SYSCAT.KEYCOLUSE", "'PK','S','T','AMT',2", "'PK','S','T','ID',1");
		ins("SYSCAT.\"REFERENCES\"", "'FK','S','C','ME','PK','S','T','A','A'", "'FK2','S','D','ME','UK','S','T','A','A'");
		pk = new DB2Pk(conn, "s", "t", "pk", false);
	}

	@Test
	public void columnsAndProperties() throws Exception {
		// KEYCOLUSE rows were inserted as AMT at 2 and then ID at 1; the list follows the position
		// column.
		assertEquals(Arrays.asList("ID", "AMT"), pk.getColumnNameList());
		assertEquals("P", pk.getProp().get("TYPE"));
		assertEquals("{ENFORCED=Y, OWNER=ME, REMARKS=key}", pk.getMgProp().toString());
	}

	@Test
	public void createExistDrop() throws Exception {
		assertEquals("ALTER TABLE \"S\".\"T\" ADD CONSTRAINT \"PK\" PRIMARY KEY(\"ID\",\"AMT\") ", pk.getCreateSql());
		// AMT is nullable in S.T, so it is set NOT NULL before H2 accepts the primary key.
		run("ALTER TABLE S.T ALTER COLUMN AMT SET NOT NULL");
		pk.create();
		String count = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME='PK'";
		assertEquals("1", one(count));
		assertTrue(pk.exist());
		assertFalse(new DB2Pk(conn, "s", "t", "nope", false).exist());
		pk.drop();
		assertEquals("0", one(count));
	}

	@Test
	public void referencingKeys() throws Exception {
		assertTrue(pk.beRef());
		// Only FK refers to PK on S.T; FK2 refers to UK, so references are matched on the key
		// name.
		assertEquals("[{CONSTNAME=FK, TABNAME=C}]", pk.getBeRefMap().toString());
		ins("SYSCAT.TABCONST", "'PK','S','X','ME','P','Y','Y',NULL");
		// A key with the same name on S.X has no referencing rows, so the check gives false and
		// the list is empty.
		assertFalse(new DB2Pk(conn, "s", "x", "pk", false).beRef());
		assertEquals(Collections.emptyList(), new DB2Pk(conn, "s", "x", "pk", false).getBeRefMap());
	}
}
