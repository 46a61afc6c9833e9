/*
 * Builds table tb with a primary key, unique, check and exclusion constraints, an index, a user
 * trigger, a referencing child table, a comment and two rows. It checks what HHdbTable reports
 * about properties, rows, columns and constraints. It also checks that create, truncate, drop and
 * cascade drop work on a second table.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.bean.ColDefineBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbTableTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t4_tab", "create table tb(id int primary key, name varchar(20) not null default 'x', code int"
				+ " constraint uk_code unique constraint ck_code check (code > 0), c circle,"
				+ " constraint xk_c exclude using gist (c with &&));"
				+ " create index tb_name_idx on tb(name); create table child(pid int constraint fk_child references tb);"
				+ " create function tf() returns trigger language plpgsql as $$begin return new; end$$;"
				+ " create trigger tg before insert on tb for each row execute procedure tf();"
				+ " comment on table tb is 'tab note'; insert into tb values (1, 'a', 1), (2, 'b', 2)");
	}

	private static HHdbTable table(String name) {
		// Schema and table names are passed in upper case, and lookups still find the lower-case
		// objects.
		return new HHdbTable(conn, "T4_TAB", name, false, "pg");
	}

	@Test
	public void propertiesAndRows() throws Exception {
		HHdbTable t = table("TB");
		assertTrue(t.exist());
		assertFalse(table("nope").exist());
		assertEquals("tb", t.getProp().get("表名称"));
		assertEquals("tab note", t.getProp().get("注释"));
		assertEquals("postgres", t.getOwner());
		assertEquals("tab note", t.getComment());
		assertTrue(t.getBytes() > 0);
		assertEquals(2, t.countLineNum());
		assertEquals(one("select 't4_tab.tb'::regclass::oid"), t.getOid());
		// selectRow()/selectRowStr() qualify the name with the schema
		assertEquals(Arrays.asList("1", "a", "1", null), t.selectRowStr().get(1));
		assertEquals(3, t.selectRow().size());
		// With offset 1 and limit 1, only the second data row, id 2, follows the leading row.
		List<List<String>> rows = t.selectRowStr(1, 1);
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1).get(0));
		// (offset, limit), as in the other databases' tables
		assertEquals(2, t.selectRow(0, 10).size() - 1);
	}

	@Test
	public void sameNameInOtherSchema() throws Exception {
		exec("create table public.tb(i int); comment on table public.tb is 'other'");
		try {
			// A same-named table in public with its own comment must not leak into the lookup, so
			// the schema is part of the match.
			assertEquals("tab note", table("TB").getProp().get("注释"));
		} finally {
			exec("drop table public.tb");
		}
	}

	@Test
	public void structure() throws Exception {
		HHdbTable t = table("TB");
		assertEquals(Arrays.asList("id", "name", "code", "c"), t.getColumnNameList());
		ColDefineBean name = t.getColumnBeanList().get(1);
		assertEquals("varchar(20)", name.getType() + name.getDefine());
		// The column bean keeps the NOT NULL clause under the key end, and the default in the
		// server's cast form.
		assertEquals("NOT NULL", name.getProp().get("end"));
		assertEquals("'x'::character varying", name.getDefValue());
		assertEquals(Collections.singleton("tb_name_idx"), t.getIndexNameSet());
		// the internal foreign-key triggers are left out
		assertEquals(Collections.singleton("tg"), t.getTriggerNameSet());
		// tb has four named constraints: primary key, unique, check and exclusion; the foreign key
		// sits on child.
		assertEquals(4, t.getConsNameSet().size());
		assertEquals("tb_pkey", t.getPkName());
		assertEquals(Collections.singleton("uk_code"), t.getUkNameSet());
		assertEquals(Collections.singleton("ck_code"), t.getCkNameSet());
		assertEquals(Collections.singleton("xk_c"), t.getXkNameSet());
		assertEquals(Collections.singleton("fk_child"), table("child").getFkNameSet());
	}

	@Test
	public void createTruncateDrop() throws Exception {
		exec("create table t4_tab.tb2(id int not null default 5, note varchar(10), amount numeric(10,2));"
				+ " comment on column t4_tab.tb2.note is 'a, it''s'; insert into t4_tab.tb2 values (1, 'n');"
				+ " comment on table t4_tab.tb2 is 'child''s table'");
		HHdbTable t = table("TB2");
		String sql = t.getCreateSql();
		// The create text uses internal type names such as int4, followed by NOT NULL and DEFAULT;
		// the whole text is the assertion message, so it is shown on failure.
		assertTrue(sql, sql.contains("CREATE TABLE \"t4_tab\".\"tb2\"(\n id int4 NOT NULL  DEFAULT 5,\n note varchar(10)  ,\n"
				+ " amount numeric(10,2)  \n);"));
		t.truncate();
		assertEquals(0, t.countLineNum());
		assertEquals("child's table", t.getProp().get("注释"));
		t.drop();
		assertFalse(t.exist());
		exec(sql);
		assertTrue(t.exist());
		// The column comment, with its comma and quote, survives the recreate, so the create text
		// carries the comments too.
		assertEquals("a, it's", t.getColumnBeanList().get(1).getComment());
		exec("create view t4_tab.v2 as select * from t4_tab.tb2");
		t.dropCascade();
		assertFalse(t.exist());
		// to_regclass gives null once the dependent view has gone with the cascade drop.
		assertEquals(null, one("select to_regclass('t4_tab.v2')"));
	}
}
