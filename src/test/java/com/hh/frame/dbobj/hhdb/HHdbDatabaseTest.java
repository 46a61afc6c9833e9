/*
 * Creates a database owned by a fresh user and checks what HHdbDatabase reports: owner, size,
 * public access, keyed properties and comment. The create text taken before drop() must bring back
 * owner and comment and keep a non-default encoding. The schema listing of the connected database
 * must leave out system schemas.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.util.db.SqlExeUtil;

import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbDatabaseTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		// Dropping first means the create user below doesn't fail when these names already exist.
		dropAll();
		exec("create user t5_db_own");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		dropAll();
	}

	private static void dropAll() throws Exception {
		// The databases go before the role, since a role that still owns a database can't be
		// dropped.
		exec("drop database if exists t5_db", "drop database if exists t5_db_l1", "drop role if exists t5_db_own");
	}

	@Test
	public void createsReadsAndRecreatesDatabase() throws Exception {
		HHdbDatabase db = new HHdbDatabase(conn, "t5_db", false, "pg");
		db.create("t5_db_own");
		assertTrue(db.exist());
		assertEquals("t5_db_own", db.getOwner());
		assertTrue(db.getBytes() > 0);
		assertTrue(db.isPublic());
		db.rmPublic();
		assertFalse(db.isPublic());
		exec("comment on database t5_db is 'c1'");
		Map<String, String> p = db.getProp();
		assertEquals("t5_db_own", p.get("所有者"));
		assertEquals("UTF8", p.get("字符编码"));
		assertEquals("c1", p.get("注释"));
		assertEquals("c1", db.getComment());
		// The text is read before drop() and run through SqlExeUtil; owner and comment come back
		// afterwards, so the text carries both.
		String sql = db.getCreateSql();
		db.drop();
		assertFalse(db.exist());
		SqlExeUtil.executeUpdate(conn, sql);
		assertEquals("t5_db_own", db.getOwner());
		assertEquals("c1", db.getComment());
	}

	@Test
	public void createSqlKeepsEncoding() throws Exception {
		// template0 is the source because a database with a different encoding, LATIN1 here, can't
		// be copied from template1.
		exec("create database t5_db_l1 encoding 'LATIN1' template template0");
		assertTrue(new HHdbDatabase(conn, "t5_db_l1", false, "pg").getCreateSql().contains("ENCODING = 'LATIN1'\n"));
	}

	@Test
	public void schemaNamesOfConnectedDatabaseLeaveOutSystemOnes() throws Exception {
		exec("create schema if not exists t5_db_s");
		// The names are read while t5_db_s exists, and the schema is dropped before the checks, so
		// the set is a snapshot taken at this point.
		Set<String> names = new HHdbDatabase(conn, "test", false, "pg").getSchemaNameSet();
		exec("drop schema t5_db_s");
		assertTrue(names.contains("t5_db_s") && names.contains("public"));
		assertFalse(names.contains("pg_catalog") || names.contains("pg_toast") || names.contains("information_schema"));
	}
}
