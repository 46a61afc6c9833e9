/*
 * Tests HHdbSession against its own backend and against a second connection. It reads pids, the
 * current and session user, objects owned by a role, database names and schema object names. It
 * then follows the second connection through the idle, in-transaction, aborted and active states
 * before cancelling its query and ending it.
 */
package com.hh.frame.dbobj.hhdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.TestDb;
import com.hh.frame.dbobj.hhdb.HHdbSession.StateEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HHdbSessionTest extends HHdbFixture {
	/**
	 * One session object on the shared connection, used by all three tests.
	 */
	private static HHdbSession s;

	@BeforeClass
	public static void setUp() throws Exception {
		s = new HHdbSession(conn, "pg");
		dropAll();
		exec("create user t5_ses_u", "create schema t5_ses", "create table t5_ses.t(id serial)",
				"create function t5_ses.f() returns trigger as 'begin return new; end' language plpgsql",
				"create trigger tg before insert on t5_ses.t for each row execute procedure t5_ses.f()",
				"create view t5_ses.v as select id from t5_ses.t", "create type t5_ses.e as enum ('x')",
				"create type t5_ses.c as (a int)", "create domain t5_ses.d as int",
				"create type t5_ses.r as range (subtype = float8)",
				"alter view t5_ses.v owner to t5_ses_u", "alter function t5_ses.f() owner to t5_ses_u");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		dropAll();
	}

	private static void dropAll() throws Exception {
		exec("drop schema if exists t5_ses cascade", "drop role if exists t5_ses_u");
	}

	@Test
	public void ownSessionAndUsers() throws Exception {
		assertEquals(one("select pg_backend_pid()"), s.getPid());
		assertTrue(s.getPids().contains(s.getPid()));
		String fun = one("select 't5_ses.f'::regproc::oid");
		// Switching role changes the current user but not the session user, and the view and
		// function lookups then give only what t5_ses_u owns. The reset runs in finally so later
		// tests keep the original role.
		exec("set role t5_ses_u");
		try {
			assertEquals("t5_ses_u", s.getCurrentUser());
			assertEquals("postgres", s.getSessionUser());
			assertEquals(Collections.singleton("v"), s.getViewNames());
			assertEquals(Collections.singleton(fun), s.getUserFunIds());
		} finally {
			exec("reset role");
		}
		// template1 is left out of the listing, while test, the connected database, is included.
		assertTrue(s.getUserDbNames().contains("test") && !s.getUserDbNames().contains("template1"));
		assertTrue(s.getUserDbNames("postgres").contains("test"));
	}

	@Test
	public void namesOfSchemaObjects() throws Exception {
		assertEquals(Collections.singleton("t"), s.getMgTableNames("t5_ses"));
		assertEquals(Collections.singleton("t_id_seq"), s.getSeqNames("t5_ses"));
		// the range type's constructors are functions of the schema too
		assertTrue(s.getFunNames("t5_ses").contains(one("select 't5_ses.f'::regproc::oid")));
		assertEquals(Collections.singleton("tg"), s.getTriggerNames("t5_ses"));
		assertEquals(Collections.singleton("v"), s.getMgViewNames("t5_ses"));
		// The types come back as c, d, e, r: composite, domain, enum and range.
		assertEquals(Arrays.asList("c", "d", "e", "r"), new ArrayList<>(s.getTypeNames("t5_ses")));
	}

	@Test
	public void otherSessionStatesCancelAndEnd() throws Exception {
		Connection other = TestDb.hhdb();
		other.setClientInfo("ApplicationName", "t5_app");
		// The second connection's pid is read through its own HHdbSession; all state queries then
		// go through s on the first connection.
		String pid = new HHdbSession(other, "pg").getPid();
		assertTrue(s.getPids().contains(pid));
		assertEquals("t5_app", s.getConnProp(pid).get("application_name"));
		assertEquals("t5_app", s.getAppName(pid));
		assertEquals("test", s.getDbName(pid));
		assertEquals(StateEnum.IDLE, s.getState(pid));
		other.setAutoCommit(false);
		other.createStatement().execute("select 1");
		// With autocommit off, the finished select leaves a transaction open.
		assertEquals(StateEnum.IN_TRANSCTION, s.getState(pid));
		try {
			other.createStatement().execute("select 1/0");
		} catch (SQLException expected) {
		}
		// A failed statement leaves the transaction aborted until rollback.
		assertEquals(StateEnum.ABORT, s.getState(pid));
		other.rollback();
		other.setAutoCommit(true);
		AtomicReference<Exception> failure = new AtomicReference<>();
		Thread sleeper = new Thread(() -> {
			try {
				other.createStatement().execute("select pg_sleep(60)");
			} catch (Exception e) {
				failure.set(e);
			}
		});
		sleeper.start();
		// Polls up to 200 times at 50 ms, about 10 seconds, for the sleeping query to show as
		// active.
		for (int i = 0; i < 200 && s.getState(pid) != StateEnum.ACTIVE; i++) {
			Thread.sleep(50);
		}
		assertEquals(StateEnum.ACTIVE, s.getState(pid));
		// cancelQuery makes the 60-second sleep fail, the thread stores that exception in failure,
		// and join waits up to 10 seconds.
		s.cancelQuery(pid);
		sleeper.join(10000);
		assertNotNull(failure.get());
		s.endConnection(pid);
		for (int i = 0; i < 200 && s.getPids().contains(pid); i++) {
			Thread.sleep(50);
		}
		assertFalse(s.getPids().contains(pid));
		// A pid that is no longer listed gives UNKNOWN.
		assertEquals(StateEnum.UNKNOWN, s.getState(pid));
		other.close();
	}
}
