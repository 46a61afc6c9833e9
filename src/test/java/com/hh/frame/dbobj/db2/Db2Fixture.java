package com.hh.frame.dbobj.db2;

import com.hh.frame.dbobj.TestDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;

/**
 * Shared set-up of the DB2 tests: a fresh H2 stand-in (dropped on close) holding table S.T and
 * the SYSCAT.COLUMNS rows that describe it.
 */
public abstract class Db2Fixture {
	protected Connection conn;

	@Before
	public void open() throws SQLException {
		conn = TestDb.db2();
		run("CREATE SCHEMA S", "CREATE TABLE S.T(ID INT NOT NULL, NAME VARCHAR(20), AMT DECIMAL(10,2))");
		// in COLNO order ID, NAME, AMT; inserted out of that order
		ins("SYSCAT.COLUMNS", "'S','T','NAME',1,'VARCHAR',20,0,NULL,'Y',1208,'N','N',' ',NULL,'nm'",
				"'S','T','ID',0,'INTEGER',4,0,NULL,'N',0,'N','N',' ',NULL,NULL",
				"'S','T','AMT',2,'DECIMAL',10,2,'0','Y',0,'N','N',' ',NULL,NULL");
	}

	@After
	public void close() throws SQLException {
		conn.close();
	}

	protected void run(String... sqls) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	/** Inserts rows, each its values in the table's column order. */
	protected void ins(String table, String... rows) throws SQLException {
		run("INSERT INTO " + table + " VALUES (" + String.join("),(", rows) + ")");
	}

	/** The first value of the query's first row, or null without a row. */
	protected String one(String sql) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
