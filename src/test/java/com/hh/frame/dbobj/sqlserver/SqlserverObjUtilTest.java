/*
 * Checks SqlserverObjUtil's handling of an object chosen by its xtype code: existence, properties,
 * create SQL and drop. describe() registers an object under the same id in sysobjects and
 * sys.objects, in schema 1 (dbo). View text is read from sys.sql_modules and synonym targets from
 * sys.synonyms. drop takes the type_desc word ("VIEW", "SYNONYM"), while the other calls take the
 * short code.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.sqlserver.util.SqlserverObjUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlserverObjUtilTest {
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		Catalog.exec(conn, "create table t1(a int)");
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	private void describe(int id, String name, String xtype, String typeDesc) throws SQLException {
		// The same id in both tables lets rows from sysobjects and sys.objects be matched.
		Catalog.insert(conn, "sysobjects", id, name, xtype, xtype, 1, 0, 0);
		Catalog.insert(conn, "sys.objects", id, name, 1, xtype, typeDesc, 0);
	}

	@Test
	public void viewByXtype() throws Exception {
		Catalog.exec(conn, "create view v1 as select a from t1");
		describe(30, "v1", "V", "VIEW");
		Catalog.insert(conn, "sys.sql_modules", 30, "create view v1 as select a from t1");
		SqlserverView view = new SqlserverView(conn, "dbo", "v1", true);
		assertTrue(SqlserverObjUtil.exist(view, "dbo", "V"));
		// The object is found only under its own code, so P fails for the view.
		assertFalse(SqlserverObjUtil.exist(view, "dbo", "P"));
		assertEquals("VIEW", SqlserverObjUtil.getProp(view, "dbo", "V").get("type_desc"));
		assertEquals("create view v1 as select a from t1", SqlserverObjUtil.getCreateSql(view, "dbo", "V"));
		SqlserverObjUtil.drop(view, "dbo", "VIEW");
		assertFalse(view.exist());
		// The sys.sql_modules row is still there, but with the view gone the create SQL is null.
		assertNull(SqlserverObjUtil.getCreateSql(view, "dbo", "V"));
		// Dropping a view that is already gone must not throw.
		SqlserverObjUtil.drop(view, "dbo", "VIEW");
	}

	@Test
	public void synonymCreateSqlAndDrop() throws Exception {
		describe(31, "syn1", "SN", "SYNONYM");
		// The base object is stored in bracket form and copied verbatim after FOR.
		Catalog.insert(conn, "sys.synonyms", "syn1", 1, "[dbo].[t1]");
		// No class of the project stands for a synonym: a view handle whose exist() asks the util.
		SqlserverView syn = new SqlserverView(conn, "dbo", "syn1", true) {
			@Override
			public boolean exist() throws SQLException {
				return SqlserverObjUtil.exist(this, "dbo", "SN");
			}
		};
		String sql = SqlserverObjUtil.getCreateSql(syn, "dbo", "SN");
		// The text starts with a space. The schema and name are double-quoted, while the target
		// keeps its brackets.
		assertEquals(" CREATE SYNONYM \"dbo\".\"syn1\" FOR [dbo].[t1]", sql);
		Catalog.exec(conn, sql);
		String inH2 = "select count(*) from INFORMATION_SCHEMA.SYNONYMS";
		assertEquals(1, Catalog.count(conn, inH2));
		// Running the drop removes the synonym H2 created from the generated SQL.
		SqlserverObjUtil.drop(syn, "dbo", "SYNONYM");
		assertEquals(0, Catalog.count(conn, inH2));
	}
}
