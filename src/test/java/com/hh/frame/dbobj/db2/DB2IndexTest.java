/*
 * Tests DB2Index on two indexes of S.T. It covers properties, type, uniqueness, size in bytes,
 * column order and direction, and create, exist and drop.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DB2IndexTest extends Db2Fixture {
	private DB2Index ix;

	@Before
	public void rows() throws Exception {
		ins("SYSCAT.INDEXES", "'S','IX','ME','T','U','REG',3,2,'r'", "'S','IX2','ME','T','D','CLUS',1,3,NULL");
		ins("SYSCAT.INDEXCOLUSE", "'S','IX','NAME',2,'D'", "'S','IX','ID',1,'A'");
		ins("SYSCAT.TABLESPACES", "2,8192", "3,4096");
		ix = new DB2Index(conn, "s", "t", "ix", false);
	}

	@Test
	public void propertiesTypeUniqueAndSize() throws Exception {
		assertEquals("3", ix.getProp().get("NLEAF"));
		// INDEXTYPE keeps its trailing space because the CHAR(4) value is read as is.
		assertEquals("{INDEXTYPE=REG , OWNER=ME, REMARKS=r, UNIQUERULE=U}", ix.getMgProp().toString());
		assertEquals("REG ", ix.getType()); // CHAR(4), as in DB2
		assertTrue(ix.isUnique());
		DB2Index ix2 = new DB2Index(conn, "s", "t", "ix2", false);
		assertFalse(ix2.isUnique());
		// Size is leaf pages times the page size of the index's tablespace. IX has 3 leaf pages in
		// tablespace 2 (8192 bytes), and IX2 has 1 page in tablespace 3 (4096 bytes). An index
		// with no row gives 0.
		assertEquals(3 * 8192, ix.getBytes());
		assertEquals(4096, ix2.getBytes());
		assertEquals(0, new DB2Index(conn, "s", "t", "nope", false).getBytes());
	}

	@Test
	public void columnsCreateExistDrop() throws Exception {
		// Columns follow the sequence column, not insertion order. D adds DESC, while A adds
		// nothing.
		assertEquals(Arrays.asList("\"ID\"", "\"NAME\" DESC"), ix.getColumnNameList());
		// UNIQUERULE U makes the statement create a unique index.
		assertEquals("create unique index \"S\".\"IX\" on \"S\".\"T\" (\"ID\",\"NAME\" DESC)", ix.getCreateSql());
		ix.create();
		String count = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME='IX'";
		assertEquals("1", one(count));
		assertTrue(ix.exist());
		assertFalse(new DB2Index(conn, "s", "x", "ix", false).exist());
		ix.drop();
		assertEquals("0", one(count));
	}
}
