/*
 * Creates a tablespace in a local directory, owned by a fresh user, commented, and holding one
 * database. It checks HHdbTabSp's properties, location, size and database names. It then checks
 * that the create text restores the dropped tablespace with its owner and location.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.util.db.SqlExeUtil;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbTabSpTest extends HHdbFixture {
	private static final Path DIR = Paths.get("/tmp/t5_tbs_dir");

	@BeforeClass
	public static void setUp() throws Exception {
		dropAll();
		Files.createDirectories(DIR);
		// The directory is handed to the postgres account, since the server's account must own a
		// tablespace location.
		Files.setOwner(DIR, FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
		exec("create user t5_tbs_own", "create tablespace t5_tbs owner t5_tbs_own location '" + DIR + "'",
				"comment on tablespace t5_tbs is 'c1'", "create database t5_tbs_db tablespace t5_tbs");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		dropAll();
	}

	private static void dropAll() throws Exception {
		// The database goes first, then the tablespace, then its owner role, because each one
		// blocks dropping the next.
		exec("drop database if exists t5_tbs_db", "drop tablespace if exists t5_tbs", "drop role if exists t5_tbs_own");
	}

	@Test
	public void readsDropsAndRecreatesTablespace() throws Exception {
		HHdbTabSp sp = new HHdbTabSp(conn, "t5_tbs", false, "pg");
		Map<String, String> p = sp.getProp();
		assertEquals("t5_tbs_own", p.get("拥有者"));
		assertEquals(DIR.toString(), p.get("位置"));
		assertEquals(p.get("oid"), sp.getOid());
		assertEquals("t5_tbs_own", sp.getOwner());
		assertEquals("c1", sp.getComment());
		assertEquals(DIR.toString(), sp.getLocation());
		assertTrue(sp.getBytes() > 0);
		assertEquals(Collections.singleton("t5_tbs_db"), sp.getDatabaseNameSet());
		String sql = sp.getCreateSql();
		// A tablespace that still holds a database can't be dropped, so the database goes first.
		exec("drop database t5_tbs_db");
		sp.drop();
		assertFalse(sp.exist());
		SqlExeUtil.executeUpdate(conn, sql);
		assertTrue(sp.exist());
		assertEquals("t5_tbs_own", sp.getOwner());
		assertEquals(DIR.toString(), sp.getLocation());
	}
}
