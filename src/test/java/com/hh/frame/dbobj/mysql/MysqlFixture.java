/*
 * Gives each MySQL test a connection, a freshly created schema made current, small SQL helpers and
 * a drop-and-recreate check. The schema is dropped and made again before every test and dropped
 * again afterwards, so no state carries between tests. recreate is the shared round trip: the
 * object must exist, its SQL must carry no DEFINER clause, then it is dropped and the SQL is
 * replayed.
 */
package com.hh.frame.dbobj.mysql;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.TestDb;
import com.hh.frame.dbobj.base.AbsDbObj;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;

/** Shared set-up for the MySQL tests: each test gets a fresh schema t3_<class> on MariaDB, made current. */
public abstract class MysqlFixture {
	protected Connection conn;
	protected String s;

	@Before
	public void open() throws SQLException {
		conn = TestDb.mysql();
		// The name comes from the test class, so MysqlPkTest uses t3_mysqlpktest. Each test class
		// therefore works in its own schema, dropped first to clear leftovers of an aborted run.
		s = "t3_" + getClass().getSimpleName().toLowerCase();
		exec("drop database if exists " + s, "create database " + s);
		// Making the schema the default database lets unqualified names in the tests' SQL resolve
		// inside it.
		conn.setCatalog(s);
	}

	@After
	public void close() throws SQLException {
		// The schema is dropped before close because the drop needs the open connection.
		exec("drop database if exists " + s);
		conn.close();
	}

	protected void exec(String... sqls) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	protected String one(String sql) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Gives null when the query returns no row, and only the first column of the first row
			// otherwise.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static Set<String> set(String... names) {
		// Tests compare name sets through this helper, so order from the catalog does not matter.
		return new HashSet<>(Arrays.asList(names));
	}

	/** exist, create SQL without DEFINER, drop, then the create SQL brings the object back. */
	protected void recreate(AbsDbObj obj) throws SQLException {
		assertTrue(obj.exist());
		String sql = obj.getCreateSql();
		// The SQL is the failure message, so a failing check shows the offending text.
		assertFalse(sql, sql.contains("DEFINER="));
		obj.drop();
		assertFalse(obj.exist());
		exec(sql);
		assertTrue(obj.exist());
	}
}
