/*
 * Checks SqlserverColumn on t1 (id 10), described by two column rows. id is a non-null int. The
 * column named it's is a nullable varchar(max) with a collation, and its quote tests name lookups
 * inside string literals. Read methods are checked against these rows. create and drop are checked
 * by counting H2's INFORMATION_SCHEMA.COLUMNS rows.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlserverColumnTest {
	private Connection conn;
	private SqlserverColumn id;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		Catalog.table(conn, 10, "t1", "id int not null, [it's] varchar(max)");
		Catalog.column(conn, 10, 1, "id", "int", 10, 0, 0, null);
		// The length -1 is SQL Server's mark for max, which the bean must render as "(max)". The 1
		// before the collation is the nullable flag: 0 for id gives isNull false, and 1 here gives
		// true.
		Catalog.column(conn, 10, 2, "it's", "varchar", -1, 0, 1, "Latin1_General_CI_AS");
		id = new SqlserverColumn(conn, "dbo", "t1", "id", true);
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	private SqlserverColumn column(String name) {
		return new SqlserverColumn(conn, "dbo", "t1", name, true);
	}

	@Test
	public void propsCommentAndNull() throws Exception {
		// The comment row targets object 10 (t1) and minor id 1, which is column id.
		Catalog.insert(conn, "sys.extended_properties", 10, 1, "MS_Description", "key");
		assertEquals("1", id.getProp().get("column_id"));
		// The count is two, matching the two column rows inserted for t1.
		assertEquals(2, id.getAllProp().size());
		// getMgProp keeps the raw catalog values as strings, such as "0" and "10", while isNull
		// returns a boolean.
		assertEquals("0", id.getMgProp().get("is_nullable"));
		assertEquals("10", id.getMgProp().get("precision"));
		assertEquals("key", id.getComment("id"));
		assertFalse(id.isNull());
		assertTrue(column("it's").isNull());
		assertTrue(id.exist());
		// c3 has no column row in this test, so it does not exist.
		assertFalse(column("c3").exist());
	}

	@Test
	public void beanAndConstraintNames() throws Exception {
		ColDefineBean bean = column("it's").getBean();
		assertEquals("varchar", bean.getType());
		assertEquals("(max)", bean.getDefine());
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "pk1", "dbo", "t1", "id", 1);
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "uq1", "dbo", "t1", "id", 1);
		Catalog.insert(conn, "information_schema.key_column_usage", "dbo", "uq2", "dbo", "t1", "it's", 1);
		// uq2 covers only it's, so id's set holds just pk1 and uq1.
		assertEquals(new HashSet<>(Arrays.asList("pk1", "uq1")), id.getConsNameSet());
	}

	@Test
	public void createAndDrop() throws Exception {
		// The row gives c3 length 20 and nullable 0, which become nvarchar(20) NOT NULL. Names
		// here are bracket-quoted, unlike ConsUtil's double quotes.
		Catalog.column(conn, 10, 3, "c3", "nvarchar", 20, 0, 0, null);
		SqlserverColumn c3 = column("c3");
		assertEquals("alter table [dbo].[t1] add [c3] nvarchar(20) NOT NULL", c3.getCreateSql());
		c3.create();
		String inH2 = "select count(*) from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME='t1' and COLUMN_NAME='c3'";
		assertEquals(1, Catalog.count(conn, inH2));
		c3.drop();
		assertEquals(0, Catalog.count(conn, inH2));
	}
}
