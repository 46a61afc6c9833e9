/*
 * Tests DB2Table on S.T holding three rows. It covers existence, properties, comment, row count
 * and size, row fetching with and without offset and limit, and names of columns, constraints and
 * indexes. It also covers create SQL built from SYSCAT.COLUMNS rows through ColDefineBean, and
 * drop. Size is checked by pointing ADMIN_GET_TAB_INFO at tabInfo through an H2 alias, with a
 * proxy connection that strips the table(...) wrapper from the SQL text.
 */
package com.hh.frame.dbobj.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DB2TableTest extends Db2Fixture {
	private DB2Table table;

	@Before
	public void rows() throws Exception {
		// Two rows have a NULL AMT, so nulls in fetched rows are checked too.
		run("INSERT INTO S.T VALUES (1,'a',1.50),(2,'b',NULL),(3,'c',NULL)");
		ins("SYSIBM.SYSTABLES", "'S','T','T'");
		ins("SYSCAT.TABLES", "'S','T','ME','U','T','tab'");
		ins("SYSCAT.TABCONST", "'PK','S','T','ME','P','Y','Y',NULL", "'FK','S','T','ME','F','Y','Y',NULL",
				"'UK','S','T','ME','U','Y','Y',NULL", "'CK','S','T','ME','K','Y','Y',NULL");
		// The PK index row has type P, so it is left out of the index names.
		ins("SYSCAT.INDEXES", "'S','PK','ME','T','P','REG',1,2,NULL", "'S','IX','ME','T','D','REG',1,2,NULL");
		table = new DB2Table(conn, "s", "t", false);
	}

	@Test
	public void existAndProperties() throws Exception {
		assertTrue(table.exist());
		assertFalse(new DB2Table(conn, "s", "nope", false).exist());
		assertEquals("U", table.getProp().get("OWNERTYPE"));
		assertEquals("ME", table.getMgProp().get("OWNER"));
		assertEquals("tab", table.getComment());
		assertEquals(3, table.countLineNum());
		// H2 can't select from table(...): the statement goes without that wrapper to an alias reporting 448 KB
		run("CREATE SCHEMA SYSPROC", "CREATE ALIAS SYSPROC.ADMIN_GET_TAB_INFO FOR '" + getClass().getName() + ".tabInfo'");
		// 400+32+16+0+0 KB is 448 KB, and 448 times 1024 is 458752 bytes, so getBytes sums all
		// five size columns.
		assertEquals(458752, new DB2Table(unwrapTable(conn, Connection.class), "s", "t", false).getBytes());
	}

	/** ADMIN_GET_TAB_INFO's size columns, in kilobytes, for table S.T */
	public static ResultSet tabInfo(Connection h2, String schema, String table) throws Exception {
		// Returns a row only when schema and table join to ST, which is the case for S and T; any
		// other table gets no row.
		return h2.createStatement().executeQuery("SELECT CAST(400 AS BIGINT) DATA_OBJECT_L_SIZE, CAST(32 AS BIGINT)"
				+ " INDEX_OBJECT_L_SIZE, CAST(16 AS BIGINT) LONG_OBJECT_L_SIZE, CAST(0 AS BIGINT) LOB_OBJECT_L_SIZE,"
				+ " CAST(0 AS BIGINT) XML_OBJECT_L_SIZE FROM DUAL WHERE '" + schema + table + "'='ST'");
	}

	/** Passes every call on, with "table(x)" in SQL text sent as "x", and wraps the statements it makes. */
	private static <T> T unwrapTable(Object target, Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (a != null && a.length > 0 && a[0] instanceof String) {
				// Only a String first argument is rewritten, and only when table(...) ends the
				// text. The greedy (.*) keeps nested parentheses inside the wrapper.
				a[0] = ((String) a[0]).replaceAll("table\\((.*)\\)\\s*$", "$1");
			}
			Object r = m.invoke(target, a);
			// Statements from createStatement are wrapped too, so SQL passed to their execute
			// calls is rewritten the same way. A PreparedStatement result is returned unwrapped,
			// because the return type must equal Statement.class exactly.
			return m.getReturnType() == Statement.class ? unwrapTable(r, Statement.class) : r;
		}));
	}

	@Test
	public void rowsAllAndByOffsetLimit() throws Exception {
		List<List<String>> all = table.selectRowStr();
		// The first row holds the column names, and the values are strings, with AMT keeping scale
		// 2.
		assertEquals(Arrays.asList("ID", "NAME", "AMT"), all.get(0));
		assertEquals(Arrays.asList("1", "a", "1.50"), all.get(1));
		assertEquals(4, table.selectRow().size());
		// With an offset and limit, a row-number column R is added. Offset 1 and limit 1 give the
		// second row, numbered 2.
		assertEquals(Arrays.asList(Arrays.asList("ID", "NAME", "AMT", "R"), Arrays.asList("2", "b", null, "2")),
				table.selectRowStr(1, 1));
		// selectRow keeps typed values: with offset 1, index 2 is the third data row, and its ID
		// is 3.
		assertEquals(3, table.selectRow(1, 5).get(2).get(0));
	}

	@Test
	public void structureNames() throws Exception {
		assertEquals(new HashSet<>(Arrays.asList("ID", "NAME", "AMT")), new HashSet<>(table.getColumnNameList()));
		assertEquals(new HashSet<>(Arrays.asList("PK", "FK", "UK", "CK")), table.getConsNameSet());
		// the index backing the primary key is left out
		assertEquals(new HashSet<>(Arrays.asList("IX")), table.getIndexNameSet());
		assertEquals("PK", table.getPkName());
		assertEquals(new HashSet<>(Arrays.asList("FK")), table.getFkNameSet());
		assertEquals(new HashSet<>(Arrays.asList("UK")), table.getUkNameSet());
		assertEquals(new HashSet<>(Arrays.asList("CK")), table.getCkNameSet());
		// A table with no primary key gives null.
		assertNull(new DB2Table(conn, "S", "X", false).getPkName());
	}

	@Test
	public void createSqlFromCatalogAndCreate() throws Exception {
		// ID comes out NOT NULL and AMT with DEFAULT 0. The table name carries no schema, so
		// create makes PUBLIC.T.
		assertEquals("CREATE TABLE \"T\" (\n\t\"ID\" INTEGER NOT NULL,\n\t\"NAME\" VARCHAR(20),\n"
				+ "\t\"AMT\" DECIMAL(10,2) DEFAULT 0\n)", table.getCreateSql());
		table.create();
		assertEquals("0", one("SELECT COUNT(*) FROM PUBLIC.T"));
	}

	@Test
	public void columnBeansFollowLengthAndGeneratedRules() throws Exception {
		// Rows are inserted out of order, with B at number 5; the beans follow the column number,
		// so B is at index 5.
		ins("SYSCAT.COLUMNS", "'S','G','C',0,'CLOB',2048,0,NULL,'Y',1208,'N','N',' ',NULL,NULL",
				"'S','G','D',1,'DECIMAL',12,0,NULL,'Y',0,'N','N',' ',NULL,NULL",
				"'S','G','B',5,'VARCHAR',8,0,NULL,'Y',0,'N','N',' ',NULL,NULL",
				"'S','G','I',2,'INTEGER',4,0,NULL,'N',0,'Y','N','A',NULL,NULL",
				"'S','G','TS',3,'TIMESTAMP',10,6,NULL,'N',0,'N','Y','D',NULL,NULL",
				"'S','G','X',4,'INTEGER',4,0,NULL,'Y',0,'N','N','A','AS (I * 2)',NULL");
		DB2Table g = new DB2Table(conn, "S", "G", false);
		List<ColDefineBean> beans = g.getColumnBeanList();
		// CLOB and VARCHAR take their length, DECIMAL takes length and scale, and INTEGER takes
		// nothing.
		assertEquals(Arrays.asList("(2048)", "(12,0)", "", "(8)"), Arrays.asList(beans.get(0).getDefine(),
				beans.get(1).getDefine(), beans.get(2).getDefine(), beans.get(5).getDefine()));
		assertEquals("AS (I * 2)", beans.get(4).getProp().get("TEXT"));
		String sql = g.getCreateSql();
		assertTrue(sql, sql.contains("\"C\" CLOB(2048),\n\t\"D\" DECIMAL(12,0),\n\t\"I\" INTEGER GENERATED ALWAYS AS IDENTITY NOT NULL,\n"
				+ "\t\"TS\" TIMESTAMP GENERATED BY DEFAULT FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP NOT NULL,\n"
				+ "\t\"X\" INTEGER GENERATED ALWAYS AS (I * 2),\n\t\"B\" VARCHAR(8)\n"));
	}

	@Test
	public void dropAndDropCascade() throws Exception {
		run("CREATE TABLE S.T2(A INT)");
		table.drop();
		// dropCascade removes T2, which leaves schema S with no tables.
		new DB2Table(conn, "s", "t2", false).dropCascade();
		assertEquals("0", one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='S'"));
	}
}
