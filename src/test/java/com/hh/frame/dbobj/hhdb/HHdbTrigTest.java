/*
 * Checks the trigger wrappers against live PostgreSQL-dialect objects. The class setup builds one
 * table, a plpgsql trigger function and two row triggers in schema t5_trg. Each test reads one
 * trigger's properties, captures its create SQL, drops the trigger and replays the SQL to prove
 * the round trip. HHdbTrig covers tg1 and the migration subclass covers tg2.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** HHdbTrig and its subclass HHdbMgTrig. */
public class HHdbTrigTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		open("t5_trg", "create table t5_trg.t5_trg_tab(id int);"
				+ " create function t5_trg.f() returns trigger as 'begin return new; end' language plpgsql;"
				+ " create trigger tg1 before insert on t5_trg.t5_trg_tab for each row execute procedure t5_trg.f();"
				+ " create trigger tg2 after update on t5_trg.t5_trg_tab for each row execute procedure t5_trg.f()");
	}

	@Test
	public void readsDropsAndRecreatesTriggerOutsideSearchPath() throws Exception {
		// The schema is passed explicitly and the definition is expected to name
		// t5_trg.t5_trg_tab, so reading and recreating must work without the schema being on the
		// search path.
		HHdbTrig t = new HHdbTrig(conn, "t5_trg", "tg1", false, "pg");
		Map<String, String> p = t.getProp();
		assertEquals("tg1", p.get("名称"));
		assertEquals("t5_trg_tab", p.get("作用表名"));
		assertTrue(p.get("定义").startsWith("CREATE TRIGGER tg1 BEFORE INSERT ON t5_trg.t5_trg_tab"));
		assertTrue(t.exist());
		// The SQL is captured before the drop, because afterwards the catalog has no trigger left
		// to build it from.
		String sql = t.getCreateSql();
		t.drop();
		assertFalse(t.exist());
		exec(sql);
		assertTrue(t.exist());
	}

	@Test
	public void migrationPropAndCreateSql() throws Exception {
		HHdbMgTrig t = new HHdbMgTrig(conn, "t5_trg", "tg2", false, "pg");
		// The migration variant exposes the target table under the catalog-style key relname
		// rather than the 作用表名 key used by the base class.
		assertEquals("t5_trg_tab", t.getProp().get("relname"));
		String sql = t.getCreateSql();
		assertTrue(sql.startsWith("CREATE TRIGGER tg2 AFTER UPDATE ON t5_trg.t5_trg_tab"));
		t.drop();
		assertFalse(t.exist());
		exec(sql);
		assertTrue(t.exist());
	}
}
