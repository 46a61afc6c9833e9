/*
 * Checks MysqlColumn against a table the fixture rebuilds in a fresh schema for each test. It
 * covers catalog properties, constraint membership, generated column DDL and drop. The helper
 * mysql5 wraps a hand-built catalog row in an anonymous subclass to reach DDL branches the live
 * server does not produce.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class MysqlColumnTest extends MysqlFixture {

	@Before
	public void table() throws Exception {
		exec("create table t(id int not null auto_increment primary key, n int not null default 0 comment 'num',"
				+ " b int null default 5, name varchar(20) character set utf8mb4 collate utf8mb4_bin, unique key uk_n(n))");
	}

	private MysqlColumn col(String name) {
		// The table name is passed as upper-case T, so the lookup must match the lower-case t that
		// was created.
		return new MysqlColumn(conn, s, "T", name);
	}

	@Test
	public void properties() throws Exception {
		MysqlColumn n = col("N");
		assertEquals("int", n.getProp().get("DATA_TYPE"));
		// The table has four columns (id, n, b, name) and getAllProp yields four entries, one per
		// column.
		assertEquals(4, n.getAllProp().size());
		assertEquals("num", n.getComment("n"));
		assertFalse(n.isNull());
		assertTrue(col("b").isNull());
		ColDefineBean bean = n.getBean();
		// The bean type carries the display width, int(11), and the default is the raw catalog
		// value 0.
		assertEquals("n int(11) 0", bean.getName() + " " + bean.getType() + " " + bean.getDefValue());
	}

	@Test
	public void constraintNames() throws Exception {
		assertEquals(set("uk_n"), col("n").getConsNameSet());
		// MySQL names a primary key PRIMARY. Column b belongs to no key, so its set is empty
		// rather than null.
		assertEquals(set("PRIMARY"), col("id").getConsNameSet());
		assertEquals(set(), col("b").getConsNameSet());
	}

	@Test
	public void createSql() throws Exception {
		// Even an int default is quoted ('0'). For id, auto_increment stands where DEFAULT would
		// be, and live columns always end with a COMMENT clause, empty or not.
		assertEquals("`n` int(11)  NOT NULL  DEFAULT '0' COMMENT 'num'", col("n").getCreateSql());
		assertEquals("`id` int(11)  NOT NULL auto_increment COMMENT ''", col("id").getCreateSql());
		assertEquals("`b` int(11)  DEFAULT '5' COMMENT ''", col("b").getCreateSql());
		assertTrue(col("name").getCreateSql().startsWith("`name` varchar(20)  CHARACTER SET utf8mb4 COLLATE utf8mb4_bin "));
	}

	/** MySQL 5 catalog values that MariaDB does not give (CURRENT_TIMESTAMP, a null default on a nullable column). */
	@Test
	public void createSqlTimestampAndNullDefaultBranches() throws Exception {
		// A CURRENT_TIMESTAMP default stays unquoted and EXTRA is appended after it. Only a
		// nullable timestamp with no default gets an explicit NULL before DEFAULT NULL, while int
		// gets just DEFAULT NULL.
		assertEquals("`c` timestamp  NOT NULL  DEFAULT CURRENT_TIMESTAMP on update CURRENT_TIMESTAMP",
				mysql5("timestamp", "NO", "CURRENT_TIMESTAMP", "on update CURRENT_TIMESTAMP"));
		assertEquals("`c` datetime  DEFAULT CURRENT_TIMESTAMP ", mysql5("datetime", "YES", "CURRENT_TIMESTAMP", ""));
		assertEquals("`c` timestamp  NULL DEFAULT NULL ", mysql5("timestamp", "YES", null, ""));
		assertEquals("`c` int  DEFAULT NULL ", mysql5("int", "YES", null, ""));
	}

	private static String mysql5(String type, String nullable, String def, String extra) throws Exception {
		final Map<String, String> prop = new HashMap<>();
		prop.put("DATA_TYPE", type);
		prop.put("COLUMN_TYPE", type);
		prop.put("IS_NULLABLE", nullable);
		prop.put("COLUMN_DEFAULT", def);
		prop.put("EXTRA", extra);
		// The connection is null, so getCreateSql may read the column only through the overridden
		// getProp in these branches.
		return new MysqlColumn(null, "s", "t", "c") {
			@Override
			public Map<String, String> getProp() {
				return prop;
			}
		}.getCreateSql();
	}

	@Test
	public void existAndDrop() throws Exception {
		MysqlColumn b = col("b");
		assertTrue(b.exist());
		// Column b is outside every key, so it can be dropped without touching constraints first.
		b.drop();
		assertFalse(b.exist());
	}
}
