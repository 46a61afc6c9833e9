/*
 * Reads and manages an Oracle view in the current schema by objName. getCreateSql joins the quoted
 * name with the stored query text from USER_VIEWS into a create-or-replace force statement. drop
 * removes the view by quoted name, exist counts USER_VIEWS rows, and getProp reads its status from
 * USER_OBJECTS.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * oracle数据库视图对象
 */
public class OracleView extends AbsDbObj {

	public OracleView(Connection conn, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, true);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "select status from user_objects where object_type='VIEW' and object_name='%s'";
		logSql(sql, objName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "select TEXT from user_views where view_name='%s'";
		logSql(sql, objName);
		Map<String,String> map =  SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
		// For objName EMP_V with TEXT select * from emp this yields create or replace force view
		// "EMP_V" as select * from emp. FORCE lets Oracle create the view even if its base objects
		// are missing. A missing row gives null.
		if (map != null && map.size()>0) {
			StringBuffer sb = new StringBuffer();
			sb.append("create or replace force view \"");
			sb.append(escapeIdentifier(objName));
			sb.append("\" as ");
			sb.append(map.get("TEXT"));
			return sb.toString();
		}
		return null;
	}

	@Override
	public void drop() throws SQLException {
		String sql = "drop view \"%s\"";
		logSql(sql, objName);
		SqlExeUtil.executeUpdate(conn, sql, escapeIdentifier(objName));
	}

	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from user_views where view_name='%s'";
		logSql(sql, objName);
		int count  = SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName));
		if (count != 0) {
			return true;
		}
		return false;
	}
}
