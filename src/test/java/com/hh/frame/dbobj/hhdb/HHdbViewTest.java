/*
 * Checks HHdbView and HHdbMgView on two views over one table in schema t5_vw. Setup gives v1 a
 * non-default owner and a comment containing a quote, so recreation must restore both. v2 keeps
 * the connecting user as owner and is recreated through the migration SQL.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.sql.ResultSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HHdbView and its subclass HHdbMgView. */
public class HHdbViewTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		// The doubled quote in 'c''1' is SQL escaping: the stored comment is c'1, and the create
		// SQL must escape it again to replay.
		exec("drop schema if exists t5_vw cascade", "drop role if exists t5_vw_own", "create user t5_vw_own",
				"create schema t5_vw", "create table t5_vw.t(id int)", "create view t5_vw.v1 as select id from t5_vw.t",
				"alter view t5_vw.v1 owner to t5_vw_own", "comment on view t5_vw.v1 is 'c''1'",
				"create view t5_vw.v2 as select id from t5_vw.t");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		exec("drop schema t5_vw cascade", "drop role t5_vw_own");
	}

	@Test
	public void readsDropsAndRecreatesView() throws Exception {
		HHdbView v = new HHdbView(conn, "t5_vw", "v1", false, "pg");
		Map<String, String> p = v.getProp();
		assertEquals("t5_vw_own", p.get("所有者"));
		assertEquals("c'1", p.get("注释"));
		assertTrue(p.get("定义").contains("FROM t5_vw.t"));
		assertEquals("t5_vw_own", v.getOwner());
		assertEquals("c'1", v.getComment());
		// The expected oid is read from the catalog through a regclass cast and taken as text, so
		// it compares directly with getOid's String.
		try (ResultSet rs = conn.createStatement().executeQuery("select 't5_vw.v1'::regclass::oid")) {
			rs.next();
			assertEquals(rs.getString(1), v.getOid());
		}
		String sql = v.getCreateSql();
		v.drop();
		assertFalse(v.exist());
		exec(sql);
		assertTrue(v.exist());
		// Owner and comment come back after replay, so the generated SQL must carry both, not only
		// the SELECT definition.
		assertEquals("t5_vw_own", v.getOwner());
		assertEquals("c'1", v.getComment());
	}

	@Test
	public void migrationPropAndCreateSql() throws Exception {
		HHdbMgView v = new HHdbMgView(conn, "t5_vw", "v2", false, "pg");
		// v2 was never reassigned, so its owner is the connecting user, postgres.
		assertEquals("postgres", v.getProp().get("所有者"));
		String sql = v.getCreateSql();
		v.drop();
		// The migration SQL runs with search_path pointed at t5_vw and reset afterwards, so any
		// unqualified names in it resolve to the view's schema.
		exec("set search_path to t5_vw", sql, "reset search_path");
		assertTrue(v.exist());
	}
}
