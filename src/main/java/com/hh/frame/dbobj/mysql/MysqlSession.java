/*
 * Lists the names of one schema's objects in a MySQL database, using the JDBC connection held by
 * the base class. The constructor runs the schema name through getProperCase and stores it. Every
 * listing method then follows the same steps. It passes the name through
 * mysqlSymbolTransAfterWhere, because the name lands inside a quoted string literal, and logs the
 * filled statement with logSql. It then reads a single column and turns it into a Set. Views,
 * triggers, tables and events come from information_schema, while functions and procedures come
 * from the mysql.proc table.
 */
package com.hh.frame.dbobj.mysql;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.dataset.ListUtil;
import com.hh.frame.dbobj.base.AbsSession;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

/**
 * 
 * mysql数据库对象操作类
 * @see AbsSession
 *
 */
public class MysqlSession extends AbsSession{
	
	/**
	 * 数据库名称
	 */
	private String schemaName;

   /**
    * 构造函数，创建Session
    * @param conn 数据库链接
    * @param schemaName  数据库名称
    */
	public MysqlSession(Connection conn,String schemaName) {
		super(conn);
		this.schemaName = getProperCase(schemaName);
	}

	@Override
	public Set<String> getViewNames() throws SQLException {
		// The schema name fills the one %s placeholder, and the same argument goes to both logSql
		// and selectOneColumn, so the logged text matches the statement that runs.
		String sql = "SELECT TABLE_NAME FROM information_schema.VIEWS where TABLE_SCHEMA='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		logSql(sql, schName);
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, schName));
	}

	public Set<String> getTriggerNames() throws SQLException {
		String sql = "select TRIGGER_NAME from information_schema.`TRIGGERS` where TRIGGER_SCHEMA='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		logSql(sql, schName);
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, schName));
	}

	public Set<String> getFunNames() throws SQLException {
		// Functions and procedures share mysql.proc and differ only in the type filter.
		String sql = "select name from mysql.proc where type='FUNCTION' and db='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		logSql(sql, schName);
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, schName));
	}

	public Set<String> getProcNames() throws SQLException {
		String sql = "select name from mysql.proc where type='PROCEDURE' and db='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		logSql(sql, schName);
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql,schName));
	}

	public Set<String> getTableNames() throws SQLException {
		// The table_type='BASE TABLE' filter leaves out views, which getViewNames lists on their
		// own.
		String sql = "select TABLE_NAME from information_schema.`TABLES` WHERE table_schema='%s' and table_type='BASE TABLE'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		logSql(sql, schName);
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql, schName));
	}

	public Set<String> getJobNames() throws SQLException {
		String sql = "select EVENT_NAME from information_schema.`EVENTS` where EVENT_SCHEMA='%s'";
		String schName = StringUtil.mysqlSymbolTransAfterWhere(schemaName);
		logSql(sql, schName);
		return ListUtil.toSet(SqlQueryUtil.selectOneColumn(conn, sql,schName));
	}

	
}
