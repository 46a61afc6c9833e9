/*
 * Checks MysqlTable on a parent table p with a primary key, a unique key, a plain index and three
 * rows, and a child table c whose foreign key references p. It covers existence, properties, row
 * reads with paging, structure listings, create SQL replayed in another schema, truncate and
 * cascade drop.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MysqlTableTest extends MysqlFixture {
	private MysqlTable p;
	private MysqlTable c;

	@Before
	public void tables() throws Exception {
		exec("create table p(id int not null, code varchar(20) not null, note varchar(30), primary key(id),"
				+ " unique key uk_code(code), key ix_note(note)) comment 'pt'",
				"create table c(id int not null default 7, pid int, tag varchar(10), constraint fk_c foreign key(pid) references p(id))",
				"insert into p values (1, 'a', 'x'), (2, 'b', 'y'), (3, 'c', 'z')", "insert into c values (1, 1, 'q')");
		p = new MysqlTable(conn, s, "P");
		c = new MysqlTable(conn, s, "c");
	}

	@Test
	public void exist() throws Exception {
		assertTrue(p.exist());
		assertFalse(new MysqlTable(conn, s, "none").exist());
	}

	@Test
	public void properties() throws Exception {
		assertEquals("pt", p.getProp().get("TABLE_COMMENT"));
		assertEquals("utf8mb4", p.getProp().get("CHARACTER_SET_NAME"));
		assertEquals("InnoDB", p.getMgProp().get("engine"));
		assertEquals("pt", p.getComment());
		assertTrue(p.getBytes() > 0);
		// countLineNum counts the three rows inserted into p.
		assertEquals(3, p.countLineNum());
	}

	@Test
	public void rows() throws Exception {
		// the connection's default database is not the table's: the schema must be in the query
		conn.setCatalog("test");
		// Row reads put a header of column names first, so three data rows give four entries.
		List<List<String>> all = p.selectRowStr();
		assertEquals(Arrays.asList("id", "code", "note"), all.get(0));
		assertEquals(Arrays.asList("3", "c", "z"), all.get(3));
		assertEquals(4, p.selectRow().size());
		// (1, 1) skips one data row and takes one, so the result is the header plus id 2.
		assertEquals(Arrays.asList(Arrays.asList("id", "code", "note"), Arrays.asList("2", "b", "y")), p.selectRowStr(1, 1));
		List<List<Object>> page = p.selectRow(1, 5);
		assertEquals(3, page.size());
		// Offset 1 with a limit of 5 leaves ids 2 and 3 under the header. selectRow keeps the JDBC
		// value, Integer 3, where selectRowStr gives strings.
		assertEquals(3, page.get(2).get(0));
	}

	@Test
	public void structure() throws Exception {
		assertEquals(Arrays.asList("id", "code", "note"), p.getColumnNameList());
		ColDefineBean code = p.getColumnBeanList().get(1);
		// The type and its length come back separately, varchar and (20), and isNull holds the
		// catalog's NO.
		assertEquals("code varchar (20) NO", code.getName() + " " + code.getType() + " " + code.getDefine() + " " + code.getProp().get("isNull"));
		// Index names exclude key-backed indexes, which appear only among constraint names.
		assertEquals(set("ix_note"), p.getIndexNameSet());
		assertEquals(set("PRIMARY", "uk_code"), p.getConsNameSet());
		assertEquals("PRIMARY", p.getPkName());
		assertEquals(set("uk_code"), p.getUkNameSet());
		assertEquals(set("fk_c"), c.getFkNameSet());
	}

	@Test
	public void createSqlAndCreate() throws Exception {
		String sql = c.getCreateSql();
		// Columns without a default get default NULL, and lines are joined by a newline and a tab.
		assertTrue(sql, sql.contains("`id` int(11)  default 7,\n\t`pid` int(11)  default NULL,\n\t`tag` varchar(10)  default NULL\n"));
		// the SQL is not schema-qualified: create() makes the table in the connection's database
		String b = s + "_b";
		exec("drop database if exists " + b, "create database " + b);
		try {
			conn.setCatalog(b);
			// The table is created in whichever database is current, so setCatalog to b must come
			// first.
			c.create();
			assertEquals(c.getColumnNameList(), new MysqlTable(conn, b, "c").getColumnNameList());
		} finally {
			exec("drop database " + b);
		}
	}

	@Test
	public void dropTruncateAndCascade() throws Exception {
		// c is referenced by nothing, so truncate needs no cascade and leaves zero rows.
		c.truncate();
		assertEquals(0, c.countLineNum());
		// p is referenced by fk_c, so dropping it needs the cascade form, which removes the
		// foreign key first.
		p.dropCascade();
		assertFalse(p.exist());
		c.drop();
		assertFalse(c.exist());
	}
}
