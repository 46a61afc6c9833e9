/*
 * Checks SqlserverTable against t1, a real H2 table with three rows. t1 is mirrored in the catalog
 * as id 10, with six column rows, a table comment and a comment on name. The tests cover existence
 * and properties, whole and windowed row reads, the sets of column, index and constraint names,
 * column beans, the generated CREATE TABLE, and truncate, drop and cascade drop.
 */
package com.hh.frame.dbobj.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlserverTableTest {
	private Connection conn;
	private SqlserverTable table;

	@Before
	public void setUp() throws Exception {
		conn = Catalog.open();
		// The types are chosen to hit each length form: none for int, (10), (max) for varchar and
		// varbinary, float(53), and decimal(10,2).
		Catalog.table(conn, 10, "t1", "id int primary key, name varchar(10), big varchar(max), bin varbinary(max), f float(53), d decimal(10,2)");
		Catalog.column(conn, 10, 1, "id", "int", 10, 0, 0, null);
		Catalog.column(conn, 10, 2, "name", "varchar", 10, 0, 1, "Latin1_General_CI_AS");
		Catalog.column(conn, 10, 3, "big", "varchar", -1, 0, 1, "Latin1_General_CI_AS");
		Catalog.column(conn, 10, 4, "bin", "varbinary", -1, 0, 1, null);
		Catalog.column(conn, 10, 5, "f", "float", 53, 0, 1, null);
		Catalog.column(conn, 10, 6, "d", "decimal", 10, 2, 1, null);
		// minor_id 0 is the table's own comment; minor_id 2 targets column name.
		Catalog.insert(conn, "sys.extended_properties", 10, 0, "MS_Description", "the table");
		Catalog.insert(conn, "sys.extended_properties", 10, 2, "MS_Description", "the name");
		// Only id and name get values, so the other four columns are null in every row.
		Catalog.exec(conn, "insert into t1(id, name) values(1,'a'),(2,'b'),(3,'c')");
		table = new SqlserverTable(conn, "dbo", "t1", true);
	}

	@After
	public void tearDown() throws Exception {
		conn.close();
	}

	@Test
	public void existPropCommentAndCount() throws Exception {
		assertTrue(table.exist());
		assertFalse(new SqlserverTable(conn, "dbo", "t2", true).exist());
		assertEquals("U", table.getProp().get("xtype"));
		assertEquals("the table", table.getComment());
		assertEquals(3, table.countLineNum());
	}

	@Test
	public void rowsAllAndByOffset() throws Exception {
		List<List<String>> rows = table.selectRowStr();
		// The first list is the column labels, followed by the three data rows.
		assertEquals(4, rows.size());
		assertEquals(Arrays.asList("1", "a", null, null, null, null), rows.get(1));
		// The window skips one row and takes one, so it holds the header plus the row with id 2.
		// Likewise (2, 5) skips two and finds only the row for c.
		List<List<Object>> window = table.selectRow(1, 1);
		assertEquals(2, window.size());
		assertEquals(2, window.get(1).get(0));
		assertEquals(4, table.selectRow().size());
		assertEquals("c", table.selectRowStr(2, 5).get(1).get(1));
	}

	@Test
	public void structureNames() throws Exception {
		// Each constraint's parent is 10 (t1), and their codes are PK, F, UQ, C and D.
		Object[][] cons = { { 11, "pk_t1", "PK" }, { 12, "fk_t1", "F" }, { 13, "uq_t1", "UQ" }, { 14, "ck_t1", "C" }, { 15, "df_t1", "D" } };
		for (Object[] c : cons) {
			Catalog.insert(conn, "sysobjects", c[0], c[1], c[2], c[2], 1, 10, 0);
		}
		Catalog.insert(conn, "sys.indexes", 10, "pk_t1");
		Catalog.insert(conn, "sys.indexes", 10, "ix_t1");
		// Besides ix_t1, t1 has the primary key's own index and a nameless index row, and neither
		// may appear in the index names.
		Catalog.insert(conn, "sys.indexes", 10, null);
		// A table t1 in schema s2, with its own key and index.
		Catalog.insert(conn, "sys.schemas", 2, "s2");
		Catalog.insert(conn, "sysobjects", 30, "t1", "U", "U", 2, 0, 0);
		Catalog.insert(conn, "sysobjects", 31, "pk_s2", "PK", "PK", 2, 30, 0);
		Catalog.insert(conn, "sys.tables", 30, "t1", 2);
		Catalog.insert(conn, "sys.indexes", 30, "ix_s2");
		assertEquals(Arrays.asList("id", "name", "big", "bin", "f", "d"), table.getColumnNameList());
		assertEquals(Collections.singleton("ix_t1"), table.getIndexNameSet());
		assertEquals(new HashSet<>(Arrays.asList("pk_t1", "fk_t1", "uq_t1", "ck_t1", "df_t1")), table.getConsNameSet());
		assertEquals("pk_t1", table.getPkName());
		assertEquals(Collections.singleton("fk_t1"), table.getFkNameSet());
		assertEquals(Collections.singleton("uq_t1"), table.getUkNameSet());
		assertEquals(Collections.singleton("ck_t1"), table.getCkNameSet());
		assertEquals(Collections.singleton("df_t1"), table.getDkNameSet());
		// t2 has no catalog rows, so there is no primary key name.
		assertNull(new SqlserverTable(conn, "dbo", "t2", true).getPkName());
	}

	@Test
	public void columnBeanRules() throws Exception {
		List<ColDefineBean> beans = table.getColumnBeanList();
		// int gets no define. The -1 lengths become (max), float shows its precision (53), and
		// decimal shows precision and scale (10,2).
		String[] defines = { "", "(10)", "(max)", "(max)", "(53)", "(10,2)" };
		for (int i = 0; i < defines.length; i++) {
			assertEquals(defines[i], beans.get(i).getDefine());
		}
		// Here nullability is kept as the strings NO and YES, not as a boolean.
		assertEquals("NO", beans.get(0).getProp().get("isNull"));
		assertEquals("YES", beans.get(1).getProp().get("isNull"));
		// A column with no collation has no collation key at all.
		assertFalse(beans.get(0).getProp().containsKey("collation"));
		assertEquals("Latin1_General_CI_AS", beans.get(1).getProp().get("collation"));
		// A missing comment gives an empty string, not null.
		assertEquals("", beans.get(0).getComment());
		assertEquals("the name", beans.get(1).getComment());
		beans = table.getColumnBeanList("f");
		assertEquals(1, beans.size());
		assertEquals("float", beans.get(0).getType());
	}

	@Test
	public void createSqlAndCreate() throws Exception {
		String sql = table.getCreateSql();
		// Names are double-quoted without a schema, and each column sits on its own tab-indented
		// line. NOT NULL appears only for id, and no primary key clause is produced even though
		// H2's t1 has one.
		assertEquals("CREATE TABLE \"t1\" (\n\t\"id\" int NOT NULL,\n\t\"name\" varchar(10),\n\t\"big\" varchar(max),\n"
				+ "\t\"bin\" varbinary(max),\n\t\"f\" float(53),\n\t\"d\" decimal(10,2)\n)", sql);
		Catalog.exec(conn, "drop table t1");
		// After H2's t1 is dropped, create rebuilds it from the catalog rows, and it is empty.
		table.create();
		assertEquals(0, table.countLineNum());
	}

	@Test
	public void truncateDropAndDropCascade() throws Exception {
		table.truncate();
		assertEquals(0, table.countLineNum());
		table.drop();
		Catalog.exec(conn, "create table t2(a int)");
		new SqlserverTable(conn, "dbo", "t2", true).dropCascade();
		// Neither table may remain in H2. t2 was never described in the catalog.
		assertEquals(0, Catalog.count(conn, "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME in ('t1','t2')"));
	}
}
