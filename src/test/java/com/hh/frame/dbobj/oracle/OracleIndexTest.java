/*
 * Tests an index object over two indexes. IX_T is a real H2 index on a plain column; UX_T is
 * described only by dictionary rows, as a unique function-based index. Together they cover type,
 * uniqueness, segment size, status, key column order, and a drop that removes the real index.
 */
package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class OracleIndexTest extends OracleBase {
	private OracleIndex ix;
	private OracleIndex ux;

	@Before
	public void index() throws Exception {
		sql("create table T(A VARCHAR2(9), B INT)", "create index IX_T on T(A)",
				"insert into user_indexes values('IX_T','NORMAL','T','NONUNIQUE','VALID'),"
						+ "('UX_T','FUNCTION-BASED NORMAL','T','UNIQUE','UNUSABLE')",
				"insert into user_segments values('IX_T','INDEX',65536),('UX_T','TABLE',8)",
				"insert into user_ind_columns values('IX_T','A',1,'ASC'),('UX_T','B',2,'ASC'),('UX_T','SYS_NC1$',1,'DESC')",
				"insert into user_ind_expressions values('UX_T','UPPER(\"A\")',1)");
		ix = new OracleIndex(conn, "t", "ix_t", false);
		ux = new OracleIndex(conn, "t", "ux_t", false);
	}

	@Test
	public void propsTypeUniqueSizeAndState() throws Exception {
		assertEquals("T", ix.getProp().get("TABLE_NAME"));
		assertEquals("NORMAL", ix.getType());
		assertEquals("FUNCTION-BASED NORMAL", ux.getType());
		assertFalse(ix.isUnique());
		assertTrue(ux.isUnique());
		assertEquals(65536, ix.getBytes());
		// The only segment row for UX_T is typed TABLE rather than INDEX, and the size comes out
		// as 0.
		assertEquals(0, ux.getBytes());
		assertTrue(ix.enabled());
		assertFalse(ux.enabled());
	}

	@Test
	public void columnsAndExpressionsInKeyOrder() throws Exception {
		assertEquals("[\"A\"]", ix.getColumnNameList().toString());
		// The SYS_NC1$ column at position 1 is replaced by its expression from
		// user_ind_expressions plus DESC. Columns follow their positions, so B at position 2 comes
		// second.
		assertEquals("[UPPER(\"A\") DESC, \"B\"]", ux.getColumnNameList().toString());
	}

	@Test
	public void existOnItsTableAndDrop() throws Exception {
		assertTrue(ix.exist());
		assertFalse(new OracleIndex(conn, "other", "ix_t", false).exist());
		ix.drop();
		assertNull(one("select index_name from information_schema.indexes where index_name='IX_T'"));
	}
}
