/*
 * Reads and manages an Oracle object type in the current schema by objName. getProp returns its
 * whole USER_OBJECTS row, getCreateSql reassembles its source from USER_SOURCE, exist counts
 * matching catalogue rows, and drop and dropForce remove it by quoted name.
 */
package com.hh.frame.dbobj.oracle;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj.base.AbsDbObj;
import com.hh.frame.dbobj.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * oracle数据库type对象
 */
public class OracleType extends AbsDbObj {
	
	public OracleType(Connection conn, String objName, boolean isCaseSensitive) {
		super(conn, objName, isCaseSensitive, true);
	}

	@Override
	public Map<String, String> getProp() throws SQLException {
		String sql = "select * from user_objects where object_type = 'TYPE' and object_name = '%s'";
		logSql(sql, objName);
		return SqlQueryUtil.selectOneStrMap(conn, sql, StringUtil.sqlQuotTrans(objName));
	}

	@Override
	public String getCreateSql() throws SQLException {
		String sql = "SELECT TEXT FROM USER_SOURCE WHERE TYPE = 'TYPE' and name='%s' ORDER BY NAME, LINE";
		logSql(sql, objName);
		// Rows arrive in LINE order and each TEXT is appended as is, with no separator added. If
		// the type has no source rows, the result is just the prefix rather than null.
		List<String> sqlList = SqlQueryUtil.selectOneColumn(conn, sql, StringUtil.sqlQuotTrans(objName));
		StringBuilder content = new StringBuilder("create or replace ");
		for (String s : sqlList) {
			content.append(s);
		}
		return content.toString();
	}

	@Override
	public void drop() throws SQLException {
		String sql = "drop type \"%s\"";
		logSql(sql, objName);
		SqlExeUtil.executeUpdate(conn, sql, escapeIdentifier(objName));
	}

	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	@Override
	public boolean exist() throws SQLException {
		String sql = "select * from user_objects where object_type='TYPE' and object_name='%s'";
		logSql(sql, objName);
		return SqlQueryUtil.getCountSql(conn, sql, StringUtil.sqlQuotTrans(objName)) != 0;
	}
	
	public void dropForce() throws SQLException {
		// The FORCE clause lets Oracle drop the type even when other objects depend on it, which
		// the plain drop above refuses.
		String sql = "drop type \"%s\" force";
		logSql(sql, objName);
		SqlExeUtil.executeUpdate(conn, sql, escapeIdentifier(objName));
	}

}
