package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Replacement for the maker's common statement helper, which can't be had: only the members this
 * library calls. The sql is a String.format pattern, formatted only when args are given.
 */
public class SqlExeUtil {

	public static int executeUpdate(Connection conn, String sql, Object... args) throws SQLException {
		try (Statement st = conn.createStatement()) {
			return st.executeUpdate(SqlQueryUtil.format(sql, args));
		}
	}

	public static void batchExecute(Connection conn, List<String> sqls) throws SQLException {
		for (String sql : sqls) {
			executeUpdate(conn, sql);
		}
	}
}
