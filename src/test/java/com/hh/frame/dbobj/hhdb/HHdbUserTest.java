/*
 * Checks HHdbUser against role t5_usr, which has createdb and owns one database. Setup and
 * teardown both clear that pair, so a previous failed run cannot break the next one. The test
 * reads the role's properties, owned databases and the role list, then drops the role and creates
 * it again.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbUserTest extends HHdbFixture {

	@BeforeClass
	public static void setUp() throws Exception {
		dropAll();
		exec("create user t5_usr createdb", "create database t5_usr_db owner t5_usr");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		dropAll();
	}

	private static void dropAll() throws Exception {
		// The database goes first, because PostgreSQL refuses to drop a role that still owns a
		// database. The "if exists" clauses let the same call run both before and after the tests.
		exec("drop database if exists t5_usr_db", "drop role if exists t5_usr");
	}

	@Test
	public void readsDropsAndRecreatesUser() throws Exception {
		HHdbUser u = new HHdbUser(conn, "T5_USR", false, "pg");
		Map<String, String> p = u.getProp();
		assertEquals("t5_usr", p.get("用户名"));
		assertEquals("t", p.get("是否可以创建数据库"));
		assertEquals(p.get("oid"), u.getOid());
		assertFalse(u.isSuper());
		// postgres is used as the superuser contrast to the plain role t5_usr.
		assertTrue(new HHdbUser(conn, "postgres", false, "pg").isSuper());
		assertEquals(Collections.singleton("t5_usr_db"), u.ownDbNameSet());
		Set<String> users = u.getUsers();
		assertTrue(users.contains("t5_usr") && users.contains("postgres"));
		// The owned database must be dropped inside the test, for the same reason, before u.drop()
		// can succeed.
		exec("drop database t5_usr_db");
		u.drop();
		assertFalse(u.exist());
		u.create();
		assertTrue(u.exist());
	}
}
