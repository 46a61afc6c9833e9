package com.hh.frame.dbobj.hhdb;

import com.hh.frame.dbobj.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Shared fixture of the HHdb tests: a connection, and optionally a fresh schema dropped at the end. */
public abstract class HHdbFixture {
	protected static Connection conn;
	private static String schema;

	@BeforeClass
	public static void connect() throws SQLException {
		conn = TestDb.hhdb();
		schema = null;
	}

	/** Recreates the schema and runs ddl inside it; the search_path is reset afterwards. */
	protected static void open(String name, String ddl) throws SQLException {
		schema = name;
		exec("drop schema if exists " + name + " cascade; create schema " + name + "; set search_path = " + name
				+ "; " + ddl + "; reset search_path");
	}

	protected static void exec(String... sqls) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	protected static String one(String sql) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@AfterClass
	public static void close() throws SQLException {
		if (schema != null) {
			exec("drop schema " + schema + " cascade");
		}
		conn.close();
	}
}
