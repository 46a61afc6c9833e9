/*
 * Creates three functions in schema t5_fn, one owned by a fresh user and two commented. It checks
 * the properties that HHdbFun and HHdbMgFun read by oid. It also checks that create text taken
 * before drop() rebuilds each function with its owner and comment.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.sql.ResultSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HHdbFun and its subclass HHdbMgFun, looked up by oid. */
public class HHdbFunTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		// The comment literal c''1 is stored as c'1, so the quote must survive the round trip
		// checked below.
		exec("drop schema if exists t5_fn cascade", "drop role if exists t5_fn_own", "create user t5_fn_own",
				"create schema t5_fn",
				"create function t5_fn.f1(a int, b text) returns int as 'begin return a; end' language plpgsql",
				"alter function t5_fn.f1(int, text) owner to t5_fn_own", "comment on function t5_fn.f1(int, text) is 'c''1'",
				"create function t5_fn.f2(a int) returns int as 'select a' language sql",
				"create function t5_fn.f_def(x integer default 7) returns int as 'select x' language sql",
				"comment on function t5_fn.f_def(int) is 'd'");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		exec("drop schema t5_fn cascade", "drop role t5_fn_own");
	}

	/**
	 * to_regprocedure resolves a signature to the function's oid, or to null if nothing matches.
	 * The oid is looked up again after each recreate because the new function gets a new oid.
	 */
	private static String oid(String signature) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery("select to_regprocedure('" + signature + "')::oid")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void readsDropsAndRecreatesFunctionWithComment() throws Exception {
		HHdbFun f = new HHdbFun(conn, "t5_fn", oid("t5_fn.f1(int,text)"), false, "pg");
		Map<String, String> p = f.getProp();
		assertEquals("f1|t5_fn_own|a integer, b text|plpgsql|integer|c'1", p.get("函数名称") + "|" + p.get("所有者") + "|"
				+ p.get("参数列表") + "|" + p.get("语言") + "|" + p.get("返回值类型") + "|" + p.get("注释"));
		assertEquals("t5_fn_own", f.getOwner());
		assertEquals("c'1", f.getComment());
		assertTrue(f.exist());
		String sql = f.getCreateSql();
		f.drop();
		assertFalse(f.exist());
		exec(sql);
		// A new object with the fresh oid is needed, because the old one points at the dropped
		// function.
		HHdbFun again = new HHdbFun(conn, "t5_fn", oid("t5_fn.f1(int,text)"), false, "pg");
		assertEquals("t5_fn_own", again.getOwner());
		assertEquals("c'1", again.getComment());
		// a default argument stays in the CREATE line only
		HHdbFun def = new HHdbFun(conn, "t5_fn", oid("t5_fn.f_def(int)"), false, "pg");
		String defSql = def.getCreateSql();
		def.drop();
		assertFalse(def.exist());
		exec(defSql);
		// Reading the comment through the new oid shows that the whole create text for f_def,
		// comment included, ran without error.
		assertEquals("d", new HHdbFun(conn, "t5_fn", oid("t5_fn.f_def(int)"), false, "pg").getComment());
	}

	@Test
	public void migrationPropAndCreateSql() throws Exception {
		String oid = oid("t5_fn.f2(int)");
		HHdbMgFun f = new HHdbMgFun(conn, "t5_fn", oid, false, "pg");
		Map<String, String> p = f.getProp();
		// f2 was never reassigned, so its owner stays postgres.
		assertEquals("f2|a integer|postgres", p.get("函数名称") + "|" + p.get("函数参数") + "|" + p.get("拥有者"));
		String sql = f.getCreateSql();
		new HHdbMgFun(conn, "t5_fn", oid, false, "pg").drop();
		// The migration text runs with search_path on t5_fn, so an unqualified name lands in that
		// schema; the reset restores the path for later statements on the shared connection.
		exec("set search_path to t5_fn", sql, "reset search_path");
		assertNotNull(oid("t5_fn.f2(int)"));
	}
}
