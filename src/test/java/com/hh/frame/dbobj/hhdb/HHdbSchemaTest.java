/*
 * Creates a commented schema owned by a fresh user and holding two tables. It checks HHdbSchema's
 * keyed properties, oid, owner, comment and table names. It then checks that the create text taken
 * before drop() restores the schema with its owner and comment.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.util.db.SqlExeUtil;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbSchemaTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		exec("drop schema if exists t5_sch cascade", "drop role if exists t5_sch_own", "create user t5_sch_own",
				"create schema t5_sch authorization t5_sch_own", "comment on schema t5_sch is 'c''1'",
				"create table t5_sch.b(i int)", "create table t5_sch.a(i int)");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		exec("drop schema if exists t5_sch cascade", "drop role t5_sch_own");
	}

	@Test
	public void readsDropsAndRecreatesSchema() throws Exception {
		// The upper-case name still finds t5_sch, as the lower-case name in the properties shows.
		HHdbSchema s = new HHdbSchema(conn, "T5_SCH", false, "pg");
		Map<String, String> p = s.getProp();
		assertEquals("t5_sch", p.get("模式名称"));
		assertEquals("t5_sch_own", p.get("所有者"));
		assertEquals("c'1", p.get("注释"));
		assertEquals(p.get("oid"), s.getOid());
		assertEquals("t5_sch_own", s.getOwner());
		assertEquals("c'1", s.getComment());
		// The tables were made b first and a second, yet the set yields a before b.
		assertEquals(Arrays.asList("a", "b"), new ArrayList<>(s.getTableNameSet()));
		String sql = s.getCreateSql();
		exec("drop table t5_sch.a, t5_sch.b");
		s.drop();
		assertFalse(s.exist());
		// what create() runs; no GRANT to a role named after the schema (t5_sch is no role)
		SqlExeUtil.executeUpdate(conn, sql);
		assertTrue(s.exist());
		assertEquals("t5_sch_own", s.getOwner());
		assertEquals("c'1", s.getComment());
	}
}
