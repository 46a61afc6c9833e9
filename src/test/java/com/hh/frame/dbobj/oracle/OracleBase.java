package com.hh.frame.dbobj.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj.TestDb;
import com.hh.frame.dbobj.base.AbsDbObj;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;

/** Shared fixture of the oracle tests: each test gets a new in-memory H2 Oracle stand-in. */
abstract class OracleBase {
	Connection conn;

	@Before
	public void open() throws SQLException {
		conn = TestDb.oracle();
	}

	@After
	public void close() throws SQLException {
		conn.close();
	}

	void sql(String... sqls) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	/** The first value of the query's first row, or null when there is none. */
	String one(String query) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Dictionary rows of an enabled, validated, user-named constraint and its columns in order. */
	void cons(String name, String type, String table, String cond, String ref, String... cols) throws SQLException {
		sql(String.format("insert into user_constraints values('%s','%s','%s',%s,%s,'ENABLED','NOT DEFERRABLE',"
				+ "'IMMEDIATE','VALIDATED','USER NAME')", name, type, table, cond == null ? "null" : "'" + cond + "'",
				ref == null ? "null" : "'" + ref + "'"));
		for (int i = 0; i < cols.length; i++) {
			sql(String.format("insert into user_cons_columns values('%s','%s','%s',%d)", name, table, cols[i], i + 1));
		}
	}

	/** Rows of source object X1 (its lines stored out of order), then its status, source and existence. */
	void checkSource(AbsDbObj obj, String type) throws SQLException {
		sql("insert into user_objects values('X1','" + type + "','VALID')", "insert into user_source values('X1','"
				+ type + "',2,'end;'),('X1','" + type + "',1,'" + type + " X1 is\n')");
		assertTrue(obj.exist());
		assertEquals("VALID", obj.getProp().get("STATUS"));
		assertEquals("create or replace " + type + " X1 is\nend;", obj.getCreateSql());
	}
}
