/*
 * Checks SqlserverDefault, a standalone default object listed in sys.objects, along with the
 * columns bound to it through sys.all_columns. df1 (object 20) is bound to t1.a. df2 (21) is bound
 * to nothing. dc1 (22) has parent object 10, t1's id, and must not count as a standalone default.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlserverDefaultTest {
	private Connection conn;
	private SqlserverDefault bound;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		Catalog.table(conn, 10, "t1", "a int, b int");
		// The last value is the parent object id: 0 for the standalone defaults, 10 for dc1.
		Catalog.insert(conn, "sys.objects", 20, "df1", 1, "D", "DEFAULT_CONSTRAINT", 0);
		Catalog.insert(conn, "sys.objects", 21, "df2", 1, "D", "DEFAULT_CONSTRAINT", 0);
		Catalog.insert(conn, "sys.objects", 22, "dc1", 1, "D", "DEFAULT_CONSTRAINT", 10);
		// a points at object 20 (df1), while b's 0 means no default is bound.
		Catalog.insert(conn, "sys.all_columns", 10, "a", 20);
		Catalog.insert(conn, "sys.all_columns", 10, "b", 0);
		bound = new SqlserverDefault(conn, "dbo", "df1", true);
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	@Test
	public void existAndBoundColumns() throws Exception {
		assertTrue(bound.exist());
		// Bound columns come back as a map from table name to column name, here {t1=a}.
		assertEquals(Collections.singletonMap("t1", "a"), bound.getProp());
		assertEquals(Collections.singletonMap("t1", "a"), bound.getMgProp());
		SqlserverDefault unbound = new SqlserverDefault(conn, "dbo", "df2", true);
		assertTrue(unbound.exist());
		assertTrue(unbound.getProp().isEmpty());
		SqlserverDefault constraint = new SqlserverDefault(conn, "dbo", "dc1", true);
		// dc1 has type D too, but with a parent it neither exists nor yields create SQL.
		assertFalse(constraint.exist());
		assertNull(constraint.getCreateSql());
	}

	@Test
	public void dropUnbindsColumnsFirst() throws Exception {
		// DROP DEFAULT itself has no H2 form: the unbinding before it is what runs here.
		assertThrows(SQLException.class, bound::drop);
		// Although drop fails, a's default object id has already been reset to 0, so no bound
		// columns remain.
		assertTrue(bound.getMgProp().isEmpty());
	}
}
