package com.hh.frame.dbobj.sqlserver;

import com.hh.frame.dbobj.TestDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Test helper: a new H2 stand-in with schema dbo (id 1), and the catalog rows describing what a test creates. */
class Catalog {

	static Connection open() throws SQLException {
		Connection conn = TestDb.sqlserver();
		insert(conn, "sys.schemas", 1, "dbo");
		return conn;
	}

	static void exec(Connection conn, String... sqls) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	/** The first column of the first row, as an int (a count). */
	static int count(Connection conn, String sql) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static void insert(Connection conn, String table, Object... values) throws SQLException {
		StringBuilder sql = new StringBuilder("insert into ").append(table).append(" values(?");
		for (int i = 1; i < values.length; i++) {
			sql.append(",?");
		}
		try (PreparedStatement ps = conn.prepareStatement(sql.append(')').toString())) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	/** Creates table dbo.name in H2 and describes it as user table id. */
	static void table(Connection conn, int id, String name, String columns) throws SQLException {
		exec(conn, "create table dbo.[" + name + "](" + columns + ")");
		insert(conn, "sysobjects", id, name, "U", "U", 1, 0, 0);
		insert(conn, "sys.objects", id, name, 1, "U", "USER_TABLE", 0);
		insert(conn, "sys.tables", id, name, 1);
	}

	/** Describes column colid of table id in syscolumns, sys.columns and sys.types. */
	static void column(Connection conn, int id, int colid, String name, String type, int prec, int scale, int nullable,
			String collation) throws SQLException {
		int typeId = type.hashCode() & 0xffff;
		exec(conn, "merge into sys.types key(user_type_id) values(" + typeId + "," + typeId + ",'" + type + "')");
		insert(conn, "syscolumns", id, colid, name, typeId, typeId, nullable, prec, scale, collation);
		insert(conn, "sys.columns", id, colid, name, typeId, typeId, collation, nullable, prec, prec);
	}
}
