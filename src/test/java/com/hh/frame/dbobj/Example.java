package com.hh.frame.dbobj;

import com.hh.frame.dbobj.base.AbsTable;
import com.hh.frame.dbobj.hhdb.HHdbTable;
import com.hh.frame.dbobj.mysql.MysqlTable;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Example: prints a table's create SQL, columns and row count through the library's table class.
 * Arguments: a JDBC URL (MariaDB/MySQL, or the PostgreSQL stand-in for HHdb, prefix "pg"), a schema
 * and a table.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		try (Connection conn = DriverManager.getConnection(args[0])) {
			AbsTable table = args[0].startsWith("jdbc:postgresql:")
					? new HHdbTable(conn, args[1], args[2], false, "pg")
					: new MysqlTable(conn, args[1], args[2]);
			System.out.println(table.getCreateSql());
			System.out.println("columns: " + table.getColumnNameList());
			System.out.println("rows: " + table.countLineNum());
		}
	}
}
