package com.hh.frame.dbobj;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test connections to the servers and stand-ins that stubs/servers.sh starts (README). Each URL is
 * set by a system property or environment variable, with a default on this machine.
 */
public class TestDb {
	private static final AtomicInteger H2_COUNT = new AtomicInteger();

	static String setting(String property, String env, String def) {
		String value = System.getProperty(property, System.getenv(env));
		return value == null || value.isEmpty() ? def : value;
	}

	/** MariaDB standing in for MySQL, database test. */
	public static Connection mysql() throws SQLException {
		return DriverManager.getConnection(setting("dbobj.mysql.url", "MYSQL_URL", "jdbc:mariadb://127.0.0.1:3306/test"),
				setting("dbobj.mysql.user", "MYSQL_USER", "root"), setting("dbobj.mysql.password", "MYSQL_PASSWORD", ""));
	}

	/** PostgreSQL 9.6 standing in for HHdb (catalog prefix "pg"), database test. */
	public static Connection hhdb() throws SQLException {
		return DriverManager.getConnection(setting("dbobj.hhdb.url", "HHDB_URL", "jdbc:postgresql://127.0.0.1:5496/test"),
				setting("dbobj.hhdb.user", "HHDB_USER", "postgres"), "");
	}

	/** A new in-memory H2 in Oracle mode with stubs/oracle.sql run. */
	public static Connection oracle() throws SQLException {
		return h2("MODE=Oracle;NON_KEYWORDS=INTERVAL", "stubs/oracle.sql");
	}

	/** A new in-memory H2 in DB2 mode with stubs/db2.sql run. */
	public static Connection db2() throws SQLException {
		return h2("MODE=DB2;NON_KEYWORDS=DEFAULT", "stubs/db2.sql");
	}

	/** A new in-memory H2 in MSSQLServer mode with stubs/sqlserver.sql run. */
	public static Connection sqlserver() throws SQLException {
		return h2("MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE",
				"stubs/sqlserver.sql");
	}

	private static Connection h2(String settings, String script) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbobj" + H2_COUNT.incrementAndGet() + ";" + settings);
		if (new java.io.File(script).exists()) {
			try (Statement st = conn.createStatement()) {
				st.execute("RUNSCRIPT FROM '" + script + "'");
			}
		}
		return conn;
	}
}
